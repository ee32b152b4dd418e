package com.weldelin.mds.client.connections.http;

import com.weldelin.mds.client.connections.WireFormatProcessor;
import com.weldelin.mds.client.connections.exceptions.ConnectionException;
import com.weldelin.mds.client.handler.DataHandler;
import com.weldelin.mds.common.MDSMsg;
import com.weldelin.mds.common.compress.Codec;
import com.weldelin.mds.common.compress.CodecImp;

import java.io.DataInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class HttpListener. It is a separate thread to read continuous stream of
 * data updates from the Server.
 */
public class HttpListener extends Thread {

	/** The Constant Logger. */
	private static final Log Logger = LogFactory.getLog(HttpListener.class);

	/** The data handle. */
	private DataHandler dataHandle = null;

	/** The in. */
	private DataInputStream in = null;

	/** The active. */
	private volatile boolean active = true;

	/** The codec. */
	private Codec codec = new CodecImp();

	 
	/** The processor. */
	WireFormatProcessor processor = new WireFormatProcessor();

	/**
	 * Instantiates a new http listener.
	 * 
	 * @param in
	 *            the in
	 * @param dataHandle
	 *            the data handle
	 * @param max_data_read
	 *            the max_data_read
	 */
	public HttpListener(DataInputStream in, DataHandler dataHandle,
			int max_data_read) {
		// This is set before start() so the thread reads with the configured limit.
		processor.MAX_DATA_READ = max_data_read;
		this.in = in;
		this.dataHandle = dataHandle;
		start();
	}

	/**
	 * Reads updates and passes them to the data handler while active.
	 */
	public void run() {

		byte[] readData = null;

		// stopListener clears active, and the loop exits only after the current read returns.
		while (active) {

			try {

				readData = processor.read(in);
				// Each frame holds one encoded message.
				MDSMsg msg = codec.decodeData(readData);
				dataHandle.onDataEvent(msg);

			} catch ( ConnectionException ex) {
				// A ConnectionException starts a ReconnectListener thread and ends the loop.
				Logger.error("Error on listening from the server Now reconnect for regaining the Connection",ex);
				new ReconnectListener(dataHandle);
				break;
			}catch(Exception ex){
				Logger.error("Error in while  ",ex);
			}
		}
	}

	public void stopListener(){
    	active=false;
    }
}
