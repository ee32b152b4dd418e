package com.weldelin.mds.client;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds and prints the client API version.
 */
public class Version {

	/** The Constant Logger. */
	private static final Log Logger = LogFactory.getLog(Version.class);
	
	/** The major version. */
	private static final String majorVersion = "4";
	
	/** The minor version. */
	private static final String minorVersion = "2";
	
	/** The micro version. */
	private static final String microVersion = "3";
	
	/** The build. */
	private static final String build = "m1";
	
	/**
	 * Gets the major version.
	 * 
	 * @return the major version
	 */
	public static String getMajorVersion() {
		return majorVersion;
	}

	/**
	 * Gets the minor version.
	 * 
	 * @return the minor version
	 */
	public static String getMinorVersion() {
		return minorVersion;
	}

	/**
	 * Prints the details.
	 */
	public static void printDetails() {
		Logger.info("[Client API Details]");
		Logger.info("Major Version " + getMajorVersion());
		Logger.info("Minor Version " + getMinorVersion());
		Logger.info("[Supporting API details]");
		Logger.info("mdscom.jar  Minor Ver 1.3.1 or more ");
		Logger.info("DictionaryGenerator.jar Ver 0.7 or more");

	}

	/**
	 * Prints the version.
	 */
	public static void printVersion() {
		Logger.info("Major version: " + getMajorVersion());
		Logger.info("Minor version: " + getMinorVersion());
	}

	/**
	 * Usage.
	 */
	public static void usage() {
		// This ends the JVM with status 1, so call it only from main.
		Logger.error("Usage: java com.weldelin.version.Version -trace");
		System.exit(1);
	}

	/**
	 * Gets the version.
	 * 
	 * @return the version
	 */
	public static String getVersion() {
		// This is hard-coded, so keep it in step with the four fields above, joined as
		// major.minor.micro.build.
		return "4.2.3.m1";
	}
	
	/**
	 * Main.
	 * 
	 * @param args the arguments
	 */
	public static void main(String[] args) {
		// With no argument, only the two version parts are logged. "-trace" adds the supporting
		// jar details, and any other argument prints usage and exits.
		if (args.length < 1) {
			Logger.info("Major Version " + getMajorVersion());
			Logger.info("Minor Version " + getMinorVersion());
		} else if (args[0].equals("-trace")) {
			printDetails();
		} else
			usage();
	}
}
