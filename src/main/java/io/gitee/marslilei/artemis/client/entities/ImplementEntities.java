/*
 * Holds one named SQL implement: its type and its statement text.
 */
package io.gitee.marslilei.artemis.client.entities;

import lombok.Data;

@Data
public class ImplementEntities {

    private String name;

    private String type;

    private String context;
}
