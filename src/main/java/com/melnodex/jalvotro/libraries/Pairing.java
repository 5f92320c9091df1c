/*
 * Declares the client side of an exchange with a pairing service for CameraComm: public command
 * strings, a server address and port, session, local and public network state, and the
 * PairingCommand enum. The current PairingCommand value sits in m_CurrentCommand, starting at
 * PS_IDLE. Public-port lookup takes a caller's DatagramSocket plus a protocol name and port, and
 * ProcessReply takes the reply as a string. In the shown bodies the boolean queries return false
 * and the other methods return without acting.
 */
package com.melnodex.jalvotro.libraries;

import java.net.DatagramSocket;
import java.net.InetAddress;

public class Pairing {

    /**
     * Public, static and not final, so these are shared by all instances and changeable from any
     * class.
     */
    public static String m_PairingServiceAccount    = "pairingservice";
    public static String m_CmdClearConnection       = "clear previous connect.";
    public static String m_CmdRequestPairing        = "request pairing.";
    public static String m_CmdClientStatus          = "client status.";
    public static String m_CmdQueryPort	            = "query port.";
    public static String m_CmdGetRelayServerName    = "request relay server.";

    private final String TAG                        = "Pairing";

    private String m_PairingServer                  = "203.0.113.10";
    protected String m_RelayServer                  = "";
    private InetAddress m_PairingServerAddress      = null;
    private final int m_PairingServerPort           = 8120;
    private String m_JID                            = "";
    private String m_LocalIP                        = "";

    private boolean m_IsPublicNetwork               = false;
    public int m_StreamingMethod                    = 0;
    private String m_SessionKey                     = "";

    private CameraComm m_CameraComm                 = null;

    public String m_PublicIP                        = "";
    private int m_PublicPort                        = 0;

    public boolean m_ServerFault                    = false;

    public PairingCommand m_CurrentCommand          = PairingCommand.PS_IDLE;

    public Pairing(CameraComm refCameraComm, String PairingServer, String jid, String iip){
    }

    public void Uninit(){
    }

    protected void finalize(){
    }

    public boolean QueryPublicNetworkInformation(){
        return false;
    }

    public boolean GetPublicPort(DatagramSocket udpSocket, String portProtocol, int port){
        return false;
    }

    public void GetRelayServerName(){
    }

    public boolean GetPairedConnection(){
        return false;
    }

    public void ProcessReply(String reply){
    }

    /**
     * A package-private enum, while m_CurrentCommand is a public field of this type. Code outside
     * the package can read the field but cannot name its type.
     */
    enum PairingCommand {
        PS_IDLE,
        PS_CLEAR_CONNECTION,
        PS_GET_RELAY_SERVER_NAME,
        PS_GET_PUBLIC_NETWORK_INFO,
        PS_GET_PAIRING_STATUS,
        PS_GET_PUBLIC_VIDEO_RTP_PORT,
        PS_GET_PUBLIC_VIDEO_RTCP_PORT,
        PS_GET_PUBLIC_AUDIO_RTP_PORT,
        PS_GET_PUBLIC_AUDIO_RTCP_PORT
    }
}
