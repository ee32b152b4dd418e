/*
 * Declares the contract for a connection to a data source: initialise, connect, send request
 * objects, disconnect, and report how many messages were read and written. Setters carry socket
 * options such as port, receive buffer size, address reuse and TCP no-delay, along with retry and
 * packet delays and a session listener.
 */
package com.weldelin.mds.core.source.transport;

import com.weldelin.mds.core.source.SourceSessionListener;
import com.weldelin.mds.core.source.SourceTransportException;

import java.util.List;

public interface SourceTransport {

    void init();

    void init(Object stransportConfig);

    void connect() throws SourceTransportException;

    public void disconnect() throws SourceTransportException;

    public void sendRequest(Object message) throws SourceTransportException;

    public void setSessionListener(SourceSessionListener sourceHandler);

    public void setConnectionTryDelay(long delayTime);

    public void setPort(int port);

    public void setPacketDelay(int packetDelay);

    public void setReceiveBufferSize(int bufferSize);

    public void setConnectAddress(List connectionArry);

    public void setReuseAddress(boolean reuseAddress);

    public void setTcpNoDelay(boolean bisTcpNoDelay);

    public void setName(String name);

    public long getReadMessageCount();

    public long getWriteMessageCount();

}
