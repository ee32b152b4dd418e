/*
 * Holds the hard-coded version parts and formats them. getVersion gives the joined string that
 * MDSRequesterRV.init logs at startup. printVersion writes the parts to standard output,
 * printLogVersion writes them to the log, and main picks between printVersion and the joined form.
 */
package com.weldelin.mds.requester.rv;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Version {

	private static Log tracer = LogFactory.getLog(Version.class);
	
	private static final String majorversion="4";
	private static final String minorversion="2";
	private static final String microversion="1";
	private static final String milestone="m1";
	
	
	/**
	 * Joins the parts with dots and puts the milestone after a hyphen: "4", "2", "1" and "m1" give
	 * "4.2.1-m1".
	 */
	public static String getVersion(){
		return majorversion+"."+minorversion+"."+microversion+"-"+ milestone;
	}
	
	public static String getMajorVersion(){
		return majorversion;
	}
	
	public static String getMinorVersion(){
		return minorversion;
	}
	
	public static String getMilestone(){
		return milestone;
	}
	
	/**
	 * Prints major, minor and milestone on separate lines; the micro part is not printed.
	 */
	public static void printVersion(){
		
		System.out.println("Major Version:"+majorversion);
		System.out.println("Minor Version:"+minorversion);
		System.out.println("Mile  Stone  :"+milestone);
		
		
	}

	public static void printLogVersion(){
		
		tracer.info("**************************************************");
		tracer.info("MDS Admin Interface Major Version:"+majorversion);
		tracer.info("MDS Admin Interface Minor Version:"+minorversion);
		tracer.info("MDS Admin Interface Minor Version:"+microversion);
		tracer.info("MDS Admin Interface Mile  Stone  :"+milestone);
		tracer.info("**************************************************");
	}

	
	public static void main(String[] args) {
		// Only "-trace" as the first argument, in any letter case, selects the multi-line output;
		// no argument or any other first argument prints the joined string.
		if(args.length>0 && args[0].equalsIgnoreCase("-trace")){
			printVersion();
		}else{
			System.out.println("Version:"+getVersion());
		}
	}
}
