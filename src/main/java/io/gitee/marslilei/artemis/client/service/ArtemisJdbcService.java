/*
 * Runs the SQL behind one proxied interface call. doExecute fills in the default project and data
 * source, and getExplain builds the statement from the cached Explain for the project.
 * getJdbcTemplate picks the template by data source name. The ImplementType and the method's
 * return type then decide which JdbcTemplate call runs and what shape the result has. All fields
 * are set through the all-args constructor, and Lombok @Data generates the accessors.
 */
package io.gitee.marslilei.artemis.client.service;

import io.gitee.marslilei.artemis.client.annotion.ImplementType;
import io.gitee.marslilei.artemis.client.autoConfiguration.ArtemisMemoryCache;
import io.gitee.marslilei.artemis.client.config.ArtemisConfig;
import io.gitee.marslilei.artemis.client.entities.ExplainEntities;
import io.gitee.marslilei.artemis.client.exceptions.ArtemisException;
import io.gitee.marslilei.artemis.client.explain.Explain;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;

@Data
@AllArgsConstructor
public class ArtemisJdbcService {
    private static final Logger log = LoggerFactory.getLogger(ArtemisJdbcService.class);

    /**
     * Defaults used by doExecute when the annotation leaves project or data source as an empty
     * string.
     */
    private String project;
    private String datasource;

    /**
     * serviceClass 对应接口 0级代理
     */
    private Class serviceClass;
    private ArtemisConfig artemisConfig;
    private ArtemisMemoryCache artemisMemoryCache;

    /**
     * Returns null for EXECUTE, for a raw List return type and for any type not handled below;
     * empty project or datasource strings fall back to the fields.
     */
    public Object doExecute(String implementName, HashMap<String, Object> params, ImplementType type, String project, String datasource, Class<?> returnType, Type genericReturnType) {
        if (project.equals("")) {
            project = this.project;
        }
        if (datasource.equals("")) {
            datasource = this.datasource;

        }

        ExplainEntities explain = getExplain(implementName, params, project);
        JdbcTemplate jdbcTemplate = getJdbcTemplate(datasource);


        // 返回值判定
        if (type.equals(ImplementType.SELECT)) {
            // List<Map<...>> or any other parameterized element type gives one map per row. A
            // simple value type such as Integer or String reads the single column, any other
            // class is mapped as a bean. A raw List has no ParameterizedType and returns null
            // without querying.
            if (returnType.equals(List.class)) {
                // Examples: List<User> maps each row to a User bean, List<Integer> reads one
                // column per row, and List<Map<String,Object>> takes the parameterized branch and
                // returns one map per row.
                if (genericReturnType instanceof ParameterizedType) {
                    ParameterizedType pt = (ParameterizedType) genericReturnType;
                    Type actualTypeArgument = pt.getActualTypeArguments()[0];
                    if (actualTypeArgument instanceof ParameterizedType) {
                        return queryForList(explain, jdbcTemplate);
                    }
                    Class<?> elementType = (Class<?>) actualTypeArgument;
                    return queryForList(explain, jdbcTemplate, elementType);
                }
            } else {
                // Any parameterized non-List return type, such as Map<String,Object>, reads a
                // single row as a column-to-value map; Spring's queryForMap fails unless exactly
                // one row comes back.
                if (genericReturnType instanceof ParameterizedType) {
                    return queryForMap(explain, jdbcTemplate);
                } else {
                    // Primitive and boxed scalar types read the single column of a single row. Every
                    // other class is mapped as a bean.
                    if (returnType.isPrimitive() || returnType.equals(Boolean.class) || returnType.equals(Integer.class) || returnType.equals(String.class) || returnType.equals(Double.class) || returnType.equals(Float.class) || returnType.equals(Long.class)) {
                        // Spring's queryForObject with a required type expects exactly one row
                        // with one column.
                        return queryForObject(explain, jdbcTemplate, returnType);
                    }
                    // BeanPropertyRowMapper fills bean properties from matching column names, and
                    // one row is required.
                    return queryForOne(explain, jdbcTemplate, returnType);
                }
            }
        } else if (type.equals(ImplementType.OPERATION) || type.equals(ImplementType.INSERT) || type.equals(ImplementType.UPDATE) || type.equals(ImplementType.DELETE)) {
            // All data-changing types share update, and its result is the affected row count.
            return operation(explain, jdbcTemplate);
        } else if (type.equals(ImplementType.EXECUTE)) {
            // execute sends only the SQL text without the bind values, and the caller receives
            // null.
            execute(explain, jdbcTemplate);
        }
        return null;
    }

    public ExplainEntities getExplain(String implementName, Map<String, Object> params, String project) {
        // The Explain is keyed by project name; for an unknown project this is null, and the next
        // call throws NullPointerException.
        Explain explain = artemisMemoryCache.getExplainMap().get(project);
        ExplainEntities implement = explain.getImplement(implementName, params);
        // When showSql is on, the generated SQL is logged at info level before it runs.
        if (artemisConfig.getShowSql()) {
            log.info("Artemis Sql: {}", implement.getRealExplain());
        }
        return implement;
    }

    public JdbcTemplate getJdbcTemplate(String datasource) {
        Map<String, JdbcTemplate> jdbcTemplateMap = artemisMemoryCache.getJdbcTemplateMap();
        // The explicit key check turns a missing data source into an ArtemisException that names
        // it, instead of returning null.
        if (!jdbcTemplateMap.containsKey(datasource)) {
            throw new ArtemisException("Not find datasource for: " + datasource);
        }
        return jdbcTemplateMap.get(datasource);
    }

    public List<Map<String, Object>> queryForList(ExplainEntities explain, JdbcTemplate jdbcTemplate) {
        // Each query helper passes the same pair: the SQL text from getQueryExplain and the
        // positional bind values from getJdbcParam.
        return jdbcTemplate.queryForList(explain.getQueryExplain().toString(), explain.getJdbcParam());
    }

    public <T> List<T> queryForList(ExplainEntities explain, JdbcTemplate jdbcTemplate, Class<T> elementType) {
        // Simple value types, such as primitives, wrappers, String, Number, Date and enums, read
        // the single column, and any other class is mapped as a bean.
        RowMapper<T> rowMapper = BeanUtils.isSimpleValueType(elementType) ? new SingleColumnRowMapper<>(elementType) : new BeanPropertyRowMapper<>(elementType);
        return jdbcTemplate.query(explain.getQueryExplain().toString(), explain.getJdbcParam(), rowMapper);
    }

    public <T> T queryForOne(ExplainEntities explain, JdbcTemplate jdbcTemplate, Class<T> elementType) {
        return jdbcTemplate.queryForObject(explain.getQueryExplain().toString(), explain.getJdbcParam(), new BeanPropertyRowMapper<>(elementType));
    }

    public <T> T queryForObject(ExplainEntities explain, JdbcTemplate jdbcTemplate, Class<T> elementType) {
        return jdbcTemplate.queryForObject(explain.getQueryExplain().toString(), explain.getJdbcParam(), elementType);
    }

    public Map<String, Object> queryForMap(ExplainEntities explain, JdbcTemplate jdbcTemplate) {
        return jdbcTemplate.queryForMap(explain.getQueryExplain().toString(), explain.getJdbcParam());
    }

    public int operation(ExplainEntities explain, JdbcTemplate jdbcTemplate) {
        return jdbcTemplate.update(explain.getQueryExplain().toString(), explain.getJdbcParam());
    }

    public void execute(ExplainEntities explain, JdbcTemplate jdbcTemplate) {
        jdbcTemplate.execute(explain.getQueryExplain().toString());
    }
}
