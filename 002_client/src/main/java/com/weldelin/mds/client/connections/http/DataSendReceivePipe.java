package com.weldelin.mds.client.connections.http;

import com.weldelin.mds.client.connections.WireFormatProcessor;
import com.weldelin.mds.client.handler.DataHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URLConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class DataSendReceivePipe. It is created by the HTTPConnection Class for each Request
 * for sending the data and get the response data within the specified Time out period.
 */
public class DataSendReceivePipe extends Thread {
	
	/** The Constant Logger. */
	private static final Log Logger = LogFactory
			.getLog(DataSendReceivePipe.class);
	
	/** The httpcon. */
	private HTTPConnection httpcon = null;
	
	/** The data handle. */
	private DataHandler dataHandle = null;
    
	/** The Data to be send to the Server. */
	private byte[] buffer = null; 
	
	/** The data recived from the Server. */
	private byte[] readbuf = null; 
	
	/** The is receive. */
	private boolean receive = false;
	
	/** The added for thread object for determain to terminate the current instance  . */
	private boolean valid = true;
	
	/** The request url. */
	private String request_url = "";
	
	/** The request lock. */
	private Object requestLock;
	
	/** The urlcon. */
	private URLConnection urlcon = null;
	
	/**
	 * Instantiates a new data send receive pipe.
	 * 
	 * @param conn the conn
	 * @param handle the handle
	 */
	public DataSendReceivePipe(HTTPConnection conn, DataHandler handle) {
		requestLock = new Object();
		valid = true;
		dataHandle = handle;
		httpcon = conn;
		// The thread starts in the constructor, so run() immediately waits on requestLock for a
		// request.
		Thread.currentThread().yield();
		start();
	}
	
	/**
	 * Handles requests until the pipe is invalidated.
	 */
	public void run() {
		// At least one request is handled, and the loop repeats until invalidate() clears valid.
		do {
			handleRequest();
		} while (valid);
	}
	
	/**
	 * Marks the pipe for termination.
	 */
	protected void invalidate(){
		valid = false;		
	}

	/**
	 * Waits for a request buffer and takes it; returns null when interrupted.
	 */
	private byte[] getRequest() {
		
		byte[] bufdata = null;
      	// The caller must hold requestLock, because wait() and the buffer handoff depend on it.
      	if (buffer == null) {
      	    try {
	    		    // closePipe() interrupts this wait, which makes the method return null.
	    		    requestLock.wait();
	    		    if(buffer == null) {
		    		throw new InternalError("request was null after wait");
	    		    }
	  	    } catch(InterruptedException ex) {
	    		    buffer = null;
	    		    return null;
	  	    }
        }
		// buffer is cleared after it is taken so the same request is not sent twice.
		bufdata = buffer;
		buffer = null;
		return bufdata;
	}

	/**
	 * 
	 * @param inCon URLConnection
	 * @param buff byte[]
	 */
	public void sendGetRequest(URLConnection inCon, byte[] buff) {
		// urlcon and buffer are set under the lock the pipe thread waits on, so it sees both once
		// woken.
		synchronized (requestLock) {
			urlcon = inCon;
			buffer = buff;
			requestLock.notify();
		    // should't notify outside of lock
		}
	}

	/**
	 * Sends the pending request and reads the response.
	 * 
	 * @return false if no request was taken
	 */

	private boolean handleRequest() {
		
		byte[] bufdata = null;
		synchronized (requestLock) {
			// A null result means the wait was interrupted, and run() then checks valid again.
			if ((bufdata = getRequest()) == null) {
				return false;
			}
			Logger.info("DataSendReceivePipe::handleRequest :[URL:" + request_url + "]");
			DataOutputStream out = null;
			DataInputStream in = null;
			WireFormatProcessor processor = new WireFormatProcessor();

			try {

				out = new DataOutputStream(new BufferedOutputStream(urlcon
						.getOutputStream()));
				processor.write(out, bufdata);
				
				
				try{
					// The request body is closed before getInputStream is called, so the request
					// is complete before the response is read.
					urlcon.getOutputStream().close();
					Logger.debug("****************Closed the output stream ");
				}catch(Exception ex){
					Logger.error("Error in closing out put straem ",ex);
				}
				
				Logger
						.debug("DataSendReceivePipe::handleRequest :[Now Create an InputStream to the Server for Reading.]");
				in = new DataInputStream(new BufferedInputStream(urlcon
						.getInputStream()));
				
				
				Logger
						.debug("DataSendReceivePipe::handleRequest[An InputStream is opened to the Server.]");

				// receive is set only for a non-null result, and sendData relies on it to tell
				// success from timeout.
				readbuf = processor.readMultipleEncodedMsg(in);
				if (readbuf!= null) {					
					receive = true;
				}
				Logger
						.debug("DataSendReceivePipe::handleRequest :[The Raw Byte data Read from the Server: "
								+ new String(readbuf) + "]");
				Logger
						.debug("DataSendReceivePipe::handleRequest :[The Length of Raw Byte data: "
								+ readbuf.length + "]");

			} catch (Exception e) {
				Logger.error("DataSendReceivePipe::handleRequest :[An error occured while send and receive data.] ",e);
				//Signal That data is not received due to the Exception..
				IsException.ConnectionError = true;
				IsException.error_data=e.toString();
			}
		}
		// This wakes the thread in sendData waiting on this pipe's monitor, whether the request
		// succeeded or failed.
		synchronized (this) {
			notifyAll();
		}
		return true;
	}
	
	/**
	 * Checks for recieved data.
	 * 
	 * 
	 * @return true, if successful
	 */
	public boolean hasRecievedData() {
		return receive;
	}
	
	/**
	 * Gets the output.
	 * 
	 * @return the output
	 */
	public byte[] getoutput() {
			return readbuf;
	}
	
	/**
	 * Stops the pipe thread.
	 */
	public void closePipe() {
		Logger.debug("DataSendReceivePipe::closePipe: [Closing Pipe]");
		// valid is cleared first, then the wait is interrupted so run() can leave its loop.
		invalidate();
		interrupt();
		Logger.debug("DataSendReceivePipe::closePipe: [Closed The Pipe]");
	}
}
