/*
 * Keeps the camera's connection settings and endpoint URLs in static fields that every caller
 * shares. Each URL field stays null until configure runs, and every later call overwrites all of
 * them. configure joins the host and server port into a base URL, then builds each CGI endpoint
 * under "/CGI". The JSON command templates take a session token through a %s placeholder for
 * String.format.
 */
package app.camera.firmware;

/**
 * Camera command templates and the HTTP endpoint URLs built from the camera's
 * host and port.
 */
public class CameraEndpoints {

  /**
   * All of these stay null until configure is called.
   */
  public static String baseUrl;
  public static String cgiUrl;
  public static String loginUrl;
  public static String loginLowEndUrl;
  public static String statusUrl;
  public static String remoteControlUrl;
  public static String settingsUrl;
  public static String setupUrl;
  public static String recordSettingsUrl;
  public static String totalFileCountUrl;
  public static String carVideoListUrl;
  public static String fileListUrl;
  public static String basicStatusUrl;
  public static String fullStatusUrl;
  public static String firmwareInfoUrl;
  public static String firmwareUpdateUrl;

  public static String host;
  public static String controlPort;
  public static String serverPort;
  public static int connectTimeout;

  /**
   * configure never changes these defaults, so they stay apart from serverPort and controlPort.
   */
  public static String commandPort = "7878";
  public static String dataPort = "8787";

  /**
   * The login command has a fixed token of 0, while the other templates take their token as a %s
   * argument.
   */
  public static String loginCommand = "{\"token\" : 0,\"msg_id\" : 257}";
  public static String mountCommand = "{\"msg_id\" : 1283,\"param\" : \"/tmp/fuse_d\",\"token\" : %s}";
  public static String logoutCommand = "{\"msg_id\" : 258,\"token\" : %s}";
  /**
   * ##MD5## and ##size## are not format specifiers, so String.format leaves them as they are. They
   * have to be replaced by plain text substitution.
   */
  public static String firmwareUploadCommand =
      "{\"md5sum\" : \"##MD5##\",\"msg_id\" : 1286,\"offset\" : 0,"
          + "\"param\" : \"fwver.txt\",\"size\" : ##size##,\"token\" : %s}";

  public static void configure(String hostAddress, String port, int timeoutMs) {
    serverPort = port;
    connectTimeout = timeoutMs;
    host = hostAddress;
    // Fixed no matter which arguments are passed.
    controlPort = String.valueOf(43110);
    baseUrl = "http://" + host + ":" + serverPort;
    cgiUrl = baseUrl + "/CGI";
    loginUrl = cgiUrl + "/CameraLogin?Device=Mobile&Stream=RTP_H264_HD";
    loginLowEndUrl = cgiUrl + "/CameraLogin?Device=MobileLowEnd&Stream=RTP_H264_HD";
    basicStatusUrl = cgiUrl + "/CameraStatus?Adaptor&Battery&Recording";
    fullStatusUrl = cgiUrl + "/CameraStatus?RSSI&FormatStatus&SD&SDTotalSpace&Adaptor&Battery&Recording";
    statusUrl = cgiUrl + "/CameraStatus";
    remoteControlUrl = cgiUrl + "/RemoteControl";
    settingsUrl = cgiUrl + "/CameraSetting?SOUND&TV_SYSTEM&SD_PERCENT_FOR_CAR&LANGUAGE&SUPPORT_LANGUAGE";
    setupUrl = cgiUrl + "/CameraSetup";
    recordSettingsUrl = cgiUrl + "/CameraSetting?AUTO_RECORDING&MOTION_DETECTOR&VOICE_RECORDING&DELAY_SHUTDOWN&RESOLUTION&LCD_TIMEOUT&TIME_LAPSE&G_SENSOR&BT_REMOTE";
    totalFileCountUrl = cgiUrl + "/TotalCarFileNumber";
    carVideoListUrl = cgiUrl + "/CarVideoList";
    fileListUrl = cgiUrl + "/Filelist";
    firmwareInfoUrl = cgiUrl + "/FirmwareInfo";
    firmwareUpdateUrl = cgiUrl + "/FirmwareUpdate";
  }
}
