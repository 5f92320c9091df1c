package com.bralelor.api;

/**
 * Stand-in for the P2P tunnel library's native calls (not part of the project). A plain
 * stand-in: the library is absent, so start-up and tunnels fail with error -1.
 */
class OsnCApiWrapper {

	static int startup(String logDir) {
		return -1;
	}

	static int shutdown() {
		return 0;
	}

	static int createTunnel(String uuid, int servicePort, int localPort, OsnTunnelInfo info) {
		return -1;
	}

	static int destroyTunnel(OsnTunnelInfo info) {
		return -1;
	}

	static String getAPIVersion() {
		return "0";
	}
}
