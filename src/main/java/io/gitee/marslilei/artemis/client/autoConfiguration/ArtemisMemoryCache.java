/*
 * Keeps the data source and project definitions parsed from the XML file. From them it derives one
 * Hikari-backed JdbcTemplate per data source and one ImplementExplain per project, and each
 * derived map also gets a "default" key. The derived maps are built inside setDatasourceMap and
 * setProjectMap, which read the configs, so setArtemisConfig and setDataSourceConfig must run
 * first. Getters hand out the stored maps themselves, so every holder of this cache sees the same
 * instances.
 */
package io.gitee.marslilei.artemis.client.autoConfiguration;

import com.zaxxer.hikari.HikariDataSource;

import io.gitee.marslilei.artemis.client.config.ArtemisConfig;
import io.gitee.marslilei.artemis.client.config.DataSourceConfig;
import io.gitee.marslilei.artemis.client.entities.DatasourceEntities;
import io.gitee.marslilei.artemis.client.entities.ProjectEntities;
import io.gitee.marslilei.artemis.client.exceptions.ArtemisException;
import io.gitee.marslilei.artemis.client.explain.Explain;
import io.gitee.marslilei.artemis.client.explain.ImplementExplain;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class ArtemisMemoryCache {
    private static final Logger log = LoggerFactory.getLogger(ArtemisMemoryCache.class);
    private Map<String, DatasourceEntities> datasourceMap;
    private Map<String, ProjectEntities> projectMap;
    /**
     * One JdbcTemplate per datasourceMap key plus a "default" entry, rebuilt whole on every
     * setDatasourceMap call.
     */
    private Map<String, JdbcTemplate> jdbcTemplateMap;
    /**
     * One Explain per projectMap key plus "default", which points at the configured project's
     * Explain.
     */
    private Map<String, Explain> explainMap;
    private ArtemisConfig artemisConfig;
    private DataSourceConfig dataSourceConfig;

    /**
     * Each call builds new Hikari data sources for every entry. If no default can be set up,
     * ArtemisException is thrown after datasourceMap is already replaced but before
     * jdbcTemplateMap changes.
     */
    void setDatasourceMap(Map<String, DatasourceEntities> datasourceMap) {
        this.datasourceMap = datasourceMap;
        this.jdbcTemplateMap = getJdbcTemplateMap(this.datasourceMap);
    }

    void setProjectMap(Map<String, ProjectEntities> projectMap) {
        this.projectMap = projectMap;
        Map<String, Explain> explainMap = new HashMap<>();
        // projectMap must not be null. An empty map leaves only the "default" key, mapped to null.
        for (String project : this.projectMap.keySet()) {
            explainMap.put(project, new ImplementExplain(this.projectMap.get(project)));
        }
        // Example: projects "a" and "b" with configured project "b" give {a: Ea, b: Eb, default:
        // Eb}. If the configured name is null or not a key, "default" maps to null. A project
        // literally named "default" is replaced by this alias.
        explainMap.put("default", explainMap.get(artemisConfig.getProject()));
        this.explainMap = explainMap;
    }

    /**
     * 设置单独jdbc数据 & 并设置default
     */
    private Map<String, JdbcTemplate> getJdbcTemplateMap(Map<String, DatasourceEntities> datasourceEntitiesMap) {
        final HashMap<String, JdbcTemplate> jdbcTemplateMap = new HashMap<>();
        // Every XML entry gets its own pool. An entry named "default" is overwritten by the alias
        // set below.
        for (String key : datasourceEntitiesMap.keySet()) {
            jdbcTemplateMap.put(key, getJdbcTemplate(datasourceEntitiesMap.get(key)));
        }
        // 设置默认数据源就需 建立指向，使得default与某个几点指向同一个datasource
        if (artemisConfig.getDatasource() != null) {
            // Example: configured datasource "db2" with entries db1 and db2 makes "default" the
            // very same JdbcTemplate object as "db2", so both names share one pool.
            final JdbcTemplate jdbcTemplate = jdbcTemplateMap.get(artemisConfig.getDatasource());
            if (jdbcTemplate == null) {
                throw new ArtemisException("Not found default datasource for config");
            }
            jdbcTemplateMap.put("default", jdbcTemplate);
        } else {
            // With no named default, all four DataSourceConfig properties are required, and any
            // single null aborts the build with ArtemisException.
            if (dataSourceConfig.getUrl() == null || dataSourceConfig.getUsername() == null || dataSourceConfig.getPassword() == null || dataSourceConfig.getDriverClassName() == null) {
                throw new ArtemisException("No data sources are available");
            }
            // This pool belongs to "default" only and is not reachable under any data source name.
            HikariDataSource hikariDataSource = new HikariDataSource();
            hikariDataSource.setJdbcUrl(dataSourceConfig.getUrl());
            hikariDataSource.setUsername(dataSourceConfig.getUsername());
            hikariDataSource.setPassword(dataSourceConfig.getPassword());
            hikariDataSource.setDriverClassName(dataSourceConfig.getDriverClassName());
            jdbcTemplateMap.put("default", new JdbcTemplate(hikariDataSource));
        }
        return jdbcTemplateMap;
    }

    private JdbcTemplate getJdbcTemplate(DatasourceEntities datasourceEntities) {
        HikariDataSource hikariDataSource = new HikariDataSource();
        hikariDataSource.setJdbcUrl(
                String.format(
                        "jdbc:%s://%s:%s/%s",
                        datasourceEntities.getType(),
                        datasourceEntities.getHost(),
                        datasourceEntities.getPort(),
                        datasourceEntities.getDatasourceName()
                )
        );
        hikariDataSource.setUsername(
                datasourceEntities.getUsername()
        );
        hikariDataSource.setPassword(
                datasourceEntities.getPassword()
        );
        hikariDataSource.setDriverClassName(
                datasourceEntities.getDriverClassName()
        );
        return new JdbcTemplate(hikariDataSource);
    }


    /**
     * Returns the stored map itself, not a copy; the other map getters do the same.
     */
    public Map<String, DatasourceEntities> getDatasourceMap() {
        return datasourceMap;
    }

    public Map<String, ProjectEntities> getProjectMap() {
        return projectMap;
    }

    public Map<String, JdbcTemplate> getJdbcTemplateMap() {
        return jdbcTemplateMap;
    }

    public Map<String, Explain> getExplainMap() {
        return explainMap;
    }

    public ArtemisConfig getArtemisConfig() {
        return artemisConfig;
    }

    public DataSourceConfig getDataSourceConfig() {
        return dataSourceConfig;
    }

    /**
     * Replaces the map directly, without adding a "default" entry or touching datasourceMap.
     */
    public void setJdbcTemplateMap(final Map<String, JdbcTemplate> jdbcTemplateMap) {
        this.jdbcTemplateMap = jdbcTemplateMap;
    }

    /**
     * Replaces the map directly, without adding a "default" entry or touching projectMap.
     */
    public void setExplainMap(final Map<String, Explain> explainMap) {
        this.explainMap = explainMap;
    }

    /**
     * Must be called before setDatasourceMap and setProjectMap, which dereference this config.
     */
    public void setArtemisConfig(final ArtemisConfig artemisConfig) {
        this.artemisConfig = artemisConfig;
    }

    /**
     * Read only when artemisConfig names no default data source, but in that case it is needed
     * before setDatasourceMap.
     */
    public void setDataSourceConfig(final DataSourceConfig dataSourceConfig) {
        this.dataSourceConfig = dataSourceConfig;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ArtemisMemoryCache)) return false;
        final ArtemisMemoryCache other = (ArtemisMemoryCache) o;
        // canEqual lets a subclass that overrides it refuse equality even when this side's type
        // check passes, which keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$datasourceMap = this.getDatasourceMap();
        final Object other$datasourceMap = other.getDatasourceMap();
        if (this$datasourceMap == null ? other$datasourceMap != null : !this$datasourceMap.equals(other$datasourceMap))
            return false;
        final Object this$projectMap = this.getProjectMap();
        final Object other$projectMap = other.getProjectMap();
        if (this$projectMap == null ? other$projectMap != null : !this$projectMap.equals(other$projectMap))
            return false;
        final Object this$jdbcTemplateMap = this.getJdbcTemplateMap();
        final Object other$jdbcTemplateMap = other.getJdbcTemplateMap();
        if (this$jdbcTemplateMap == null ? other$jdbcTemplateMap != null : !this$jdbcTemplateMap.equals(other$jdbcTemplateMap))
            return false;
        final Object this$explainMap = this.getExplainMap();
        final Object other$explainMap = other.getExplainMap();
        if (this$explainMap == null ? other$explainMap != null : !this$explainMap.equals(other$explainMap))
            return false;
        final Object this$artemisConfig = this.getArtemisConfig();
        final Object other$artemisConfig = other.getArtemisConfig();
        if (this$artemisConfig == null ? other$artemisConfig != null : !this$artemisConfig.equals(other$artemisConfig))
            return false;
        final Object this$dataSourceConfig = this.getDataSourceConfig();
        final Object other$dataSourceConfig = other.getDataSourceConfig();
        if (this$dataSourceConfig == null ? other$dataSourceConfig != null : !this$dataSourceConfig.equals(other$dataSourceConfig))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ArtemisMemoryCache;
    }

    /**
     * Combines the fields as result*59 plus each field's hash, using 43 for null. With all six
     * fields null the sum 73452308581 wraps in int to 437864549. The maps are mutable, so changing
     * their contents changes the hash of a cache already stored in a hash-based collection.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $datasourceMap = this.getDatasourceMap();
        result = result * PRIME + ($datasourceMap == null ? 43 : $datasourceMap.hashCode());
        final Object $projectMap = this.getProjectMap();
        result = result * PRIME + ($projectMap == null ? 43 : $projectMap.hashCode());
        final Object $jdbcTemplateMap = this.getJdbcTemplateMap();
        result = result * PRIME + ($jdbcTemplateMap == null ? 43 : $jdbcTemplateMap.hashCode());
        final Object $explainMap = this.getExplainMap();
        result = result * PRIME + ($explainMap == null ? 43 : $explainMap.hashCode());
        final Object $artemisConfig = this.getArtemisConfig();
        result = result * PRIME + ($artemisConfig == null ? 43 : $artemisConfig.hashCode());
        final Object $dataSourceConfig = this.getDataSourceConfig();
        result = result * PRIME + ($dataSourceConfig == null ? 43 : $dataSourceConfig.hashCode());
        return result;
    }

    /**
     * Prints every map and config through their own toString, so the output grows with the number
     * of data sources and projects.
     */
    public String toString() {
        return "ArtemisMemoryCache(datasourceMap=" + this.getDatasourceMap() + ", projectMap=" + this.getProjectMap() + ", jdbcTemplateMap=" + this.getJdbcTemplateMap() + ", explainMap=" + this.getExplainMap() + ", artemisConfig=" + this.getArtemisConfig() + ", dataSourceConfig=" + this.getDataSourceConfig() + ")";
    }
}
