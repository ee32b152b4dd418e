package com.weldelin.mds.config;

import com.weldelin.mds.config.exception.ConfigException;

/**
 * The value of one attribute or property. A value that was never set gives the caller's default,
 * and the getters without a default fail on it.
 */
public class ConfigValue {

    private final String value;

    public ConfigValue(String value) {
        this.value = value;
    }

    public String getValue() throws ConfigException {
        if (value == null) {
            throw new ConfigException("No value is set");
        }
        return value;
    }

    public int getIntValue() throws ConfigException {
        return Integer.parseInt(getValue().trim());
    }

    public int getIntValue(int defaultValue) {
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    public boolean getBooleanValue() throws ConfigException {
        return Boolean.parseBoolean(getValue().trim());
    }

    public boolean getBooleanValue(boolean defaultValue) {
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    @Override
    public String toString() {
        return value;
    }
}
