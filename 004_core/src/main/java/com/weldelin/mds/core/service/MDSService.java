/*
 * Lifecycle contract shared by services: a name, a context, a state held as MDSServiceState and
 * two forms of init. Start and stop are each wrapped by pre and post hooks, and all of these may
 * fail with ServiceException. In BaseSourceAdapter, postStop marks the service STOPED.
 */
package com.weldelin.mds.core.service;

import com.weldelin.mds.core.MDSContext;

public interface MDSService {

    public void setName(String name);

    public String getName();

    public MDSServiceState getMDSServiceState();

    public void setMDSServiceState(MDSServiceState state);

    public void setMDSContext(MDSContext mDSContext);

    public void init() throws ServiceException;

    public void init(String object) throws ServiceException;

    public void preStart() throws ServiceException;

    public void start() throws ServiceException;

    public void postStart() throws ServiceException;

    public void preStop() throws ServiceException;

    public void stop() throws ServiceException;

    public void postStop() throws ServiceException;
}
