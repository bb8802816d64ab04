package io.gitee.marslilei.artemis.example;

import io.gitee.marslilei.artemis.client.annotion.FindServiceScan;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * The example app: the starter on the classpath, src/test/resources for its settings and XML.
 */
@SpringBootApplication
@Import(FindServiceScan.class)
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
