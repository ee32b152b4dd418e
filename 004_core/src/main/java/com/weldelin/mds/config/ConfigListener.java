package com.weldelin.mds.config;

import com.weldelin.mds.config.exception.ConfigException;

import java.util.Observer;

/**
 * A component that observes its config element; update receives a List of ConfigEvent.
 */
public interface ConfigListener extends Observer {

    public void register() throws ConfigException;

    public void unRegister() throws ConfigException;
}
