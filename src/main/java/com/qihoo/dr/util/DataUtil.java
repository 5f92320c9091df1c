package com.qihoo.dr.util;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Small helpers for the legacy camera streaming code.
 */
public class DataUtil {

	/** A local port that is free right now (the system picks it). */
	public static int randomPort() {
		try {
			ServerSocket socket = new ServerSocket(0);
			int port = socket.getLocalPort();
			socket.close();
			return port;
		} catch (IOException e) {
			return 0;
		}
	}
}
