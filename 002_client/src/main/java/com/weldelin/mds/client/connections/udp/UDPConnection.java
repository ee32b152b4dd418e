/*
 * A class that declares no fields or methods of its own.
 */
package com.weldelin.mds.client.connections.udp;

public class UDPConnection {
}
