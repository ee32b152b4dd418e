package com.weldelin.mds.client.connections.http;

/**
 * The class IsException contains error and data Messages to signal errors in sending or receiving data
 * 
 */
public class IsException {
	
	/** The Connection Error. */
	public static boolean ConnectionError = false;
	
	/** The error data. */
	public static String error_data = "";
}
