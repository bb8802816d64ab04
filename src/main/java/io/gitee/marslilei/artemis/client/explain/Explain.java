/*
 * Contract for turning a named implement and caller params into query text plus ordered arguments.
 */
package io.gitee.marslilei.artemis.client.explain;

import io.gitee.marslilei.artemis.client.entities.ExplainEntities;

import java.util.Map;

public interface  Explain {

    ExplainEntities getImplement(String implementName, Map<String,Object> params);

}
