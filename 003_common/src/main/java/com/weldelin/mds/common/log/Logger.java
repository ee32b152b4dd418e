/*
 * Filters console messages by severity: setLevel maps a name to a rank from 1 (debug) to 4
 * (error), and each print method writes its prefixed line to standard output only when its rank is
 * at least the stored one.
 */
package com.weldelin.mds.common.log;

/**
 * Console log management.
 */
public class Logger {

	/**
	 * Starts at 0, below every rank, so all messages print until a known name is set.
	 */
	private static int level = 0;
	
	/**
	 * Matching ignores case, and an unknown name keeps the current level.
	 */
	public static void setLevel(String lev) {
		if (lev.equalsIgnoreCase("debug")) {
			level = 1;
		} else if (lev.equalsIgnoreCase("info")) {
			level = 2;
		} else if (lev.equalsIgnoreCase("warn")) {
			level = 3;
		} else if (lev.equalsIgnoreCase("error")) {
			level = 4;
		}
	}
	
	private static boolean isValid(int par) {
		if (par >= level) return true;
		return false;
	}
	
	public static void debug(String val) {
		if (isValid(1)) System.out.println("DEBUG: " + val);
	}
	
	public static void info(String val) {
		if (isValid(2)) System.out.println("INFO: " + val);
	}
	
	public static void warn(String val) {
		if (isValid(3)) System.out.println("WARN: " + val);
	}
	
	public static void error(String val) {
		if (isValid(4)) System.out.println("ERROR: " + val);
	}
	
	public static void error(String val, Throwable e) {
		if (isValid(4)) System.out.println("ERROR: " + val);
		e.printStackTrace();
	}
	
	
	public static void main(String[] args) {
		Logger.setLevel("warn");
		Logger.debug("debug");
		Logger.info("info");
		Logger.warn("warn");
		Logger.error("error");
	}
	
}
