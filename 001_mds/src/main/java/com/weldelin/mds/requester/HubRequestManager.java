/*
 * Keeps one process-wide manager that loads a request service implementation by class name from
 * properties, then starts it, stops it and hands it out. init must come before start, stop or
 * getService, since all of them use the instance that init creates. main shows the order: build
 * the properties, call init, call start, then send a subject list through the service.
 */
package com.weldelin.mds.requester;

import com.weldelin.mds.requester.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HubRequestManager {

	private static final Log tracer = LogFactory
			.getLog(HubRequestManager.class);
	private MDSHubRequestService hubRequestService;
	private static HubRequestManager hubRequestManager = null;

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static HubRequestManager getInstance() {
		if (hubRequestManager == null) {
			hubRequestManager = new HubRequestManager();
		}
		return hubRequestManager;
	}

	/**
	 * Instantiates the Hub Request Service class named by the
	 * "hubRequestService" property and initializes it with the properties.
         * @param properties
         * @throws com.weldelin.mds.requester.exception.ServiceException
	 */
	public void init(Properties properties) throws ServiceException {

		// The named class needs a public no-argument constructor. A missing property, an unknown
		// class or a failing service init is caught here and wrapped in ServiceException, so
		// callers see a single exception type.
		try {
			// instantiating Hub Request Service
			hubRequestService = (MDSHubRequestService) Class.forName(
					properties.getProperty("hubRequestService"))
					.newInstance();
			if (hubRequestService == null) {
				
				tracer.warn("Failed to initialize Hubrequest service");
				throw new ServiceException("Service name canot be null");
			} else {
				tracer.debug("Initialising Hubrequest service");
				hubRequestService.init(properties);
			}
		} catch (Exception e) {
			tracer.error("Failed to initialize Hubrequest service", e);
			throw new ServiceException("Failed to init Hubrequest Service", e);
		}
	}

	/**
	 * Starts hubRequest Service
         * @throws com.weldelin.mds.requester.exception.ServiceException
	 */
	public void start() throws ServiceException {

		try {
			tracer.debug("Starting Hubrequest Service");
			hubRequestService.start();
		} catch (Exception e) {
			tracer.error("Failed to start Hubrequest service", e);
			throw new ServiceException("Failed to start Hubrequest Service", e);
		}
	}

	/**
	 * Stops Hubrequest Service
	 */
	public void stop() {
		// Unlike start, this catches nothing, so any exception from the service reaches the caller
		// as it is.
		tracer.debug("Stoppting Hubrequest Service");
		hubRequestService.stop();
	}

	public MDSHubRequestService getService() {
		return hubRequestService;
	}

	public static void main(String[] args) {
		try {
			// Sample subjects and settings. Only hubRequestService is read by this class; the
			// whole set is passed to the loaded service's init.
			List subjects = new ArrayList();
			subjects.add("1.1.1.13");
			subjects.add("1.1.1.22");
			Properties serviceProperty = new Properties();
			serviceProperty.setProperty("sendsubject", "MDS42.DEV.NSE.HUBREQ");
			serviceProperty.setProperty("rvconfig", "c:/cfg/rvconfig.xml");
			serviceProperty.setProperty("rv_service_name", "mdsrequester");
			serviceProperty.setProperty("callTimeoutRV", "3");
			serviceProperty.setProperty("listenTopic", "MDS42.DEV.NSE.HUBPUB1");
			serviceProperty.setProperty("rvDispatchers", "1");
			serviceProperty.setProperty("hubRequestService",
					"com.weldelin.mds.requester.rv.MDSRequesterRV");

			HubRequestManager requester = HubRequestManager.getInstance();
			requester.init(serviceProperty);
			requester.start();
			List message = (List) requester.getService().sendRequest(subjects);
			tracer.debug("The reply got is " + message);
		} catch (Exception e) {
			tracer.error("Failed to process hubrequest", e);

		}

	}

}
