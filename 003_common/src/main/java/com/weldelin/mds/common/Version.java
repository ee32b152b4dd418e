package com.weldelin.mds.common;

import com.weldelin.mds.common.log.Logger;

/**
 * This class Contains API version,description etc..
 * 
 */
public class Version {

	private static final Logger tracer = new Logger();
	private static final String majorversion = "4";
	private static final String minorversion = "2";
	/**
	 * The micro version has no getter and appears only in the printed output.
	 */
	private static final String microversion = "2";

	/*
	 * Provides the major version of the CommonAPI
	 * 
	 * @return String Major Version Information
	 */
	public static String getMajorVersion() {
		return majorversion;
	}

	/*
	 * Provides the minor version of the CommonAPI
	 * 
	 * @return String Minor Version Information
	 */
	public static String getMinorVersion() {
		return minorversion;
	}

	/*
	 * Provides the version of the CommonAPI
	 */
	public static void printVersion() {
		tracer.info("**************************************************");
		tracer.info("Major version: " + majorversion);
		tracer.info("Minor version: " + minorversion);
		tracer.info("Micro version: " + microversion);
		tracer.info("**************************************************");
	}

	/*
	 * Provides the details of the CommonAPI
	 */
	public static void printDetails() {
		tracer.info("[Common API Details]");
		tracer.info("Major version: " + getMajorVersion());
		tracer.info("Minor version: " + getMinorVersion());
		tracer.info("Micro version: " + microversion);
		tracer.info("[Supporting API details]");
		tracer.info("DictionaryGenerator.jar Ver 1.1 or more");
	}

	/**
	 * Only -trace as first argument prints details. Any other argument prints nothing, and no
	 * argument prints the version banner.
	 */
	public static final void main(String[] args) {
		if (args.length > 0) {
			if (args[0].equals("-trace")) {
				printDetails();
			}
		} else {
			printVersion();
		}
	}
}
