/*
 * Lists the application roles PRIMARY, SECONDARY and NONE, which carry the numeric codes 1, 2 and
 * 3.
 */
package com.weldelin.mds.core;

public enum ApplicationState {

    PRIMARY(1), SECONDARY(2), NONE(3);

    int status = 3;// defaulting to none

    private ApplicationState(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps the code back to text that matches the constant's name. For example, SECONDARY has code
     * 2, which gives "SECONDARY".
     */
    public String getApplicationStatus() {
        String status = "";

        switch (this.getStatus()) {
            case 1 :
                status = "PRIMARY";
                break;

            case 2 :
                status = "SECONDARY";
                break;
            case 3 :
                status = "NONE";
                break;

        }

        return status;
    }
}
