/*
 * Connects the app to a camera over HTTP and raw sockets, and implements IConnector. Call
 * initialize first, then login. login points CameraEndpoints at the camera, stores the Set-Cookie
 * header as the session cookie and records a numeric firmware version. That version decides
 * isConnected, supportsTakePhoto and which upload path postFirmwareInfo takes. Most other requests
 * send the stored cookie, fetch XML from a CameraEndpoints URL and pass it to a matching parser;
 * on an exception they return an error response filled by handleError instead of throwing.
 * Settings are written as XML elements posted through sendSettingXml, downloads go through a
 * temporary file, and firmware goes out over hand-written socket requests.
 */
package app.camera.firmware;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import camera.settings.CamSettingResponse;
import camera.xml.XmlUtil;
import camera.xml.parser.FileInfoParser;
import camera.xml.parser.GeneralSettingParser;
import camera.xml.parser.LoginParser;
import camera.xml.parser.PhotoListParser;
import camera.xml.parser.RecordingSettingParser;
import camera.xml.parser.RemoteControlParser;
import camera.xml.parser.SysStatusParser;
import camera.xml.parser.VideoListParser;

import com.qihoo.dr.connector.IConnector;
import com.qihoo.dr.connector.ContextHolder;
import com.qihoo.dr.connector.FirmwareUploader;
import com.qihoo.dr.connector.LoginCallback;
import com.qihoo.dr.connector.ProgressListener;
import com.qihoo.dr.error.ResponseException;
import com.qihoo.dr.pojo.BanmaSettings;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.CameraGeneralSetting;
import com.qihoo.dr.pojo.CameraSetting;
import com.qihoo.dr.pojo.CameraSettingSupport;
import com.qihoo.dr.pojo.CameraSysStatus;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.DeviceInfo;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.FileResponse;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.RtspData;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.progress.ProgressClientFactory;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LegacyConnector implements IConnector {
	/**
	 * Each constant's toString is the exact text placed in the subtype query parameter, so
	 * SubType_Loop becomes "&subtype=looping". Changing a returned string changes what the camera
	 * is asked for.
	 */
	enum VideoSubType {
		SubType_Loop {
			@Override
			public String toString() {
				return "looping";
			}
		},
		SubType_Emergency {
			@Override
			public String toString() {
				return "emergency";
			}
		},
		SubType_All {
			@Override
			public String toString() {
				return "emergency+looping";
			}
		},
		SubType_Dual_Save {
			@Override
			public String toString() {
				return "dual_save";
			}
		}
	}

	/**
	 * As with VideoSubType, toString supplies the query value, so Type_Photo produces
	 * "?type=photo" in the file-list URL.
	 */
	enum FileType {
		Type_Photo {
			@Override
			public String toString() {
				return "photo";
			}
		},
		Type_Video {
			@Override
			public String toString() {
				return "video";
			}
		}
	}

	private static final String TAG = "ConnectorService";

	/**
	 * The octet-stream type labels remote-control XML bodies, and the text/plain type labels the
	 * setting XML posted to setupUrl.
	 */
	private static final MediaType octetStreamType = MediaType.parse("application/octet-stream");
	private static final MediaType textPlainType = MediaType.parse("text/plain; charset=utf-8");

	/**
	 * The lock is static, so every instance shares one monitor. It guards only reads and writes of
	 * sessionCookie.
	 */
	private static final Object lock = new Object();

	/**
	 * Stays 0 until a login parses a numeric firmware version, so isConnected and
	 * supportsTakePhoto return false before that. The value 474 sends postFirmwareInfo to the JSON
	 * socket path.
	 */
	private int firmwareVersion;
	private OkHttpClient httpClient;
	private String sessionCookie;
	/**
	 * Only logged and incremented on each login attempt; nothing else reads it.
	 */
	private int loginCount = 1;
	/**
	 * Built on the first call to getCameraSettingSupport and then returned as the same instance on
	 * later calls.
	 */
	private CameraSettingSupport cameraSettingSupport = null;

	/**
	 * Turns e into an error code on rsp and always marks rsp failed. A ResponseException passes on
	 * the camera's code and message, or its error type when it has no response.
	 * SocketTimeoutException gives TIMEOUT. SocketException and UnknownHostException give
	 * SOCKET_ERROR, which takePhoto treats as a reason to stop retrying. Anything else
	 * gives UNKNOWN.
	 */
	private void handleError(final Exception e, ErrorResponse rsp) {
		AppLog.warnWithTrace(TAG, "Exception:", e);
		// Set before the type checks, so the cause is recorded in every branch, including the
		// UNKNOWN one.
		rsp.setException(e);
		if (e instanceof ResponseException) {
			rsp.setException(e);
			ResponseException re = (ResponseException)e;
			// A ResponseException thrown by login carries an ErrorResponse that has only a message
			// set, so that message reaches rsp through this branch.
			if(re.getResponse() != null) {
				rsp.setErrorCode(re.getResponse().getErrorCode());
				rsp.setErrorMessage(re.getResponse().getErrorMessage());
			} else {
				rsp.setErrorCode(re.getErrorType().toString());
				rsp.setErrorMessage("Response Error:"+re.getErrorType());
			}
			rsp.setResultStatus(BaseResponse.Result.Result_Fail);
		} else if (e instanceof SocketTimeoutException) {
			rsp.setException(e);
			rsp.setErrorCode("TIMEOUT");
			rsp.setResultStatus(BaseResponse.Result.Result_Fail);
		}else if (e instanceof SocketException|| e instanceof UnknownHostException) {
			rsp.setException(e);
			rsp.setErrorCode("SOCKET_ERROR");
			rsp.setResultStatus(BaseResponse.Result.Result_Fail);
		} else {
			rsp.setErrorCode("UNKNOWN");
			rsp.setResultStatus(BaseResponse.Result.Result_Fail);
		}
	}

	@Override
	public boolean initialize(OkHttpClient httpClient, ContextHolder contexts) {
		// Works on a copy of the passed client, so the timeouts below change only this connector's
		// client. With no client given, a default one is created.
		if (httpClient != null) {
			this.httpClient = httpClient.clone();
		} else {
			this.httpClient = new OkHttpClient();
		}
		// Defaults for the shared client: 10 s connect, 3 s write, 30 s read. Some calls use a
		// copy with a different read timeout, and downloads set 60 s on their own client.
		this.httpClient.setConnectTimeout(10, TimeUnit.SECONDS);
		this.httpClient.setWriteTimeout(3, TimeUnit.SECONDS);
		this.httpClient.setReadTimeout(30, TimeUnit.SECONDS);
		return true;
	}

	/**
	 * Null until initialize runs; request methods called earlier fail inside their own try blocks
	 * and return error responses.
	 */
	private OkHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Holds the whole trimmed Set-Cookie value from login, and every later request sends it back
	 * unchanged as its Cookie header.
	 */
	String getCookie() {
		synchronized (lock) {
			return this.sessionCookie;
		}
	}

	void setCookie(String c) {
		synchronized (lock) {
			this.sessionCookie = c;
		}
	}

	/**
	 * Gives a per-call copy, so lowering the read timeout never changes the shared client's 30 s.
	 * getSysStatus and LOGOUT commands use it with 10 s.
	 */
	private OkHttpClient cloneClientWithReadTimeout(int seconds) {
		OkHttpClient c = httpClient.clone();
		c.setReadTimeout(seconds, TimeUnit.SECONDS);
		return c;
	}

	@Override
	public LoginResponse login(final Camera camera, final String password, final boolean isLow, LoginCallback callback) {
		LoginResponse loginResponse = null;
		try {
			AppLog.warn(TAG, "Debuglog: loginCamera login_count=" + loginCount);
			loginCount++;

			if (camera != null) {
				// Must run before the URL is chosen, because the login URLs come from
				// CameraEndpoints. With a null camera, the endpoints from the previous configure
				// call stay in use.
				CameraEndpoints.configure(camera.getIp(), camera.getPort(), 554);
			}

			// isLow only picks between the two login URLs; the form body and the parsing stay the
			// same.
			String url = isLow ? CameraEndpoints.loginLowEndUrl : CameraEndpoints.loginUrl;

			// The password is sent form-encoded as the single field "password".
			RequestBody formBody = new FormEncodingBuilder().add("password", password).build();
			Request request = new Request.Builder().url(url).post(formBody).build();

			Response httpResponse = getHttpClient().newCall(request).execute();
			if (!httpResponse.isSuccessful()) {
				throw new IOException("Unexpected code " + httpResponse);
			}

			String xml = httpResponse.body().string();
			loginResponse = (LoginResponse) new LoginParser().parse(xml);
			// Looks up a header whose name starts with a space first, then falls back to the plain
			// Set-Cookie name.
			String sessionstring = httpResponse.header(" Set-Cookie");
			if (sessionstring == null) {
				sessionstring = httpResponse.header("Set-Cookie");
			}
			AppLog.warn(TAG, "login Set-Cookie present = " + (sessionstring != null));


			if (sessionstring != null) {
				sessionstring = sessionstring.trim();
				if (!sessionstring.isEmpty()) {
					// The cookie is stored before the "Session=" check, so a header without that
					// marker still replaces the old cookie even though login then fails.
					setCookie(sessionstring);

					// keep only the part after 'Session='
					if (sessionstring.contains("Session=")) {
						// Everything after the first "Session=" is kept, including trailing
						// attributes: "Session=abc; path=/" gives the session "abc; path=/", while
						// the cookie keeps the full string.
						sessionstring = sessionstring.substring(sessionstring.indexOf("Session=") + "Session=".length(), sessionstring.length());
						loginResponse.setSession(sessionstring);
					} else {
						ErrorResponse r = new ErrorResponse();
						r.setErrorMessage("session not format:" + sessionstring);
						// All three missing-session cases throw ResponseException, which the outer
						// catch turns into a failed LoginResponse carrying this message.
						throw new ResponseException(r, ResponseException.ErrorType.ERROR_TYPE_RESPONSE_ERROR);
					}
				}else {
					ErrorResponse r = new ErrorResponse();
					r.setErrorMessage("no session key");
					throw new ResponseException(r, ResponseException.ErrorType.ERROR_TYPE_RESPONSE_ERROR);
				}
			}else {
				ErrorResponse r = new ErrorResponse();
				r.setErrorMessage("no session key");
				throw new ResponseException(r, ResponseException.ErrorType.ERROR_TYPE_RESPONSE_ERROR);
			}
			try {
				// A version that is not a number is only logged: login still succeeds, and
				// firmwareVersion keeps its previous value (0 if never set).
				this.firmwareVersion = Integer.parseInt(loginResponse.getFwVer());
			}catch(NumberFormatException e){
				AppLog.warnWithTrace(TAG, "fwver format erro:" + loginResponse.getFwVer(), e);
			}
		}catch (Exception e) {
			AppLog.warnWithTrace(TAG, "login Exception:",e);
			// A partly parsed response is discarded, so callers never see a session or version
			// from a failed attempt.
			loginResponse = new LoginResponse();
			handleError(e, loginResponse);
		}
		return loginResponse;
	}

	@Override
	public FirmwareUploader getFirmwareUploader() {
		// Creates a new uploader on every call, tied to this connector's cookie and endpoints.
		return new FirmwareUpdater(this);
	}


	@Override
	public CameraSysStatus getSysStatus(Constants.PAGE page) {
		try {
			// VIEW picks statusUrl, SETUP picks fullStatusUrl, and any other page, including null,
			// gets basicStatusUrl, because comparing null with == is simply false.
			String mCmd = page==Constants.PAGE.VIEW ? CameraEndpoints.statusUrl :
				(page==Constants.PAGE.SETUP ? CameraEndpoints.fullStatusUrl : CameraEndpoints.basicStatusUrl);

			AppLog.warn(TAG, "getCameraStatus, page:"+page);
			// Uses a 10 s read-timeout copy, so a status poll gives up sooner than the shared 30
			// s.
			Response httpResponse =
				cloneClientWithReadTimeout(10).newCall(new Request.Builder().url(mCmd).addHeader("Cookie", getCookie()).build()).execute();
			if (!httpResponse.isSuccessful()) {
				throw new IOException("Unexpected code " + httpResponse);
			}

			String xml = httpResponse.body().string();
			CameraSysStatus mProfile = (CameraSysStatus) new SysStatusParser().parse(xml);
			AppLog.warn(TAG, "getCameraStatus, response: " + mProfile);

			return mProfile;
		}catch(Exception e) {
			AppLog.warnWithTrace(TAG, "getCameraStatus ", e);
			CameraSysStatus rsp = new CameraSysStatus();
			handleError(e, rsp);
			return rsp;
		}
	}

	@Override
	public CameraFileInfo getFileInfo() {
		try {
			String mCmd = CameraEndpoints.totalFileCountUrl;

			OkHttpClient httpClient = getHttpClient();
			Request request = new Request.Builder().url(mCmd).addHeader("Cookie", getCookie()).build();

			Response httpResponse = httpClient.newCall(request).execute();
			if (!httpResponse.isSuccessful()) {
				throw new IOException("Unexpected code " + httpResponse);
			}
			String xml = httpResponse.body().string();
			return (CameraFileInfo) new FileInfoParser().parse(xml);
		} catch(Exception e) {
			AppLog.warnWithTrace(TAG, "totalCarFileNumber", e);
			CameraFileInfo rsp = new CameraFileInfo();
			handleError(e, rsp);
			return rsp;
		}
	}

	/**
	 * Both indexes are inclusive. The extra t parameter set to the current milliseconds makes each
	 * request URL different.
	 */
	private VideoInfo fetchVideoList(int indexStart, int indexEnd) {
		VideoInfo videoInfo;

		try {
			String cmd = CameraEndpoints.carVideoListUrl + "?start=" + indexStart + "&end=" + indexEnd + "&t=" + System.currentTimeMillis();
			OkHttpClient httpClient = getHttpClient();
			Request request = new Request.Builder().url(cmd).addHeader("Cookie", getCookie()).build();
			Response httpResponse = httpClient.newCall(request).execute();

			if (!httpResponse.isSuccessful()) {
				throw new IOException("Unexpected code " + httpResponse);
			}
			String xml = httpResponse.body().string();
			AppLog.info(TAG, "xml >>>  " + xml);
			videoInfo = (VideoInfo) new VideoListParser().parse(xml);
		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "getCarVideoList", e);
			videoInfo = new VideoInfo();
			handleError(e, videoInfo);
		}

		return videoInfo;
	}

	private VideoInfo fetchVideoListByType(FileType type, VideoSubType subtype, int indexStart, int indexEnd) {
		VideoInfo videoInfo;
		try {
			// For a video of SubType_Loop with range 0..9, this builds
			// "?type=video&detail&subtype=looping&start=0&end=9". "detail" is sent as a bare flag
			// with no value.
			String cmd = CameraEndpoints.fileListUrl+"?type="+type+"&detail&subtype="+subtype+"&start="+indexStart+"&end="+indexEnd;
			OkHttpClient httpClient = getHttpClient();
			Request request = new Request.Builder().url(cmd).addHeader("Cookie", getCookie()).build();
			Response httpResponse = httpClient.newCall(request).execute();

			if (!httpResponse.isSuccessful()) {
				throw new IOException("Unexpected code " + httpResponse);
			}
			String xml = httpResponse.body().string();
			AppLog.info(TAG, "xml >>>  " + xml);
			videoInfo = (VideoInfo) new VideoListParser().parse(xml);
		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "getFileListByType "+type+subtype, e);
			videoInfo = new VideoInfo();
			handleError(e, videoInfo);
		}

		return videoInfo;
	}

	private PhotoInfo fetchPhotoList(int indexStart, int indexEnd) {
		PhotoInfo photoInfo;
		try {
			// Photo requests leave out the subtype and detail parameters and send only the type
			// and range.
			String cmd =CameraEndpoints.fileListUrl+"?type="+FileType.Type_Photo+"&start="+indexStart+"&end="+indexEnd;
			AppLog.warn(TAG, "getPhotoList url = " + cmd);

			OkHttpClient httpClient = getHttpClient();
			Request request = new Request.Builder().url(cmd).addHeader("Cookie", getCookie()).build();
			Response httpResponse = httpClient.newCall(request).execute();

			if (!httpResponse.isSuccessful()) {
				throw new IOException("Unexpected code " + httpResponse);
			}
			String xml = httpResponse.body().string();
			AppLog.info(TAG, "xml >>>  " + xml);
			photoInfo = (PhotoInfo) new PhotoListParser().parse(xml);
		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "getPhotoList ", e);
			photoInfo = new PhotoInfo();
			handleError(e, photoInfo);
		}

		return photoInfo;
	}

	@Override
	public boolean isConnected(){
		// True only once login has parsed a firmware version of 515 or higher.
		return this.firmwareVersion>=515;
	}
	@Override
	public String getRtspPath() {
		// The same fixed path is returned for every camera and firmware.
		return "/live";
	}

	@Override
	public VideoInfo getLoopVideoList(String subPage, int startIndex, int itemsPerPage) {
		// The end index is inclusive: startIndex 20 with itemsPerPage 10 asks for 20..29. An
		// itemsPerPage of 0 gives an end one below the start. subPage is not sent.
		return fetchVideoListByType(FileType.Type_Video, VideoSubType.SubType_Loop, startIndex, startIndex + itemsPerPage - 1);
	}

	@Override
	public VideoInfo getEventVideoList(String subPage, int startIndex, int itemsPerPage) {
		return fetchVideoListByType(FileType.Type_Video, VideoSubType.SubType_Emergency, startIndex, startIndex + itemsPerPage - 1);
	}

	@Override
	public VideoInfo getParkVideoList(String subPage, int startIndex, int itemsPerPage) {
		// Park, timelapse and rear lists have no request here and return null, so callers must
		// handle a null list.
		return null;
	}

	@Override
	public VideoInfo getTimelapseList(String subPage, int startIndex, int itemsPerPage) {
		return null;
	}

	@Override
	public VideoInfo getVideoList(String subpage, int startIndex, int itemsPerPage) {
		// Unlike the typed lists, this uses carVideoListUrl with no type or subtype, over the same
		// inclusive range.
		return fetchVideoList(startIndex, itemsPerPage + startIndex - 1);
	}

	@Override
	public VideoInfo getRearLoopVideoList(String subPage, int startIndex, int itemsPerPage) {
		return null;
	}

	@Override
	public VideoInfo getRearEventVideoList(String subPage, int startIndex, int itemsPerPage) {
		return null;
	}

	@Override
	public PhotoInfo getPhotoList(String subPage, int startIndex, int itemsPerPage) {
		return fetchPhotoList(startIndex, itemsPerPage + startIndex - 1);
	}

	@Override
	public VideoInfo getCollisionVideoList(String subPage, int startIndex, int itemsPerPage) {
		// The collision list maps to the dual_save subtype on the typed file-list endpoint.
		return fetchVideoListByType(FileType.Type_Video, VideoSubType.SubType_Dual_Save, startIndex, startIndex + itemsPerPage - 1);
	}

	@Override
	public RemoteControlResponse sendRemoteControl(Constants.RemoteControlAction action){
		// Sends the action with no file entries in the XML body.
		return sendRemoteControl(action, "");
	}
	public RemoteControlResponse sendRemoteControl(Constants.RemoteControlAction action, String fileList) {
		try {
			String url = CameraEndpoints.remoteControlUrl;
			RemoteControlResponse rsp = null;
			Response httpResponse;

			// Only LOGOUT uses the 10 s read-timeout copy; every other action waits up to 30 s.
			OkHttpClient httpClient = action.equals(Constants.RemoteControlAction.LOGOUT)?cloneClientWithReadTimeout(10):getHttpClient();
			// Builds, for example,
			// "<RemoteControl><Action>DELETE</Action><File>…</File></RemoteControl>". The action's
			// toString and fileList are inserted as is, so fileList must already be well-formed
			// XML.
			String strXML = "<RemoteControl><Action>" + action + "</Action>" + fileList + "</RemoteControl>";
			Request.Builder builder = new Request.Builder().url(url).addHeader("Cookie", getCookie());
			Request request = builder.post(RequestBody.create(octetStreamType, strXML)).build();

			httpResponse = httpClient.newCall(request).execute();
			if (!httpResponse.isSuccessful()) {
				throw new IOException("Unexpected code " + httpResponse);
			}

			String xml = httpResponse.body().string();
			AppLog.info(TAG, "xml >>>  " + xml);
			// The parser is given the action, so it knows which command the reply belongs to.
			rsp = (RemoteControlResponse) new RemoteControlParser(action).parse(xml);
			AppLog.info(TAG, "response >>>  " + rsp);

			// After a successful FORMATSD reply, the calling thread is blocked for one more second
			// before the response is returned.
			if (action.equals(Constants.RemoteControlAction.FORMATSD)) {  //format  need delay 1000ms
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					AppLog.error(TAG, "debuglog: InterruptedException");
					e.printStackTrace();
				}
			}
			return rsp;
		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "remoteControl ", e);
			RemoteControlResponse rsp = new RemoteControlResponse();
			handleError(e, rsp);
			return rsp;
		}
	}

	@Override
	public RemoteControlResponse sendRemoteControlLists(List<String> delList, List<String> unlockList) {
		if(delList.isEmpty()){
			RemoteControlResponse response = new RemoteControlResponse();
			response.setAction(Constants.RemoteControlAction.DELETE);
			response.setResultStatus(BaseResponse.Result.Result_Fail);
			return response;
		}
		String strXML = "";
		//delete
		for (String videoDetailInfo : delList) {
			// Each entry must start with baseUrl. The prefix is cut off by length, so baseUrl
			// followed by P becomes "<File>P</File>". An entry shorter than baseUrl throws
			// StringIndexOutOfBoundsException, and this method does not catch it.
			strXML += "<File>" + videoDetailInfo.substring(CameraEndpoints.baseUrl.length()) + "</File>";
		}
		return sendRemoteControl(Constants.RemoteControlAction.DELETE,strXML);
	}

	/**
	 * Throws instead of returning an error object. getCameraSetting relies on that and maps any
	 * failure to null.
	 */
	public CameraGeneralSetting getCameraGeneralSetting()  throws Exception {
		String url = CameraEndpoints.settingsUrl;

		OkHttpClient httpClient = getHttpClient();
		Request request = new Request.Builder().url(url).addHeader("Cookie", getCookie()).build();

		Response httpResponse = httpClient.newCall(request).execute();
		if (!httpResponse.isSuccessful()) {
			throw new IOException("Unexpected code " + httpResponse);
		}

		String xml = httpResponse.body().string();

		CameraGeneralSetting cameraSetting = (CameraGeneralSetting)new GeneralSettingParser().parse(xml);
		AppLog.warn(TAG, "camera setting: " + cameraSetting);
		return cameraSetting;
	}

	/**
	 * Reads the recording settings; its general block supplies every setting item except Sound.
	 */
	public CamSettingResponse getCarCamcorderGeneralSetting() throws Exception{
		String mCmd = CameraEndpoints.recordSettingsUrl;

		OkHttpClient httpClient = getHttpClient();
		Request request = new Request.Builder().url(mCmd).addHeader("Cookie", getCookie()).build();

		Response httpResponse = httpClient.newCall(request).execute();
		if (!httpResponse.isSuccessful()) {
			throw new IOException("Unexpected code " + httpResponse);
		}

		String xml = httpResponse.body().string();
		AppLog.warn(TAG, "getCarCamcorderGeneralSetting httpResponse = " + xml);

		return (CamSettingResponse) new RecordingSettingParser().parse(xml);
	}

	/**
	 * Posts a setting XML fragment as text/plain and parses the reply with the DEFAULT
	 * remote-control parser. It never throws: any failure becomes an ErrorResponse filled by
	 * handleError.
	 */
	private ErrorResponse sendSettingXml(String xml){
		try {
			String url = CameraEndpoints.setupUrl;

			OkHttpClient httpClient = getHttpClient();
			RequestBody body = RequestBody.create(textPlainType, xml);
			Request request = new Request.Builder().url(url).addHeader("Cookie", getCookie()).post(body).build();
			AppLog.warn(TAG, "setCameraGeneralSetup url = " + url);

			Response httpResponse = httpClient.newCall(request).execute();
			if (!httpResponse.isSuccessful()) {
				throw new IOException("Unexpected code " + httpResponse);
			}

			String xmlRet = httpResponse.body().string();
			AppLog.info(TAG, "xml >>>  " + xmlRet);
			ErrorResponse rsp = (ErrorResponse) new RemoteControlParser(Constants.RemoteControlAction.DEFAULT).parse(xmlRet);
			AppLog.info(TAG, "response >>>  " + rsp);
			return rsp;
		}catch(Exception e){
			ErrorResponse rsp = new ErrorResponse();
			handleError(e, rsp);
			return rsp;
		}
	}

	@Override
	public ErrorResponse setApPassword(String username, String password) {
		// For user u and password p this posts "<IDPassword>", the ID and Password elements built
		// by XmlUtil.element, then the closing tag.
		String strXML = "<IDPassword>";
		strXML += XmlUtil.element("ID",username);
		strXML += XmlUtil.element("Password",password);
		strXML += "</IDPassword>";
		try {
			return sendSettingXml(strXML);
		}catch(Exception e){
			ErrorResponse rsp = new ErrorResponse();
			handleError(e, rsp);
			return rsp;
		}
	}

	@Override
	public ErrorResponse setTime(Calendar cal) {
		try {
			String strXML = "<Time>";
			strXML += "<Year>" + cal.get(Calendar.YEAR) + "</Year>";
			// Calendar.MONTH counts from 0, so March (2) is sent as <Month>3</Month>. The hour is
			// 24-hour; seconds and time zone are not sent.
			strXML += "<Month>" + (cal.get(Calendar.MONTH) + 1) + "</Month>";
			strXML += "<Day>" + cal.get(Calendar.DATE) + "</Day>";
			strXML += "<Hour>" + cal.get(Calendar.HOUR_OF_DAY) + "</Hour>";
			strXML += "<Minute>" + cal.get(Calendar.MINUTE) + "</Minute>";
			strXML += "</Time>";
			return sendSettingXml(strXML);
		}catch(Exception e){
			ErrorResponse rsp = new ErrorResponse();
			handleError(e, rsp);
			return rsp;
		}
	}

	@Override
	public CameraSetting getCameraSetting(){
		try {
			CameraGeneralSetting generalSetting = getCameraGeneralSetting();
			CamSettingResponse remote_settings = getCarCamcorderGeneralSetting();
			CameraSetting setting = new CameraSetting();
			CameraSetting.Item item = null;

			// General
			item = setting.new Item();
			item.name = "Sound";
			item.paramType = CameraSetting.ParamType.SettingType_bool;
			// A boolean is true only for the exact text "ON"; any other value, including "on",
			// reads as false.
			item.value_b = generalSetting.getCameraGeneralSetting().getSound().equals("ON");
			setting.addItem(item);


			item = setting.new Item();
			item.name = "AUTO_RECORDING";
			item.paramType = CameraSetting.ParamType.SettingType_bool;
			item.value_b = remote_settings.getGSetting().getAutoRecording().equals("ON");
			setting.addItem(item);

			item = setting.new Item();
			item.name = "VOICE_RECORDING";
			item.paramType = CameraSetting.ParamType.SettingType_bool;
			item.value_b = remote_settings.getGSetting().getVoiceRecording().equals("ON");
			setting.addItem(item);

			item = setting.new Item();
			item.name = "LCD_TIMEOUT";
			item.paramType = CameraSetting.ParamType.SettingType_bool;
			item.value_b = remote_settings.getGSetting().getLcdTimeOut().equals("ON");
			setting.addItem(item);

			item = setting.new Item();
			item.name = "MOTION_DETECTOR";
			item.paramType = CameraSetting.ParamType.SettingType_bool;
			item.value_b = remote_settings.getGSetting().getMotionDetector().equals("ON");
			setting.addItem(item);

			item = setting.new Item();
			item.name = "G_SENSOR";
			item.paramType = CameraSetting.ParamType.SettingType_String;
			item.value_code = remote_settings.getGSetting().getGSensor();
			// Translates the camera code into display text, for example "L" to "Low". An unknown
			// code keeps value_code but leaves value_display unset. These mappings must match
			// those in getCameraSettingSupport.
			switch (item.value_code) {
				case "OFF":
					item.value_display = "OFF";
					break;
				case "L":
					item.value_display = "Low";
					break;
				case "H":
					item.value_display = "High";
					break;
				default:
					break;
			}
			setting.addItem(item);

			item = setting.new Item();
			item.name = "RESOLUTION";
			item.paramType = CameraSetting.ParamType.SettingType_String;
			item.value_code = remote_settings.getGSetting().getResolution();
			// "1296P" is shown as "SHD" and "FHD" as itself; other codes get no display text.
			switch (item.value_code) {
				case "1296P":
					item.value_display = "SHD";
					break;
				case "FHD":
					item.value_display = "FHD";
					break;
				default:
					break;
			}
			setting.addItem(item);

			item = setting.new Item();
			item.name = "BT_REMOTE";
			item.paramType = CameraSetting.ParamType.SettingType_String;
			item.value_code = remote_settings.getGSetting().getBtRemote();
			switch (item.value_code) {
				case "PHOTO":
					item.value_display = "PHOTO";
					break;
				case "VIDEO":
					item.value_display = "VIDEO";
					break;
				default:
					break;
			}
			setting.addItem(item);

			return setting;
		} catch(Throwable t){
			return null;
		}
	}

	@Override
	public ErrorResponse setCommand(String name, String value) {
		return sendSettingXml(XmlUtil.element(name,value));
	}

	@Override
	public ErrorResponse setSwitch(String name, boolean on) {
		// A true value is sent as "ON" and false as "OFF", the same text getCameraSetting reads
		// back as a boolean.
		return sendSettingXml(XmlUtil.element(name,on?"ON":"OFF"));
	}

	@Override
	public BanmaSettings getBanmaSettings() {
		return null;
	}

	@Override
	public CameraSettingSupport getCameraSettingSupport() {
		if (cameraSettingSupport == null) {
			try {
				cameraSettingSupport = new CameraSettingSupport();
				CameraSettingSupport.Item item = null;

				// General
				item = cameraSettingSupport.new Item();
				item.name = "Sound";
				item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
				cameraSettingSupport.addItem(item);

				item = cameraSettingSupport.new Item();
				item.name = "AUTO_RECORDING";
				item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
				cameraSettingSupport.addItem(item);

				item = cameraSettingSupport.new Item();
				item.name = "VOICE_RECORDING";
				item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
				cameraSettingSupport.addItem(item);

				item = cameraSettingSupport.new Item();
				item.name = "LCD_TIMEOUT";
				item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
				cameraSettingSupport.addItem(item);

				item = cameraSettingSupport.new Item();
				item.name = "MOTION_DETECTOR";
				item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
				cameraSettingSupport.addItem(item);

				item = cameraSettingSupport.new Item();
				item.name = "G_SENSOR";
				item.paramType = CameraSettingSupport.ParamType.SettingType_String;
				item.supportParam = new HashMap<String, String>();
				item.supportParam.put("H",  "High");
				item.supportParam.put("L",  "Low");
				item.supportParam.put("OFF","OFF");
				cameraSettingSupport.addItem(item);

				item = cameraSettingSupport.new Item();
				item.name = "RESOLUTION";
				item.paramType  = CameraSettingSupport.ParamType.SettingType_String;
				item.supportParam = new HashMap<String, String>();
				item.supportParam.put("1296P","SHD");
				item.supportParam.put("FHD",  "FHD");
				cameraSettingSupport.addItem(item);

				item = cameraSettingSupport.new Item();
				item.name = "BT_REMOTE";
				item.paramType = CameraSettingSupport.ParamType.SettingType_String;
				item.supportParam = new HashMap<String, String>();
				item.supportParam.put("PHOTO","PHOTO");
				item.supportParam.put("VIDEO","VIDEO");
				cameraSettingSupport.addItem(item);

				cameraSettingSupport.setResultStatus(BaseResponse.Result.Result_OK);

			} catch (Exception e) {
				AppLog.warnWithTrace(TAG, "getCameraSupportSettings", e);
				// If building fails, the partly filled object stays cached with a failed status,
				// because the field is already set, and later calls return it without rebuilding.
				if(cameraSettingSupport!=null) {
					cameraSettingSupport.setException(e);
					cameraSettingSupport.setResultStatus(BaseResponse.Result.Result_Fail);
				}
			}
		}

		return cameraSettingSupport;
	}

	@Override
	public ErrorResponse downloadFile(String remoteUrl, String destfile, ProgressListener listener) {
		// Downloads go into destfile plus ".tmp" (for example "a.jpg.tmp"), so a failed or partial
		// transfer never replaces an existing destfile.
		final String tmp = destfile + ".tmp";
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(tmp);
			ErrorResponse rsp = downloadFile(remoteUrl, outStream, listener);
			// On failure the temp file is deleted. On success any existing destfile is deleted
			// first and the temp file is renamed to it; both outcomes are only logged, not
			// reported in rsp.
			if(rsp.getResultStatus().equals(BaseResponse.Result.Result_Fail)) {
				AppLog.error(TAG,"downloadFile " + remoteUrl + " error. delete " + tmp + " success=" + new File(tmp).delete());
			} else {
				File destfp = new File(destfile);
				// delete dest file
				if (destfp.exists()&&!destfp.delete()) {
					AppLog.error(TAG,"downloadFile " + remoteUrl + "ok . delete destfile" + destfile + " error");
				}
				AppLog.warn(TAG,"downloadFile " + remoteUrl + " ok. rename " + tmp  + " success=" + new File(tmp).renameTo(destfp));
			}
			return rsp;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			AppLog.warnWithTrace(TAG,"downloadFile " + remoteUrl + " error. delete " + tmp + " success=" + new File(tmp).delete(),e);
			ErrorResponse rsp = new ErrorResponse();
			handleError(e, rsp);
			return rsp;
		}finally {
			if (outStream!=null)
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	/*
	 * fails when the bytes read differ from a given Content-Length
	 */
	@Override
	public ErrorResponse downloadFile(String remoteUrl, OutputStream outStream, ProgressListener listener) {
		// The caller owns outStream; this method closes only the response's input stream. It
		// returns OK, or an ErrorResponse filled by handleError.
		ErrorResponse rsp = new ErrorResponse();
		InputStream stream = null;
		try {
			// The wrapper passes download progress to the given listener. It receives the Call
			// before it runs, so it holds the same call the download uses.
			CallProgressListener progressListener = new CallProgressListener(listener);
			OkHttpClient client = ProgressClientFactory.withProgress(getHttpClient(), progressListener);
			// A 60 s read timeout is set on the progress client for this download.
			client.setReadTimeout(60, TimeUnit.SECONDS);
			Request request = new Request.Builder().url(remoteUrl).addHeader("Cookie", getCookie()).build();
			Call call = client.newCall(request);
			progressListener.setCall(call);
			Response httpResponse = call.execute();
			if (!httpResponse.isSuccessful()) {
				// Closes the body before throwing, so the error path does not leave an unread
				// response open.
				httpResponse.body().close();
				throw new IOException("Unexpected code " + httpResponse);
			}
			stream = httpResponse.body().byteStream();
			if (stream==null)
				throw new IOException("Unexpected code " + "httpStream = null");
			final String contentLength = httpResponse.header("Content-Length");
			// Stays -1 when the header is missing or does not parse, for example a length too big
			// for int; the length check is then skipped.
			int length = -1;
			if (contentLength!=null) {
				try {
					length = Integer.parseInt(contentLength);
				} catch (NumberFormatException nfe) {
					AppLog.warnWithTrace(TAG, "downloadBuffer :", nfe);
				}
			}
			final int buffersize = 256 * 1024;
			byte[] buffer = new byte[buffersize];
			int readed = 0;
			// Copies in 256 KiB chunks until read returns 0 or -1.
			for (int len = stream.read(buffer);len>0;len=stream.read(buffer)) {
				outStream.write(buffer, 0, len);
				readed +=len;
 			}
			// check readed length;
			if (length>0&&readed!=length)
				throw new SocketException("Content-Length="+contentLength+" readed=" + readed);
			rsp.setResultStatus(BaseResponse.Result.Result_OK);;
		} catch(Exception e) {
			AppLog.warnWithTrace(TAG,"download buffer url="+remoteUrl+"  ",e);
			handleError(e, rsp);
		}finally{
			if(stream!=null)
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return rsp;
	}

	@Override
	public DeviceInfo getDeviceInfo(Camera camera) {
		// No device info request exists here; callers get null.
		AppLog.error(TAG, "getConnectDeviceInfo no impl");
		return null;
	}

	/**
	 * Version 474 uses the JSON socket path. Otherwise the method writes a raw HTTP POST over a
	 * new socket to host:serverPort, with the cookie and a Content-Length equal to
	 * firmware.length, followed by the firmware bytes.
	 */
	public ErrorResponse postFirmwareInfo(byte[] firmware) throws ResponseException {

		if(isLegacyFirmware())
			return sendFirmwareInfoAmba(firmware);

		String mCmd = "POST " + CameraEndpoints.firmwareInfoUrl
			+ " HTTP/1.1\r\nHost: " + CameraEndpoints.host + "\r\n"
			+ "Cookie: " + getCookie() + "\r\n"
			+ "Content-Length: " + firmware.length + "\r\n\r\n";
		ErrorResponse rsp = new ErrorResponse();
		long startTime = System.currentTimeMillis();

		Socket socket = null;
		try {
			socket = new Socket(CameraEndpoints.host, Integer.parseInt(CameraEndpoints.serverPort));
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);

			OutputStream outputStream = socket.getOutputStream();
			InputStream inputStream  = socket.getInputStream();

			// communicate with camera
			outputStream.write(mCmd.getBytes());
			outputStream.write(firmware);
			outputStream.flush();

			try {
				// After sending, it waits one second and then makes a single read of up to 200000
				// bytes. The reply is only logged: any run without an exception counts as OK,
				// whatever the camera answered.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			final byte[] buffer = new byte[200000];
			final int pktLen = inputStream.read(buffer);
			if (pktLen>0) {
				String retLine = new String(buffer, 0, pktLen);
				AppLog.info(TAG, "postFirmwareInfo RETURN" + retLine);
			}

			rsp.setResultStatus(BaseResponse.Result.Result_OK);
			AppLog.info(TAG, "postFirmwareInfo, time: " + Long.toString(System.currentTimeMillis() - startTime));

		} catch (Exception e) {
			AppLog.error(TAG, "Exception, e: " + e);
			handleError(e,rsp);

		} finally {
			// close the socket
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return rsp;
	}

	private boolean isLegacyFirmware(){
		// Only the exact version 474 counts; both the 0 left by a missing login and versions above
		// 474 take the HTTP path.
		return (this.firmwareVersion==474);
	}

	private static String md5Hex(byte[] firmware) {
		try {
			MessageDigest mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.update(firmware, 0, firmware.length);
			// BigInteger drops leading zero digits. If the digest starts with byte 0x0a, the hex
			// text has 31 characters and the loop adds one "0" to make 32.
			String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
			while (md5.length() < 32) {
				md5 = "0" + md5;
			}
			return md5;
		} catch (NoSuchAlgorithmException ex) {
			System.out.println("Exception while encrypting to md5");
			ex.printStackTrace();
			return "";
		}
	}
	/**
	 * Runs five command steps over the command socket: start session, mount, announce the upload,
	 * send the firmware on the data socket, stop session. Each step writes, waits one second,
	 * reads once and parses the reply as JSON. Any exception, including a -1 read that makes the
	 * String constructor throw, returns null rather than an ErrorResponse.
	 */
	public ErrorResponse sendFirmwareInfoAmba(byte[] firmware)
		throws ResponseException{

		ErrorResponse rsp = new ErrorResponse();
		String md5sum = md5Hex(firmware);
		AppLog.warn(TAG + " sendFirmwareInfo_AMBA", "md5sum: " + md5sum);

		long startTime = System.currentTimeMillis();
		Socket cmdSocket = null;
		Socket dataSocket = null;
		try {
			// The command and data ports are strings parsed here; a value that does not parse ends
			// in the null result.
			cmdSocket = new Socket(CameraEndpoints.host, Integer.parseInt(CameraEndpoints.commandPort));
			OutputStream cmdOS = cmdSocket.getOutputStream();
			InputStream cmdIS  = cmdSocket.getInputStream();

			dataSocket = new Socket(CameraEndpoints.host, Integer.parseInt(CameraEndpoints.dataPort));
			OutputStream dataOS = dataSocket.getOutputStream();

			String resp = null;
			// reply to the session start; the error messages below report its rval
			JSONObject results = null;

			// 1. start session
			byte[] buf = new byte[200000];
			cmdOS.write(CameraEndpoints.loginCommand.getBytes());
			cmdOS.flush();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int readLen = cmdIS.read(buf);
			resp = new String(buf, 0, readLen);
			AppLog.warn(TAG + " sendFirmwareInfo_AMBA", "resp: " + resp);

			results = new JSONObject(resp);
			if (results.getInt("rval") != 0) {
				rsp.setResultStatus(BaseResponse.Result.Result_Fail);
				rsp.setErrorMessage("Start Session error:" + results.getInt("rval"));
				return rsp;
			}
			// The "param" value from the start reply is the token put in place of "%s" in each
			// later command template.
			String token = results.getString("param");
			if (token == null) {
				rsp.setResultStatus(BaseResponse.Result.Result_Fail);
				rsp.setErrorMessage("token is null");
				return rsp;
			}
			AppLog.info(TAG + " sendFirmwareInfo_AMBA", "time: " + Long.toString(System.currentTimeMillis() - startTime));


			// 2. CD
			cmdOS.write(CameraEndpoints.mountCommand.replace("%s", token).getBytes());
			cmdOS.flush();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			readLen = cmdIS.read(buf);
			resp = new String(buf, 0, readLen);
			AppLog.warn(TAG + " sendFirmwareInfo_AMBA", "resp2: " + resp);

			if (new JSONObject(resp).getInt("rval") != 0) {
				rsp.setResultStatus(BaseResponse.Result.Result_Fail);
				rsp.setErrorMessage("CD rval error:" + results.getInt("rval"));
				return rsp;
			}
			AppLog.info(TAG + " sendFirmwareInfo_AMBA", "time: " + Long.toString(System.currentTimeMillis() - startTime));


			// 3. RC Put File :
			cmdOS.write(CameraEndpoints.firmwareUploadCommand
					.replace("%s", token)
					.replace("##MD5##", md5sum)
					.replace("##size##", String.valueOf(firmware.length))
					.getBytes());
			cmdOS.flush();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			readLen = cmdIS.read(buf);
			resp = new String(buf, 0, readLen);
			AppLog.warn(TAG + " sendFirmwareInfo_AMBA", "resp3: " + resp);

			if (new JSONObject(resp).getInt("rval") != 0) {
				rsp.setResultStatus(BaseResponse.Result.Result_Fail);
				rsp.setErrorMessage("RC Put File error:" + results.getInt("rval"));
				return rsp;
			}
			AppLog.info(TAG + " sendFirmwareInfo_AMBA", "time3: " + Long.toString(System.currentTimeMillis() - startTime));


			// 4. FT Put File
			dataOS.write(firmware);
			dataOS.flush();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			readLen = cmdIS.read(buf);
			resp = new String(buf, 0, readLen);
			AppLog.warn(TAG + " sendFirmwareInfo_AMBA", "resp5: " + resp);

			// This step checks the reply's "type" field for "put_file_complete" instead of an
			// rval.
			if (!new JSONObject(resp).getString("type").equals("put_file_complete")) {
				rsp.setResultStatus(BaseResponse.Result.Result_Fail);
				rsp.setErrorMessage("FT Put File error:" + results.getInt("rval"));
				return rsp;
			}
			AppLog.info(TAG + " sendFirmwareInfo_AMBA", "time5: " + Long.toString(System.currentTimeMillis() - startTime));

			// 5. STOP SESSION
			cmdOS.write(CameraEndpoints.logoutCommand.replace("%s", token).getBytes());
			cmdOS.flush();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			readLen = cmdIS.read(buf);
			resp = new String(buf, 0, readLen);
			AppLog.warn(TAG + " sendFirmwareInfo_AMBA", "resp6: " + resp);

			if (new JSONObject(resp).getInt("rval") != 0) {
				rsp.setResultStatus(BaseResponse.Result.Result_Fail);
				rsp.setErrorMessage("RC Stop Session error:" + results.getInt("rval"));
				return rsp;
			}
			rsp.setResultStatus(BaseResponse.Result.Result_OK);
			AppLog.info(TAG + " sendFirmwareInfo_AMBA", "time6: " + Long.toString(System.currentTimeMillis() - startTime)+", response:"+rsp.getResultStatus());

			// all steps done
			return rsp;

		} catch(Exception e){
			AppLog.warnWithTrace(TAG + " sendFirmwareInfo_AMBA", "send update amba ", e);
		} finally {
			// Both sockets are closed on every exit, including the early failure returns and the
			// exception path.
			if (dataSocket != null) {
				try {
					dataSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (cmdSocket != null) {
				try {
					cmdSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * The body size is taken from fis.available(). If that throws, the size is 0, no bytes are
	 * sent and Content-Length is 0.
	 */
	public ErrorResponse startFirmwareUpdate(FileInputStream fis, String token, FirmwareUpdater updater)
		throws ResponseException{

		int firmware_size = 0;
		try {
			firmware_size = fis.available();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// build HTTP request string
		String requestToSoceket = "POST " + CameraEndpoints.firmwareUpdateUrl
			+ " HTTP/1.1\r\nHost: " + CameraEndpoints.host + "\r\n"
			+ "Cookie: " + getCookie() + "\r\n"
			+ "Content-Length: " + firmware_size + "\r\n\r\n";
		ErrorResponse rsp = new ErrorResponse();
		long startTime = System.currentTimeMillis();

		// read size of bytes from firmware input stream
		byte[] fw_buffer = new byte[4096];

		// socket for HTTP communication
		Socket socket = null;

		try {

			socket = new Socket(CameraEndpoints.host, Integer.parseInt(CameraEndpoints.serverPort));
			OutputStream outputStream = socket.getOutputStream();
			InputStream inputStream  = socket.getInputStream();

			// communicate with camera
			outputStream.write(requestToSoceket.getBytes());

			// write firmware to socket output stream
			BufferedInputStream bis = new BufferedInputStream(fis);

			int offset = 0;
			// Sends in 4096-byte chunks and uses a smaller buffer for the last part. For 10000
			// bytes the reads are 4096, 4096 and then a new 1808-byte buffer.
			while (offset < firmware_size) {
				int remainder = (firmware_size - offset);
				if(remainder < 4096) //remainder is less than 4096
					fw_buffer = new byte[remainder];
				int bytes_read = bis.read(fw_buffer, 0, fw_buffer.length);
				offset = offset + bytes_read;
				AppLog.info(TAG, "startFirmwareUpdate read fw, bytes_read:" + bytes_read+", offset:"+offset);



				outputStream.write(fw_buffer);
				if(updater!=null) {
					// Multiplies as long so offset * 100 cannot overflow int. For example, 4096 of
					// 10000 bytes gives 40. The updater may be null, and then no progress is
					// reported.
					int nProgress = (int) ((offset * 100L) / firmware_size);
					AppLog.warn(TAG, "nProgress="+nProgress);
					updater.updateProgress(nProgress);
				}
				AppLog.info(TAG, "startFirmwareUpdate postFirmwareUpdate time: " + Long.toString(System.currentTimeMillis() - startTime));
			}
			// Closing the buffered wrapper also closes the caller's FileInputStream.
			bis.close();
			outputStream.flush();

			final byte[] buffer = new byte[200000];
			String retLine = "";
			String retString="";
			int len = inputStream.read(buffer);
			if (len>0) {
				retLine= new String(buffer, 0, len);
			}
			rsp.setResultStatus(BaseResponse.Result.Result_OK);
			// Success requires the exact text "<FirmwareUpdate>OK</FirmwareUpdate>" within the
			// first read of up to 200000 bytes; a reply split across reads counts as a failure.
			if (!retLine.contains("<FirmwareUpdate>OK</FirmwareUpdate>")) {
				rsp.setResultStatus(BaseResponse.Result.Result_Fail);
				AppLog.error(TAG, "postFirmwareUpdate return " + retLine);
			}
			retString=retLine;
			AppLog.info(TAG, "postFirmwareUpdate, time: " + Long.toString(System.currentTimeMillis() - startTime) + "ret="+retString);
		} catch (Exception e) {
			AppLog.warnWithTrace(TAG, "postFirmwareUpdate Exception", e);
			handleError(e,rsp);
		} finally {
			// close the socket
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return rsp;
	}

	@Override
	public ErrorResponse agreeAdas(){
		return null;
	}

	@Override
	public ErrorResponse takePhoto(String localfile, ProgressListener listener) {
		ErrorResponse rsp = new ErrorResponse();
		final RemoteControlResponse response = sendRemoteControl(Constants.RemoteControlAction.PHOTO_TO_MOBILE);
		// A failed command response is returned as it is, so its error code and message reach the
		// caller.
		if(response == null || (!response.getResultStatus().equals(BaseResponse.Result.Result_OK))) {
			if (response!=null) {
				rsp=response;
			} else {
				rsp.setResultStatus(BaseResponse.Result.Result_Fail);
				rsp.setErrorMessage("PHOTO_TO_MOBILE return null");
 			}
			return rsp;
		}
		final String remoteFile = response.getURI();
		if (remoteFile != null) {
			// The camera's reply gives only the path, which is appended to baseUrl.
			final String url = CameraEndpoints.baseUrl + remoteFile;
			final int max_get_count = 15;
			int count = 0;
			boolean photoOK = false;
			while (count < max_get_count) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt ends the loop with photoOK still false, so the result is a
					// failure.
					e.printStackTrace();
					break;
				}

				final ErrorResponse httpdown = downloadFile(url, localfile, listener);
				photoOK = httpdown.getResultStatus().equals(BaseResponse.Result.Result_OK);
				if(photoOK) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						// decode only the bounds to check that the photo is readable
						BitmapFactory.decodeFile(localfile, options);
						photoOK = (options.outWidth > 0 && options.outHeight > 0);

						if (photoOK){
							AppLog.warn(TAG, "take photo, dowload photo success");
						}else{
							AppLog.error(TAG, "RemoteControl PHOTO_TO_MOBILE, bmpdata error! " + count + " width=" + options.outWidth + " height=" + options.outHeight);
						}
					} catch (Exception e) {
						AppLog.warnWithTrace(TAG, "RemoteControl PHOTO_TO_MOBILE, bmpdata error! " + count, e);
						photoOK = false;
					}
					if (!photoOK) {
						File file = new File(localfile);
						if (file.exists()) {
							AppLog.error(TAG, "photo can't decode error. delete " + localfile + " success=" + file.delete());
						}
					}
					if (photoOK)
						break;
				}else {
					AppLog.error(TAG, "RemoteControl PHOTO_TO_MOBILE, download fail ! " + count);
					// A connection error, or a Content-Length mismatch reported as SOCKET_ERROR,
					// ends the retries early; other failures such as TIMEOUT are retried.
					if (httpdown.getErrorCode().equals("SOCKET_ERROR")) {
						break;
					}
				}
				count++;
			}

			if (photoOK){
				rsp.setResultStatus(BaseResponse.Result.Result_OK);
 			} else {
				rsp.setResultStatus(BaseResponse.Result.Result_Fail);
				rsp.setErrorMessage("download photo error. more than 10 times.");
			}
		} else {
			AppLog.error(TAG, "RemoteControl PHOTO_TO_MOBILE, url empty !");
			rsp.setResultStatus(BaseResponse.Result.Result_Fail);
			rsp.setErrorMessage("PHOTO_TO_MOBILE url empty");
		}

		return rsp;
	}

	@Override
	public boolean supportsTakePhoto(){
		// Uses the same firmware threshold of 515 as isConnected.
		return this.firmwareVersion >= 515;
	}

	@Override
	public void disconnect() {

	}

	@Override
	public String getAllSettingJson() {
		return null;
	}

	@Override
	public RtspData getRtspData() {
		return null;
	}

	@Override
	public ErrorResponse connectStation(String essid, String passwd, String code) {
		return null;
	}


	@Override
	public boolean isVersionCodeBig(String curVer,String newVer){
		if(curVer!=null&&newVer!=null) {
			String formatCurVersion = curVer.replace(".","");
			String formatNewVersion = newVer.replace(".","");
			try {
				int curVersion = Integer.parseInt(formatCurVersion);
				int newVersion = Integer.parseInt(formatNewVersion);
				if (curVersion > newVersion) {
					return true;
				}
			} catch (NumberFormatException e) {
				AppLog.error(TAG, "isVersionCodeBig()" + e.getMessage());
				e.printStackTrace();
			}
		}
		return false;
	}
	@Override
	public long formatVersionCode(String version) {
		// Null or empty text gives -1.
		if(TextUtils.isEmpty(version)){
			return -1;
		}
		// A version containing a dash has its dots removed before parsing and gives -1 if that fails.
		if(version.contains("-")||version.contains("\\.")){
			// For example, "1.2-3" becomes "12-3", which does not parse, so the result is -1.
			String number = version.replaceAll("\\.", "");
			try {
				return Long.parseLong(number);
			} catch (Throwable e) {
				AppLog.warnWithTrace(TAG, "FormatVersionCode", e);
			}
			return -1;
		}else{
			// Other versions are parsed directly. If that fails, they are parsed again with dots
			// removed, so 1.2 gives 12.
			try {
				return Long.parseLong(version);
			} catch (Throwable e) {
				AppLog.warnWithTrace(TAG, "FormatVersionCode", e);
			}
		}
		// Reached only when the direct parse fails. Text such as "v1" fails both parses and gives
		// -1.
		String number = version.replaceAll("\\.", "");
		try {
			return Long.parseLong(number);
		} catch (Throwable e) {
			AppLog.warnWithTrace(TAG, "FormatVersionCode", e);
		}
		return -1;
	}

	@Override
	public FileResponse listFiles(String path, String filter, int start, int limit) {
		return null;
	}

	@Override
	public String getSettingJson(String paramNames) {
		return null;
	}
}
