/*
 * Holds fixed version parts and reports them as a joined string, on standard output, or in the
 * log.
 */
package com.weldelin.mds.requester;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Version {

    private static Log tracer = LogFactory.getLog(Version.class);
    private static final String majorversion = "4";
    private static final String minorversion = "2";
    private static final String microversion = "6";
    private static final String milestone = "0";

    /**
     * Joins the parts as major.minor.micro-milestone, giving "4.2.6-0".
     */
    public static String getVersion() {
        return majorversion + "." + minorversion + "." + microversion+"-"+milestone;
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

    /**
     * Prints the major, minor and milestone parts but not the micro part.
     */
    public static void printVersion() {
        System.out.println("Major Version:" + majorversion);
        System.out.println("Minor Version:" + minorversion);
        System.out.println("Mile  Stone  :" + milestone);
    }

    /**
     * Logs all four parts at info level between two separator lines.
     */
    public static void printLogVersion() {
        tracer.info("**************************************************");
        tracer.info("MDS Admin Interface Major Version:" + majorversion);
        tracer.info("MDS Admin Interface Minor Version:" + minorversion);
         tracer.info("MDS Admin Interface Minor Version:" + microversion);
        tracer.info("MDS Admin Interface Mile  Stone  :" + milestone);
        tracer.info("**************************************************");
    }

    /**
     * With -trace as the first argument, in any case, this prints the separate parts. Otherwise it
     * prints one line with the joined version.
     */
    public static void main(final String[] args) {
        String trace = "";
        if (args.length > 0 && args[0].equalsIgnoreCase("-trace")) {
            printVersion();
        } else {
            System.out.println("Version:" + getVersion());
        }
    }
}
