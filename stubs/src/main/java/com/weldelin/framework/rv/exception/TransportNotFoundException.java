package com.weldelin.framework.rv.exception;

/**
 * STAND-IN for the RV framework's exception of the same name.
 */
public class TransportNotFoundException extends RVServiceException {

    public TransportNotFoundException(String message) {
        super(message);
    }
}
