/*
 * Runtime-retained annotation for methods. It holds a name, a statement kind from ImplementType
 * that is SELECT unless given, and project and dataSource strings that are empty unless given.
 */
package io.gitee.marslilei.artemis.client.annotion;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * @description: 注解本方法使用何种方式 & 具体语句从哪里获取
 */
@Component
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ImplementItem {
    String name() default "";

    ImplementType type() default ImplementType.SELECT;

    String project() default "";

    String dataSource() default "";

}
