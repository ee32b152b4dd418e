/*
 * Lifecycle states of a service, each carrying a numeric code from 1 to 5 that getServiceStatus
 * maps back to a display name.
 */
package com.weldelin.mds.core.service;

public enum MDSServiceState {
    STOPED(1),
    PREPARE(2),
    STARTING(3),
    STARTED(4),
    RESTART(5);

    /**
     * The initialiser is always replaced by the constructor argument, so each constant keeps its
     * own code.
     */
    int status = 1;

    MDSServiceState(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Switches on the numeric code, so STOPED, code 1, yields "STOPPED" even though its name() is
     * "STOPED".
     */
    public String getServiceStatus() {

        int status = getStatus();
        String statusInner = "";

        switch (status) {
            case 1:
                statusInner = "STOPPED";
                break;
            case 2:
                statusInner = "PREPARE";
                break;
            case 3:
                statusInner = "STARTING";
                break;
            case 4:
                statusInner = "STARTED";
                break;
            case 5:
                statusInner = "RESTART";
                break;
        }
        return statusInner;
    }
}
