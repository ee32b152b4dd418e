package com.weldelin.mds.client.connections.http;

import com.weldelin.mds.client.handler.DataHandler;

/**
 * The class ReconnectListener notifies the data handler on a separate thread, if an Error occurs
 * while Listening for Data Updates at HttpListener.
 * 
 */
public class ReconnectListener extends Thread {

	/** The data handle. */
	private DataHandler dataHandle = null;

	/**
	 * Instantiates a new reconnect listener.
	 * 
	 * @param dataHandle the data handle
	 */
	public ReconnectListener(DataHandler dataHandle) {
		this.dataHandle = dataHandle;
		// It starts itself, so onErrorEvent runs off the listener thread and does not block its
		// read loop.
		start();
	}

	/**
	 * Reports the error event to the data handler.
	 */
	public void run() {
		dataHandle.onErrorEvent();
	}
}
