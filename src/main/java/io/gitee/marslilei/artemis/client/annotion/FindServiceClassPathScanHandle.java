/*
 * Scans packages for types annotated with Implement, accepts only interfaces, and rewrites each
 * found bean definition so Spring builds it through ArtemisFactoryBean with the interface's class
 * name as constructor argument. The constructor adds the annotation filter. doScan lets the parent
 * scanner find and register the definitions, then changes them in place before returning them.
 */
package io.gitee.marslilei.artemis.client.annotion;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * Finds the interfaces marked with Implement and registers each as an ArtemisFactoryBean, so the
 * interface can be injected as a JDBC proxy.
 */
public class FindServiceClassPathScanHandle extends ClassPathBeanDefinitionScanner {
    private static final Logger log = LoggerFactory.getLogger(FindServiceClassPathScanHandle.class);

    public FindServiceClassPathScanHandle(BeanDefinitionRegistry registry, boolean useDefaultFilters) {
        super(registry, useDefaultFilters);
        // When useDefaultFilters is false this is the only include filter, so only
        // Implement-annotated types pass the scan.
        addIncludeFilter(new AnnotationTypeFilter(Implement.class));
    }

    @Override
    protected Set<BeanDefinitionHolder> doScan(String... basePackages) {
        Set<BeanDefinitionHolder> holders = super.doScan(basePackages);
        for (BeanDefinitionHolder holder : holders) {
            AbstractBeanDefinition definition = (AbstractBeanDefinition) holder.getBeanDefinition();
            log.info("Artemis service: {}", definition.getBeanClassName());
            // the factory bean is built with the interface and returns its proxy
            definition.getConstructorArgumentValues().addGenericArgumentValue(definition.getBeanClassName());
            // The definition object is the one super.doScan already registered, so changing its
            // class here changes what the container will build for that bean name.
            definition.setBeanClass(ArtemisFactoryBean.class);
        }
        return holders;
    }

    @Override
    protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
        // Replaces the parent check, which turns interfaces away; here an interface such as
        // UserService is accepted and any class is rejected, even an annotated one.
        return beanDefinition.getMetadata().isInterface();
    }
}
