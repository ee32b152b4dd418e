package com.weldelin.framework.rv.exception;

/**
 * STAND-IN for the RV framework's base exception.
 */
public class RVServiceException extends Exception {

    public RVServiceException(String message) {
        super(message);
    }
}
