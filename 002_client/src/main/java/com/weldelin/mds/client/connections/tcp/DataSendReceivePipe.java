/*
 * A Thread subclass that declares no fields or methods of its own.
 */
package com.weldelin.mds.client.connections.tcp;

public class DataSendReceivePipe extends Thread {
}
