/*
 * Contract for a hub request service: initialise it from properties, start and stop it, send
 * subject-list, message or intraday requests, and register a listener for updates.
 */
package com.weldelin.mds.requester;

import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.requester.exception.ServiceException;

import java.util.List;
import java.util.Properties;

public interface MDSHubRequestService {

	public void init(Properties serviceProperty) throws ServiceException;

	public void start() throws ServiceException;

	public void stop();

	public Object sendRequest(List subject);
        
        public Object sendRequest(MDSMsg  mDSMsg);
        
        public MDSMsg sendIntradayRequest(MDSMsg  mDSMsg);

	public void setHubUpdateListener(HubUpdateListener hubUpdateListener);

}
