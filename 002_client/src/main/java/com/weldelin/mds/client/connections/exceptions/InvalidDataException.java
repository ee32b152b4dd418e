package com.weldelin.mds.client.connections.exceptions;

/**
 * The Class InvalidDataException. It indicates any Invalid data Read and write from and to conection. 
 */
public class InvalidDataException extends Exception {
	
	/** The exception it contain the Error Message. */
	private String exception="Invalid Data";
	
	/**
	 * Instantiates a new invalid data exception.
	 */
	public InvalidDataException(){}
	
	/**
	 * Instantiates a new invalid data exception.
	 * 
	 * @param message the message
	 */
	public InvalidDataException(String message){
		super(message);
		exception=message;
	}
	
	/**
	 * Print the Error Description.
	 * 
	 * @return the string
	 */
	public String toString(){
		// This defaults to "Invalid Data".
		return exception;
	}
}
