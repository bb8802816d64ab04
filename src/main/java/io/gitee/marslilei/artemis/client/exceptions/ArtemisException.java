package io.gitee.marslilei.artemis.client.exceptions;

/**
 * Raised for a bad XML, a missing implement or param, or a failed write.
 */
public class ArtemisException extends RuntimeException {

    public ArtemisException(String message) {
        super(message);
    }

    public ArtemisException(String message, Throwable cause) {
        super(message, cause);
    }
}
