/*
 * Adds readers for the transport attributes ipAddress, port, corePoolSize, maximumPoolSize and
 * keepAliveTime. Each returns a fresh ConfigValue, so an unset one falls back to the caller's
 * default.
 */
package com.weldelin.mds.config;

public class TransportorConfig extends ConfigElement {

    public ConfigValue getIpAddress() {
        return getAttribute("ipAddress");
    }

    public ConfigValue getPort() {
        return getAttribute("port");
    }

    public ConfigValue getCorePoolSize() {
        return getAttribute("corePoolSize");
    }

    public ConfigValue getMaximumPoolSize() {
        return getAttribute("maximumPoolSize");
    }

    public ConfigValue getKeepAliveTime() {
        return getAttribute("keepAliveTime");
    }
}
