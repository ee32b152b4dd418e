package com.weldelin.mds.config.exception;

/**
 * Raised when a config element cannot give what is asked of it, such as a value that was never set.
 */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }
}
