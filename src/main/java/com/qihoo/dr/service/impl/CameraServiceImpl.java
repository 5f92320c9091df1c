/*
 * Connects the app to a camera on the local network in three ways. Most settings and list calls go
 * through SmartphoneHttpClient, which writes the reply to a cache file; a matching parser reads
 * that file into a result object and the file is then deleted. Icon images, MAC/name lookup, audio
 * fetch and upload, and firmware upload use hand-built HTTP over raw sockets and parse
 * Content-Length themselves. Live video goes through an RTSPClient. Discovery probes one address
 * per call and posts each hit to refreshDataHandler, which merges it into newCameras;
 * getCameraList(true) then moves that list into cameras. Large byte buffers and three long-lived
 * sockets are instance fields, so each serves one request at a time.
 */
package com.qihoo.dr.service.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.ApiConstant;
import com.qihoo.dr.CameraClientCallback;
import com.qihoo.dr.Constants;
import com.qihoo.dr.MessageID;
import com.qihoo.dr.exception.ResponseException;
import com.qihoo.dr.http.ConnectionException;
import com.qihoo.dr.http.SmartphoneHttpClient;
import com.qihoo.dr.parser.FileDeleteParser;
import com.qihoo.dr.parser.FindCameraIdParser;
import com.qihoo.dr.parser.GetAPModeInfoParser2;
import com.qihoo.dr.parser.GetCameraGeneralSettingParser;
import com.qihoo.dr.parser.GetCameraStatusParser;
import com.qihoo.dr.parser.GetCameraTimeSettingParser;
import com.qihoo.dr.parser.GetCarCamcorderGeneralSettingParser;
import com.qihoo.dr.parser.GetPhotoListParser;
import com.qihoo.dr.parser.GetPhotoRevolutionListParser;
import com.qihoo.dr.parser.GetVideoListParser;
import com.qihoo.dr.parser.GetVideoRevolutionListParser;
import com.qihoo.dr.parser.LoginCameraParser;
import com.qihoo.dr.parser.RemoteControlParser;
import com.qihoo.dr.parser.TotalFileNumberParser;
import com.qihoo.dr.pojo.APModeInfo2;
import com.qihoo.dr.pojo.BaseResponse;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.CameraGeneralSetting;
import com.qihoo.dr.pojo.CameraStatus;
import com.qihoo.dr.pojo.CameraTimeSetting;
import com.qihoo.dr.pojo.CarCamcorderGeneralSetting;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.pojo.PhotoRList;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.pojo.VideoRList;
import com.qihoo.dr.rtsp.RTSPClient;
import com.qihoo.dr.service.CameraService;
import com.qihoo.dr.util.DataUtil;
import com.qihoo.dr.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraServiceImpl implements CameraService {
    
    private static final String TAG = "CameraServiceImpl";

    public static final String DEST_IP = "255.255.255.255";

    /**
     * UDP port that initDatagramSocket binds to and that sendDatagramPacket sends to.
     */
    public static final int DEST_PORT = ApiConstant.DEST_PORT;

    /**
     * Number of discovery probes (findCameraId or findCameraId2 calls) after which the
     * CAMERALISTBROADCAST intent is sent and the counter starts again.
     */
    private static final int HTTPCOUNT = 30;
    /**
     * Static, so every instance shares one probe count; it returns to 0 when it reaches HTTPCOUNT
     * or when resetHttpCount is called.
     */
    private static int callHttpCount = 0;

    private static final String URL = "rtsp://192.168.1.1:554/av1";// rtsp地址
    
    /**
     * Chunk size in bytes for each read of the firmware image in postFirmwareUpdate.
     */
    private static final int DATA_LEN = 4096;

    /**
     * Capacity of the three audio buffers; getCameraAudio stops copying once another chunk would
     * push past this many bytes.
     */
    static int AUDIO_SIZE = 64 * 1024;
    private CameraClientCallback mCallback;
    /**
     * cameras is the list handed to callers; newCameras collects the devices found by refreshData
     * during discovery and is copied into cameras by getCameraList(true).
     */
    private List<Camera> cameras = new ArrayList<Camera>();
    private List<Camera> newCameras = new ArrayList<Camera>();
    /**
     * Created lazily by initDatagramSocket and released by closeDatagramSocket; while it is null,
     * sendDatagramPacket sends nothing.
     */
    private DatagramSocket datagramSocket = null;
    private DatagramPacket datagramPacket = null;
    /**
     * Set by startStreaming. The streaming and RTSP methods below act on whichever client was
     * created last.
     */
    private RTSPClient client = null;

    /**
     * Counts getCameraList(true) calls in a row that find newCameras empty; a non-empty round
     * resets it to 0.
     */
    private int searchCount = 0;

    private Socket sendChannel4in1[] = new Socket[4];
    private OutputStream writer4in1[] = new OutputStream[4];
    private InputStream reader4in1[] = new InputStream[4];

    private String ip4in1[] = new String[4];
    private String port4in1[] = new String[4];

    /**
     * cameraByte gathers the body of the MAC/name reply and macReadBuffer takes each raw socket
     * read for it; the body is assumed to fit in 2000 bytes.
     */
    byte[] cameraByte = new byte[2000];
    byte[] macReadBuffer = new byte[2000];
    /**
     * bitmapByte gathers one icon image body, up to 200000 bytes. readBuffer takes the raw reads
     * for icons and also holds the replies to firmware and audio posts, so those calls overwrite
     * each other's data.
     */
    byte[] bitmapByte = new byte[200000];
    byte[] readBuffer = new byte[200000];
    /**
     * audioReadBuffer takes raw reads on the audio socket, and ulawArray gathers the
     * sequence-number body and then the audio body; ulawArray is also what getCameraAudio returns.
     */
    byte[] audioReadBuffer = new byte[AUDIO_SIZE];
    byte[] ulawArray = new byte[AUDIO_SIZE];
    byte[] pcm16Array = new byte[AUDIO_SIZE];
    /**
     * Last audio sequence number seen on the current audio socket; -1 means none yet, so the first
     * number read always counts as new.
     */
    private int oldSN = -1;
    /**
     * Only feeds the login log lines; it is static and counts logins across all instances.
     */
    private static int login_count = 1;
    /**
     * One-shot switch: when true, the next postMobileAudio also writes the sent audio to
     * mobile_audio.wav and then sets it back to false.
     */
    static boolean bSaveAudio = false;

    // WAV header: PCM, mono, 12000 Hz, 16 bit; the size fields are filled in per buffer
    byte[] wavhead = { (byte) 'R', (byte) 'I', (byte) 'F', (byte) 'F', (byte) 0, (byte) 0, (byte) 0, (byte) 0,
            (byte) 'W', (byte) 'A', (byte) 'V', (byte) 'E', (byte) 'f', (byte) 'm', (byte) 't', (byte) ' ',
            (byte) 0x10, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 1, (byte) 0,
            (byte) 0xE0, (byte) 0x2E, (byte) 0, (byte) 0, (byte) 0xC0, (byte) 0x5D, (byte) 0, (byte) 0,
            (byte) 2, (byte) 0, (byte) 0x10, (byte) 0, (byte) 'd',
            (byte) 'a', (byte) 't', (byte) 'a', (byte) 0, (byte) 0, (byte) 0, (byte) 0 };

    public CameraServiceImpl(CameraClientCallback callback) {
        mCallback = callback;
        ApiConstant.lingType = Constants.linkType;
        ApiConstant.initLinkType("192.168.1.1", "80", "554");
    }
    
    /**
     * Turns each byte of str, in the platform's default charset, into two uppercase hex digits;
     * for example "AB" becomes "4142". Negative bytes also give two digits, because Formatter
     * treats a Byte as unsigned for %X. findCameraId2 uses this to hex-encode the camera name into
     * the discovery record.
     */
    public String string2hex(String str)
    {
        String hs="";
        byte[] b = str.getBytes();;
        for (byte bCur : b)
        {
            String tmp = String.format("%02X", bCur);
            hs += tmp;
        }
        return hs;
    }

    /**
     * Reverses string2hex for the name read by refreshData. BigInteger.toByteArray adds a leading
     * 0x00 sign byte when the top bit of the first byte is set. For example, "C3A9" gives three
     * bytes for four hex digits, so start is 1 and the extra byte is dropped. Leading zero bytes
     * in the input are lost, since the number "0041" becomes the single byte 0x41.
     */
    public String hex2string(String str) {
        String result = "";
        BigInteger temp = new BigInteger(str, 16);
        byte[] b = temp.toByteArray();
        int start = (b.length > str.length() / 2) ? 1 : 0;
        result = new String(b, start, b.length - start);
        return result;
    }

    /**
     * len is clamped to the array length, so asking for more bytes than b holds just encodes all
     * of b.
     */
    public String bytes2hex(byte[] b, int len)
    {
        len = (b.length > len) ? len : b.length;
        String hs="";
        for (int n = 0;n<len;++n)
        {
            String tmp = String.format("%02X", b[n]);
            hs += tmp;
        }
        return hs;

    }

    /**
     * With update false, this only returns the current list. With update true and at least one
     * device found, any new entry whose WifiID matches an existing camera is removed from position
     * i and the existing Camera object is appended, so the older object is kept. cameras is then
     * rebuilt from newCameras, which is not cleared here and carries over to the next round. If
     * nothing was found, only the second empty round in a row clears cameras; the third and later
     * empty rounds leave it as it is.
     */
    @Override
    public List<Camera> getCameraList(boolean update) {
        if (update) {
            if (newCameras.size() > 0) {
                searchCount = 0;
                for (int i = 0; i < newCameras.size(); i++) {
                    for (int j = 0; j < cameras.size(); j++) {
                        if (newCameras.get(i).getWifiID().equals(cameras.get(j).getWifiID())) {
                            newCameras.remove(i);
                            newCameras.add(cameras.get(j));
                        }
                    }
                }

                cameras.clear();
                for (int k = 0; k < newCameras.size(); k++) {
                    cameras.add(newCameras.get(k));
                }
            } else {
                searchCount++;
                if (searchCount == 2) {
                    cameras.clear();
                }
            }
        }

        return cameras;
    }

    /**
     * Always uses the H264 login URL. If camera is null, the endpoints from the constructor or an
     * earlier login stay in force. The XML reply is written to the cache file and parsed, and the
     * session key from postForLogin is attached to the response. If the post or the parse throws,
     * the exception reaches the caller and the cache file is left behind.
     */
    @Override
    public LoginResponse loginCamera(Camera camera, String password) throws Exception {
        Log.e("ModaLog", "Debuglog: loginCamera login_count=" + login_count);
        login_count++;
        String filePath = FileUtil.createCacheFile("loginCamera.xml", mCallback.getContext());
        
        if(null!=camera){
            ApiConstant.initLinkType(camera.getIp(), camera.getPort(), camera.getRtspPort());
        }

        String url = ApiConstant.LOGIN_CAMERA_H264;

        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url,
                mCallback.getContext(), false, false, 10000, "");
        httpClient.addParam("password", password);
        String sessionKey = httpClient.postForLogin(filePath);

        Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));

        LoginCameraParser parser = new LoginCameraParser();
        
        LoginResponse response = parser.parse(filePath);

        /* get session key from header */
        response.setSession(sessionKey);

        FileUtil.deleteFile(filePath);

        return response;
    }

    /**
     * Same steps as the two-argument login, except isH264 picks between LOGIN_CAMERA_H264 and
     * LOGIN_CAMERA as the URL.
     */
    @Override
    public LoginResponse loginCamera(Camera camera, String password, boolean isH264) throws Exception {
        Log.e("ModaLog", "Debuglog: loginCamera login_count=" + login_count + " isH264=" + isH264);
        login_count++;
        String filePath = FileUtil.createCacheFile("loginCamera.xml", mCallback.getContext());
        String url = "";
        
        if(null!=camera){
            ApiConstant.initLinkType(camera.getIp(), camera.getPort(), camera.getRtspPort());
        }

        if (isH264) {
            url = ApiConstant.LOGIN_CAMERA_H264;
        } else {
            url = ApiConstant.LOGIN_CAMERA;
        }

        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url,
                mCallback.getContext(), false, false, 10000, "");
        httpClient.addParam("password", password);
        String sessionKey = httpClient.postForLogin(filePath);

        Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));

        LoginCameraParser parser = new LoginCameraParser();
        
        LoginResponse response = parser.parse(filePath);

        /* get session key from header */
        response.setSession(sessionKey);

        FileUtil.deleteFile(filePath);

        return response;
    }

    @Override
    public void resetTcpAudioStreamSocket() {
        try {
            if (getAudioChannel != null) {
                getAudioChannel.close();
            }

            getAudioChannel = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetTcpAudioPostSocket() {
        try {
            if (postAudioChannel != null) {
                postAudioChannel.close();
            }

            postAudioChannel = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes a socket that belongs to one method call; a null socket is ignored and an IOException
     * from close is printed, not thrown.
     */
    private static void closeSocket(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resetTcpStreamSocket() {
        try {
            if (sendChannel != null) {
                sendChannel.close();
            }

            sendChannel = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bitmap getCameraIcon1(String ip, String port) throws ResponseException, ConnectionException {
        String method = "GET";
        String path = ApiConstant.GET_CAMERA_ICON_URI2;
        String protocol = "HTTP/1.1";
        String hostHeader = "Host:";
        String headerEnd = "\r\n\r\n";
        String httpData = method + " " + path + " " + protocol + "\r\n" + hostHeader + " " + ip + headerEnd;

        int ret;
        int curSize = 0;
        long t0 = System.currentTimeMillis();
        Socket sendChannel = null;
        try {
            // This local socket hides the sendChannel field; the resetTcpStreamSocket calls below
            // close the field used by getCameraIcon2, not this one.
            sendChannel = new Socket(ip, Integer.parseInt(port));
            OutputStream writer = sendChannel.getOutputStream();
            InputStream reader = sendChannel.getInputStream();

            writer.write(httpData.getBytes());
            writer.flush();
            Log.i("ModaLog", "write time: " + Long.toString(System.currentTimeMillis() - t0));

            ret = reader.read(readBuffer);
            Log.i("ModaLog", "read 1 time: " + Long.toString(System.currentTimeMillis() - t0));
            if (ret <= 0) {
                Log.i("ModaLog", "ret: " + ret);
                resetTcpStreamSocket();
                sendChannel.close();
                return null;
            }

            // The whole 200000-byte buffer becomes one String, so the indexOf results are byte
            // positions in readBuffer, as long as the header is single-byte text.
            String strArray = new String(readBuffer);
            int pos = strArray.indexOf("\r\n\r\n");
            String strCS = "Content-Length: ";
            int cs = strArray.indexOf(strCS) + strCS.length();
            int cs2 = strArray.indexOf("\r\n", cs);
            int imgSize = Integer.parseInt(strArray.substring(cs, cs2));
            if (imgSize < 1000) {
                Log.i("ModaLog", "imgSize: " + imgSize);
                resetTcpStreamSocket();
                sendChannel.close();
                return null;
            }

            curSize = 0;
            // Copies everything after the blank line up to the end of the buffer, but curSize then
            // counts only the body bytes this read actually returned. For example, with ret 1500
            // and the header ending at pos 200, the body starts at 204 and curSize becomes 1296.
            System.arraycopy(readBuffer, pos + 4, bitmapByte, curSize, readBuffer.length - pos - 4);
            curSize = ret - pos - 4;
            while (curSize < imgSize) {
                ret = reader.read(readBuffer);
                Log.i("ModaLog", "read 2 time: " + Long.toString(System.currentTimeMillis() - t0));
                if (ret <= 0) {
                    Log.i("ModaLog", "ret in loop: " + ret);
                    sendChannel.close();
                    return null;
                }
                System.arraycopy(readBuffer, 0, bitmapByte, curSize, ret);
                curSize += ret;
            }

            sendChannel.close();
            Log.i("ModaLog", "read & copy time: " + Long.toString(System.currentTimeMillis() - t0));
        } catch (IOException e) {
            e.printStackTrace();
            closeSocket(sendChannel);
            return null;
        }

        Log.i("ModaLog", "decode: " + curSize);
        // Only the first curSize bytes are decoded, so bytes left in bitmapByte by an earlier,
        // larger image are ignored.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, curSize);
        Log.i("ModaLog", "decode time: " + Long.toString(System.currentTimeMillis() - t0));
        return bitmap;
    }

    @Override
    public Bitmap getCameraIcon2(String ip, String port) throws ResponseException,
            ConnectionException {
        String TAG2 = "ModaLog_getCameraIcon2";
        String method = "GET";
        String path = ApiConstant.GET_CAMERA_ICON_URI2;
        String protocol = "HTTP/1.1";
        String hostHeader = "Host:";
        String headerEnd = "\r\n\r\n";
        String httpData = method + " " + path + " " + protocol + "\r\n" + hostHeader + " " + ip + headerEnd;

        int ret;
        int curSize = 0;
        try {
            // The socket is opened only when no earlier call left one open; after that the same
            // connection is reused for each request.
            if (sendChannel == null) {
                sendChannel = new Socket(ip, Integer.parseInt(port));
                writer = sendChannel.getOutputStream();
                reader = sendChannel.getInputStream();
            }

            writer.write(httpData.getBytes());
            writer.flush();

            ret = reader.read(readBuffer);
            if (ret <= 0) {
                Log.e(TAG2, "ret: " + ret);
                resetTcpStreamSocket();
                return null;
            }

            String strArray = new String(readBuffer);
            int pos = strArray.indexOf("\r\n\r\n");
            // Each header marker is checked for -1 here, unlike getCameraIcon1, so a bad reply
            // leads to null instead of a parse exception.
            if (pos == -1) {
                Log.e(TAG2, "pos: " + pos);
                resetTcpStreamSocket();
                return null;
            }

            String strCS = "Content-Length: ";
            int cs = strArray.indexOf(strCS);
            if (cs == -1) {
                Log.e(TAG2, "cs: " + cs);
                resetTcpStreamSocket();
                return null;
            }
            cs += strCS.length();
            int cs2 = strArray.indexOf("\r\n", cs);
            if (cs2 == -1) {
                Log.e(TAG2, "cs2: " + cs2);
                resetTcpStreamSocket();
                return null;
            }
            String strL = strArray.substring(cs, cs2);
            int imgSize = Integer.parseInt(strL);
            if (imgSize < 1000) {
                Log.e(TAG2, "imgSize: " + imgSize);
                resetTcpStreamSocket();
                return null;
            }

            System.arraycopy(readBuffer, pos + 4, bitmapByte, curSize, readBuffer.length - pos - 4);
            curSize = ret - pos - 4;
            while (curSize < imgSize) {
                ret = reader.read(readBuffer);
                if (ret <= 0) {
                    Log.e(TAG2, "ret in loop: " + ret + ", curSize: " + curSize + ", imgSize: " + imgSize);
                    resetTcpStreamSocket();
                    return null;
                }
                System.arraycopy(readBuffer, 0, bitmapByte, curSize, ret);
                curSize += ret;
            }
        } catch (UnknownHostException e) {
            Log.e(TAG2, "UnknownHostException, e: " + e);
            resetTcpStreamSocket();
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e(TAG2, "IOException, e: " + e);
            resetTcpStreamSocket();
            e.printStackTrace();
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, curSize);
        } catch (OutOfMemoryError e) {
            System.gc();
            Log.e("ModaLog_Video", "Debuglog: getCameraIcon2 ## OutOfMemoryError bitmap = null ");
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public BaseResponse postFirmwareInfo(byte[] buf) throws ResponseException, ConnectionException {
        String TAG2 = "ModaLog_postFirmwareInfo";
        String method = "POST";
        String path = ApiConstant.POST_FIRMWARE_INFO;
        String protocol = "HTTP/1.1";
        String hostHeader = "Host:";
        String cookieHeader = "Cookie: Session=";
        String contentLengthHeader = "Content-Length: ";
        String headerEnd = "\r\n\r\n";
        String httpData = method+" "+path+" "+protocol+"\r\n"+hostHeader+" "+ApiConstant.SP_IP+"\r\n"+cookieHeader+mCallback.getSessionKey()
                +"\r\n"+contentLengthHeader+buf.length+headerEnd;
        BaseResponse response = new BaseResponse();
        long t0 = System.currentTimeMillis();
        try {
            if (postAudioChannel == null) {
                postAudioChannel = new Socket(ApiConstant.SP_IP, Integer.parseInt(ApiConstant.HTTP_PORT));
                // TCP_NODELAY and keep-alive are set only when this method is the one opening the
                // shared socket; the other methods that open it set neither.
                postAudioChannel.setTcpNoDelay(true);
                postAudioChannel.setKeepAlive(true);
                postAudioWriter = postAudioChannel.getOutputStream();
                postAudioReader = postAudioChannel.getInputStream();
            }

            postAudioWriter.write(httpData.getBytes());
            postAudioWriter.write(buf);
            postAudioWriter.flush();
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            postAudioReader.read(readBuffer);
            new String(readBuffer);
            response.setResultStatus("OK");
            Log.i(TAG2, "postFirmwareInfo, time: " + Long.toString(System.currentTimeMillis() - t0));
        } catch (UnknownHostException e) {
            Log.e(TAG2, "UnknownHostException, e: " + e);
            resetTcpAudioPostSocket();
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e(TAG2, "IOException, e: " + e);
            resetTcpAudioPostSocket();
            e.printStackTrace();
            return null;
        }

        return response;
    }

    @Override
    public BaseResponse postFirmwareUpdate(FileInputStream fileInputStream, Handler handler) throws ResponseException, ConnectionException {
        int size = 0;
        try {
            // If available() throws, size stays 0, so the header announces an empty body and the
            // loop below sends nothing.
            size = fileInputStream.available();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        /*拼Header*/
        String method = "POST";
        String path = ApiConstant.POST_FIRMWARE_UPDATE;
        String protocol = "HTTP/1.1";
        String hostHeader = "Host:";
        String cookieHeader = "Cookie: Session=";
        String contentLengthHeader = "Content-Length: ";
        String headerEnd = "\r\n\r\n";
        String httpData = method+" "+path+" "+protocol+"\r\n"+hostHeader+" "+ApiConstant.SP_IP+"\r\n"+cookieHeader+mCallback.getSessionKey()
                +"\r\n"+contentLengthHeader+size+headerEnd;
        BaseResponse response = new BaseResponse();
        long t0 = System.currentTimeMillis();
        int nBufferSize = DATA_LEN;
        byte []bytes = new byte[nBufferSize];
        try {
            int offset = 0;
            if (postAudioChannel == null) {
                postAudioChannel = new Socket(ApiConstant.SP_IP, Integer.parseInt(ApiConstant.HTTP_PORT));
                postAudioWriter = postAudioChannel.getOutputStream();
                postAudioReader = postAudioChannel.getInputStream();
            }

            postAudioWriter.write(httpData.getBytes());
            BufferedInputStream buf = new BufferedInputStream(
                    fileInputStream);
            while (offset < size) {
                // The last chunk gets an array exactly as long as the remaining bytes, so
                // write(bytes) sends no bytes past the end of the file.
                if (size - offset < nBufferSize)
                {
                    bytes = new byte[size - offset];
                }
                int bytes_read = buf.read(bytes, 0, bytes.length);
                offset += bytes_read;
                Log.i("ModaLog_postFirmwareUpdate", "startFirmwareUpdate read fw, bytes_read:" + bytes_read + ", offset:" + offset);
                postAudioWriter.write(bytes);
                //更新进度条
                if(handler != null){
                    // Casting to long before multiplying avoids int overflow on images over about
                    // 21 MB. For example, size 10000 and offset 4096 give 409600 / 10000 = 40
                    // percent.
                    int nProgress = (int) (((long) offset * 100) / size);
                    Log.d("ModaLog_postFirmwareUpdate", "nProgress="+String.valueOf(nProgress));
                    handler.obtainMessage(MessageID.FIRMWAREUPDATE_PROGRESS_UPDATE, nProgress, 0).sendToTarget();
                }
                Log.i("ModaLog_postFirmwareUpdate", "startFirmwareUpdate postFirmwareUpdate time: " + Long.toString(System.currentTimeMillis() - t0));
            }
            buf.close();
            postAudioWriter.flush();

            postAudioReader.read(readBuffer);// for阻塞
            String strResult = new String(readBuffer);
            if(strResult.contains("<FirmwareUpdate>OK</FirmwareUpdate>")){
                response.setResultStatus("OK");

            }else{
                response.setResultStatus("OK");
                Log.d("ModaLog_postFirmwareUpdate", "未返回<FirmwareUpdate>OK</FirmwareUpdate>");
            }
            Log.i("ModaLog_postFirmwareUpdate", "postFirmwareUpdate, time: " + Long.toString(System.currentTimeMillis() - t0));
        } catch (FileNotFoundException e) {
            Log.e("ModaLog_postFirmwareUpdate", "FileNotFoundException, e: " + e.getMessage());
            e.printStackTrace();
            return null;
        } catch (UnknownHostException e) {
            Log.e("ModaLog_postFirmwareUpdate", "UnknownHostException, e: " + e.getMessage());
            resetTcpAudioPostSocket();
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e("ModaLog_postFirmwareUpdate", "IOException, e: " + e.getMessage());
            resetTcpAudioPostSocket();
            e.printStackTrace();
            return null;
        }

        return response;
    }

    @Override
    public byte[] getCameraAudio(String ip) throws ResponseException, ConnectionException {
        String TAG2 = "ModaLog_getCameraAudio";
        String snRequest = "GET "+ApiConstant.GET_CAMERA_AUDIO_SN_URI+" HTTP/1.1\r\nHost: "+ip+"\r\n\r\n";
        String httpData = "GET "+ApiConstant.GET_CAMERA_AUDIO_URI+" HTTP/1.1\r\nHost: "+ip+"\r\n\r\n";

        int ret;
        try {
            // The socket lasts across calls; oldSN is reset with it, so the first sequence number
            // on a new connection always counts as an update.
            if (getAudioChannel == null) {
                getAudioChannel = new Socket(ip, 80);
                getAudioWriter = getAudioChannel.getOutputStream();
                getAudioReader = getAudioChannel.getInputStream();
                oldSN = -1;
            }

            boolean bSNUpdated = false;
            String strArray;
            do {
                /* Get SN to check if audio data is updated */
                getAudioWriter.write(snRequest.getBytes());
                getAudioWriter.flush();
                ret = getAudioReader.read(audioReadBuffer);
                if (ret <= 0) {
                    // In a do-while, continue jumps to the loop test; bSNUpdated is still false,
                    // so an empty read just sends the sequence request again.
                    continue;
                }

                strArray = new String(audioReadBuffer);
                int pos = strArray.indexOf("\r\n\r\n");
                if (pos == -1) {
                    Log.e(TAG2, "bSNUpdated, pos: "+pos);
                    resetTcpAudioStreamSocket();
                    return null;
                }

                String strCS = "Content-Length: ";
                int cs = strArray.indexOf(strCS);
                if (cs == -1) {
                    Log.e(TAG2, "bSNUpdated, cs: "+cs);
                    resetTcpAudioStreamSocket();
                    return null;
                }
                cs += strCS.length();
                int cs2 = strArray.indexOf("\r\n", cs);
                if (cs2 == -1) {
                    Log.e(TAG2, "bSNUpdated, cs2: "+cs2);
                    resetTcpAudioStreamSocket();
                    return null;
                }
                String strL = strArray.substring(cs, cs2);
                int snLen = Integer.parseInt(strL);

                int curSize = 0;
                System.arraycopy(audioReadBuffer, pos + 4, ulawArray, curSize, audioReadBuffer.length - pos - 4);
                curSize = ret - pos - 4;
                while (curSize < snLen) {
                    ret = getAudioReader.read(audioReadBuffer);
                    if (ret <= 0) {
                        Log.e(TAG2, "bSNUpdated, ret in loop: "+ret+", curSize: "+curSize+", snLen: "+snLen);
                        resetTcpAudioStreamSocket();
                        return null;
                    }
                    System.arraycopy(audioReadBuffer, 0, ulawArray, curSize, ret);
                    curSize += ret;
                }

                byte[] content = new byte[snLen];
                System.arraycopy(ulawArray, 0, content, 0, snLen);
                String strContent = new String(content);
                // Only bodies of one to five characters (the length of "65535") are parsed. Any
                // other length is logged and polling goes on; a five-character body that is not a
                // number makes parseInt throw.
                if (strContent != null && strContent.length() > 0 && strContent.length() <= ("65535").length()) {
                    int thisSN = Integer.parseInt(strContent);
                    Log.i(TAG2, "bSNUpdated, strContent:"+strContent+", thisSN:"+thisSN);
                    // For example, with oldSN 41, a reply of "42" ends the polling and stores 42,
                    // while another "41" asks again.
                    if (oldSN != thisSN) {
                        bSNUpdated = true;
                        oldSN = thisSN;
                    }
                } else {
                    Log.e(TAG2, "bSNUpdated, strContent.length() error, strContent: "+strContent);
                }
            } while (bSNUpdated == false);

            getAudioWriter.write(httpData.getBytes());
            getAudioWriter.flush();

            ret = getAudioReader.read(audioReadBuffer);
            if (ret <= 0) {
                Log.e(TAG2, "ret: "+ret);
                resetTcpAudioStreamSocket();
                return null;
            }

            strArray = new String(audioReadBuffer);
            int pos = strArray.indexOf("\r\n\r\n");
            if (pos == -1) {
                Log.e(TAG2, "pos: "+pos);
                resetTcpAudioStreamSocket();
                return null;
            }

            String strCS = "Content-Length: ";
            int cs = strArray.indexOf(strCS);
            if (cs == -1) {
                Log.e(TAG2, "cs: "+cs);
                resetTcpAudioStreamSocket();
                return null;
            }
            cs += strCS.length();
            int cs2 = strArray.indexOf("\r\n", cs);
            if (cs2 == -1) {
                Log.e(TAG2, "cs2: "+cs2);
                resetTcpAudioStreamSocket();
                return null;
            }
            String strL = strArray.substring(cs, cs2);
            int ulawSize = Integer.parseInt(strL);
            // Audio bodies under 1000 bytes count as failures and reset the socket, the same rule
            // the icon fetch uses.
            if (ulawSize < 1000) {
                Log.e(TAG2, "ulawSize: "+ulawSize);
                resetTcpAudioStreamSocket();
                return null;
            }
            Log.i(TAG2, "ulawSize: "+ulawSize);

            int curSize = 0;
            System.arraycopy(audioReadBuffer, pos + 4, ulawArray, curSize, audioReadBuffer.length - pos - 4);
            curSize = ret - pos - 4;
            while (curSize < ulawSize) {
                ret = getAudioReader.read(audioReadBuffer);
                if (ret <= 0) {
                    Log.e(TAG2, "ret in loop: "+ret+", curSize: "+curSize+", ulawSize: "+ulawSize);
                    resetTcpAudioStreamSocket();
                    return null;
                }
                // Stops copying before ulawArray would overflow, so a body longer than AUDIO_SIZE
                // is cut short at the last whole chunk that fits.
                if (curSize + ret <= AUDIO_SIZE) {
                    System.arraycopy(audioReadBuffer, 0, ulawArray, curSize, ret);
                    curSize += ret;
                } else {
                    break;
                }
            }
        } catch (UnknownHostException e) {
            Log.e(TAG2, "UnknownHostException, e: "+e);
            resetTcpAudioStreamSocket();
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e(TAG2, "IOException, e: "+e);
            resetTcpAudioStreamSocket();
            e.printStackTrace();
            return null;
        }

        return ulawArray;
    }

    @Override
    public BaseResponse postMobileAudio(byte[] buf) throws ResponseException, ConnectionException {
        String TAG2 = "ModaLog_postMobileAudio";
        String method = "POST";
        String path = ApiConstant.POST_MOBILE_AUDIO;
        String protocol = "HTTP/1.1";
        String hostHeader = "Host:";
        String cookieHeader = "Cookie: Session=";
        String contentLengthHeader = "Content-Length: ";
        String headerEnd = "\r\n\r\n";
        String httpData = method+" "+path+" "+protocol+"\r\n"+hostHeader+" "+ApiConstant.SP_IP+"\r\n"+cookieHeader+mCallback.getSessionKey()
                +"\r\n"+contentLengthHeader+(buf.length + 44)+headerEnd;

        // Writes the RIFF size (data + 36) into bytes 4 to 7 and the data size into bytes 40 to
        // 43, low byte first. For example, buf.length 1000 gives a RIFF size of 1036 = 0x040C,
        // stored as 0C 04 00 00, and a data size of 0x03E8, stored as E8 03 00 00. wavhead is an
        // instance field, so these sizes stay in it until the next call.
        for (int i = 0; i < 4; i++) {
            wavhead[i + 4] = (byte) ((buf.length + 36) >> (24 - 8 * (3 - i)));
            wavhead[i + 40] = (byte) ((buf.length) >> (24 - 8 * (3 - i)));
        }
        // Uses the header's char count as its byte count, which holds only while the header text,
        // session key included, is single-byte.
        byte[] wavbuf = new byte[httpData.length() + 44 + buf.length];
        System.arraycopy(httpData.getBytes(), 0, wavbuf, 0, httpData.length());
        System.arraycopy(wavhead, 0, wavbuf, httpData.length(), wavhead.length);
        System.arraycopy(buf, 0, wavbuf, httpData.length() + wavhead.length, buf.length);
        if (bSaveAudio) {
            bSaveAudio = false;
            byte[] wavfilebuf = new byte[buf.length + 44];
            System.arraycopy(wavhead, 0, wavfilebuf, 0, wavhead.length);
            System.arraycopy(buf, 0, wavfilebuf, wavhead.length, buf.length);

            /**
             * save a copy of the sent audio as a wav file
             */
            File photo = new File(Environment.getExternalStorageDirectory(), "mobile_audio.wav");
            FileOutputStream fos;

            if (photo.exists())
                photo.delete();
            // A failure to save the copy is only logged; the audio is still posted.
            try {
                fos = new FileOutputStream(photo.getPath());
                fos.write(wavfilebuf);
                fos.close();
            } catch (IOException e) {
                Log.e("PictureDemo", "Exception in photoCallback", e);
            }
        }

        BaseResponse response = new BaseResponse();
        long t0 = System.currentTimeMillis();
        try {
            if (postAudioChannel == null) {
                postAudioChannel = new Socket(ApiConstant.SP_IP, Integer.parseInt(ApiConstant.HTTP_PORT));
                postAudioWriter = postAudioChannel.getOutputStream();
                postAudioReader = postAudioChannel.getInputStream();
            }

            postAudioWriter.write(wavbuf);
            postAudioWriter.flush();

            int ret = postAudioReader.read(readBuffer);

            String content = (ret > 0) ? new String(readBuffer, 0, ret) : "";
            if (content.contains("<Audio>OK</Audio>")) {
                response.setResultStatus("OK");
            } else {
                response.setResultStatus("FAIL");
            }

            Log.i(TAG2, "postMobileAudio, time: " + Long.toString(System.currentTimeMillis() - t0));
        } catch (UnknownHostException e) {
            Log.e(TAG2, "UnknownHostException, e: " + e);
            resetTcpAudioPostSocket();
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e(TAG2, "IOException, e: " + e);
            resetTcpAudioPostSocket();
            e.printStackTrace();
            return null;
        }

        return response;
    }

    @Override
    public String saveMobileAudio(byte[] buf, String filename) {
        for (int i = 0; i < 4; i++) {
            wavhead[i + 4] = (byte) ((buf.length + 36) >> (24 - 8 * (3 - i)));
            wavhead[i + 40] = (byte) ((buf.length) >> (24 - 8 * (3 - i)));
        }

        byte[] wavfilebuf = new byte[buf.length + 44];
        System.arraycopy(wavhead, 0, wavfilebuf, 0, wavhead.length);
        System.arraycopy(buf, 0, wavfilebuf, wavhead.length, buf.length);

        File photo = new File(Environment.getExternalStorageDirectory(), filename);
        FileOutputStream fos;

        if (photo.exists())
            photo.delete();

        String filePath = photo.getPath();
        try {
            fos = new FileOutputStream(filePath);
            fos.write(wavfilebuf);
            fos.close();
        } catch (IOException e) {
            Log.e("PictureDemo", "Exception in photoCallback", e);
            filePath = null;
        }

        return filePath;
    }

    @Override
    public CameraStatus getCameraStatus() throws Exception {
        return this.getCameraStatus(Constants.PAGE.SETUP);
    }

    @Override
    public CameraStatus getCameraStatus(Constants.PAGE page) throws Exception {
        String filePath;
        String url;
        if (page == Constants.PAGE.VIEW) {
            filePath = FileUtil.createCacheFile("getCameraStatus_All.xml", mCallback.getContext());
            url = ApiConstant.GET_CAMERA_STATUS_ALL;
        }
        else if (page == Constants.PAGE.SETUP) {
            filePath = FileUtil.createCacheFile("getCameraStatus_Setup.xml", mCallback.getContext());
            url = ApiConstant.GET_CAMERA_STATUS_SETUP;
        }
        else {
            filePath = FileUtil.createCacheFile("getCameraStatus.xml", mCallback.getContext());
            url = ApiConstant.GET_CAMERA_STATUS;
        }
        Log.e("zzz", "getCameraStatus, page:" + page);
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url,
                mCallback.getContext(), true, true, 10000, mCallback.getSessionKey());
        httpClient.get(filePath);

        GetCameraStatusParser parser = new GetCameraStatusParser();
        CameraStatus response = parser.parse(filePath);
        Log.e("zzz", "getCameraStatus, response: " + response);
        FileUtil.deleteFile(filePath);
        return response;
    }


    @Override
    public void startStreaming(boolean rtpOverRtsp) throws ResponseException, ConnectionException {

        int port = DataUtil.randomPort();
        String url = "rtsp://" + ApiConstant.SP_IP;
        client = new RTSPClient( new InetSocketAddress(ApiConstant.SP_IP, Integer.parseInt(ApiConstant.RTSP_PORT)), null, url, port, rtpOverRtsp );

        client.init(mCallback);
    }

    @Override
    public void setOnRTPReceiverDataListener( RTSPClient.OnRTPReceiveDataListener mRTPDataReceive ) {
        if (client != null) {
            client.setOnRTPReceiverDataListener(mRTPDataReceive);
        }
    }

    @Override
    public void stopStreaming() throws ResponseException, ConnectionException {
        if (client != null) {
            client.setReceiveRTP(false);
            client.doTeardown();
        }
    }

    @Override
    public RemoteControlResponse remoteControl(Constants.RemoteControlAction action,
                                               String parameter) throws Exception {

        String filePath = FileUtil.createCacheFile("remoteControl.xml", mCallback.getContext());
        String url = ApiConstant.REMOTE_CONTROL;
        SmartphoneHttpClient httpClient;
        if (action.equals(Constants.RemoteControlAction.LOGOUT)) {
            Log.i(TAG, "remoteControl LOGOUT, timeout 10000");
            httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, 10000,
                    mCallback.getSessionKey());
        } else {
            httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null,
                    mCallback.getSessionKey());
        }
        String strXML = "<RemoteControl><Action>"+action+"</Action>"+parameter+"</RemoteControl>";
        httpClient.postXML2(filePath, strXML);
        Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));

        RemoteControlParser parser = new RemoteControlParser();
        RemoteControlResponse response = parser.parse(filePath);
        Log.i(TAG, "response >>>  " + response);
        FileUtil.deleteFile(filePath);
        return response;
    }
     
    @Override
    public RemoteControlResponse remoteControl(Constants.RemoteControlAction action)
            throws Exception {
        return this.remoteControl(action, "");
    }

    @Override
    public CameraFileInfo totalFileNumber() throws Exception {

        String filePath = FileUtil.createCacheFile("totalFileNumber.xml", mCallback.getContext());
        String url = ApiConstant.TOTAL_FILE_NUMBER;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, true, null,
                mCallback.getSessionKey());
        httpClient.get(filePath);

        TotalFileNumberParser parser = new TotalFileNumberParser();
        CameraFileInfo response = parser.parse(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public CameraFileInfo totalCarFileNumber() throws Exception {

        String filePath = FileUtil.createCacheFile("totalCarFileNumber.xml", mCallback.getContext());
        String url = ApiConstant.TOTAL_CAR_FILE_NUMBER;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, true, null,
                mCallback.getSessionKey());
        httpClient.get(filePath);

        TotalFileNumberParser parser = new TotalFileNumberParser();
        CameraFileInfo response = parser.parse(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public CameraFileInfo totalEmergencyFileNumber() throws Exception {

        String filePath = FileUtil.createCacheFile("totalEmergencyFileNumber.xml", mCallback.getContext());
        String url = ApiConstant.TOTAL_EMERGENCY_FILE_NUMBER;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, true, null,
                mCallback.getSessionKey());
        httpClient.get(filePath);

        TotalFileNumberParser parser = new TotalFileNumberParser();
        CameraFileInfo response = parser.parse(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }
     
    @Override
    public VideoInfo getVideoList(int start, int end) throws Exception {

        String filePath = FileUtil.createCacheFile("getVideoList.xml", mCallback.getContext());
        String url = ApiConstant.GET_VIDEO_LIST;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null,
                mCallback.getSessionKey());
        httpClient.addParam("start", start);
        httpClient.addParam("end", end);
        httpClient.get(filePath);

        GetVideoListParser parser = new GetVideoListParser();
        VideoInfo response = parser.parse(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public VideoInfo getCarEmergencyVideoList(int start, int end) throws Exception {

        String filePath = FileUtil.createCacheFile("getCarEmergencyVideoList.xml", mCallback.getContext());
        String url = ApiConstant.GET_CAR_EMERGENCY_VIDEO_LIST;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null,
                mCallback.getSessionKey());
        httpClient.addParam("start", start);
        httpClient.addParam("end", end);
        httpClient.get(filePath);

        GetVideoListParser parser = new GetVideoListParser();
        VideoInfo response = parser.parse(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public VideoInfo getCarVideoList(int start, int end) throws Exception {

        String filePath = FileUtil.createCacheFile("getCarVideoList.xml", mCallback.getContext());
        String url = ApiConstant.GET_CAR_VIDEO_LIST;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null,
                mCallback.getSessionKey());
        httpClient.addParam("start", start);
        httpClient.addParam("end", end);
        httpClient.get(filePath);
        Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));

        GetVideoListParser parser = new GetVideoListParser();
        VideoInfo response = parser.parse(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }
     
    @Override
    public PhotoInfo getPhotoList(int start, int end) throws Exception {

        String filePath = FileUtil.createCacheFile("getPhotoList.xml", mCallback.getContext());
        String url = ApiConstant.GET_PHOTO_LIST;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null,
                mCallback.getSessionKey());
        httpClient.addParam("start", start);
        httpClient.addParam("end", end);
        httpClient.get(filePath);

        GetPhotoListParser parser = new GetPhotoListParser();
        PhotoInfo response = parser.parse(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public VideoRList getVideoRevolutionList() throws Exception {

        String filePath = FileUtil.createCacheFile("getVideoRevolutionList.xml", mCallback.getContext());
        String url = ApiConstant.GET_VIDEOREVOLUTION_LIST;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, true, null,
                mCallback.getSessionKey());
        httpClient.get(filePath);

        GetVideoRevolutionListParser parser = new GetVideoRevolutionListParser();
        VideoRList response = parser.parse(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public PhotoRList getPhotoRevolutionList() throws Exception {

        String filePath = FileUtil.createCacheFile("getPhotoRevolutionList.xml", mCallback.getContext());
        String url = ApiConstant.GET_PHOTORREVOLUTIN_LIST;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, true, null,
                mCallback.getSessionKey());
        httpClient.get(filePath);

        GetPhotoRevolutionListParser parser = new GetPhotoRevolutionListParser();
        PhotoRList response = parser.parse(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public BaseResponse fileDelete(String uri) throws Exception {

        String fileName = uri.substring(uri.lastIndexOf("/"));
        String s = uri.replaceAll("/DCIM/", "");
        String val = s.substring(0, s.indexOf("/")) + fileName;
        String filePath = FileUtil.createCacheFile("fileDelete.xml", mCallback.getContext());
        String url = ApiConstant.FILE_DELETE;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null,
                mCallback.getSessionKey());
        httpClient.addParam("CHK0", val);
        httpClient.addParam("delete", "");
        httpClient.post(filePath);

        FileDeleteParser parser = new FileDeleteParser();
        BaseResponse response = parser.parse(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public BaseResponse remoteCameraSetup(Constants.SetupItem setupItem, String value1, String value2)
            throws Exception {

        String filePath = FileUtil.createCacheFile("remoteCameraSetup.xml", mCallback.getContext());
        String url = ApiConstant.REMOTECAMERASETUP;

        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(),
                true, false, null, mCallback.getSessionKey());
        
        if (setupItem
                .equals(Constants.SetupItem.VIDEO_RESOLUTION)) {
            httpClient.addParam("parameter",  setupItem.toString());
            httpClient.addParam("resolution", value1);
        }
        else if (setupItem
                .equals(Constants.SetupItem.PHOTO_RESOLUTION)) {
            httpClient.addParam("parameter", setupItem.toString());
            httpClient.addParam("resolution", value1);
        }
        else if (setupItem
                .equals(Constants.SetupItem.WIFIID_PASSWORD)) {
            httpClient.addParam("parameter", setupItem.toString());
            httpClient.addParam("id", value1);
            httpClient.addParam("password", value2);
        }
        else if (setupItem
                .equals(Constants.SetupItem.DEFAULT_SETTING)) {
            httpClient.addParam("parameter", setupItem.toString());
        }
        else if (setupItem
                .equals(Constants.SetupItem.FORMAT_SD)) {
            httpClient.addParam("parameter", setupItem.toString());
        }
        httpClient.post(filePath);
        Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));

        RemoteControlParser parser = new RemoteControlParser();
        BaseResponse response = parser.parse(filePath);
        Log.i(TAG, "response >>>  " + response);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public void findCameraId(String webIp, long runTime) throws ResponseException, ConnectionException {

        boolean hasException = false;
        Exception mException = null;
         
        String filePath = FileUtil.createCacheFile("findCameraId.xml", mCallback.getContext());
        String url = ApiConstant.FINDCAMERAID;

        url = url.replace("###", webIp); 
        
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(),
                                                                    false, false, 150,
                                                                    mCallback.getSessionKey());

        try {
            httpClient.get(filePath);
        } catch (Exception e) {
            mException = e;
            hasException = true;
        } finally {
            Log.e(TAG, "【LOG:本次访问网址：" + url + "，共用："
                    + (System.currentTimeMillis() - runTime) + "毫秒url>>" + url + "】");
            String wifiId = null;
            if (!hasException) {// 未产生异常
                Log.e(TAG, "url>>" + url + ", xml >>>  " + FileUtil.readFile(filePath));
                FindCameraIdParser parser = new FindCameraIdParser();
                Camera response = parser.parse(filePath);
                if (response != null) {
                    wifiId = response.getWifiID();
                }
                
                Log.i("120", "LOG搜索:" + url);
                
                if (wifiId != null && wifiId.trim().length() > 0) {
                    this.receiveContent = webIp + ":" + wifiId ;

                    Log.i("120", "LOG搜索成功搜索到内容：<receiveContent>url>>" + url + "】" + receiveContent);
                    
                    refreshDataHandler.sendEmptyMessage(1);
                } else {
                    Log.i("120", "LOG搜索失败：<receiveContent>url>>");
                }
            } else {
                if (mException instanceof ConnectionException) {// 连接状态异常
                    ConnectionException ce = (ConnectionException) mException;
                    Log.e(TAG, "【LOG:连接异常状态的CODE是：<Catch ConnectionException>url>>" + url + "】:"
                            + ce.getStatusCode());
                } else {// 其他异常状态
                    Log.e(TAG, "【LOG:其他异常url>>" + url + "】");
                }
            }

            // notify the camera list after every HTTPCOUNT search requests
            this.callHttpCount++;
            Log.i("120", "callHttpCount:" + callHttpCount);
            if (this.callHttpCount == HTTPCOUNT) {
                this.callHttpCount = 0;
                Intent intent = new Intent("CAMERALISTBROADCAST");
                mCallback.sendBroadcast(intent);
            }
        }
    }
    
    @Override
    public void findCameraId2(String webIp, long runTime)
            throws ResponseException, ConnectionException {
        boolean hasException = false;
        Exception mException = null;
        Camera response = null;
        try {
            response = getCameraMacAndId(webIp, "80");
        } catch (Exception e) {
            mException = e;
            hasException = true;
        } finally {
            Log.e(TAG, "【LOG:本次访问网址：" + webIp + "，共用："
                    + (System.currentTimeMillis() - runTime) + "毫秒webIp>>" + webIp + "】");
            String wifiMac = null;
            String wifiId = null;
            if (!hasException) {// 未产生异常
                Log.e(TAG, "webIp>>" + webIp + ", response>>" + response);
                new FindCameraIdParser();
                if (response != null) {
                    wifiMac = response.getMac();
                    wifiId = response.getName();
                }
                if (wifiMac != null && wifiId != null && wifiId.trim().length() > 0) {
                    // The second string is the discovery record refreshData parses. The
                    // 16-character prefix takes offsets 0 to 15, the MAC fills 16 to 27 and the
                    // hex name starts at 28, ended by "00". refreshData checks offset 15, the last
                    // prefix character, for '2'.
                    String[] found = { webIp + ":" + wifiId, "0043454300000002" + wifiMac + string2hex(wifiId) + "00" };
                    // The fields are written under the same lock refreshData runs under. The
                    // record also travels in the message, so the handler uses this probe's values
                    // even if a later probe has overwritten the fields.
                    synchronized (this) {
                        this.receiveContent = found[0];
                        this.receiveHexContent = found[1];
                    }

                    Log.i("120", "LOG搜索成功搜索到内容：<receiveContent>webIp>>" + webIp + "】" + found[0]);

                    refreshDataHandler.obtainMessage(1, found).sendToTarget();
                }
            } else {
                if (mException instanceof ConnectionException) {// 连接状态异常
                    ConnectionException ce = (ConnectionException) mException;
                    Log.e(TAG, "【LOG:连接异常状态的CODE是：<Catch ConnectionException>webIp>>" + webIp
                            + "】:" + ce.getStatusCode());
                } else {// 其他异常状态
                    Log.e(TAG, "【LOG:其他异常webIp>>" + webIp + "】");
                }
            }

            // notify the camera list after every HTTPCOUNT search requests
            this.callHttpCount++;
            Log.i("120", "callHttpCount:" + callHttpCount);
            if (this.callHttpCount == HTTPCOUNT) {
                this.callHttpCount = 0;
                Intent intent = new Intent("CAMERALISTBROADCAST");
                mCallback.sendBroadcast(intent);
            }
        }
    }

    @Override
    public String getWifiID(String webIp) throws ResponseException, ConnectionException {

        boolean hasException = false;
        String wifiId = null;
        String wifiIdFinal = null;
        String filePath = FileUtil.createCacheFile("getWifiID.xml", mCallback.getContext());
        String url = ApiConstant.FINDCAMERAID;
        url = url.replace("###", webIp); 
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(),
                                                                             false, false, 5000, 
                                                                             mCallback.getSessionKey());

        try {
            httpClient.get(filePath);
        } catch (Exception e) {
            hasException = true;
        } finally {
            if (!hasException) {// 未产生异常
                FindCameraIdParser parser = new FindCameraIdParser();
                Camera response = parser.parse(filePath);
                if (response != null) {
                    wifiId = response.getWifiID();
                }

                Log.i("ModaLog", "getWifiID, wifiId: " + wifiId);
                receiveContent = webIp + ":" + wifiId;
                String[] temp = receiveContent.split(":");
                if (temp.length >= 2) {
                    wifiIdFinal = temp[1].trim();
                }
            }
        }
        return wifiIdFinal;
    }

    @Override
    public Camera getCameraMacAndId(String ip, String port) throws ResponseException, ConnectionException {
        String method = "GET";
        String path = ApiConstant.GET_CAMERA_MAC_ID_URI;
        String protocol = "HTTP/1.1";
        String hostHeader = "Host:";
        String headerEnd = "\r\n\r\n";
        String httpData = method+" "+path+" "+protocol+"\r\n"+hostHeader+" "+ip+headerEnd;

        int ret = 0;
        int curSize = 0;
        long t0 = System.currentTimeMillis();
        Socket sendChannel = null;
        try {
            sendChannel = new Socket(ip, Integer.parseInt(port));
            OutputStream writer = sendChannel.getOutputStream();
            InputStream reader = sendChannel.getInputStream();

            writer.write(httpData.getBytes());
            writer.flush();
            Log.i("ModaLog", "getCameraMacAndId, write time: " + Long.toString(System.currentTimeMillis() - t0));

            // poll once a second, up to 60 times, until the response is available
            for(int cnt = 0; cnt < 60; ){
                // cnt is advanced only inside this log call, so removing the log line would make
                // the loop endless while no data arrives.
                Log.i("ModaLog", "getCameraMacAndId, read "+(++cnt)+", available:"+reader.available());
                if(reader.available() > 0){
                    ret = reader.read(macReadBuffer);
                    break;
                }else{
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.i("ModaLog", "getCameraMacAndId, read 1 time: " + Long.toString(System.currentTimeMillis() - t0));
            // ret is still 0 if all polls found nothing, so the loop timing out takes this path.
            if (ret <= 0) {
                Log.i("ModaLog", "getCameraMacAndId, ret: " + ret);
                sendChannel.close();
                return null;
            }

            String strArray = new String(macReadBuffer);
            int pos = strArray.indexOf("\r\n\r\n");
            String strCS = "Content-Length: ";
            // A missing Content-Length header is not checked for here: indexOf's -1 plus the
            // header length points into the reply, and parseInt then throws NumberFormatException,
            // which the IOException catch does not handle.
            int cs = strArray.indexOf(strCS) + strCS.length();
            int cs2 = strArray.indexOf("\r\n", cs);
            String strL = strArray.substring(cs, cs2);
            int imgSize = Integer.parseInt(strL);

            curSize = 0;
            System.arraycopy(macReadBuffer, pos + 4, cameraByte, curSize, macReadBuffer.length - pos - 4);
            curSize = ret - pos - 4;
            while (curSize < imgSize) {
                ret = reader.read(macReadBuffer);
                Log.i("ModaLog", "getCameraMacAndId, read 2 time: " + Long.toString(System.currentTimeMillis() - t0));
                System.arraycopy(macReadBuffer, 0, cameraByte, curSize, ret);
                curSize += ret;
            }

            sendChannel.close();
            Log.i("ModaLog", "getCameraMacAndId, read & copy time: " + Long.toString(System.currentTimeMillis() - t0));
        } catch (IOException e) {
            e.printStackTrace();
            closeSocket(sendChannel);
        }
        Camera cam;
        // Fewer than 16 bytes cannot hold the 12-character MAC plus a name of at least four bytes,
        // so such a reply gives null.
        if(curSize < 16){
            Log.e("ModaLog", "getCameraMacAndId, cameraByte("+curSize+"): "+cameraByte);
            cam = null;
        }else{
            Log.i("ModaLog", "getCameraMacAndId, cameraByte("+curSize+"): "+cameraByte);
            cam = new Camera();
            String macId = new String(cameraByte);
            cam.setMac(macId.substring(0, 12));
            byte[] nameByte = new byte[curSize-12];
            System.arraycopy(cameraByte, 12, nameByte, 0, curSize-12);
            cam.setName(new String(nameByte));
            cam.setIp(ip);
        }
        return cam;
    }

    @Override
    public APModeInfo2 getAPModeSetting2() throws Exception {
        
        String filePath = FileUtil.createCacheFile("getAPModeSetting2.xml", mCallback.getContext());
        String url = ApiConstant.GET_CLOUD_MODE_SETTING;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null,
                                                                    mCallback.getSessionKey());
        httpClient.get3(filePath);

        GetAPModeInfoParser2 parser = new GetAPModeInfoParser2();
        APModeInfo2 response = parser.parse(filePath);
        
        FileUtil.deleteFile(filePath);
        return response;
    
    }

    @Override
    public BaseResponse setAPModeSetting2(String strXML) throws Exception {
        String filePath = FileUtil.createCacheFile("setAPModeSetting2.xml", mCallback.getContext());
        String url = ApiConstant.SET_AP_MODE_SETTING;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null,
                                                                    mCallback.getSessionKey());
        httpClient.postXML(filePath, strXML);
        Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));

        RemoteControlParser parser = new RemoteControlParser();
        BaseResponse response = parser.parse(filePath);
        Log.i(TAG, "response >>>  " + response);
        FileUtil.deleteFile(filePath);
        return response;

    }

    @Override
    public JSONObject newSensrAccount(String username, String email,
            String password) throws Exception {
        
        String filePath = FileUtil.createCacheFile("newSensrAccount.xml", mCallback.getContext());
        String url = ApiConstant.NEW_SENSR_ACCOUNT;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), false, false, null,
                                                                    mCallback.getSessionKey());
        httpClient.addParam("email", email);
        httpClient.addParam("password", password);
        httpClient.addParam("tenant_id", "YOUR_TENANT_ID");
        httpClient.addParam("name", username);
        httpClient.addParam("plan", "free");
        httpClient.post2(filePath);
        Log.i(TAG, "json >>>  " + FileUtil.readFile(filePath));

        JSONObject jArray = null;
        try {
            jArray = new JSONObject(FileUtil.readFile(filePath));
        } catch (JSONException e) {
            Log.e("ModaLog", "Error parsing data "+e.toString());
        }
        Log.i(TAG, "response >>>  " + jArray);
        FileUtil.deleteFile(filePath);
        return jArray;
    }

    @Override
    public JSONObject SensrGetToken(String email, String password)
            throws Exception {
        
        String filePath = FileUtil.createCacheFile("SensrGetToken.xml", mCallback.getContext());
        String url = ApiConstant.SENSR_GET_TOKEN;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), false, false, null,
                                                                    mCallback.getSessionKey());
        httpClient.addParam("grant_type", "password");
        httpClient.addParam("client_id", "YOUR_CLIENT_ID");
        httpClient.addParam("client_secret", "YOUR_CLIENT_SECRET");
        httpClient.addParam("scope", "user read write");
        httpClient.addParam("username", email);
        httpClient.addParam("password", password);
        httpClient.post2(filePath);

        JSONObject jArray = null;
        try {
            jArray = new JSONObject(FileUtil.readFile(filePath));
        } catch (JSONException e) {
            Log.e("ModaLog", "Error parsing data "+e.toString());
        }
        Log.i(TAG, "response >>>  " + (jArray != null));
        FileUtil.deleteFile(filePath);
        return jArray;
    }

    @Override
    public JSONObject SensrGetCamera(String access_token)
            throws Exception {
        
        String filePath = FileUtil.createCacheFile("SensrGetCamera.xml", mCallback.getContext());
        String url = ApiConstant.SENSR_GET_CAMERA;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), false, false, null,
                                                                    mCallback.getSessionKey());
        httpClient.addParam("oauth_token", access_token);
        httpClient.get4(filePath);
        Log.i(TAG, "json >>>  " + FileUtil.readFile(filePath));

        JSONObject jArray = null;
        try {
            jArray = new JSONObject(FileUtil.readFile(filePath));
        } catch (JSONException e) {
            Log.e("ModaLog", "Error parsing data "+e.toString());
        }
        Log.i(TAG, "response >>>  " + jArray);
        FileUtil.deleteFile(filePath);
        return jArray;
    }

    @Override
    public JSONObject SensrUpdateCamera(String access_token,
            String camera_id, String accessibility, String time_zone)
            throws Exception {
        
        String filePath = FileUtil.createCacheFile("SensrUpdateCamera.xml", mCallback.getContext());
        String url = ApiConstant.SENSR_UPDATE_CAMERA;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), false, false, null,
                                                                    mCallback.getSessionKey());
        String strOAuth = "OAuth "+access_token;
        httpClient.addHeader("Authorization", strOAuth);
        httpClient.addParam("id", camera_id);
        httpClient.addParam("accessibility", accessibility);
        httpClient.addParam("time_zone", time_zone);
        httpClient.post3(filePath);
        Log.i(TAG, "SensrUpdateCamera json >>>  " + FileUtil.readFile(filePath));

        JSONObject jArray = null;
        try {
            jArray = new JSONObject(FileUtil.readFile(filePath));
        } catch (JSONException e) {
            Log.e("ModaLog", "Error parsing data "+e.toString());
        }
        Log.i(TAG, "response >>>  " + jArray);
        FileUtil.deleteFile(filePath);
        return jArray;
    }

    @Override
    public HttpResponse checkInternetConnection() throws Exception {
        
        String filePath = FileUtil.createCacheFile("checkInternetConnection.xml", mCallback.getContext());
        String url = ApiConstant.CHECK_INTERNET_CONNECTION;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), false, false, null, mCallback.getSessionKey());
        HttpResponse response = httpClient.get2(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public CameraGeneralSetting getCameraGeneralSetting() throws Exception {
    
        String filePath = FileUtil.createCacheFile("getGeneralSetting.xml", mCallback.getContext());
        String url = ApiConstant.GET_GENERAL_SETTING;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null,
                                                                    mCallback.getSessionKey());
        httpClient.getNoTimeTag(filePath);

        GetCameraGeneralSettingParser parser = new GetCameraGeneralSettingParser();
        CameraGeneralSetting response = parser.parse(filePath);
        Log.e("ModaLog", "camera setting: "+response);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public CameraTimeSetting getCameraTimeSetting() throws Exception {
        String filePath = FileUtil.createCacheFile("getTimeSetting.xml", mCallback.getContext());
        String url = ApiConstant.GET_TIME_SETTING;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null, mCallback.getSessionKey());
        httpClient.getNoTimeTag(filePath);

        GetCameraTimeSettingParser parser = new GetCameraTimeSettingParser();
        CameraTimeSetting response = parser.parse(filePath);

        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public BaseResponse setCameraGeneralSetup(String strXML) throws Exception {

        String filePath = FileUtil.createCacheFile("setCameraGeneralSetup.xml", mCallback.getContext());
        String url = ApiConstant.SET_GENERAL_SETTING;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null,
                mCallback.getSessionKey());
        httpClient.postRawData(filePath, strXML);
        Log.i(TAG, "xml >>>  " + FileUtil.readFile(filePath));

        RemoteControlParser parser = new RemoteControlParser();
        BaseResponse response = parser.parse(filePath);
        Log.i(TAG, "response >>>  " + response);
        FileUtil.deleteFile(filePath);
        return response;
    }

    @Override
    public CarCamcorderGeneralSetting getCarCamcorderGeneralSetting() throws Exception {
        String filePath = FileUtil.createCacheFile("getCarCamGeneralSetting.xml", mCallback.getContext());
        String url = ApiConstant.GET_CAR_CAMCORDER_SETTING;
        SmartphoneHttpClient httpClient = new SmartphoneHttpClient(url, mCallback.getContext(), true, false, null, mCallback.getSessionKey());
        httpClient.get2(filePath);

        GetCarCamcorderGeneralSettingParser parser = new GetCarCamcorderGeneralSettingParser();
        CarCamcorderGeneralSetting response = parser.parse(filePath);
        FileUtil.deleteFile(filePath);
        return response;
    }

    /**
     * Binds once to DEST_PORT. If binding fails, the field stays null and later sends are skipped
     * without an error.
     */
    private void initDatagramSocket() {
        try {
            if (datagramSocket == null) {
                Log.i("socket","new DatagramSocket  ");
                datagramSocket = new DatagramSocket(DEST_PORT);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves BroadCastIp on every call and sends the whole of msgb in one packet to DEST_PORT;
     * errors are logged, not thrown.
     */
    private void sendDatagramPacket(byte[] msgb, String BroadCastIp) {
        try {
            Log.i("socket","sendDatagramPacket  ");
            DatagramPacket p = new DatagramPacket(msgb, msgb.length, InetAddress.getByName(BroadCastIp), DEST_PORT);
            if (datagramSocket != null) {
                datagramSocket.send(p);
            }

        } catch (IOException e) {
            Log.e("111", "发送广播时，捕抓到异常信息！" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread that owns refreshDataHandler. Message 1 copies a record array carried in
     * obj into the fields, then merges it, all under the same lock findCameraId2 uses. Other
     * message codes are ignored.
     */
    public void handleMessageOfRefreshData(Message msg) {
        switch (msg.what) {
        case 1:
            synchronized (this) {
                if (msg.obj instanceof String[]) {
                    String[] found = (String[]) msg.obj;
                    receiveContent = found[0];
                    receiveHexContent = found[1];
                }
                refreshData();
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Merges one discovery record into newCameras. The record must have '2' at hex offset 15. The
     * address comes from "ip:name" when that splits into two or three parts, and is null
     * otherwise. A name is new unless an existing entry has the same address, the address is the
     * broadcast address, or an entry has the same WifiID. Entries stored with the broadcast
     * address are given the found address while scanning. A record with no "00" terminator makes
     * charAt throw, and the handler only prints that exception.
     */
    private void refreshData() {
        String content = CameraServiceImpl.this.receiveContent;
        String hexcontent = this.receiveHexContent;
        final String[] temp = content.split(":");
        if (hexcontent.substring(15, 16).equals("2")) {
            String ip = null;
            if (temp.length == 2) {
                ip = temp[0].trim();
            } else if (temp.length == 3) {
                ip = temp[0].trim();
            }
            // the camera name is hex encoded from offset 28 up to a "00" terminator
            int endIndexOfCamID = 28;
            // Moves two characters at a time, so the check stays on byte boundaries. For example,
            // the pair "30" followed by "0A" is not taken as "00", even though the two zeros sit
            // next to each other.
            while(true)
            {
                char c1 = hexcontent.charAt(endIndexOfCamID);
                char c2 = hexcontent.charAt(endIndexOfCamID+1);
                if ((c1 == '0') && (c2 == '0'))
                {
                    break;
                }
                endIndexOfCamID += 2;
            }

            String str = hexcontent.substring(28, endIndexOfCamID);
            String token = hex2string(str);
            if(token!=null){
                String macAddr = hexcontent.substring(16, 28);
                Log.i("ModaLog", "refreshData, token: "+token);
                Log.i("ModaLog", "refreshData, macAddr: "+macAddr);
                if (token != null && token.length() > 0) {
                    boolean isNewCamera = true;
                    int index = 0;
                    for (Camera globalCamera : newCameras) {
                        if (globalCamera != null) {
                            if (globalCamera.getIp().equals(ip)
                                    || "255.255.255.255".equals(ip)// 可能等于自己
                            ) {
                                isNewCamera = false;
                                break;
                            } else if ("255.255.255.255".equals(globalCamera.getIp())) {
                                Camera tempCamera = newCameras.get(index);
                                tempCamera.setIp(ip);
                                newCameras.set(index, tempCamera);
                            }

                            if (token.equals(globalCamera.getWifiID())) {
                                isNewCamera = false;
                                break;
                            }
                        }
                        index++;
                    }

                    // A new camera gets the decoded name as both its Name and its WifiID, together
                    // with the found address and MAC.
                    if (isNewCamera) {
                        Camera camera = new Camera();
                        camera.setName(token);
                        camera.setIp(ip);
                        camera.setWifiID(token);
                        camera.setMac(macAddr);
                        newCameras.add(camera);
                    }
                }
            }
        }
    }
    
    /**
     * Made at field initialisation with Handler's no-argument constructor, so it belongs to the
     * Looper of the thread that builds this object. Constructing the service on a thread without a
     * Looper throws.
     */
    Handler refreshDataHandler = new RefreshDataHander(this);
    
    /**
     * Holds only a weak reference, so the handler does not keep the service alive. If the service
     * is already collected, get() returns null, and the NullPointerException is caught and
     * printed.
     */
    private static class RefreshDataHander extends Handler {
        // 此处使用弱引用，避免内存泄露
        private final WeakReference<CameraServiceImpl> mParent;
        
        public RefreshDataHander(CameraServiceImpl parent) {
            mParent = new WeakReference<CameraServiceImpl>(parent);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                mParent.get().handleMessageOfRefreshData(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void closeDatagramSocket() {
        if (datagramSocket != null) {
            datagramSocket.close();
            datagramSocket = null;
        }
    }
    
    /**
     * sendChannel, writer and reader form the persistent icon connection owned by getCameraIcon2.
     * postAudioChannel is shared by postFirmwareInfo, postFirmwareUpdate and postMobileAudio.
     * getAudioChannel belongs to getCameraAudio.
     */
    private Socket sendChannel;
    private OutputStream writer;
    private InputStream reader;
    private Socket postAudioChannel;
    private Socket getAudioChannel;
    private OutputStream postAudioWriter = null;
    private InputStream postAudioReader = null;
    private OutputStream getAudioWriter = null;
    private InputStream getAudioReader = null;
    /**
     * receiveContent holds "ip:name" from the latest probe; receiveHexContent holds the matching
     * hex discovery record that refreshData parses.
     */
    private String receiveContent;
    private String receiveHexContent;

    /**
     * Restarts the probe count so the next broadcast comes after another HTTPCOUNT probes.
     */
    public void resetHttpCount() {
        this.callHttpCount = 0;
    }

    @Override
    public void closeRTSPSocket() {
        if (client != null) {
        	Log.i("ModaLog","RTSPClient closeRTSPSocket client.isReceiveRTP()="+client.isReceiveRTP()+" client.isConnected()="+client.isConnected());
            if (client.isConnected()){
                client.shutdown();                
            }
        }
    }

	@Override
	public void reconnectRTSPSocket() {
		if(client.isReceiveRTP() && !client.isConnected()){
			client.reconnect();
		}
	}

	@Override
	public boolean isRTSPSocketConnected() {
		return client.isConnected();
	}
}
