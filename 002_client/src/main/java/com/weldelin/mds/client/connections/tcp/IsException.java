/*
 * Declares a plain class with no fields, methods or supertype of its own.
 */
package com.weldelin.mds.client.connections.tcp;

public class IsException {
}
