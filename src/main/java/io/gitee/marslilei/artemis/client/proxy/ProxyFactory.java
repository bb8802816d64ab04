/*
 * Chooses a ProxyHandle by type string and returns the proxy it builds. "jdbc" is the only
 * recognised type and wraps the service in a JdbcProxyHandle. Any other value, including null,
 * throws ArtemisException.
 */
package io.gitee.marslilei.artemis.client.proxy;

import io.gitee.marslilei.artemis.client.exceptions.ArtemisException;
import io.gitee.marslilei.artemis.client.service.ArtemisJdbcService;

public class ProxyFactory {

    public static String type_jdbc = "jdbc";


    /**
     * @param artemisJdbcService 服务
     * @param type               代理类型
     * @return 返回对应代理类型代理类
     */
    public static Object getProxy(ArtemisJdbcService artemisJdbcService, String type) {

        ProxyHandle proxyHandle = null;
        if (type_jdbc.equals(type)) {
            proxyHandle = new JdbcProxyHandle(artemisJdbcService);
        }

        if (proxyHandle != null) {
            return proxyHandle.getProxy();
        } else {
            throw new ArtemisException("No valid proxy was found");
        }
    }
}
