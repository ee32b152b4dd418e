/*
 * Checked exception for a failed message processing step, with an optional underlying cause.
 */
package com.weldelin.mds.core.message.processor;

public class MessageProcessException extends Exception {

    public MessageProcessException(String msg) {
        super(msg);
    }

    public MessageProcessException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
