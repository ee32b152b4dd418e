package com.weldelin.framework.rv.exception;

/**
 * STAND-IN for the RV framework's exception of the same name.
 */
public class ServiceNotFoundException extends RVServiceException {

    public ServiceNotFoundException(String message) {
        super(message);
    }
}
