package com.weldelin.mds.client.connections;

import com.weldelin.mds.client.connections.exceptions.ConnectionException;
import com.weldelin.mds.client.handler.DataHandler;
import com.weldelin.mds.common.MDSMsg;

import java.util.List;
import java.util.Properties;

/**
 * The Interface Connection..  
 *  The use of this interface to define the subclass for a specific connection protocol class.
 *  This interface is not exposed to the end user.
 */

public interface Connection {
	
	/**
	 * Connect.
	 * 
	 * @param properties the properties
	 * @param msg the encoded request message
	 * @return the byte[]
	 * @throws ConnectionException the connection exception
	 */
	public byte[] Connect(Properties properties,byte[] msg) throws ConnectionException ;
	
	/**
	 * Pol and dispatch.
	 */
	public void polAndDispatch() ;
	
	/**
	 * Adds the data handler.
	 * 
	 * @param handle the handle
	 */
	public void addDataHandler(DataHandler handle) ;
	
	/**
	 * Dis connect.
	 */
	public void disConnect() ;
	
	/**
	 * Send data.
	 * 
	 * @param msg the msg to send
	 * @param timeout the timeout in seconds
	 * @return the list of response
	 * @throws ConnectionException the connection exception 
	 */
	public List<MDSMsg> sendData(MDSMsg msg,long timeout) throws ConnectionException ;
}
