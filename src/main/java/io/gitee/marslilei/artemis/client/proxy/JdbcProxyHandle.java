/*
 * Turns calls on an interface into SQL executions. getProxy builds a JDK dynamic proxy for the
 * service's interface with this object as handler, so each interface call lands in invoke. invoke
 * reads the method's ImplementItem annotation for the implement name, project, data source and
 * statement type, and flattens the arguments into one name-to-value map. It hands all of this,
 * with the method's return types, to ArtemisJdbcService.doExecute.
 */
package io.gitee.marslilei.artemis.client.proxy;

import io.gitee.marslilei.artemis.client.annotion.ImplementItem;
import io.gitee.marslilei.artemis.client.annotion.ImplementType;
import io.gitee.marslilei.artemis.client.service.ArtemisJdbcService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcProxyHandle implements InvocationHandler, ProxyHandle {

    private static final Logger log = LoggerFactory.getLogger(JdbcProxyHandle.class);

    private ArtemisJdbcService artemisJdbcService;

    JdbcProxyHandle(ArtemisJdbcService artemisJdbcService) {
        this.artemisJdbcService = artemisJdbcService;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The method name is the default implement name; it is replaced only when the annotation's
        // name is non-empty.
        String implementName = method.getName();
        HashMap<String, Object> params = new HashMap<>();

        ImplementItem annotation = method.getAnnotation(ImplementItem.class);
        // Methods without ImplementItem run no SQL and return null.
        if (annotation == null) {
            return null;
        }
        if (!annotation.name().equals("")) {
            implementName = annotation.name();
        }

        String project = annotation.project();
        String database = annotation.dataSource();
        ImplementType type = annotation.type();

        Parameter[] parameters = method.getParameters();
        // args is null for methods without parameters
        for (int i = 0; args != null && i < args.length; i++) {
            Object obj = args[i];
            if (this.isSystemClass(obj)) {
                // Parameter names come from reflection, so they match the source names only when
                // the class keeps parameter metadata; otherwise they are arg0, arg1 and so on.
                params.put(parameters[i].getName(), obj);
            } else {
                // Other objects are flattened into their fields with no prefix, so a later
                // argument with the same field name overwrites an earlier one; e.g. User{id=1,
                // addr=Address{city="X"}} yields keys id and addr-city.
                params.putAll(getParams(obj, ""));
            }
        }
        return artemisJdbcService.doExecute(implementName, params, type, project, database, method.getReturnType(), method.getGenericReturnType());
    }

    /**
     * Values passed through as they are: null, booleans, numbers, strings, dates, collections,
     * maps and arrays; anything else is treated as a bean and flattened.
     */
    private boolean isSystemClass(Object obj) {
        return obj == null || obj instanceof Boolean || obj instanceof Number || obj instanceof String || obj instanceof Date || obj instanceof Collection || obj instanceof Map || obj.getClass().isArray();
    }

    /**
     * Reads only the fields declared on the object's own class, not inherited ones, and joins
     * nested field names with "-" as the prefix.
     */
    private HashMap<String, Object> getParams(Object obj, String fieldName) throws IllegalAccessException {
        HashMap<String, Object> params = new HashMap<>();
        Field[] declaredFields = obj.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            field.setAccessible(true);
            Object val = field.get(obj);
            if (isSystemClass(val)) {
                params.put(fieldName + field.getName(), val);
            } else {
                params.putAll(
                        getParams(val, fieldName + field.getName() + "-")
                );
            }
        }
        return params;
    }

    @Override
    public Object getProxy() {
        Class interfaceClass = artemisJdbcService.getServiceClass();
        // The proxy implements only the service's interface, and its class loader is used to
        // define it.
        return Proxy.newProxyInstance(interfaceClass.getClassLoader(), new Class[]{interfaceClass}, this);
    }
}
