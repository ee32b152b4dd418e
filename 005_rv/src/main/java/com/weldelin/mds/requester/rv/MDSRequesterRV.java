/*
 * Connects the MDS hub request service to Rendezvous. init reads the configuration properties,
 * starts an admin console and, unless told not to, opens Rendezvous and initialises the framework
 * manager. start then starts the framework if it is not running and fetches the named service and
 * its transport. sendData turns a MessageContext into bytes, sends it as a request on the send
 * subject and reads the "POST_DATA" list from the reply. onMsg decodes updates arriving on the
 * listen topic and passes them to hubUpdateListener. init must run before start, and start before
 * sendData or subscribeForMarketDataUpdate, because those use the transport and service fields
 * that start assigns.
 */
package com.weldelin.mds.requester.rv;

import com.weldelin.framework.rv.RVFrameworkManager;
import com.weldelin.framework.rv.RVService;
import com.weldelin.framework.rv.exception.RVServiceException;
import com.weldelin.framework.rv.exception.ServiceInitialisationException;
import com.weldelin.framework.rv.exception.ServiceNotFoundException;
import com.weldelin.framework.rv.exception.ServiceStartingException;
import com.weldelin.framework.rv.exception.TransportNotFoundException;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.Codec;
import com.weldelin.mds.common.compress.CodecImp;
import com.weldelin.mds.core.distributor.subscription.RequestType;
import com.weldelin.mds.core.message.MessageContext;
import com.weldelin.mds.core.util.ByteStreamer;
import com.weldelin.mds.jmx.AdminConsole;
import com.weldelin.mds.requester.HubRequestService;
import com.weldelin.mds.requester.MDSHubRequestService;
import com.weldelin.mds.requester.MDSUtil;
import com.weldelin.mds.requester.exception.ServiceException;
import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvTransport;

import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MDSRequesterRV extends HubRequestService implements TibrvMsgCallback{
    private static final Log tracer=LogFactory.getLog(MDSRequesterRV.class);

	private RVFrameworkManager rvFrameworkManager;
	/**
	 * Set from "callTimeoutRV" with no default, so if that property is missing, Double.parseDouble
	 * throws and init fails with ServiceException.
	 */
	private double callTimeoutRV;
	private String sendSubject;
	private String rvconfig;
	private String rvServiceName;
	private TibrvTransport transport;
	private String configValue;
	private String listenTopic;
	private RVService service;
	/**
	 * Passed to addListener as the dispatcher count; it stays 1 unless the "rvDispatchers"
	 * property is set.
	 */
	private int rvDispatchers=1;
	/**
	 * When the "initilizeRVFramework" property is false, init skips both opening Rendezvous and
	 * initialising the framework manager.
	 */
	private boolean initilizeRVFramework=true;
	private Codec codec=null;

	/**
	 * Lets the listener be added at most once; it is set only after addListener returns, so a
	 * failed attempt can be retried.
	 */
	private boolean alreadySubscribedForUpdates=false;
	
	
	
	
	public void init(Properties serviceProperties) throws ServiceException {
		try {

			tracer.info("*****************************************************");
			tracer.info("MDS hub interface with RV As Communication layer Version -----: "+ Version.getVersion());
			tracer.info("*****************************************************");

			codec=new CodecImp();

			String applicationName =MDSUtil.getStringValue(serviceProperties.getProperty("applicationName"),"applicationName","DefaultWeb");
			tracer.info("Hub interface applicationName ["+applicationName+"]");

            // The admin console is started before any Rendezvous setting is parsed, so it keeps
            // running even when a later step makes init throw.
            AdminConsole adminConsole = new AdminConsole();
            adminConsole.setMDSService(this);
            adminConsole.start(applicationName);
            
			rvFrameworkManager = RVFrameworkManager.getInstance();

			callTimeoutRV = Double.parseDouble(serviceProperties
					.getProperty("callTimeoutRV"));
			tracer.info("Hub interface callTimeoutRV ["+callTimeoutRV+"] ");
			
			sendSubject = serviceProperties.getProperty("sendsubject");
			tracer.info("Hub interface sendSubject ["+sendSubject+"] ");
			
			rvconfig = serviceProperties.getProperty("rvconfig");
			tracer.info("Hub interface rvconfig ["+rvconfig+"] ");
			
			rvServiceName = serviceProperties.getProperty("rv_service_name");
			tracer.info("Hub interface rvServiceName ["+rvServiceName+"] ");

			listenTopic=serviceProperties.getProperty("listenTopic");
			tracer.info("Hub interface listenTopic ["+listenTopic+"]");

			// An unparsable value throws NumberFormatException, which the generic catch below
			// turns into a ServiceException.
			if(serviceProperties.getProperty("rvDispatchers")!=null){
				rvDispatchers=Integer.parseInt(serviceProperties.getProperty("rvDispatchers"));
				tracer.info("Hub interface rvDispatchers ["+rvDispatchers+"]");
			}
			
			if(serviceProperties.getProperty("initilizeRVFramework")!=null){
				initilizeRVFramework=Boolean.parseBoolean(serviceProperties.getProperty("initilizeRVFramework"));
				tracer.info("Hub interface initilizeRVFramework ["+initilizeRVFramework+"]");
			}

			if(initilizeRVFramework){
				// Rendezvous is opened only when it is not already valid, so a process that has
				// opened it already is not reopened.
				if(!Tibrv.isValid()){Tibrv.open(2);}
				rvFrameworkManager.init(rvconfig);
			}

			tracer.info("The initialization of MDSRequester completed......");

		} catch(RVServiceException ex){

			tracer.error("RVServiceException",ex);
			throw new ServiceException("Failed to init RV Service",ex);

		} catch (Exception e) {

			tracer.error("Error in initializing MDSRequester",e);

			throw new ServiceException("Failed to init Hubrequest Service", e);
		}
	}

	public void start() throws ServiceException {

		try {

			// The status check lets start run against a framework that is already running, logging
			// a warning instead of starting it twice.
			if (!rvFrameworkManager.getStartStatus()) {
				tracer.info("Starting RVFramework..");
				rvFrameworkManager.start();
				tracer.info("Starting RVFramework Finished..");
			} else {
				tracer.warn("RVFramework already started");
			}

			service=rvFrameworkManager.getService(rvServiceName);
			
			// sendData uses transport, and subscribeForMarketDataUpdate uses service; both come
			// from the same named service.
			transport = rvFrameworkManager.getService(rvServiceName)
					.getTransport();

			tracer.info("The starting of MDSRequester completed......");

		} catch(ServiceNotFoundException ex){
			tracer.error("ServiceNotFoundException ",ex);

			throw new ServiceException("Failed to start Hubrequest Service", ex);

		} catch(ServiceInitialisationException ex){
			tracer.error("ServiceInitialisationException ",ex);

			throw new ServiceException("Failed to start Hubrequest Service", ex);

		} catch(TransportNotFoundException ex){
			tracer.error("TransportNotFoundException in MDSRequester",ex);

			throw new ServiceException("Failed to start Hubrequest Service", ex);

		} catch(ServiceStartingException ex){
			tracer.error("ServiceStartingException",ex);

			throw new ServiceException("Failed to start Hubrequest Service", ex);

		} catch (Exception ex) {

			tracer.error("Error in RV Service start",ex);
			throw new ServiceException("Failed to start Hubrequest Service", ex);
		}

	}
	/**
	 * Failures are logged and swallowed, so the only sign of success is
	 * alreadySubscribedForUpdates turning true.
	 */
	public void subscribeForMarketDataUpdate(){
		try{

			if(!alreadySubscribedForUpdates){
				tracer.info("***************Subscribing for subscribeForMarketDataUpdate");
				service.addListener(listenTopic,this,rvDispatchers);
				alreadySubscribedForUpdates=true;
			}else{
				tracer.warn("Not subscribing for markey data as alreadySubscribedForUpdates ["+alreadySubscribedForUpdates+"]");
			}

		}catch(Exception ex){
			tracer.error("Error in subscribeForMarketDataUpdate ",ex);
		}
	}


	/**
	 * This stops the whole framework manager, even when init was configured not to initialise it.
	 */
	public void stop() {
		try{
			rvFrameworkManager.stop();
		}catch(Exception ex){
			tracer.error("Error while stopping RV framework manager",ex);
		}

	}
	public String getConfigvalue() {
		return configValue;
	}

	public void setConfigvalue(String configvalue) {
		this.configValue = configvalue;
	}

	/**
	 * Returns the reply's message list, or null on a timeout, on a reply without "POST_DATA", or
	 * on any exception, since errors are logged rather than thrown.
	 */
	protected Object sendData( MessageContext messageContext) {

		List<MDSMsg> retMsgList=null;
		ByteStreamer streamer=new ByteStreamer();
		try{

			// The context goes out as bytes in the "_DATA" field, and the reply is read back from
			// its own "_DATA" field with the same ByteStreamer.
			byte[] byteMsg=streamer.getBytes(messageContext);
			TibrvMsg sendMsg = new TibrvMsg();
			sendMsg.setSendSubject(sendSubject);
			sendMsg.add("_DATA", byteMsg);

			TibrvMsg receivetibrvMsg = transport.sendRequest(sendMsg,
					callTimeoutRV);

			if (receivetibrvMsg == null) {
				tracer.warn("The message received back is null means Request timeout. message context "+ messageContext);
			} else {
				MessageContext messagectx=(MessageContext)streamer.getObject((byte[])receivetibrvMsg.get("_DATA"));
				retMsgList=(List<MDSMsg>) messagectx.getValue("POST_DATA");

				if(retMsgList==null){
					tracer.warn("Returned message list for a request is null ");
				}else{
					// setDataDictionary is called on every returned message before the list is
					// handed back.
					for(MDSMsg msgs:retMsgList){
						msgs.setDataDictionary();
					}
				}
			}

		}catch(Exception ex){
			tracer.error("Error in sending request to MDS message context "+ messageContext,ex);
		}

		return retMsgList;
	}

	/**
	 * No exception escapes to the dispatcher; a NullPointerException is logged as a warning when
	 * no hubUpdateListener is registered, and as an error for any other cause, such as a message
	 * without "_DATA".
	 */
	public void onMsg(TibrvListener listener, TibrvMsg tibrvMsg) {
		try{
			byte[] inObj=(byte[])tibrvMsg.get("_DATA");
			tracer.trace("Updates received from Hub");
			MDSMsg mDSMsg=codec.decodeData(inObj);
			hubUpdateListener.marketDataUpdate(mDSMsg);

		}catch(NullPointerException ex){
			if(hubUpdateListener==null){
				tracer.warn("No Service rgistered fro market updates");
			}else{
				tracer.error("Null ponter Exception in onMsg ",ex);
			}

		}catch(Exception ex){
			tracer.error("Error in onMsg ",ex);
		}

	}

	/**
	 * Standalone driver that takes its settings from the JVM system properties and stops if init
	 * or start fails.
	 */
	public static void main(String[] args) {
		tracer.info("startting ");
		MDSHubRequestService service=new MDSRequesterRV();
		try {
			// the same keys as HubRequestManager.main, as system properties
			service.init(System.getProperties());
			service.start();
		} catch (ServiceException ex) {
			tracer.error("Failed to start the requester ", ex);
			return;
		}


		// Built once and reused for every request in the loop below.
		MDSMsg msg=new MDSMsg();
		msg.addField("SUBJECT","1.10.1.1010");
		msg.addField("REQ_TYPE",RequestType.REQUEST_REPLY.value());
		msg.addField("_SEND_SUBJECT","1.10.1.1010");

		// The loop never ends; because the sleep is inside the try, a failed request is logged and
		// the next one is sent at once, without the ten-second wait.
		while(true){

			try {

				long prevTime=System.currentTimeMillis();

				Object mdsmsg=service.sendRequest(msg);

				tracer.debug("The time taken for request reply "+(System.currentTimeMillis()-prevTime)+"msg "+mdsmsg);
				Thread.sleep(10000);

			} catch (Exception ex) {
				tracer.error("err ", ex);
			}

		}

	}


}
