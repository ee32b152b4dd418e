/*
 * Declares a user session's three readable and writable properties: username, password and session
 * id.
 */
package com.weldelin.mds.core;

public interface MDSUserSession {

    public String getUsername();

    public void setUsername(String username);

    public String getPassword();

    public void setPassword(String password);

    public String getSessionid();

    public void setSessionid(String sessionid);
}
