/*
 * Runtime-retained marker for interfaces. ArtemisFactoryBean reads its project and dataSource,
 * both "default" unless set, to choose which service to build for the interface.
 */
package io.gitee.marslilei.artemis.client.annotion;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * @description: 标志当前接口是一个实现类，生成实现类的代理对象
 */
@Component
@Documented // 标记注解
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Implement {
    String dataSource() default "default";

    String project() default "default";
}
