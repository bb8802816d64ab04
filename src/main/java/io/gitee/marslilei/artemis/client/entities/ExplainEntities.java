/*
 * Holds the result of expanding one implement: query text with placeholders, a readable text with
 * values inlined, and the params in the order their placeholders appear. Lombok @Data supplies the
 * accessors, and the helpers below read or prune paramOrder.
 */
package io.gitee.marslilei.artemis.client.entities;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ExplainEntities {

    private StringBuffer queryExplain = new StringBuffer();

    private StringBuffer realExplain = new StringBuffer();

    private List<ParamEntities> paramOrder = new ArrayList<>();

    /**
     * Builds the JDBC argument array position by position from paramOrder, so its order has to
     * match the placeholders in queryExplain.
     */
    public Object[] getJdbcParam() {
        Object[] params =  new Object[paramOrder.size()];
        for(int i = 0 ;i < paramOrder.size(); i ++){
            params[i] = paramOrder.get(i).getValue();
        }
        return params;
    }


    /**
     * The first param with this name wins. A String value is wrapped in single quotes (abc gives
     * 'abc'); anything else goes through String.valueOf (5 gives 5). Returns null when no name
     * matches.
     */
    public String getParamValue(String paramName) {
        for (ParamEntities param:paramOrder){
            if(param.getName().equals(paramName)){
                if(param.getValue() instanceof String){
                    return String.format("'%s'",param.getValue());
                }
                return String.valueOf(param.getValue());
            }
        }
        return null;
    }


    /**
     * Called when an optional block is dropped, so the params bound inside that block leave the
     * argument list.
     */
    public void delParam(String paramName) {
        for(int i = 0; i < paramOrder.size(); i ++){
            if(paramOrder.get(i).getName().equals(paramName)){
                paramOrder.remove(i);
            }
        }
    }
}
