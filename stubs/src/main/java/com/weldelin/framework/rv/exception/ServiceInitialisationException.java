package com.weldelin.framework.rv.exception;

/**
 * STAND-IN for the RV framework's exception of the same name.
 */
public class ServiceInitialisationException extends RVServiceException {

    public ServiceInitialisationException(String message) {
        super(message);
    }
}
