/*
 * A MessageProcessException subtype, so a handler for the parent also catches it unless it catches
 * this type first.
 */
package com.weldelin.mds.core.message.processor;

public class ProcessFlowBreakException extends MessageProcessException {

    public ProcessFlowBreakException(String msg) {
        super(msg);
    }

    public ProcessFlowBreakException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
