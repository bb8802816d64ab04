/*
 * Holds one named datasource's connection settings, with getters, setters, equals and toString
 * made by Lombok.
 */
package io.gitee.marslilei.artemis.client.entities;

import lombok.Data;

@Data
public class DatasourceEntities {

    private String name;

    private String type;

    private String host;

    private String port;

    private String datasourceName;

    private String username;

    private String password;

    private String driverClassName;
}
