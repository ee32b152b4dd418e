package com.weldelin.mds.client.connections.exceptions;

/**
 * The class ConnectionException indicates any error occurred while possible establishing
 * a connection or sending and receiving data to the Server.
 */
public class ConnectionException extends Exception {
	
	/** The error_data it contain all Error Message. */
	private String error_data="";
	
	/**
	 * Instantiates a new connection exception.
	 */
	public ConnectionException(){}
	
	/**
	 * Instantiates a new connection exception.
	 * 
	 * @param message the message
	 */
	public ConnectionException(String message){
		super(message);
		error_data=message;
	}
	
	/** Instantiates a new connection exception.
	 * 
	 * @param message the message
	 * @param e the e
	 */
	public ConnectionException(String message,Throwable e){
		super(message, e);
		error_data=message;
	}
	
	/**
	 * Print the Error Description.
	 * 
	 * @return the string
	 */
	public String toString(){
		// This returns only the stored message, without the class name or cause, and is empty when
		// built without a message.
		return error_data;
	}

}
