/*
 * Checked service failure that also keeps its message as ErrorDesc, so getErrorDesc returns the
 * same text as getMessage.
 */
package com.weldelin.mds.core.service;

public class ServiceException extends Exception {

    private String ErrorDesc = "";

    public ServiceException(String cause) {
        super(cause);
        ErrorDesc = cause;
    }

    public ServiceException(String cause, Throwable throwable) {
        super(cause, throwable);
        ErrorDesc = cause;
    }

    public String getErrorDesc() {
        return ErrorDesc;
    }
}
