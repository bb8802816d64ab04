/*
 * Mirrors one artemis_user row: its id, name and age.
 */
package io.gitee.marslilei.artemis.example;

import lombok.Data;

@Data
public class User {

    private Integer id;

    private String name;

    private Integer age;
}
