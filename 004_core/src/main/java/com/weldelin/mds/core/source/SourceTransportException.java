/*
 * Checked exception for a failure in the source transport, with an optional underlying cause.
 */
package com.weldelin.mds.core.source;

public class SourceTransportException extends Exception {
        public SourceTransportException(String message)
    {
        super(message);
    }

    public SourceTransportException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
