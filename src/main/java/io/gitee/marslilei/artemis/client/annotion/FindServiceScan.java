/*
 * Registers bean definitions for the configuration class that imports it. Spring first passes in
 * the ResourceLoader through the ResourceLoaderAware callback. It then calls
 * registerBeanDefinitions, which scans one base package with a FindServiceClassPathScanHandle
 * bound to the given registry.
 */
package io.gitee.marslilei.artemis.client.annotion;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.ClassUtils;

public class FindServiceScan implements ImportBeanDefinitionRegistrar, ResourceLoaderAware {
    private ResourceLoader resourceLoader;

    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    @Override
    public void registerBeanDefinitions(AnnotationMetadata annotationMetadata, BeanDefinitionRegistry beanDefinitionRegistry) {
        // Scanning starts from the package of the class that imported this registrar.
        String[] basePackages = new String[]{ClassUtils.getPackageName(annotationMetadata.getClassName())};
        FindServiceClassPathScanHandle scanHandle = new FindServiceClassPathScanHandle(beanDefinitionRegistry, false);
        // Without a loader from Spring, the handle is used without ever calling its
        // setResourceLoader.
        if (resourceLoader != null) {
            scanHandle.setResourceLoader(resourceLoader);
        }

        // Only one package is given to the scan. For example, an importing class a.b.App gives the
        // array {"a.b"}.
        scanHandle.doScan(basePackages);
    }
}
