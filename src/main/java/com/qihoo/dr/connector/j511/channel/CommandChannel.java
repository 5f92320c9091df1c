/*
 * Speaks a JSON request and reply protocol with the camera over a byte transport that subclasses
 * supply through writeBytes and readResponse. Each command method builds a JSON string with a
 * numeric msg_id, and most first call ensureSession and include the session token. sendRequest
 * then stamps an increasing msg_index, writes a 32-byte length header and the UTF-8 body, and
 * pulls replies from the CmdReceiver until one matches. The token, msgIndex and qid are shared by
 * all calls, and sendRequest is synchronized so only one request waits for its reply at a time.
 */
package com.qihoo.dr.connector.j511.channel;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.drive.DrGlobals;
import com.qihoo.dr.connector.FirmwareUpdateListener;
import com.qihoo.dr.connector.LoginCallback;
import com.qihoo.dr.connector.j511.response.LoginResponseParser;
import com.qihoo.dr.connector.j511.pojo.CommonInfo;
import com.qihoo.dr.utils.AppLog;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommandChannel {
    private static final String TAG = "CmdChannel";
    /**
     * Session token put into commands; 0 or less means no session, and reset() sets it back to 0.
     */
    private int token;
    protected CmdReceiver transfer;
    protected ChannelCallback listener;
    private boolean enabled;
    private boolean autoLogin;
    /**
     * Starts at 1 and grows by one per request, so a sent index is never 0, the value
     * isMatchingResponse accepts from any reply.
     */
    private long msgIndex = 1;
    private String qid = "";
    protected Gson gson = new Gson();

    protected abstract String readResponse();

    protected abstract void writeBytes(byte[] data);

    public CommandChannel(ChannelCallback channelCallback) {
        this.listener = channelCallback;
        this.enabled = false;
        this.autoLogin = true;
        this.transfer = new CmdReceiver(this);
    }

    public void reset() {
        this.token = 0;
        this.transfer.stop();
    }

    public void setToken(int token) {
        this.token = token;
    }

    /**
     * When enabled is set and there is no token, a handshake is sent first if autoLogin allows;
     * otherwise the command is refused. The handshake reply is not read here, so true is returned
     * whatever it says and the token changes only through setToken.
     */
    private boolean ensureSession() {
        if (this.enabled && this.token <= 0) {
            if (!this.autoLogin) {
                return false;
            }
            sendPing();
        }
        return true;
    }

    public String sendPing() {
        return sendHandshake(10, null);
    }

    public String sendQueryWithCallback(LoginCallback loginCallback) {
        return sendHandshake(20, loginCallback);
    }

    /**
     * The handshake is msg_id 257 with token 0. sendPing waits 10 s for its reply, and
     * sendQueryWithCallback waits 20 s.
     */
    private String sendHandshake(int timeoutSeconds, LoginCallback loginCallback) {
        return sendRequest("{\"token\":0,\"msg_id\":257, \"param\":\"123456789012\", \"qid\":\"" + this.qid + "\", \"m2\":\"" + DrGlobals.device.getM2() + "\"}", timeoutSeconds, loginCallback);
    }

    public String sendTypedParam(String type, String param) {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":261,\"type\":\"" + type + "\",\"param\":\"" + param + "\"}");
    }

    public String sendDisconnect() {
        if (!ensureSession()) {
            return null;
        }
        String sendJson = sendJson("{\"token\":" + this.token + ",\"msg_id\":258}");
        // The receiver is stopped after the reply, so later requests get no replies until
        // something starts it again, as WifiCommandChannel.connect does.
        this.transfer.stop();
        return sendJson;
    }

    public String queryParam(String type, String param) {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":2,\"type\":\"" + type + "\",\"param\":\"" + param + "\"}");
    }

    public String queryType(String type) {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":1,\"type\":\"" + type + "\"}");
    }

    public String queryBtBondingStatus() {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":1,\"type\":\"bt_bonding_status\"}");
    }

    public String querySettings() {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":3,\"type\":\"settings\"}");
    }

    public String queryOptions() {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":3,\"type\":\"options\"}");
    }

    public String queryFileList(String type, String startIndex, int num) {
        if (!ensureSession()) {
            return null;
        }
        // startIndex is inserted as is, without quotes, so it goes out as a JSON number only when
        // it is numeric text.
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":1282,\"type\":\"" + type + "\",\"param\":" + num + ",\"start_uid\":" + startIndex + "}");
    }

    public String queryPhotoList(String startIndex, int num) {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":1282,\"type\":\"bt_photo\",\"param\":" + num + ",\"start_uid\":" + startIndex + "}");
    }

    public String deleteFile(String param) {
        if (!ensureSession()) {
            return null;
        }
        // param is the file's uid, written as a bare JSON number.
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":1281,\"param\":" + param + "}");
    }

    public String deleteMultiFiles(List<String> files) {
        if (!ensureSession()) {
            return null;
        }
        // At most 50 names go in one request; more returns null without sending anything. Names
        // are joined with "|": [a, b] gives "a|b|", trimmed to "a|b". An empty list makes the trim
        // call substring(0, -1), which throws.
        if (files.size() > 50) {
            AppLog.error(TAG, "deleteMultiFiles size error:" + files.size());
            return null;
        }
        String tempRes = "";
        for (String str : files) {
            tempRes = tempRes + str;
            tempRes = tempRes + "|";
        }
        String tempRes2 = tempRes.substring(0, tempRes.length() - 1);
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":1281,\"type\":\"multi\",\"param\":\"" + tempRes2 + "\"}");
    }

    public String burnFirmware(String fileName) {
        if (!ensureSession()) {
            return null;
        }
        return sendWithTimeout("{\"token\":" + this.token + ",\"msg_id\":8,\"param\":\"" + fileName + "\"}", 30);
    }

    /**
     * A non-zero code from uploadFile goes to onOffset. On success, onFinished(true) marks the end
     * of the transfer. For a non-Edog image, bonding status is then queried, bt_bonding is
     * switched off and the image is burned before onFinished(false). The replies of those three
     * commands are not checked.
     */
    public long updateFirmware(String model, FileInputStream inputStream, String expectedMd5, long originalSize, DataChannel dataChannel, FirmwareUpdateListener fwUpdateListener, boolean isEdog) {
        AppLog.warn(TAG, "updateFw start model = " + model + " isEDog = " + isEdog);
        // After a successful non-Edog upload, this same file name is also passed to burnFirmware.
        final String bootFileName = isEdog ? "Edog.zip" : "QHSysFW.zip";
        long retval = uploadFile(model, inputStream, expectedMd5, originalSize, bootFileName, dataChannel, fwUpdateListener);
        AppLog.warn(TAG, "uploadFile finish model = " + model + " isEDog = " + isEdog + " retval = " + retval);
        if (retval != 0) {
            fwUpdateListener.onOffset(retval);
        } else {
            fwUpdateListener.onFinished(true);
            if (!isEdog) {
                queryBtBondingStatus();
                queryParam("bt_bonding", "off");
                burnFirmware(bootFileName);
            }
            AppLog.warn(TAG, "uploadFile getBT and bt_bonding off and burnFW finish model = " + model + " isEDog = " + isEdog);
            fwUpdateListener.onFinished(false);
        }
        return retval;
    }

    /**
     * Returns 0 once the data channel accepts the file and -100 if hashing fails. It returns -101
     * if dataChannel.putFile returns false, and -102 if the putFile reply cannot be read. A null
     * reply counts as unreadable: Gson gives null and isSuccess then throws. When the camera
     * rejects putFile, its own rval is returned.
     */
    private long uploadFile(String model, FileInputStream inputStream, String expectedMd5, long originalSize, String fileName, DataChannel dataChannel, FirmwareUpdateListener fwUpdateListener) {
        String md5;
        if (TextUtils.isEmpty(expectedMd5)) {
            // no checksum given: compute it from the stream
            try {
                byte[] buffer = new byte[8192];
                MessageDigest digest = MessageDigest.getInstance("MD5");
                int read;
                // Hashing reads the stream to its end, so it is moved back to the start before it
                // is passed to dataChannel.putFile.
                while ((read = inputStream.read(buffer)) > 0) {
                    digest.update(buffer, 0, read);
                }
                inputStream.getChannel().position(0);
                byte[] hash = digest.digest();
                StringBuilder builder = new StringBuilder();
                // b & 0xff maps bytes to 0..255 and short values get a leading 0, so 0x0a gives
                // "0a" and -1 gives "ff".
                for (byte b : hash) {
                    String hex = Integer.toHexString(b & 0xff);
                    if (hex.length() == 1) {
                        builder.append("0");
                    }
                    builder.append(hex);
                }
                md5 = builder.toString();
            } catch (Exception e) {
                AppLog.warnWithTrace(TAG, "uploadFile " + fileName, e);
                return -100L;
            }
        } else {
            md5 = expectedMd5;
        }
        String json = putFile(fileName, md5, originalSize);
        AppLog.warn(TAG, "uploadFile putFile finish json = " + json);
        int rval;
        try {
            CommonInfo info = new Gson().fromJson(json, CommonInfo.class);
            if (info.isSuccess()) {
                boolean success = dataChannel.putFile(model, inputStream, originalSize, fwUpdateListener);
                AppLog.warn(TAG, "uploadFile dataChannel.putFile finish success = " + success);
                return success ? 0L : -101L;
            }
            rval = info.rval;
        } catch (Exception e) {
            AppLog.warnWithTrace(TAG, "uploadFile", e);
            return -102L;
        }
        return rval;
    }

    public String putFile(String name, String md5, long size) {
        if (!ensureSession()) {
            return null;
        }
        // Announces the name, size and checksum with offset 0 before the data itself goes over the
        // DataChannel.
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":1286,\"param\":\"" + name + "\",\"size\":" + size + ",\"md5sum\":\"" + md5 + "\",\"offset\":0}");
    }

    public String takePhoto() {
        if (!ensureSession()) {
            return null;
        }
        return sendWithTimeout("{\"token\":" + this.token + ",\"msg_id\":769,\"param\":0}", 30);
    }

    public String queryOption(String param) {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":6,\"type\":\"" + param + "\"}");
    }

    /**
     * Sent without ensureSession and without a token, like getGyroGps; getStatus carries the
     * current token but also skips ensureSession.
     */
    public String getDeviceInfo() {
        return sendJson("{\"msg_id\":11}");
    }

    public String getGyroGps() {
        return sendJson("{\"msg_id\":12288,\"type\":\"gyrogps\"}");
    }

    public String setApPassword(String password) {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":1538,\"type\":\"json\",\"AP_PASSWD\":\"" + password + "\"}");
    }

    public String getStationList() {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":1542,\"type\":\"station\"}");
    }

    public String connectStation(String essid, String passwd, String code) {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":1538,\"type\":\"station\",\"essid\":\"" + essid + "\",\"passwd\":\"" + passwd + "\",\"code\":\"" + code + "\"}");
    }

    public String setMode(String param) {
        if (!ensureSession()) {
            return null;
        }
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":4,\"param\":\"" + param + "\"}");
    }

    /**
     * Goes straight through sendPacket: no msg_index is added and no reply is awaited.
     */
    public void sendAck() {
        sendPacket("{\"rval\":0,\"msg_id\":1793,\"token\":" + this.token + "}");
    }

    public String getStatus() {
        return sendJson("{\"token\":" + this.token + ",\"msg_id\":268435457}");
    }

    /**
     * The header length here is packet.length(), a count of chars, while sendRequest uses the
     * UTF-8 byte count; the two agree only for ASCII text.
     */
    private void sendPacket(String packet) {
        AppLog.warn(TAG, packet);
        byte[] header = buildPackageHeader(packet.length());
        writeBytes(header);
        try {
            byte[] data = packet.getBytes("UTF8");
            writeBytes(data);
        } catch (UnsupportedEncodingException e) {
            AppLog.warnWithTrace(TAG, "sendRequest", e);
        }
    }

    private String sendJson(String param) {
        return sendRawWithCallback(param, null);
    }

    private String sendRawWithCallback(String param, LoginCallback loginCallback) {
        return sendRequest(param, 10, loginCallback);
    }

    private String sendWithTimeout(String param, int timeoutSeconds) {
        return sendRequest(param, timeoutSeconds, null);
    }

    // 32-byte zero-padded header carrying the payload length
    private byte[] buildPackageHeader(int payloadLength) {
        byte[] packageHeader = null;
        try {
            // For a 123-byte body the text is {"key":"j511","len":"00000123"}, 31 bytes, so the
            // last of the 32 bytes stays 0. Lengths above 99,999,999 widen the text, and it is cut
            // to 32 bytes.
            String json = String.format("{\"key\":\"j511\",\"len\":\"%08d\"}", Integer.valueOf(payloadLength));
            byte[] header = json.getBytes("UTF8");
            byte[] full = new byte[32];
            int length = Math.min(full.length, header.length);
            System.arraycopy(header, 0, full, 0, length);
            packageHeader = full;
        } catch (UnsupportedEncodingException e) {
            AppLog.warnWithTrace(TAG, "getPackageHeader", e);
        }
        return packageHeader;
    }

    /**
     * Returns null if param is not valid JSON, if the receiver gives null, or if a reply cannot be
     * parsed. It also returns null on rval -4, after the listener is told of the disconnect. A
     * write failure is only logged, and the wait for a reply still happens.
     */
    private synchronized String sendRequest(String param, int timeoutSeconds, LoginCallback loginCallback) {
        AppLog.warn(TAG, "sendRequest " + param + " callback = " + loginCallback);
        // The index is taken before param is parsed, so a rejected param still uses one up.
        long transactionId = this.msgIndex;
        this.msgIndex = 1 + transactionId;
        long msgId;
        String request;
        try {
            JSONObject object = new JSONObject(param);
            object.put("msg_index", transactionId);
            msgId = object.getLong("msg_id");
            request = object.toString();
        } catch (JSONException e) {
            AppLog.warnWithTrace(TAG, "sendRequest " + param, e);
            return null;
        }
        // The length is the UTF-8 byte count of the request.
        try {
            byte[] data = request.getBytes("UTF8");
            writeBytes(buildPackageHeader(data.length));
            writeBytes(data);
        } catch (UnsupportedEncodingException e) {
            AppLog.warnWithTrace(TAG, "sendRequest", e);
        }
        // skip notifications and unrelated replies until the matching response arrives
        while (true) {
            String response = this.transfer.getResponse(timeoutSeconds);
            AppLog.warn(TAG, "sendRequest receive " + response);
            if (response == null) {
                return null;
            }
            try {
                CommonInfo info = this.gson.fromJson(response, CommonInfo.class);
                // Gson gives null for empty text; such replies are skipped.
                if (info == null) {
                    continue;
                }
                // With no listener set, rval -4 falls through and the reply is still checked for a
                // match.
                if (info.rval == -4 && this.listener != null) {
                    this.listener.onDisconnected();
                    return null;
                }
                // A msg_id 7 notice of type check_safe_connection ends the wait with
                // {"rval":-360}. With a loginCallback, the callback gets that result instead and
                // the wait goes on for the real reply. Any other type, or a missing one
                // (JSONException), falls through to matching.
                if (info.msg_id == 7) {
                    try {
                        if (new JSONObject(response).getString("type").equals("check_safe_connection")) {
                            if (loginCallback != null) {
                                try {
                                    loginCallback.onLoginResult(new LoginResponseParser().parseLogin("{\"rval\":-360}"));
                                    continue;
                                } catch (Throwable e) {
                                    AppLog.warnWithTrace(TAG, "sendRequest responseCallback parse", e);
                                    return "{\"rval\":-360}";
                                }
                            }
                            return "{\"rval\":-360}";
                        }
                    } catch (JSONException e) {
                        AppLog.warnWithTrace(TAG, "AMBA_NOTIFICATION", e);
                    }
                }
                if (isMatchingResponse(info, transactionId, msgId)) {
                    return response;
                }
            } catch (Exception e) {
                AppLog.warnWithTrace(TAG, "sendRequest get=" + response, e);
                return null;
            }
        }
    }

    /**
     * Example: for msg_id 1 sent with index 5, a reply with msg_id 1 and index 4 is skipped, one
     * with index 5 or 0 is accepted, and any other msg_id is skipped.
     */
    private boolean isMatchingResponse(CommonInfo commonInfo, long transactionId, long msgId) {
        if (commonInfo.msg_id != msgId) {
            return false;
        }
        if (commonInfo.msg_index == 0) {
            return true;
        }
        return commonInfo.msg_index == transactionId;
    }

    public boolean isSafeConnectionNotify(String type) {
        AppLog.info(TAG, "onNotify=" + type);
        switch (type) {
            case "check_safe_connection":
                return false;
            default:
                return true;
        }
    }

    public void setQid(String qid) {
        // A null qid becomes "", since the handshake's string concatenation would otherwise write
        // the text null.
        this.qid = qid;
        if (this.qid == null) {
            this.qid = "";
        }
    }
}
