/*
 * Declares a UDP relay built from a CameraComm, a pairing server, local and public ports and a
 * protocol name. It has public address fields starting empty and at 0, an inner bridge thread, and
 * start, stop, target, punching and query methods; QueryPublicNetwork returns false.
 */
package com.melnodex.jalvotro.libraries;

public class UDPRelay{
    private final String TAG = "UDPRelay";

    public String m_PublicIP = "";
    public int m_PublicPort = 0;

    class UDPBridge extends Thread {
        public void run() {
        }
    }

    public UDPRelay(CameraComm parent, String PairingServer, int LocalPort, int PubicPort, String PortProtocol) {
    }

    public void StartRelay() {
    }

    public void Uninit() {
    }

    protected void finalize() {
    }

    public void SetTargetPorts(int LocalTargetPort, String PublicTargetIP, int PublicTargetPort) {
    }

    public void Punching() {
    }

    public boolean QueryPublicNetwork() {
        return false;
    }
}
