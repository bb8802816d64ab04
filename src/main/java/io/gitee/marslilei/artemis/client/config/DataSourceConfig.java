package io.gitee.marslilei.artemis.client.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The spring.datasource settings, the "default" datasource when artemis.datasource is unset.
 */
@Data
@ConfigurationProperties(prefix = "spring.datasource")
public class DataSourceConfig {

    private String url;

    private String username;

    private String password;

    private String driverClassName;
}
