package com.weldelin.mds.common;

public class InvalidData extends java.lang.RuntimeException {
	
	private java.lang.Throwable error;
	private String msg;
	
    /**
     * Message and cause are kept in these fields and passed to RuntimeException.
     */
    public InvalidData(String inmsg,java.lang.Throwable e) {
    	super(inmsg,e);
    	error=e;
    	msg=inmsg;
    }
    
    
}
