package io.gitee.marslilei.artemis.client.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The artemis.* settings.
 */
@Data
@ConfigurationProperties(prefix = "artemis")
public class ArtemisConfig {

    /**
     * The XML file with datasources and projects; the admin API rewrites it.
     */
    private String filePath;

    /**
     * The project behind "default".
     */
    private String project;

    /**
     * The XML datasource behind "default"; unset means the spring.datasource settings.
     */
    private String datasource;

    private Boolean showSql = false;

    /**
     * The log of changes made through the admin API.
     */
    private String logPath;
}
