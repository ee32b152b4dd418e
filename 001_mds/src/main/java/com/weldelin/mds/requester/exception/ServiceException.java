package com.weldelin.mds.requester.exception;

/***
 * Exception that keeps its cause text as an error description,
 * available through getErrorDesc().
 *
 */
public class ServiceException extends Exception {
	/**
	 * Every constructor overwrites this, so a null cause yields null.
	 */
	private String ErrorDesc = "";
	 
	public ServiceException(String cause) {
        super(cause);
        this.ErrorDesc=cause;
    }
	public ServiceException(String cause, Throwable t) {
        super(cause,t);
        this.ErrorDesc=cause;
    }
	/**
	 * Same text as getMessage(); the wrapped Throwable's text is not used.
	 */
	public String getErrorDesc() {
		return ErrorDesc;
	}
}
