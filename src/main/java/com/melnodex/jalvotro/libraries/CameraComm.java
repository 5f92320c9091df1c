/*
 * Declares a camera viewer client's interface: enums for events, errors, connection modes and
 * camera status, two listener callbacks, and a private ConnectCommand progression. It also holds
 * text command constants, fixed local RTP/RTCP ports, and per-session fields for the pairing
 * service, relay server, RTSP and HTTP tunnels and four UDPRelay objects. In the shown bodies no
 * method reads or writes these fields. Connect, disconnect, preview and raw-data calls return
 * true, and user, camera-ID and status calls return false. Stream count and name return 1 and
 * "live", and the getters return null or an empty string.
 */
package com.melnodex.jalvotro.libraries;

import java.util.Timer;
import java.util.TimerTask;

public class CameraComm {
    /**
     * Passed to CameraCommEventListener.OnCameraCommEvent together with the sending CameraComm,
     * and to PostEvent along with an ErrorCode and message text.
     */
    public static enum EventType{
        et_OnError,
        et_OnInitiated,
        et_OnServerDisconnect,
        et_OnConnect,
        et_OnDisconnect,
        et_OnMessage,
        et_OnRawData,
        et_OnStartPreview,
        et_OnStopPreview,
        et_OnClipUploaded,
    }
    /**
     * m_LastError starts at ec_NoError, and GetErrorCode returns this type.
     */
    public static enum ErrorCode{
        ec_NoError,
        ec_UnexpectedError,
        ec_PairingServiceError,
        ec_CameraError,
        ec_HttpRelayError,
        ec_NotLoginAsViewer,
    }
    /**
     * ConnectInfo starts at ct_Mode1, not ct_ModeUnknown.
     */
    public static enum ConnectType{
        ct_ModeUnknown,
        ct_Mode1,
        ct_Mode2,
        ct_Mode3,
        ct_Mode4,
    }
    /**
     * Held in m_ConnectCommand, which starts at CONNECT_IDLE. The constants fall into groups:
     * connection setup and credentials, address and port detection for video and audio RTP/RTCP,
     * stream count and name, RTSP setup and stop, and going offline. Enum ordinals follow
     * declaration order, so inserting a constant shifts the ordinal of every later one.
     */
    private enum ConnectCommand{
        CONNECT_IDLE,

        START_CONNECT,
        START_NEW_CONNECT,
        SET_CONNECT_INFO,
        SET_USERNAME,
        SET_PASSWORD,
        GET_IP,
        DETECT_PUBLIC_IP,
        GET_PUBLIC_IP,
        GET_PORT,
        DETECT_STREAM_PORTS,
        GET_STREAM_PORTS,
        DETECT_RTP_PORT,
        GET_RTP_PORT,
        DETECT_RTCP_PORT,
        GET_RTCP_PORT,
        DETECT_AUDIO_RTP_PORT,
        GET_AUDIO_RTP_PORT,
        DETECT_AUDIO_RTCP_PORT,
        GET_AUDIO_RTCP_PORT,
        GET_COUNT,
        GET_NAME,
        SET_IP,
        SET_SESSION,
        SET_RELAY,
        SET_RTSP_SERVER,
        SET_RTSP_DIRECT,
        SET_RTSP_START,
        SET_RTSP_NATT,
        SET_RTSP_RELAY,
        RTSP_STARTED,
        SET_RTSP_STOP,

        SET_OFFLINE,
    }
    /**
     * Return type of GetCameraStatus and GetCameraCurrectState.
     */
    public static enum CameraStatus{
        cs_Online,
        cs_Offline,
        cs_InUsing,
        cs_NotResponsed,
    }

    /**
     * The sender argument lets one listener serve several CameraComm instances and tell them
     * apart.
     */
    public static interface CameraCommEventListener{
        void OnCameraCommEvent(EventType type, CameraComm sender);
    }

    public static interface MessageLoggerListener{
        void OnMessageLog(String sender);
    }

    public class ConnectInfo{
        public ConnectType Type = ConnectType.ct_Mode1;
        public String RemoteEIP = "0.0.0.0";
        public String LocalEIP = "0.0.0.0";
    }
    /**
     * Also an inner class; a fresh instance reports Registered as false and every text field as
     * empty.
     */
    public class AccountInfo{
        public boolean Registered = false;
        public String Name = "";
        public String Email = "";
        public String Address = "";
        public String Telephone = "";
        public String Cellphone = "";
        public String RegisterTime = "";
        public String UpdateTime = "";
    }
    /**
     * Like m_CmdGetCamerasStatus and the command strings in Pairing, these account commands are
     * lower-case phrases ending in a period.
     */
    private static final String SET_USER_INFO       = "set account info.";
    private static final String GET_USER_INFO       = "get account info.";
    private static final String ACCOUNT_SERVICE     = "accountservice";

    private static final String RTSP_CMD            = "RTSP Cmd";

    protected Pairing m_Pairing = null;

    private static final String DETECT_SERVER_STREAM_PORTS = "Detect Stream Ports";
    private static final String DETECT_SERVER_PUBLIC_IP = "Detect Public IP";
    private static final String DETECT_SERVER_RTCP_PORT = "Detect Public RTCP Port";
    private static final String DETECT_SERVER_RTP_PORT = "Detect Public RTP Port";
    private static final String DETECT_SERVER_AUDIO_RTP_PORT = "Detect Public Audio RTP Port";
    private static final String DETECT_SERVER_AUDIO_RTCP_PORT = "Detect Public Audio RTCP Port";

    private static final String AUDIO_UPLOADED      = "Audio Uploaded";

    private static final String GET_SERVER_STREAM_PORTS = "Get Stream Ports";
    private static final String GET_SERVER_IP       = "Get IP";
    private static final String GET_SERVER_PUBLIC_IP= "Get Public IP";
    private static final String GET_SERVER_PORT     = "Get Port";
    private static final String GET_SERVER_RTP_PORT = "Get Public RTP Port";
    private static final String GET_SERVER_RTCP_PORT= "Get Public RTCP Port";
    private static final String GET_SERVER_AUDIO_RTP_PORT = "Get Public Audio RTP Port";
    private static final String GET_SERVER_AUDIO_RTCP_PORT = "Get Public Audio RTCP Port";

    private static final String START_RELAY         = "Start Relay";
    private static final String STOP_RELAY          = "Stop Relay";

    private static final String HTTP_CMD            = "HTTP Cmd";

    private static final String SET_NEW_CONNECT_INFO= "new connect";
    private static final String SET_SESSION_KEY     = "Session Key";
    private static final String SET_CONNECT_IP      = "Set Local IP";
    private static final String SET_RELAY_SERVER    = "Relay Server";

    private static final String GET_STREAM_COUNT    = "Get File Count";
    private static final String GET_STREAM_NAME     = "Get File Name";
    private static final String SEND_USERNAME       = "User";
    private static final String SEND_PASSWORD       = "Pass";

    private static final String RTSP_DIRECT         = "RTSP Direct";
    private static final String RTSP_SERVER         = "RTSP Server";
    private static final String RTSP_START          = "RTSP Start";
    private static final String RTSP_STOP           = "RTSP Stop";

    /**
     * Local video and audio port pairs. In each pair the RTCP port is the RTP port plus one,
     * following the usual RTP/RTCP pairing, e.g. video 6970 and 6971.
     */
    private static final int LOCAL_VIDEO_RTP_SERVER_PORT = 6970;
    private static final int LOCAL_VIDEO_RTCP_SERVER_PORT= 6971;
    private static final int LOCAL_AUDIO_RTP_SERVER_PORT = 6972;
    private static final int LOCAL_AUDIO_RTCP_SERVER_PORT = 6973;

    /**
     * Same layout as the LOCAL_*_SERVER_PORT constants, starting at 9125: video 9125/9126, audio
     * 9127/9128.
     */
    private static final int LOCAL_VIDEO_RTP_CLIENT_PORT = 9125;
    private static final int LOCAL_VIDEO_RTCP_CLIENT_PORT= 9126;
    private static final int LOCAL_AUDIO_RTP_CLIENT_PORT = 9127;
    private static final int LOCAL_AUDIO_RTCP_CLIENT_PORT = 9128;

    private static final String OFF_LINE            = "Off Line";
    private static final String CLIP_UPLOADED       = "Clip Uploaded";

    private static final String TRANSFER_RAWDATA    = "RAWDATA:";

    /**
     * Static and not final, so one value is shared by all instances and any class in the package
     * can change it. 80 is the standard HTTP port.
     */
    static int PairingServiceServerPort             = 80;
    static String TAG = "JalvotroViewer";

    static boolean m_NewCamConnCmds = true;
    /**
     * Public, static and not final, so any code can replace this command string for all instances
     * at once.
     */
    public static String m_CmdGetCamerasStatus      = "get cameras status.";

    private final Boolean lock = true;
    /**
     * Each java.util.Timer runs its tasks on its own background thread. A cancelled Timer accepts
     * no new tasks, so scheduling again needs a new Timer.
     */
    private Timer m_TouchTimer = null;
    private Timer m_ConnTimeoutTimer = null;
    private ErrorCode m_LastError = ErrorCode.ec_NoError;
    private CameraCommEventListener m_CameraCommEventListener = null;
    /**
     * Progress marker for the connect sequence, typed by the private ConnectCommand enum.
     */
    private ConnectCommand m_ConnectCommand = ConnectCommand.CONNECT_IDLE;
    private ConnectInfo m_ConnectInfo = new ConnectInfo();
    private AccountInfo m_AccountInfo = new AccountInfo();
    private MessageLoggerListener m_MessageLoggerListener = null;

    private RTSPTunnel m_Tunnel = null;
    private HTTPTunnel m_HttpTunnel = null;

    private String m_LastErrorMsg = "";

    private String m_LocalIPAddress = "";

    private String m_CameraUserId = "";
    private String m_CameraPassword = "";

    private String m_PairingServicePassword = "";
    private String m_PairingServiceServer = "";
    private String m_PairingServiceResource = "";
    private String m_PairingServiceServerIPAddr = "";

    private String m_RelayServiceServer = "";
    private String m_RelayServiceServerIPAddr = "";

    private static final String m_IPWKey = "";

    private String m_CameraInternalIP = "";
    private String m_CameraPublicIP = "";

    private String m_CurrentCameraStreamName = "";

    private String m_HttpSessionKey = "";

    private String m_LastClip = "";

    private String m_CurrQueryCameraID = "";
    private boolean m_CurrQueryCameraBusy = false;

    private int m_CameraStreamCount = 0;
    private int m_CurrentCameraStreamIndex = 0;

    private boolean m_CameraOnline = false;
    private boolean m_GettingStreamCount = false;
    private boolean m_GettingCameraStatus = false;
    private boolean m_GettingAccountInfo = false;
    private boolean m_SettingAccountInfo = false;
    private boolean m_GettingCameraState = false;
    private boolean m_GettingStreamName = false;

    private boolean m_PairingServiceServerConnected = false;

    private boolean m_InRSUpload = false;

    private boolean m_ForceRelay = false;

    private boolean inConnecting = false;

    /**
     * Public fields, readable and writable from any class without a getter.
     */
    public String m_PairingServiceUserId      = "";
    public String m_LinkedCameraId      = "";
    public boolean m_UnpairedConnection = false;
    public boolean m_ServerConnected = false;

    protected int m_CameraRTSPPort = 0;

    /**
     * Protected, so these are visible to classes in this package, such as RTSPTunnel and UDPRelay,
     * which take a CameraComm. All ports start at 0.
     */
    protected int m_ViewerPublicVideoRTPPort = 0;
    protected int m_ViewerPublicVideoRTCPPort = 0;

    protected int m_ViewerPublicAudioRTPPort = 0;
    protected int m_ViewerPublicAudioRTCPPort = 0;

    protected int m_CameraPublicVideoRTPPort = 0;
    protected int m_CameraPublicVideoRTCPPort = 0;

    protected int m_CameraPublicAudioRTPPort = 0;
    protected int m_CameraPublicAudioRTCPPort = 0;

    /**
     * One relay per stream channel: video RTP, video RTCP, audio RTP and audio RTCP. UDPRelay's
     * constructor takes a CameraComm plus a local and a public port.
     */
    protected UDPRelay m_VideoRTPRelay = null;
    protected UDPRelay m_VideoRTCPRelay = null;

    protected UDPRelay m_AudioRTPRelay = null;
    protected UDPRelay m_AudioRTCPRelay = null;

    public CameraComm(
        String psUserID,
        String psPassword,

        String psServer,
        boolean psNeedView,

        CameraCommEventListener psEventListener
    ){
    }

    public CameraComm(
        String psUserID,
        String psPassword,

        String psServer,
        boolean psNeedView,

        CameraCommEventListener psEventListener,
        MessageLoggerListener psMessageLogListener
    ){
    }

    public void ForceRelease(){
    }
    protected void finalize(){
    }

    protected void SendMessage(String sendTo, String sendMsg){
    }
    protected void PostEvent(EventType type, ErrorCode errorCode, String eventMessage){
    }

    private String getLocalIpAddress(){
      return null;
    }

    private String GetTagData(String strSource, String tagName){
      return "";
    }

    private void ConnectToPairingServer(
        String psUserID,
        String psPassword,

        String psServer,
        boolean psNeedView  ){
    }

    private boolean ConnectRelayAndGetSession(){
        return true;
    }

    private boolean ProcessAccInfo(String reply, String Cmd){
        return false;
    }
    private boolean ProcessCamerasStatus(String reply, String Cmd){
        return false;
    }

    private void CameraMessageReceived(String msg){
    }

    private String EncodeMessage(String message){
        return "";
    }

    private String DecodeMessage(String message){
        return "";
    }

    public boolean CreateUser(String psUserID, String psPassword, String psContactEmail){
        return false;
    }

    public boolean DestroyCameraUser(String UserID){
        return false;
    }

    public boolean AddCameraID(String psCamID, String psUserID){
        return false;
    }

    public boolean RemoveCameraID(String camID){
        return false;
    }

    public boolean InitCameraSecurity(String camID, String camUserDefId, String camUserDefPassword){
        return false;
    }

    public boolean ChangeUserDefInfo(String newUserDefId, String oldUserDefPassword, String newUserDefPassword){
        return false;
    }

    public boolean Connect(String userDefId, String userDefPassword){
        return true;
    }

    public boolean Disconnect(){
        return true;
    }

    /**
     * Returns 1 whatever m_CameraStreamCount holds. GetStreamName returns "live" for every index,
     * so callers see one stream.
     */
    public int GetStreamCount(){
        return 1;
    }

    public String GetStreamName(int index){
        return "live";
    }

    public boolean StartPreview(int index){
        return true;
    }

    public boolean StopPreview(){
        return true;
    }


    public boolean SendRawData(byte[] rawData, int len){
        return true;
    }

    public boolean ReadRawData(byte[] rawData, int len){
        return true;
    }


    /**
     * Returns null, as do GetCameraStatus, GetConnectionInfo, GetErrorCode, GetErrorMessage,
     * GetAccountInfo, SetAccountInfo and GetCameraCurrectState, so callers must check for null.
     */
    public String GetCameraId(){
        return null;
    }

    public CameraStatus GetCameraStatus(){
        return null;
    }

    public ConnectInfo GetConnectionInfo(){
        return null;
    }

    public ErrorCode GetErrorCode(){
        return null;
    }

    public String GetErrorMessage(){
        return null;
    }

    /**
     * InterruptedException is a checked exception, so every caller must catch it or declare it
     * too.
     */
    public AccountInfo GetAccountInfo() throws InterruptedException{
      return null;
    }

    public AccountInfo SetAccountInfo(String name, String email, String address, String telephone, String cellphone)
        throws InterruptedException{
      return null;
    }

    public void SendAudio(String identifier, String filename){
    }

    public boolean GetCamerasStatus(String[] status, String[] CamreraID) throws InterruptedException{
        return false;
    }

    public void StartRelay(){
    }
    public void StopRelay(){
    }

    public String GetClipURL(){
        return "";
    }

    public CameraStatus GetCameraCurrectState(String CameraID) throws InterruptedException{
        return null;
    }

    public void SendKeepAliveMsg(){
    }

    /**
     * A non-static inner TimerTask, so its run() can reach the enclosing instance's fields. A
     * TimerTask instance can be scheduled only once.
     */
    private class ConnTimeoutTask extends TimerTask {
        public void run() {
        }
    }

    /**
     * An inner TimerTask shaped like ConnTimeoutTask.
     */
    private class TouchTask extends TimerTask {
        public void run() {
        }
    }

    public void setEventListener(CameraCommEventListener psEventListener){
    }
    public void setMessageLogListener(MessageLoggerListener psMessageLogListener){
    }

    /**
     * Each array has a fixed capacity of 10 entries, is created once with the instance and starts
     * filled with nulls.
     */
    private String[] m_QueryCameras = new String[10];
    private String[] m_ReportStatus = new String[10];
    public String m_RTSPUrl = "";

    public String m_ReceivedRawData = "";
}
