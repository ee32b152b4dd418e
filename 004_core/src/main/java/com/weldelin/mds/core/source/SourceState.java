/*
 * Connection states of a source, each with a numeric code that getSourceStatus maps back to a name
 * matching the constant.
 */
package com.weldelin.mds.core.source;

public enum SourceState
{
    DISCONNECTED(1),
    CONNECTED(2),
    NOTINITIALIZED(3);

    /**
     * The initialiser is always replaced by the constructor argument, so each constant keeps its
     * own code.
     */
    int status = 3;

    SourceState(int status)
    {
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }

    public String getSourceStatus()
    {
        int status = getStatus();
        String result = "";
        switch(status)
        {
            case 1:
                result = "DISCONNECTED";
                break;
            case 2:
                result = "CONNECTED";
                break;
            case 3:
                result = "NOTINITIALIZED";
                break;
        }
        return result;
    } 
}
