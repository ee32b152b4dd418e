package com.tibco.tibrv;

/**
 * STAND-IN for TIBCO Rendezvous, which can't be had here (commercial, with a native library and a
 * daemon). Only what MDSRequesterRV calls: opening marks the library valid.
 */
public class Tibrv {

    private static boolean valid;

    public static boolean isValid() {
        return valid;
    }

    public static void open(int implementation) {
        valid = true;
    }
}
