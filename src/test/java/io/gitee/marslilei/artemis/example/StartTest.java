/*
 * Checks startup: the cache built from the XML, the scanned interface, and that bad settings stop
 * the context. One test gives FindServiceScan metadata read from the class file, as a
 * configuration import would pass it, and looks for the userService definition. Another starts
 * fresh non-web apps, each with one bad argument, and expects the start to fail.
 */
package io.gitee.marslilei.artemis.example;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitee.marslilei.artemis.client.annotion.FindServiceScan;
import io.gitee.marslilei.artemis.client.autoConfiguration.ArtemisMemoryCache;
import io.gitee.marslilei.artemis.client.autoConfiguration.ArtemisTemplate;
import io.gitee.marslilei.artemis.client.exceptions.ArtemisException;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.classreading.SimpleMetadataReaderFactory;

@SpringBootTest
class StartTest {

    @Autowired
    ArtemisTemplate artemisTemplate;

    @Autowired
    UserService userService;

    @Test
    void startsWithTheXmlAndTheScannedInterface() {
        ArtemisMemoryCache cache = artemisTemplate.getArtemisMemoryCache();
        // default points to the same cached entry as demo, the project set as artemis.project.
        assertSame(cache.getExplainMap().get("demo"), cache.getExplainMap().get("default"));
        assertTrue(cache.getJdbcTemplateMap().keySet().containsAll(List.of("default", "pg")));
        // A JDK dynamic proxy, so the bean comes from the factory bean and not from a class.
        assertTrue(Proxy.isProxyClass(userService.getClass()));
    }

    @Test
    void scansFromClassFileMetadataToo() throws Exception {
        // what a component-scanned configuration class that imports FindServiceScan hands it
        AnnotationMetadata metadata = new SimpleMetadataReaderFactory().getMetadataReader(ExampleApplication.class.getName()).getAnnotationMetadata();
        DefaultListableBeanFactory registry = new DefaultListableBeanFactory();
        new FindServiceScan().registerBeanDefinitions(metadata, registry);
        // The bean name comes from the interface name UserService, with a lowercase first letter.
        assertTrue(registry.containsBeanDefinition("userService"));
    }

    @Test
    void badSettingsStopTheStart() {
        // An artemis.datasource that names no XML datasource fails during the start, with
        // ArtemisException as the root cause.
        assertThatThrownBy(() -> start("--artemis.datasource=nowhere")).hasRootCauseInstanceOf(ArtemisException.class);
        // A missing XML file stops the start with this root message.
        assertThatThrownBy(() -> start("--artemis.file-path=target/missing.xml")).hasRootCauseMessage("No local files available");
    }

    private static void start(String arg) {
        // Non-web, so no second server starts; close releases the context if the start succeeds.
        new SpringApplicationBuilder(ExampleApplication.class).web(WebApplicationType.NONE).run(arg).close();
    }
}
