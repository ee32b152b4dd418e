/*
 * Declares an application's lifecycle of init, start and stop, each able to fail with
 * ServiceException, plus access to its shared context.
 */
package com.weldelin.mds.core;

import com.weldelin.mds.core.service.ServiceException;

public interface ApplicationLoader {

    public void init() throws ServiceException;

    public void start() throws ServiceException;

    public void stop() throws ServiceException;

    public MDSContext getMDSContext();

    public void setMDSContext(MDSContext mdsContext);

}
