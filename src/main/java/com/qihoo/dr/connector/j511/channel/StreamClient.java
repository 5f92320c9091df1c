package com.qihoo.dr.connector.j511.channel;

import com.qihoo.dr.utils.AppLog;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP data channel (port 8787) that carries the bytes of a file announced on the command channel.
 * putFile closes the connection when it ends, so connect must be called again before the next
 * transfer.
 */
public class StreamClient extends DataChannel {
	private static final String TAG = "StreamClient";
	private String host;
	private int port;
	private Socket socket;

	public StreamClient(ChannelCallback listener) {
		super(listener);
	}

	public StreamClient setServer(String host, int port) {
		this.host = host;
		this.port = port;
		return this;
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public boolean connect() {
		close();
		Socket newSocket = new Socket();
		try {
			newSocket.connect(new InetSocketAddress(host, port), 10000);
			socket = newSocket;
			setStreams(socket.getInputStream(), socket.getOutputStream());
			return true;
		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "Can't connect to " + host + "/" + port, e);
			try {
				newSocket.close();
			} catch (Exception ee) {
				AppLog.debugWithTrace(TAG, "connect close", ee);
			}
			return false;
		}
	}

	@Override
	public void close() {
		super.close();
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				AppLog.debugWithTrace(TAG, "close", e);
			}
			socket = null;
		}
	}
}
