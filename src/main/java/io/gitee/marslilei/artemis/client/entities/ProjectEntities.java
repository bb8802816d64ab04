package io.gitee.marslilei.artemis.client.entities;

import java.util.HashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class ProjectEntities {

    private String name;

    // "implements" is a keyword, so the field has another name; it is read and set as implements
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private Map<String, ImplementEntities> implementMap = new HashMap<>();

    private Map<String, ParamEntities> params = new HashMap<>();

    public Map<String, ImplementEntities> getImplements() {
        return implementMap;
    }

    public void setImplements(Map<String, ImplementEntities> implementMap) {
        this.implementMap = implementMap;
    }
}
