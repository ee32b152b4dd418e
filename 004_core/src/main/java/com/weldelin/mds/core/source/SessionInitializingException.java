/*
 * Checked exception for a source session that fails to initialise, with an optional underlying
 * cause.
 */
package com.weldelin.mds.core.source;

public class SessionInitializingException extends Exception {
    public SessionInitializingException(String message)
    {
        super(message);
    }

    public SessionInitializingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
