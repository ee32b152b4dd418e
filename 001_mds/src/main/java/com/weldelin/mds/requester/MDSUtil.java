/*
 * Turns configuration strings into typed values. When parsing fails it falls back to a supplied
 * default and logs the property name.
 */
package com.weldelin.mds.requester;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MDSUtil {

    private static final Log tracer = LogFactory.getLog(MDSUtil.class);

    /**
     * The default is replaced only on a successful parse. Null, blank or "12a" input keeps it, so
     * ("x", "port", 80) returns 80.
     */
    public static int getIntValue(String value, String propertyName, int defaultVal) {
        try {
            defaultVal = Integer.parseInt(value);
        } catch (Exception ex) {
            tracer.error("Error in getting property :" + propertyName + " Taking Default val [ " + defaultVal + " ]" + ex);
        }
        return defaultVal;
    }

    public static boolean getBoolValue(String value, String propertyName, boolean defaultVal) {
        try {
            // Boolean.parseBoolean does not throw, so this returns false for null or for any text
            // other than a case-insensitive "true", and the default is not used.
            defaultVal = Boolean.parseBoolean(value);
        } catch (Exception ex) {
            tracer.error("Error in getting property :" + propertyName + " Taking Default val [ " + defaultVal + " ]" + ex);
        }
        return defaultVal;
    }

    public static String getStringValue(String value, String propertyName, String defaultVal) {
        try {
            // Only null falls back to the default; an empty string is returned unchanged.
            if (value != null) {
                return value;
            } else {
                return defaultVal;
            }

        } catch (Exception ex) {
            tracer.error("Error in getting property :" + propertyName + "  Taking Default val [ " + defaultVal + " ]" + ex);
        }
        return defaultVal;
    }

    /**
     * Works like getIntValue but uses the long range, so "3000000000" parses instead of falling
     * back.
     */
    public static long getLongVal(String value, String propertyName, long defaultVal) {
        try {
            defaultVal = Long.parseLong(value);
        } catch (Exception ex) {
            tracer.error("Error in getting property :" + propertyName + " Taking Default val [ " + defaultVal + " ]" + ex);
        }
        return defaultVal;
    }
}
