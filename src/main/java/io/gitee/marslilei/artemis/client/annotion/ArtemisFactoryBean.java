/*
 * Spring FactoryBean that supplies one singleton implementation of an interface. It reads the
 * Implement annotation on that interface and asks the injected ArtemisTemplate for a service built
 * from the annotation's project and dataSource values.
 */
package io.gitee.marslilei.artemis.client.annotion;

import io.gitee.marslilei.artemis.client.autoConfiguration.ArtemisTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @description: bean 工厂类
 */
public class ArtemisFactoryBean<T> implements FactoryBean<T> {
    private static final Logger log = LoggerFactory.getLogger(ArtemisFactoryBean.class);
    @Autowired
    ArtemisTemplate artemisTemplate;
    private Class<T> artemisInterface;

    public ArtemisFactoryBean(Class<T> artemisInterface) {
        this.artemisInterface = artemisInterface;
    }

    @Override
    public T getObject() {
        // If the interface has no Implement annotation, this is null and the next line throws a
        // NullPointerException. artemisTemplate must already be injected when Spring calls
        // getObject.
        Implement annotation = this.artemisInterface.getAnnotation(Implement.class);
        return artemisTemplate.getService(annotation.project(), annotation.dataSource(), artemisInterface);
    }

    @Override
    public Class<?> getObjectType() {
        return this.artemisInterface;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
