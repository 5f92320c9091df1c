/*
 * Callback with one method, onDisconnected; DataChannel takes one in its constructor and keeps it
 * as its listener.
 */
package com.qihoo.dr.connector.j511.channel;

public interface ChannelCallback {
	public void onDisconnected();
}
