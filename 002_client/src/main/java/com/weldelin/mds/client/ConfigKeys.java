/*
 * Holds the keys used to look up connection settings in a configuration Properties object;
 * HTTPConnection.Connect reads the URL, timeout, param and read-limit entries.
 */
package com.weldelin.mds.client;

/**
 * This class contains  constants which are use to read the configuration file keys. 
 */
public class ConfigKeys {
	
	public static final String CLIENTAPIVERSION = "clientapiversion";
	public static final String CLASSNAME = "classname";
	public static final String MSGSIZELIMIT = "msgsizelimit";
	/**
	 * Its value is read as seconds; when it is absent, sendData waits 60 seconds.
	 */
	public static final String REQUEST_REPLY_TIMEOUT = "timeout";
	public static final String CONNECTIONTRYCOUNT = "contry";
	public static final String CONNECTIONTRYINTERVEL = "contry_invl";
	public static final String DESPATCHERS = "despatcher";
	public static final String HTTPURL = "url";
	public static final String PARAM = "param";
	public static final String SESSIONNAME = "session_name";
	public static final String IP_ADDRESS = "address";
	public static final String PORT = "port";
	/**
	 * Parsed as an int; a missing or non-numeric value falls back to 102400 bytes (100 * 1024).
	 */
	public static final String MAX_DATA_READ = "max_data_read";
}
