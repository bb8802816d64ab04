/*
 * Statement kinds a method can declare through ImplementItem, which defaults to SELECT.
 */
package io.gitee.marslilei.artemis.client.annotion;

public enum ImplementType {

    SELECT,
    OPERATION,
    INSERT,
    UPDATE,
    DELETE,
    EXECUTE
}
