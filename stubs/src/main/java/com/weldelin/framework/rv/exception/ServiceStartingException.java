package com.weldelin.framework.rv.exception;

/**
 * STAND-IN for the RV framework's exception of the same name.
 */
public class ServiceStartingException extends RVServiceException {

    public ServiceStartingException(String message) {
        super(message);
    }
}
