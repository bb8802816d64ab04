/*
 * Spring configuration that binds ArtemisConfig and DataSourceConfig from properties. It builds an
 * ArtemisMemoryCache from the XML file at the configured path and wraps that cache in an
 * ArtemisTemplate bean.
 */
package io.gitee.marslilei.artemis.client.autoConfiguration;

import io.gitee.marslilei.artemis.client.config.ArtemisConfig;
import io.gitee.marslilei.artemis.client.config.DataSourceConfig;
import io.gitee.marslilei.artemis.client.io.AnalysisXml;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({ArtemisConfig.class, DataSourceConfig.class})
public class ArtemisAutoConfiguration {
    private static final Logger log = LoggerFactory.getLogger(ArtemisAutoConfiguration.class);
    @Autowired
    ArtemisConfig artemisConfig;
    @Autowired
    DataSourceConfig dataSourceConfig;


    ArtemisAutoConfiguration() {
        log.info("Starting FileAnalysisAutoConfiguration");
    }

    // Because the class is a @Configuration, the call to artemisMemoryCache() returns the
    // container's single cache bean rather than building a second one.
    @Bean
    public ArtemisTemplate artemisTemplate() {
        // 生成主类
        return new ArtemisTemplate(artemisConfig, artemisMemoryCache());
    }

    @Bean
    public ArtemisMemoryCache artemisMemoryCache() {
        ArtemisMemoryCache artemisMemoryCache = new ArtemisMemoryCache();
        // Both configs must be set before the map setters below. setDatasourceMap reads
        // artemisConfig and dataSourceConfig, and setProjectMap reads artemisConfig.
        artemisMemoryCache.setArtemisConfig(artemisConfig);
        artemisMemoryCache.setDataSourceConfig(dataSourceConfig);
        // 读取xml内容
        Element element = AnalysisXml.getRootElement(artemisConfig.getFilePath());
        // 解析xml数据源内容
        artemisMemoryCache.setDatasourceMap(
                AnalysisXml.getDatasourceMap(element));
        // 解析xml业务内容
        artemisMemoryCache.setProjectMap(AnalysisXml.getProjectMap(element));
        return artemisMemoryCache;
    }

}
