/*
 * Entry point for running statements and for building interface proxies. The constructor creates
 * one shared ArtemisJdbcService for project "default" and database "default" with no interface
 * type. Every query method asks that service for an ExplainEntities by implementName, params and
 * project, then for a JdbcTemplate by data source name, and hands both back to the same service.
 * Overloads without project and datasource use "default" for both. getService instead returns a
 * ProxyFactory proxy around a new service bound to the given project, database and interface, and
 * every service shares the one ArtemisMemoryCache given to the constructor.
 */
package io.gitee.marslilei.artemis.client.autoConfiguration;

import io.gitee.marslilei.artemis.client.config.ArtemisConfig;
import io.gitee.marslilei.artemis.client.entities.ExplainEntities;
import io.gitee.marslilei.artemis.client.proxy.ProxyFactory;
import io.gitee.marslilei.artemis.client.service.ArtemisJdbcService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class ArtemisTemplate {
    private static final Logger log = LoggerFactory.getLogger(ArtemisTemplate.class);
    ArtemisConfig artemisConfig;
    ArtemisJdbcService artemisJdbcService;
    ArtemisMemoryCache artemisMemoryCache;

    /**
     * Package-private, so instances are created inside this package, as ArtemisAutoConfiguration
     * does.
     */
    ArtemisTemplate(ArtemisConfig artemisConfig, ArtemisMemoryCache artemisMemoryCache) {
        this.artemisConfig = artemisConfig;
        this.artemisMemoryCache = artemisMemoryCache;
        // Shared by all query methods of this template; it is given no interface type.
        this.artemisJdbcService = new ArtemisJdbcService("default", "default", null, artemisConfig, artemisMemoryCache);
        log.info("ArtemisTemplate take effect");
    }

    /**
     * Each call builds a separate service and proxy. The cast is unchecked, so a proxy that does
     * not implement elementType fails with ClassCastException only where the caller assigns it.
     * ArtemisFactoryBean calls this with the annotation's project and dataSource when Spring first
     * asks for its singleton.
     */
    public <T> T getService(String project, String database, Class<T> elementType) {
        ArtemisJdbcService artemisJdbcService = new ArtemisJdbcService(project, database, elementType, this.artemisConfig, this.artemisMemoryCache);
        return (T) ProxyFactory.getProxy(artemisJdbcService, ProxyFactory.type_jdbc);
    }

    /**
     * The shared service does the name lookup. "default" is a key that ArtemisMemoryCache always
     * puts in its JdbcTemplate map, or it throws while building.
     */
    private JdbcTemplate getJdbcTemplate() {
        return this.getJdbcTemplate("default");
    }

    private JdbcTemplate getJdbcTemplate(String datasource) {
        return this.artemisJdbcService.getJdbcTemplate(datasource);
    }

    /**
     * Passes project "default", which in the cache's Explain map is an alias for the configured
     * project.
     */
    public ExplainEntities getExplain(String implementName, Map<String, Object> params) {
        return this.getExplain(implementName, params, "default");
    }

    public ExplainEntities getExplain(String implementName, Map<String, Object> params, String project) {
        return this.artemisJdbcService.getExplain(implementName, params, project);
    }

    /**
     * Java evaluates arguments left to right, so the explanation is resolved before the
     * JdbcTemplate, and its error surfaces first if both lookups fail. Every query method below
     * follows this order.
     */
    public List<Map<String, Object>> queryForList(String implementName, Map<String, Object> params) {
        return this.artemisJdbcService.queryForList(this.getExplain(implementName, params), this.getJdbcTemplate());
    }

    /**
     * Project and datasource are resolved independently, so a statement from one project can run
     * against any named data source.
     */
    public List<Map<String, Object>> queryForList(String implementName, Map<String, Object> params, String project, String datasource) {
        return this.artemisJdbcService.queryForList(this.getExplain(implementName, params, project), this.getJdbcTemplate(datasource));
    }

    /**
     * Typed variant of the default-project list query; the shared service maps rows to
     * elementType.
     */
    public <T> List<T> queryForList(String implementName, Map<String, Object> params, Class<T> elementType) {
        return this.artemisJdbcService.queryForList(this.getExplain(implementName, params), this.getJdbcTemplate(), elementType);
    }

    /**
     * Parameter order differs from the other overloads: params comes first and implementName last,
     * so positional callers must match it exactly.
     */
    public <T> List<T> queryForList(Map<String, Object> params, Class<T> elementType, String project, String datasource, String implementName) {
        return this.artemisJdbcService.queryForList(this.getExplain(implementName, params, project), this.getJdbcTemplate(datasource), elementType);
    }

    /**
     * Same default-project and default-datasource routing as queryForList; the service decides
     * what counts as the one result.
     */
    public <T> T queryForOne(String implementName, Map<String, Object> params, Class<T> elementType) {
        return this.artemisJdbcService.queryForOne(this.getExplain(implementName, params), this.getJdbcTemplate(), elementType);
    }

    public <T> T queryForOne(String implementName, Map<String, Object> params, Class<T> elementType, String project, String datasource) {
        return this.artemisJdbcService.queryForOne(this.getExplain(implementName, params, project), this.getJdbcTemplate(datasource), elementType);
    }

    public <T> T queryForObject(String implementName, Map<String, Object> params, Class<T> elementType) {
        return this.artemisJdbcService.queryForObject(this.getExplain(implementName, params), this.getJdbcTemplate(), elementType);
    }

    public <T> T queryForObject(String implementName, Map<String, Object> params, Class<T> elementType, String project, String datasource) {
        return this.artemisJdbcService.queryForObject(this.getExplain(implementName, params, project), this.getJdbcTemplate(datasource), elementType);
    }

    public Map<String, Object> queryForMap(String implementName, Map<String, Object> params) {
        return this.artemisJdbcService.queryForMap(this.getExplain(implementName, params), this.getJdbcTemplate());
    }

    public Map<String, Object> queryForMap(String implementName, Map<String, Object> params, String project, String datasource) {
        return this.artemisJdbcService.queryForMap(this.getExplain(implementName, params, project), this.getJdbcTemplate(datasource));
    }

    /**
     * Returns the int the service reports for the statement, with the same routing as the query
     * methods.
     */
    public int operation(String implementName, Map<String, Object> params) {
        return this.artemisJdbcService.operation(this.getExplain(implementName, params), this.getJdbcTemplate());
    }

    public int operation(String implementName, Map<String, Object> params, String project, String datasource) {
        return this.artemisJdbcService.operation(this.getExplain(implementName, params, project), this.getJdbcTemplate(datasource));
    }

    /**
     * Runs the statement for its effect only; nothing is returned to the caller.
     */
    public void execute(String implementName, Map<String, Object> params) {
        this.artemisJdbcService.execute(this.getExplain(implementName, params), this.getJdbcTemplate());
    }

    public void execute(String implementName, Map<String, Object> params, String project, String datasource) {
        this.artemisJdbcService.execute(this.getExplain(implementName, params, project), this.getJdbcTemplate(datasource));
    }

    public ArtemisConfig getArtemisConfig() {
        return this.artemisConfig;
    }

    public ArtemisJdbcService getArtemisJdbcService() {
        return this.artemisJdbcService;
    }

    public ArtemisMemoryCache getArtemisMemoryCache() {
        return this.artemisMemoryCache;
    }

    /**
     * The shared service keeps the config it was built with; only later getService calls use the
     * new one.
     */
    public void setArtemisConfig(final ArtemisConfig artemisConfig) {
        this.artemisConfig = artemisConfig;
    }

    /**
     * Swaps the service used by every query method; getService still builds its own services from
     * the config and cache fields.
     */
    public void setArtemisJdbcService(final ArtemisJdbcService artemisJdbcService) {
        this.artemisJdbcService = artemisJdbcService;
    }

    /**
     * Affects only later getService calls; the shared service keeps the cache passed to the
     * constructor.
     */
    public void setArtemisMemoryCache(final ArtemisMemoryCache artemisMemoryCache) {
        this.artemisMemoryCache = artemisMemoryCache;
    }

    /**
     * Equality delegates to each field's own equals, including those of ArtemisJdbcService and
     * ArtemisMemoryCache.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ArtemisTemplate)) return false;
        final ArtemisTemplate other = (ArtemisTemplate) o;
        if (!other.canEqual(this)) return false;
        final Object this$artemisConfig = this.getArtemisConfig();
        final Object other$artemisConfig = other.getArtemisConfig();
        if (this$artemisConfig == null ? other$artemisConfig != null : !this$artemisConfig.equals(other$artemisConfig))
            return false;
        final Object this$artemisJdbcService = this.getArtemisJdbcService();
        final Object other$artemisJdbcService = other.getArtemisJdbcService();
        if (this$artemisJdbcService == null ? other$artemisJdbcService != null : !this$artemisJdbcService.equals(other$artemisJdbcService))
            return false;
        final Object this$artemisMemoryCache = this.getArtemisMemoryCache();
        final Object other$artemisMemoryCache = other.getArtemisMemoryCache();
        if (this$artemisMemoryCache == null ? other$artemisMemoryCache != null : !this$artemisMemoryCache.equals(other$artemisMemoryCache))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ArtemisTemplate;
    }

    /**
     * Same 59-multiplier scheme as ArtemisMemoryCache. With all three fields null the result is
     * (102*59+43)*59+43 = 357642.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $artemisConfig = this.getArtemisConfig();
        result = result * PRIME + ($artemisConfig == null ? 43 : $artemisConfig.hashCode());
        final Object $artemisJdbcService = this.getArtemisJdbcService();
        result = result * PRIME + ($artemisJdbcService == null ? 43 : $artemisJdbcService.hashCode());
        final Object $artemisMemoryCache = this.getArtemisMemoryCache();
        result = result * PRIME + ($artemisMemoryCache == null ? 43 : $artemisMemoryCache.hashCode());
        return result;
    }

    /**
     * Includes the cache's toString, which prints every map it holds.
     */
    public String toString() {
        return "ArtemisTemplate(artemisConfig=" + this.getArtemisConfig() + ", artemisJdbcService=" + this.getArtemisJdbcService() + ", artemisMemoryCache=" + this.getArtemisMemoryCache() + ")";
    }
}
