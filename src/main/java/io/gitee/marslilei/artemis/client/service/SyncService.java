/*
 * Reads and updates the configuration cached in ArtemisMemoryCache. Data sources are global, while
 * implements and params belong to the project named by ArtemisConfig.getProject(). Each update
 * compares the incoming entity with the cached one under the same key using equals, and returns at
 * once when they match. Otherwise it records the change through LogWrite, replaces the cached
 * entry and rewrites the XML file from the whole cache via SyncXml.flushXml.
 */
package io.gitee.marslilei.artemis.client.service;

import io.gitee.marslilei.artemis.client.autoConfiguration.ArtemisMemoryCache;
import io.gitee.marslilei.artemis.client.config.ArtemisConfig;
import io.gitee.marslilei.artemis.client.entities.DatasourceEntities;
import io.gitee.marslilei.artemis.client.entities.ImplementEntities;
import io.gitee.marslilei.artemis.client.entities.ParamEntities;
import io.gitee.marslilei.artemis.client.entities.ProjectEntities;
import io.gitee.marslilei.artemis.client.io.LogWrite;
import io.gitee.marslilei.artemis.client.io.SyncXml;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 同步服务
 */
@Component
public class SyncService {

    @Autowired
    ArtemisMemoryCache artemisMemoryCache;

    @Autowired
    ArtemisConfig artemisConfig;

    /**
     * @return 获取缓存的项目
     */
    public Map<String, ProjectEntities> getAllProjects() {
        return artemisMemoryCache.getProjectMap();
    }

    /**
     * @return 获取缓存中的数据源实体
     */
    public Map<String, DatasourceEntities> getDatasource() {
        return artemisMemoryCache.getDatasourceMap();
    }

    /**
     * 更新数据源 写文件
     * @param datasourceEntities 数据源实体
     * @return 数据源实体
     */
    public DatasourceEntities updateDatasource(DatasourceEntities datasourceEntities) {
        Map<String, DatasourceEntities> datasourceMap = artemisMemoryCache.getDatasourceMap();
        // 变化时才更新
        if (datasourceEntities.equals(datasourceMap.get(datasourceEntities.getName()))) {
            return datasourceEntities;
        }

        // The log is written before put, because put overwrites the old entry that the log needs.
        LogWrite.updateDatasource(datasourceMap.get(datasourceEntities.getName()), datasourceEntities, artemisConfig.getLogPath());
        datasourceMap.put(datasourceEntities.getName(), datasourceEntities);

        // The flush comes after put, so the file written from the cache includes the new entry.
        SyncXml.flushXml(artemisMemoryCache, artemisConfig.getFilePath());
        // Returns the entry just stored, which is the argument itself.
        return datasourceMap.get(datasourceEntities.getName());
    }

    /**
     * 获取项目内的implements
     * @return Map：key：名称 val：implement标签实体
     */
    public Map<String, ImplementEntities> getImplement() {
        // If the configured project is not in the project map, this throws NullPointerException.
        return artemisMemoryCache.getProjectMap().get(artemisConfig.getProject()).getImplements();
    }

    /**
     * 更新implement
     * @param implementEntities implement标签实体
     * @return 更新后的数据
     */
    public ImplementEntities updateImplement(ImplementEntities implementEntities) {
        Map<String, ImplementEntities> implementMap = artemisMemoryCache.getProjectMap().get(artemisConfig.getProject()).getImplements();
        // Same compare, log, replace and flush order as updateDatasource, keyed by implement name.
        if (implementEntities.equals(implementMap.get(implementEntities.getName()))) {
            return implementEntities;
        }

        LogWrite.updateImplement(implementMap.get(implementEntities.getName()), implementEntities, artemisConfig.getLogPath());
        implementMap.put(implementEntities.getName(), implementEntities);
        SyncXml.flushXml(artemisMemoryCache, artemisConfig.getFilePath());
        return implementMap.get(implementEntities.getName());
    }

    /**
     * @return 获取内存中param
     */
    public Map<String, ParamEntities> getParam() {
        return artemisMemoryCache.getProjectMap().get(artemisConfig.getProject()).getParams();
    }

    /**
     * 更新param
     * @param paramEntities 更新
     * @return 更新后的数据
     */
    public ParamEntities updateParam(ParamEntities paramEntities) {
        Map<String, ParamEntities> params = artemisMemoryCache.getProjectMap().get(artemisConfig.getProject()).getParams();
        // Params are keyed by getKey rather than by name; otherwise the update order matches the
        // other update methods.
        if (paramEntities.equals(params.get(paramEntities.getKey()))) {
            return paramEntities;
        }

        LogWrite.updateParam(params.get(paramEntities.getKey()), paramEntities, artemisConfig.getLogPath());
        params.put(paramEntities.getKey(), paramEntities);
        SyncXml.flushXml(artemisMemoryCache, artemisConfig.getFilePath());
        return params.get(paramEntities.getKey());
    }


}
