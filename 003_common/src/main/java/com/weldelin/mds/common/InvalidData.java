package com.weldelin.mds.common;

public class InvalidData extends java.lang.RuntimeException {
	
	private java.lang.Throwable error;
	private String msg;
	
    /**
     * Message and cause are kept only in these fields and are not passed to RuntimeException.
     */
    public InvalidData(String inmsg,java.lang.Throwable e) {
    	error=e;
    	msg=inmsg;
    }
    
    
}
