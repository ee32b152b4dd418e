/*
 * Reports a fixed version built from four string constants; getVersion joins them as
 * major.minor.micro-milestone, giving 4.2.1-m1. printVersion writes the major, minor and milestone
 * parts to standard output. printLogVersion writes a banner of the parts at info level through
 * Commons Logging, and main prints one form or the other.
 */
package com.weldelin.mds.core;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Version {
    private static Log  tracer = LogFactory.getLog(Version.class);

    private static final String majorversion = "4";

    private static final String minorversion = "2";

    private static final String microversion = "1";

    private static final String milestone    = "m1";

    public static String getVersion() {
        return majorversion + "." + minorversion + "." + microversion + "-" + milestone;
    }

    public static String getMajorVersion() {
        return majorversion;
    }

    public static String getMinorVersion() {
        return minorversion;
    }

    public static String getMilestone() {
        return milestone;
    }

    public static void printVersion() {
        System.out.println("Major Version:" + getMajorVersion());
        System.out.println("Minor Version:" + getMinorVersion());
        System.out.println("Mile  Stone  :" + getMilestone());
    }

    public static void printLogVersion() {
        tracer.info("**************************************************");
        tracer.info("MDS Admin Interface Major Version:" + getMajorVersion());
        tracer.info("MDS Admin Interface Minor Version:" + getMinorVersion());
        tracer.info("MDS Admin Interface Minor Version:" + microversion);
        tracer.info("MDS Admin Interface Mile  Stone  :" + getMilestone());
        tracer.info("**************************************************");
    }

    /**
     * If the first argument is -trace, in any letter case, this prints the separate parts. With
     * any other argument or none, it prints the single line Version:4.2.1-m1.
     */
    public static void main(String[] args) {
        String trace = "";
        if (args.length > 0 && args[0].equalsIgnoreCase("-trace")) {
            printVersion();
        } else {
            System.out.println("Version:" + Version.getVersion());
        }
    }
}
