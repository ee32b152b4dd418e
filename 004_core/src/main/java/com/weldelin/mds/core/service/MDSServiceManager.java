/*
 * A service that also keeps other services by name, so it can add, remove, look up, start and stop
 * them one by one while itself following the MDSService lifecycle.
 */
package com.weldelin.mds.core.service;

import java.util.Map;

public interface MDSServiceManager extends MDSService {

    public void start(String name) throws ServiceException;

    public void stop(String name) throws ServiceException;

    public void addService(String name, MDSService mdsService) throws ServiceException;

    public void removeService(String name);

    public MDSService getService(String name);

    public Map<String, MDSService> getServices();
}
