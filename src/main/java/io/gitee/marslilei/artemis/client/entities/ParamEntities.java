package io.gitee.marslilei.artemis.client.entities;

import lombok.Data;

@Data
public class ParamEntities {

    private String implement;

    private String name;

    private String type;

    private Object value;

    /**
     * The key of the project's params: implement and name joined with a hyphen, as AnalysisXml builds it.
     */
    public String getKey() {
        return String.format("%s-%s", implement, name);
    }
}
