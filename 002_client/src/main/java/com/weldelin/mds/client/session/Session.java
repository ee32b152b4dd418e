package com.weldelin.mds.client.session;

import com.weldelin.mds.client.connections.Connection;
import com.weldelin.mds.client.handler.DataHandler;
import com.weldelin.mds.client.handler.DataHandlerImp;
import com.weldelin.mds.client.store.RecordUpdateClient;
import com.weldelin.mds.common.MDSMsg;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 Session object is the interface through which the Client application
 can communicate  with MDS router.

 All the configuration information is provided to the session object through
 the property.The configuration information is especially needed to identify
 the connection class that should be loaded and be used for communication with
 the router.
*/
public class Session {

	private static final Log Logger = LogFactory.getLog(Session.class);

	private DataHandler dataHandle = null;

	private Connection con = null;

	private String session_id = "";

	private Properties property = null;
	
	/**
	 * Static, so it is shared by every Session. Each Session built with "clientapiversion"
	 * overwrites it, and one built without it keeps the previous value. Until then it holds a
	 * single space.
	 */
	private static String clientAPIVersion = " ";

	public Session(Properties props) throws Exception{
		property = props;
		if(props.getProperty("clientapiversion")!=null){
			// Only the suffix comes from configuration, so a value of "2" gives "4.3.2".
			clientAPIVersion = "4.3."+ props.getProperty("clientapiversion");
		}
		// The "classname" property must name a class that implements Connection and has a public
		// no-argument constructor. A missing property makes Class.forName fail, and the exception
		// propagates out of the constructor.
		String class_name = (String)props.get("classname");

		con = (Connection)Class.forName(class_name).newInstance();

		Logger.debug("Session::Session:[Connection Class Loaded....]");

		// The connection is loaded before the handler is built, so getConnection already returns
		// it while DataHandlerImp is being constructed with this session.
		dataHandle  = new DataHandlerImp(this);

		Logger.debug("Session::Session:[Data Handler Initialised....]");
	}
/**
 *  Returns configuration information
 */
	public Properties getPropertyFile(){
		return property;
	}



	public void setSessionId(String id){
		session_id = id;
	}

	
	public String getSessionId(){
		return session_id;
	}

	/**
	 * 	Called to subscribe or unsubscribe a particular subject of a service
	 * 
	 *  @param client handle to the client such that whenever there is an update
	 *                the same will be given to the client.
	 *  
	 *  @param msg Message containing the details of the subject/service to be subscribed/unsubscribed
     *
	 *  @return  Returns response message received for the subscription request
	 */	
	public MDSMsg subscribeUnsubscribe(RecordUpdateClient client,MDSMsg msg) throws Exception{
		return (dataHandle.onSubscribeUnsubscribe(client,msg));
	}
	
	/**
	 * 	Called to subscribe or unsubscribe a particular subject of a service
	 * 
	 *  @param client handle to the client such that whenever there is an update
	 *                the same will be given to the client.
	 *  @param msg Message containing the details of the subject/service to be subscribed/unsubscribed
	 *  @param timeout time to wait for a response from the router
	 *  @return  Returns response message received for the subscription request
	 */	
	
	
	public MDSMsg subscribeUnsubscribe(RecordUpdateClient client,MDSMsg msg,long timeout) throws Exception{
		return (dataHandle.onSubscribeUnsubscribe(client,msg,timeout));
	}

	/**
	 * 	Called to subscribe or unsubscribe a particular key of a service
	 *  @param msg HashMap containing the details of the subject/service to be subscribed/unsubscribed
	 *  @return  Returns response message received for the subscription request
	 */
	public MDSMsg subscribeUnsubscribe(HashMap msg) throws Exception{
		return (dataHandle.onSubscribeUnsubscribe(msg));
	}
	
	/**
	 * 	Called to subscribe or unsubscribe a particular subject of a service
	 *  @param msg HashMap containing the details of the subject/service to be subscribed/unsubscribed
	 *  @param time_out time to wait for a response from the router
	 *  @return  Returns response message received for the subscription request
	 */
	

	public MDSMsg subscribeUnsubscribe(HashMap msg,long time_out) throws Exception{
		return (dataHandle.onSubscribeUnsubscribe(msg,time_out));
	}


	public MDSMsg subscribe(RecordUpdateClient client,MDSMsg msg) throws Exception{
		// This overwrites the send subject on the caller's own message object with a fixed value.
		// The HashMap variants do not set it.
		msg.setSendSubject("0.0.0.1");
		return (dataHandle.onSubscribe(client,msg));
	}

	public MDSMsg subscribe(RecordUpdateClient client,MDSMsg msg,long timeout) throws Exception{
		// Like the untimed overload, this overwrites the caller's message send subject before
		// handing it on.
		msg.setSendSubject("0.0.0.1");
		return (dataHandle.onSubscribe(client,msg,timeout));
	}

	public MDSMsg subscribe(HashMap map) throws Exception{
		return (dataHandle.onSubscribe(map));
	}

	public MDSMsg subscribe(HashMap map,long timeout) throws Exception{
		return (dataHandle.onSubscribe(map,timeout));
	}

	public MDSMsg unSubscribe(RecordUpdateClient client,MDSMsg msg) throws Exception{
		// Unsubscribe with a client also overwrites the caller's message send subject, matching
		// subscribe.
		msg.setSendSubject("0.0.0.1");
		return (dataHandle.onUnSubscribe(client,msg));
	}

	public MDSMsg unSubscribe(RecordUpdateClient client,MDSMsg msg,long timeout) throws Exception{
		msg.setSendSubject("0.0.0.1");
		return (dataHandle.onUnSubscribe(client,msg,timeout));
	}

	public MDSMsg unSubscribe(HashMap map) throws Exception{
		return (dataHandle.onUnSubscribe(map));
	}

	public MDSMsg unSubscribe(HashMap map,long timeout) throws Exception{
		return (dataHandle.onUnSubscribe(map,timeout));
	}


/**
 *  Called when a message has to be send to a particular Client.
 *  
 * @param msg containing the message to be send
 * @return msg received as response to the request 
 */
	public MDSMsg sendRequest(MDSMsg msg)throws Exception{		
		return (dataHandle.onSendRequest(msg));
	}

	public MDSMsg sendRequest(MDSMsg msg,long timeout) throws Exception{
		return (dataHandle.onSendRequest(msg,timeout));
	}

	public List<MDSMsg> sendRequestBatch(MDSMsg msg) throws Exception{
		return (dataHandle.onSendRequestBatch(msg));
	}
	
	/**
	 * Despite its name, this overload goes to the subscribe-batch path and registers the client,
	 * rather than sending a plain batch request.
	 */
	public List<MDSMsg> sendRequestBatch(MDSMsg msg,RecordUpdateClient client) throws Exception{
		return (dataHandle.onSubscribeRequestBatch(msg,client));
	}

	public List<MDSMsg> sendRequestBatch(MDSMsg msg,long timeout) throws Exception{
		return (dataHandle.onSendRequestBatch(msg,timeout));
	}

	/**
	 * Declares no checked exception and returns nothing, so the caller gets no response message.
	 */
	public void publish(MDSMsg msg){
		dataHandle.onPublish(msg);
	}

	public Connection getConnection(){
		return con;
	}
	
	/**
	 * Static, so it returns the value from whichever Session last set it.
	 */
	public static String getClientAPIVersion(){
		return clientAPIVersion;
	}

	public DataHandler getDataHandle() {
		return dataHandle;
	}

	/**
	 * Every later subscribe, request and publish call on this session goes to the replacement
	 * handler.
	 */
	public void setDataHandle(DataHandler dataHandle) {
		this.dataHandle = dataHandle;
	}
}
