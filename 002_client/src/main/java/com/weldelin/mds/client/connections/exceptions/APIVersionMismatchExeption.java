package com.weldelin.mds.client.connections.exceptions;

/**
 * The class APIVersionMismatchExeption indicates a mismatch of the client API version.
 * 
 */
public class APIVersionMismatchExeption extends Exception {

	/** The error_data it contain all Error Message. */
	private String error_data = "";

	/**
	 * Instantiates a new API version mismatch exception.
	 */
	public APIVersionMismatchExeption() {}

	/**
	 * Instantiates a new API version mismatch exception.
	 * 
	 * @param message the message
	 */
	public APIVersionMismatchExeption(String message) {
		super(message);
		error_data = message;
	}

	/**
	 * Instantiates a new API version mismatch exception.
	 * 
	 * @param message the message
	 * @param e the e
	 */
	public APIVersionMismatchExeption(String message, Throwable e) {
		super(message, e);
		error_data = message;
	}

	/**
	 * Print the Error Description.
	 * 
	 * @return the string
	 */
	public String toString() {
		// This returns only the stored message, without the class name or cause, and is empty when
		// built without a message.
		return error_data;
	}
}
