/*
 * Contract for objects that build and return a dynamic proxy instance.
 */
package io.gitee.marslilei.artemis.client.proxy;

public interface ProxyHandle {

    /**
     * @return 以动态代理的方式，返回代理类
     */
    Object getProxy();

}
