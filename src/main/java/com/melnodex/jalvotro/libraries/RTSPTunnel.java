/*
 * Holds the state of an RTSP tunnel for a CameraComm parent: a ServerSocket and a bridge thread,
 * local and server addresses, flags for video and audio channel setup, and four groups of RTP and
 * RTCP ports. The constructor stores the parent; the other methods return null, true or nothing
 * without touching the fields.
 */
package com.melnodex.jalvotro.libraries;

import java.net.ServerSocket;

public class RTSPTunnel{

    private final String TAG = "RTSPTunnel";
    private CameraComm m_parent;
    private ServerSocket m_bi_serverSocket = null;
    private Birdge_Internal m_bi_thread = null;

    public String m_eipLocal = "";
    public String m_eipServer = "";

    public boolean m_LocalUDPRelay = false;

    public boolean m_SetupVideoChannel = false;
    public boolean m_SetupAudioChannel = false;

    /**
     * Each group of four runs video RTP, video RTCP, audio RTP, audio RTCP. The first two groups
     * line up with SetLocalRelayInfo's i- and e-prefixed port parameters.
     */
    private int m_iVideoRTPPort;
    private int m_iVideoRTCPPort;
    private int m_iAudioRTPPort;
    private int m_iAudioRTCPPort;

    private int m_eVideoRTPPort;
    private int m_eVideoRTCPPort;
    private int m_eAudioRTPPort;
    private int m_eAudioRTCPPort;

    private int m_PlayerVideoRTPPort;
    private int m_PlayerVideoRTCPPort;
    private int m_PlayerAudioRTPPort;
    private int m_PlayerAudioRTCPPort;

    private int m_ServerVideoRTPPort;
    private int m_ServerVideoRTCPPort;
    private int m_ServerAudioRTPPort;
    private int m_ServerAudioRTCPPort;

    class Birdge_Internal extends Thread {
        public void run() {
        }
    }

    public RTSPTunnel(CameraComm parent){
        m_parent = parent;
    }

    public void SetLocalRelayInfo(
            String eipCamera,
            String eipLocal,

            int eVideoRTPPort,
            int eVideoRTCPPort,
            int iVideoRTPPort,
            int iVideoRTCPPort,

            int eAudioRTPPort,
            int eAudioRTCPPort,
            int iAudioRTPPort,
            int iAudioRTCPPort
    ){
    }

    public String getLocalIpAddress(){
        return null;
    }

    public void Open() {
    }

    public void Close() {
    }

    public String parseIncomeCmd(String cmd){
        return null;
    }

    public boolean SetCommand(String cmd){
        return true;
    }
}
