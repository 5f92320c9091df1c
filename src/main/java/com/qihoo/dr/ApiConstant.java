/*
 * Central store of the camera connection settings and endpoint URLs, kept as static fields shared
 * by the whole app. Callers set lingType, then call initLinkType with the camera's address and
 * ports; that single method fills SP_IP, the ports, SP_DOMAIN, URL_PRIFEX and most URL fields.
 * LOCAL_UAT builds ".jsp" paths under "/smartphone/CGI", while the other two link types build
 * servlet paths under "/CGI". Fields assigned only in one branch keep their earlier value, null on
 * a first call, when the other branch runs. The language tables and fixed "###" URLs do not depend
 * on initLinkType.
 */
package com.qihoo.dr;

public class ApiConstant {

	/**
	 * Linking type of camera
	 */

	public static LINK_TYPE lingType;
	/**
	 * Selects the branch in initLinkType: LOCAL_UAT takes the ".jsp" branch, and SIT_UAT and
	 * PRODUCTION both take the "/CGI" servlet branch.
	 */
	public static enum LINK_TYPE
	{
		/**
		 * Only SIT_UAT and LOCAL_UAT assign SP_IP inside the switch; PRODUCTION relies on SP_IP
		 * having been set elsewhere.
		 */
		LOCAL_UAT, SIT_UAT, PRODUCTION
	}
	
	/**
	 * Languages supported
	 */

    public static final String[] mLanguageStrings = {
    	"简体中文", 
    	"繁體中文", 
    	"日本語", 
        "한국어", 
        "P\u0443\u0441\u0441\u043a\u0438\u0439", 
        "English", 
        "Deutsch", 
        "Français",
        "Español"};
    
    /**
     * Parallel to mLanguageStrings: index i here is the code for display name i there, so both
     * arrays must keep the same length (nine) and order. These codes differ from the LanguageID
     * values in strLanguageJson (SC here, ZHS there; JP here, JA there), so a code from one table
     * cannot be looked up in the other.
     */
    public static final String[] mLanguageAlpha2 = {
    	"SC", 
    	"TC", 
    	"JP", 
        "KO", 
        "RU", 
        "EN", 
        "DE", 
        "FR",
        "ES"};
    
    /**
     * Languages options
     */
    
    public static String strLanguageJson = "[{\"LanguageID\":\"EN\",\"LanguageString\":\"English\"},"
    		+ "{\"LanguageID\":\"ZHS\",\"LanguageString\":\"简体中文\"},"
    		+ "{\"LanguageID\":\"ZHT\",\"LanguageString\":\"繁體中文\"},"
    		+ "{\"LanguageID\":\"JA\",\"LanguageString\":\"日本語\"},"
    		+ "{\"LanguageID\":\"KO\",\"LanguageString\":\"한국어\"},"
    		+ "{\"LanguageID\":\"DE\",\"LanguageString\":\"Deutsch\"},"
    		+ "{\"LanguageID\":\"FR\",\"LanguageString\":\"Français\"},"
    		+ "{\"LanguageID\":\"ES\",\"LanguageString\":\"Español\"},"
    		+ "{\"LanguageID\":\"PT\",\"LanguageString\":\"Português\"},"
    		+ "{\"LanguageID\":\"IT\",\"LanguageString\":\"Italiano\"},"
    		+ "{\"LanguageID\":\"NL\",\"LanguageString\":\"Nederlands\"},"
    		+ "{\"LanguageID\":\"RU\",\"LanguageString\":\"P\u0443\u0441\u0441\u043a\u0438\u0439\"},"
    		+ "{\"LanguageID\":\"AR\",\"LanguageString\":\"اللغة العربية\"},"
    		+ "{\"LanguageID\":\"TR\",\"LanguageString\":\"Türkçe\"},"
    		+ "{\"LanguageID\":\"PL\",\"LanguageString\":\"Polski\"},"
    		+ "{\"LanguageID\":\"CS\",\"LanguageString\":\"česky\"},"
    		+ "{\"LanguageID\":\"DA\",\"LanguageString\":\"Dansk\"},"
    		+ "{\"LanguageID\":\"ET\",\"LanguageString\":\"Eesti keel\"},"
    		+ "{\"LanguageID\":\"HR\",\"LanguageString\":\"Hrvatski\"},"
    		+ "{\"LanguageID\":\"LV\",\"LanguageString\":\"latviešu valoda\"},"
    		+ "{\"LanguageID\":\"RO\",\"LanguageString\":\"română\"},"
    		+ "{\"LanguageID\":\"SK\",\"LanguageString\":\"slovenčina\"},"
    		+ "{\"LanguageID\":\"EL\",\"LanguageString\":\"Ελληνικά\"},"
    		+ "{\"LanguageID\":\"LT\",\"LanguageString\":\"lietuvių kalba\"},"
    		+ "{\"LanguageID\":\"NO\",\"LanguageString\":\"Norsk\"},"
    		+ "{\"LanguageID\":\"SL\",\"LanguageString\":\"slovenščina\"},"
    		+ "{\"LanguageID\":\"SR\",\"LanguageString\":\"српски језик\"},"
    		+ "{\"LanguageID\":\"SV\",\"LanguageString\":\"Svenska\"},"
    		+ "{\"LanguageID\":\"UK\",\"LanguageString\":\"Українська\"},"
    		+ "{\"LanguageID\":\"FI\",\"LanguageString\":\"suomen kieli\"},"
    		+ "{\"LanguageID\":\"HU\",\"LanguageString\":\"Magyar\"}"
    		+ "]";
    
    /**
     * CPU type selection: NEON or VFPv3-D16
     */
	 
    public static final int NEON_CPU = 1; 
    public static final int VFPV3D16_CPU = 2;
    
    /**
     * DEST_PORT default: 43110
     */
    
    public static int DEST_PORT = 43110;
    public static byte[] MSGB = {0, (byte)0x43, (byte)0x45, (byte)0x43, 0, 0, 0, 0x01};
    public static String SP_IP;
    public static String[] SP_4in1IP = new String[4];
    /**
     * Used only by the LOCAL_UAT branch to build SP_DOMAIN and the icon URL; the servlet branch
     * builds SP_DOMAIN from HTTP_PORT instead.
     */
    public static String SP_PORT;
    /**
     * Copied verbatim from initLinkType's port argument for every link type; it forms the port
     * part of SP_DOMAIN in the servlet branch.
     */
    public static String HTTP_PORT;
    public static String RTSP_PORT;
    
    public static String[] SP_4in1Port = new String[4];
    
    public static int CameraFound4in1 = 0;
    
    /**
     * Appended to SP_DOMAIN to form URL_PRIFEX in both branches, so changing it moves every
     * prefix-based URL. The literal "/CGI/..." strings such as FINDCAMERAID2 and SET_AP_TO_STATION
     * do not follow it.
     */
    public static String SP_CONTEXT_PATH = "/CGI";
    
    // Set by initLinkType
    public static String SP_DOMAIN;
    
    /**
     * Evaluated once at class load, before initLinkType has set SP_DOMAIN; initLinkType reassigns
     * it after setting SP_DOMAIN, so URL readers must wait until initLinkType has run.
     */
    public static String URL_PRIFEX = SP_DOMAIN + SP_CONTEXT_PATH;
    
    public static String GET_CAMERA_ICON_URI = "/C/CAM_ICON.JPG";
    /**
     * Built from the literal "###" host plus the icon path. Only the LOCAL_UAT branch overwrites
     * it, adding SP_PORT and the "/smartphone" path; the servlet branch keeps this value.
     */
    public static String GET_CAMERA_ICON = "http://###" + GET_CAMERA_ICON_URI;
    
    public static String GET_CAMERA_ICON_URI2 = "/mjpeg/amba.jpg";
    /**
     * Never touched by initLinkType, so it keeps this "###" form for every link type.
     */
    public static String GET_CAMERA_ICON2 = "http://###" + GET_CAMERA_ICON_URI2;
    
    /**
     * Same path that FINDCAMERAID2 carries after its "###" host.
     */
    public static String GET_CAMERA_MAC_ID_URI = "/CGI/Finder";
    
    /**
     * This and the next four URLs are complete literals with a "###" host and are not built from
     * SP_IP or HTTP_PORT. Only their query part differs: none, RSSI, or FormatStatus.
     */
    public static String GET_CAMERA_STATUS_4IN1_ALL_URL = "http://###/CGI/CameraStatus";
    
    public static String GET_CAMERA_STATUS_4IN1_URL = "http://###/CGI/CameraStatus?RSSI";
    
    public static String GET_CAMERA_STATUS_4IN1_SETUP_URL = "http://###/CGI/CameraStatus?FormatStatus";
    
    public static String REMOTE_CONTROL_4IN1 = "http://###/CGI/RemoteControl";
    
    /**
     * Same string as REMOTE_CONTROL_4IN1; the two differ only by field name.
     */
    public static String REMOTE_CONTROL_DISMISS = "http://###/CGI/RemoteControl";

    public static String GET_CAMERA_AUDIO_URI = "/mjpeg/ulaw";
    public static String GET_CAMERA_AUDIO_SN_URI = "/mjpeg/ulaw.seq";
    /**
     * Combines the "###" host with GET_CAMERA_AUDIO_URI only; the ".seq" path above has no
     * full-URL field here.
     */
    public static String GET_CAMERA_AUDIO = "http://###" + GET_CAMERA_AUDIO_URI;
    
    // The URLs below are set by initLinkType
    
    //login to camera
    public static String LOGIN_CAMERA;
    /**
     * Assigned only in the servlet branch, so it stays unset under LOCAL_UAT. It differs from
     * LOGIN_CAMERA only in its Stream query value.
     */
    public static String LOGIN_CAMERA_H264;
    public static String LOGIN_CAMERA_H264_CLOUD;
    
    //get camera status
    public static String GET_CAMERA_STATUS;
    /**
     * In the servlet branch this adds RSSI, FormatStatus, SD and SDTotalSpace to the three fields
     * GET_CAMERA_STATUS asks for. Under LOCAL_UAT all three status URLs point to the same ".jsp".
     */
    public static String GET_CAMERA_STATUS_SETUP;
    public static String GET_CAMERA_STATUS_ALL;
    /**
     * Set only in the servlet branch.
     */
    public static String GET_GOCLOUDSTATUS;
    
    //get remote control
    public static String REMOTE_CONTROL;
    /**
     * The three count URLs pair with the three list URLs below: all files, car files and emergency
     * files.
     */
    public static String TOTAL_FILE_NUMBER;
    public static String TOTAL_CAR_FILE_NUMBER;
    public static String TOTAL_EMERGENCY_FILE_NUMBER;
    
    //get file list
    public static String GET_VIDEO_LIST;
    public static String GET_CAR_VIDEO_LIST;
    public static String GET_CAR_EMERGENCY_VIDEO_LIST;
    public static String GET_PHOTO_LIST;
    public static String FILE_DELETE;
    
    public static String REMOTECAMERASETUP;
    
    public static String GET_VIDEOREVOLUTION_LIST;
    /**
     * This and GET_VIDEOREVOLUTION_LIST are set only in the servlet branch.
     */
    public static String GET_PHOTORREVOLUTIN_LIST;
    
    /**
     * Both finder URLs are set only in the servlet branch and are literals with a "###" host, not
     * built from URL_PRIFEX.
     */
    public static String FINDCAMERAID;
    public static String FINDCAMERAID2;
    
    public static String GET_AP_MODE_SETTING;
    public static String GET_CLOUD_MODE_SETTING;
    
    public static String SET_AP_MODE_SETTING;
    public static String SET_CLOUD_MODE_SETTING;
    
    public static String USTREAM_GET_CHANNEL;
    
    public static String NEW_SENSR_ACCOUNT;
    
    public static String SENSR_GET_TOKEN;
    
    public static String SENSR_GET_CAMERA;
    public static String SENSR_UPDATE_CAMERA;
    
    public static String CHECK_INTERNET_CONNECTION;
    
    public static String GET_GENERAL_SETTING;
    public static String SET_GENERAL_SETTING;
    
    public static String GET_CXX_GENERAL_SETTING;
    /**
     * Set in both branches; GET_CXX_GENERAL_SETTING and GET_CAR_CAMCORDER_SETTING exist only in
     * the servlet branch.
     */
    public static String GET_TIME_SETTING;
    public static String GET_CAR_CAMCORDER_SETTING;
    

    public static String GET_SCANNED_AP_LIST;

    public static String GET_QUADVIEW_RESCAN;
    /**
     * Same servlet path as GET_QUADVIEW_RESCAN, without the "?Rescan" query.
     */
    public static String GET_QUADVIEW_SCANNED_AP_LIST;
    
    /**
     * This and GET_AP_TO_STATION_STATUS are literals with a "###" host, so they ignore SP_IP and
     * SP_CONTEXT_PATH.
     */
    public static String SET_AP_TO_STATION;
    
    public static String GET_AP_TO_STATION_STATUS;
    
    public static String POST_MOBILE_AUDIO;
    
    public static String POST_FIRMWARE_INFO;
    /**
     * Both firmware URLs are set only in the servlet branch.
     */
    public static String POST_FIRMWARE_UPDATE;
    
    /**
     * Precondition: lingType must already be set, because the switch on a null enum throws
     * NullPointerException. Any URL field must be read only after this has run. A repeat call
     * rebuilds the fields for the current lingType, but fields the chosen branch does not assign
     * keep the values from a previous call.
     */
    public static void initLinkType(String ip, String port, String rtsp_port)
    {
    	// Only the LOCAL_UAT case sets this flag, so both SIT_UAT and PRODUCTION fall through to
    	// the servlet branch.
    	boolean local= false;
        // The ports are stored before the switch so that they are set whichever link type is
        // chosen.
        ApiConstant.HTTP_PORT = port;
        ApiConstant.RTSP_PORT = rtsp_port;
    	switch(lingType)
    	{
    	case LOCAL_UAT:
            // In this mode the ip argument is ignored and SP_IP and SP_PORT come from the fixed
            // values here.
            ApiConstant.SP_IP = "192.168.1.206";
            ApiConstant.SP_PORT = "8080";
            local= true;
    		break;
    	case SIT_UAT:
            // A non-null SIT_UAT_STATIC_IP takes priority over the ip argument.
            if(Constants.SIT_UAT_STATIC_IP != null)
            	ApiConstant.SP_IP = Constants.SIT_UAT_STATIC_IP;
            else
                ApiConstant.SP_IP = ip;
            ApiConstant.SP_PORT = String.valueOf(ApiConstant.DEST_PORT);
    		break;
    	case PRODUCTION:
    		// Leaves SP_IP and SP_PORT unchanged, so SP_DOMAIN is built from whatever SP_IP
    		// already holds.
    		break;
    	}
    	
    	if(local)
    	{
            ApiConstant.SP_DOMAIN = "http://" + ApiConstant.SP_IP + ":" + ApiConstant.SP_PORT + "/smartphone";
            ApiConstant.URL_PRIFEX = ApiConstant.SP_DOMAIN + ApiConstant.SP_CONTEXT_PATH;
            //login to camera
            ApiConstant.LOGIN_CAMERA =  ApiConstant.URL_PRIFEX + "/loginCamera.jsp";
            //get camera status
            ApiConstant.GET_CAMERA_ICON = "http://###:" + ApiConstant.SP_PORT + "/smartphone/C/CAM_ICON.JPG";
            ApiConstant.GET_CAMERA_STATUS = ApiConstant.URL_PRIFEX + "/getCameraStatus.jsp";
            ApiConstant.GET_CAMERA_STATUS_SETUP  = ApiConstant.URL_PRIFEX + "/getCameraStatus.jsp";
            ApiConstant.GET_CAMERA_STATUS_ALL  = ApiConstant.URL_PRIFEX + "/getCameraStatus.jsp";
            //get remote control
            ApiConstant.REMOTE_CONTROL = ApiConstant.URL_PRIFEX + "/remoteControl.jsp";
            ApiConstant.TOTAL_FILE_NUMBER = ApiConstant.URL_PRIFEX + "/totalFileNumber.jsp";
            ApiConstant.TOTAL_CAR_FILE_NUMBER = ApiConstant.URL_PRIFEX + "/totalCarFileNumber.jsp";
            ApiConstant.TOTAL_EMERGENCY_FILE_NUMBER = ApiConstant.URL_PRIFEX + "/totalEmergencyFileNumber.jsp";
            
            //video/file list
            ApiConstant.GET_VIDEO_LIST = ApiConstant.URL_PRIFEX + "/getVideoList.jsp";
            ApiConstant.GET_CAR_VIDEO_LIST = ApiConstant.URL_PRIFEX + "/getCarVideoList.jsp";
            ApiConstant.GET_CAR_EMERGENCY_VIDEO_LIST = ApiConstant.URL_PRIFEX + "/getEmergencyVideoList.jsp";
            ApiConstant.GET_PHOTO_LIST = ApiConstant.URL_PRIFEX + "/getPhotoList.jsp";
            
            ApiConstant.FILE_DELETE = ApiConstant.URL_PRIFEX + "/fileDelete.jsp";
            
            ApiConstant.REMOTECAMERASETUP = ApiConstant.URL_PRIFEX + "/RemoteCameraSetup.jsp";
            
            ApiConstant.GET_AP_MODE_SETTING = ApiConstant.URL_PRIFEX + "/APmodeInfo.jsp";
            ApiConstant.GET_CLOUD_MODE_SETTING = ApiConstant.URL_PRIFEX + "/CloudmodeInfo.jsp";
            
            ApiConstant.SET_AP_MODE_SETTING = ApiConstant.URL_PRIFEX + "/APmodeSetup.jsp";
            ApiConstant.SET_CLOUD_MODE_SETTING = ApiConstant.URL_PRIFEX + "/CloudmodeSetup.jsp";

            ApiConstant.USTREAM_GET_CHANNEL = "https://api.ustream.tv/users/self/channels.xml";
            ApiConstant.NEW_SENSR_ACCOUNT = "https://api.sensr.net/u/v3/users/register";
            ApiConstant.SENSR_GET_TOKEN = "https://api.sensr.net/oauth/access_token";
            ApiConstant.SENSR_GET_CAMERA = "https://api.sensr.net/u/v3/cameras/owned.json";
            ApiConstant.SENSR_UPDATE_CAMERA = "https://api.sensr.net/u/v3/cameras/update.json";
            ApiConstant.CHECK_INTERNET_CONNECTION = "http://www.google.com";
            
            ApiConstant.GET_GENERAL_SETTING = ApiConstant.URL_PRIFEX + "/CameraGeneralSetting.jsp";
            ApiConstant.SET_GENERAL_SETTING = ApiConstant.URL_PRIFEX + "/CameraGeneralSetup.jsp";
            ApiConstant.GET_TIME_SETTING = ApiConstant.URL_PRIFEX + "/CameraTime.jsp";
            
            ApiConstant.GET_SCANNED_AP_LIST = ApiConstant.URL_PRIFEX + "/ScanAP.jsp";
            
            ApiConstant.POST_MOBILE_AUDIO = ApiConstant.URL_PRIFEX + "/MobileAudio.jsp";
    	}
    	else
    	{
            ApiConstant.SP_DOMAIN = "http://" + ApiConstant.SP_IP + ":" + ApiConstant.HTTP_PORT;
            ApiConstant.URL_PRIFEX = ApiConstant.SP_DOMAIN + ApiConstant.SP_CONTEXT_PATH;
            
            // The three login URLs differ only in the Stream value: JPEG WQVGA, H264 WQVGA and
            // H264 HD.
            ApiConstant.LOGIN_CAMERA =  ApiConstant.URL_PRIFEX + "/CameraLogin?Device=Mobile&Stream=HTTP_JPEG_WQVGA";
            ApiConstant.LOGIN_CAMERA_H264_CLOUD =  ApiConstant.URL_PRIFEX + "/CameraLogin?Device=Mobile&Stream=RTP_H264_WQVGA";
            ApiConstant.LOGIN_CAMERA_H264 =  ApiConstant.URL_PRIFEX + "/CameraLogin?Device=Mobile&Stream=RTP_H264_HD";
            //get camera status
            ApiConstant.GET_CAMERA_STATUS = ApiConstant.URL_PRIFEX + "/CameraStatus?Adaptor&Battery&Recording";
            ApiConstant.GET_CAMERA_STATUS_SETUP  = ApiConstant.URL_PRIFEX + "/CameraStatus?RSSI&FormatStatus&SD&SDTotalSpace&Adaptor&Battery&Recording";
            ApiConstant.GET_CAMERA_STATUS_ALL  = ApiConstant.URL_PRIFEX + "/CameraStatus"; 
            
            ApiConstant.GET_GOCLOUDSTATUS = ApiConstant.URL_PRIFEX + "/GoCloudStatus"; 
            
            //get remote control
            ApiConstant.REMOTE_CONTROL = ApiConstant.URL_PRIFEX + "/RemoteControl";
            ApiConstant.TOTAL_FILE_NUMBER = ApiConstant.URL_PRIFEX + "/TotalFileNumber";
            ApiConstant.TOTAL_CAR_FILE_NUMBER = ApiConstant.URL_PRIFEX + "/TotalCarFileNumber";
            ApiConstant.TOTAL_EMERGENCY_FILE_NUMBER = ApiConstant.URL_PRIFEX + "/TotalEmergencyFileNumber";
            
            //video/file list
            ApiConstant.GET_VIDEO_LIST = ApiConstant.URL_PRIFEX + "/VideoList";
            ApiConstant.GET_CAR_VIDEO_LIST = ApiConstant.URL_PRIFEX + "/CarVideoList";
            ApiConstant.GET_CAR_EMERGENCY_VIDEO_LIST = ApiConstant.URL_PRIFEX + "/EmergencyVideoList";
            ApiConstant.GET_PHOTO_LIST = ApiConstant.URL_PRIFEX + "/PhotoList";
            
            ApiConstant.FILE_DELETE = ApiConstant.URL_PRIFEX + "/FILE";
            
            ApiConstant.REMOTECAMERASETUP = ApiConstant.URL_PRIFEX + "/RemoteCameraSetup";
            
            ApiConstant.GET_VIDEOREVOLUTION_LIST = ApiConstant.URL_PRIFEX + "/CameraVideoRList";
            ApiConstant.GET_PHOTORREVOLUTIN_LIST = ApiConstant.URL_PRIFEX + "/CameraPhotoRList";
            
            ApiConstant.FINDCAMERAID = "http://###/FindTE";
            ApiConstant.FINDCAMERAID2 = "http://###/CGI/Finder";
            
            ApiConstant.GET_AP_MODE_SETTING = ApiConstant.URL_PRIFEX + "/APmodeInfo";
            ApiConstant.GET_CLOUD_MODE_SETTING = ApiConstant.URL_PRIFEX + "/CloudmodeInfo";
            
            ApiConstant.SET_AP_MODE_SETTING = ApiConstant.URL_PRIFEX + "/APmodeSetup";
            ApiConstant.SET_CLOUD_MODE_SETTING = ApiConstant.URL_PRIFEX + "/CloudmodeSetup";

            ApiConstant.USTREAM_GET_CHANNEL = "https://api.ustream.tv/users/self/channels.xml";
            ApiConstant.NEW_SENSR_ACCOUNT = "https://api.sensr.net/u/v3/users/register";
            ApiConstant.SENSR_GET_TOKEN = "https://api.sensr.net/oauth/access_token";
            ApiConstant.SENSR_GET_CAMERA = "https://api.sensr.net/u/v3/cameras/owned.json";
            ApiConstant.SENSR_UPDATE_CAMERA = "https://api.sensr.net/u/v3/cameras/update";
            ApiConstant.CHECK_INTERNET_CONNECTION = "http://www.google.com";
            
            // The query names the setting keys the request asks for; the two CameraSetting URLs
            // below ask for other key sets on the same path.
            ApiConstant.GET_GENERAL_SETTING = ApiConstant.URL_PRIFEX + "/CameraSetting?SOUND&TV_SYSTEM&SD_PERCENT_FOR_CAR&LANGUAGE&SUPPORT_LANGUAGE";
            ApiConstant.SET_GENERAL_SETTING = ApiConstant.URL_PRIFEX + "/CameraSetup";
            
            ApiConstant.GET_CXX_GENERAL_SETTING = ApiConstant.URL_PRIFEX + "/CameraSetting?RESOLUTION&LIGHT&NIGHT_MODE&SLOW_MOTION&TIME_LAPSE&SELF_TIMER";
            ApiConstant.GET_TIME_SETTING = ApiConstant.URL_PRIFEX + "/CameraSetting?TIME";
            ApiConstant.GET_CAR_CAMCORDER_SETTING = ApiConstant.URL_PRIFEX + "/CameraSetting?AUTO_RECORDING&MOTION_DETECTOR&VOICE_RECORDING&DELAY_SHUTDOWN&RESOLUTION&LCD_TIMEOUT&TIME_LAPSE&G_SENSOR";
            
            ApiConstant.GET_SCANNED_AP_LIST = ApiConstant.URL_PRIFEX + "/ScanAP";
            
            ApiConstant.GET_QUADVIEW_RESCAN = ApiConstant.URL_PRIFEX + "/Quadview/ScanAP?Rescan";
            ApiConstant.GET_QUADVIEW_SCANNED_AP_LIST = ApiConstant.URL_PRIFEX + "/Quadview/ScanAP";
            
            ApiConstant.SET_AP_TO_STATION = "http://###/CGI/Quadview/APtoStation";
            
            ApiConstant.GET_AP_TO_STATION_STATUS = "http://###/CGI/Quadview/APtoStationStatus";
            
            ApiConstant.POST_MOBILE_AUDIO = ApiConstant.URL_PRIFEX + "/MobileAudio";
            
            ApiConstant.POST_FIRMWARE_INFO = ApiConstant.URL_PRIFEX + "/FirmwareInfo";
        	ApiConstant.POST_FIRMWARE_UPDATE = ApiConstant.URL_PRIFEX + "/FirmwareUpdate";
    	}
    }
}
