/*
 * Persists cloud camera records (id, name, password) as a JSON array in preferences, under the
 * plugin-prefixed "SMARTPHNOE_" store and the key "CLOUDCAMERA", and reads them back as CameraAP
 * entries. saveCloudCamera reads the stored array, rebuilds it with the new record first and
 * writes it back. getCameras turns each stored name into a filtered SSID paired with its password.
 * CloudCameraItem.toJson encrypts passwords with the context key on write, and readPassword
 * decrypts them on read, also accepting an older plaintext field. Both public methods use the same
 * store and key strings, so changing one side alone breaks the other.
 */
package com.qihoo.drive;

import android.content.Context;

import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.plugin.PluginSwitch;
import com.qihoo.dr.utils.AesCrypto;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.PrefsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudCameraStore {
    private Context context;

    public CloudCameraStore(Context context) {
        this.context = context;
    }

    /**
     * Returns false only when a JSONException reaches the outer try. An entry that fails to parse
     * or serialize is logged and skipped, and the save still goes ahead.
     */
    public boolean saveCloudCamera(String myId, String myName, String myPass) {
        AppLog.error("zzz", "SaveCloudCameraToSharedPreference, id:" + myId + "name:" + myName);
        try {
            String strippedId = myId;
            // The prefix is 7 characters, so "360CAR-ABC1" becomes "ABC1". The new record still
            // stores the unchanged myId.
            if (myId.startsWith("360CAR-")) {
                strippedId = myId.substring(7, myId.length());
            }
            JSONArray jArray = PrefsStore.getJsonArray(context, PluginSwitch.addPluginPrefix("SMARTPHNOE_"), "CLOUDCAMERA");
            // Keyed by camera name, so stored entries come out in name order. When two entries
            // share a name, the one read later replaces the earlier one.
            TreeMap<String, CloudCameraItem> sortedCloudCamera = new TreeMap<String, CloudCameraItem>();
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        CloudCameraItem item = new CloudCameraItem(jArray.getJSONObject(i));
                        sortedCloudCamera.put(item.cameraName, item);
                    } catch (JSONException e) {
                        AppLog.warnWithTrace("Misc", "CloudCameraItem", e);
                    }
                }
            }
            // Drops the entry whose name key equals the stripped id, so that entry is not written
            // again after the new record.
            sortedCloudCamera.remove(strippedId);

            // The new record goes first and the remaining entries follow in name order; the whole
            // stored array is replaced.
            jArray = new JSONArray();
            try {
                jArray.put(new CloudCameraItem(myId, myName, myPass).toJson());
            } catch (JSONException e) {
                AppLog.warnWithTrace("Misc", "CloudCameraItem.toJson", e);
            }
            for (CloudCameraItem item : sortedCloudCamera.values()) {
                try {
                    jArray.put(item.toJson());
                } catch (JSONException e) {
                    AppLog.warnWithTrace("Misc", "CloudCameraItem.toJson", e);
                }
            }
            PrefsStore.putJsonArray(context, PluginSwitch.addPluginPrefix("SMARTPHNOE_"), "CLOUDCAMERA", jArray);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * Inner rather than static because toJson and the JSON constructor use the enclosing context
     * and readPassword.
     */
    class CloudCameraItem {
        public CloudCameraItem(String cid, String cname, String pass) {
            cameraId = cid;
            cameraName = cname;
            password = pass;
        }

        public CloudCameraItem(JSONObject json) throws JSONException {
            cameraId = json.getString("CameraID");
            cameraName = json.getString("CameraName");
            password = readPassword(json);
        }

        public JSONObject toJson() throws JSONException {
            JSONObject itemJson = new JSONObject();
            itemJson.put("CameraID", cameraId);
            itemJson.put("CameraName", cameraName);
            // A null or empty password is stored as an empty string, which readPassword treats as
            // absent, so it falls back to the plaintext field.
            if (password != null && !password.isEmpty()) {
                itemJson.put("CameraPassword", AesCrypto.encryptWithContextKey(password, context));
            } else {
                itemJson.put("CameraPassword", "");
            }
            return itemJson;
        }

        public String cameraId;
        public String cameraName;
        public String password;
    }

    public List<CameraAP> getCameras() {
        try {
            JSONArray cloudCamerasArray = PrefsStore.getJsonArray(context, PluginSwitch.addPluginPrefix("SMARTPHNOE_"), "CLOUDCAMERA");
            // Returns null, not an empty list, when nothing is stored, so callers must check for
            // null.
            if (cloudCamerasArray == null || cloudCamerasArray.length() == 0)
                return null;

            List<CameraAP> cloudCameras = new ArrayList<CameraAP>();
            for (int j = 0; j < cloudCamerasArray.length(); j++) {
                // A malformed entry throws out of the loop, so one bad record makes the whole
                // method return null. Entries whose trimmed name filterCameraSsid maps to null are
                // skipped.
                String cloudCameraSsid = NetworkUtils.filterCameraSsid(cloudCamerasArray.getJSONObject(j).getString("CameraName").trim());
                if (cloudCameraSsid == null)
                    continue;
                String decryptedPwd = readPassword(cloudCamerasArray.getJSONObject(j));
                CameraAP item = new CameraAP();
                item.setSSID(cloudCameraSsid);
                item.setPassword(decryptedPwd);
                cloudCameras.add(item);
            }
            return cloudCameras;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String readPassword(JSONObject json) {
        // 兼容之前的非加密存储
        if (json == null) {
            return "";
        }
        // Prefers the encrypted "CameraPassword" field and falls back to the plaintext "Password"
        // field when it is missing or empty. A null result from either path becomes an empty
        // string.
        String encryptedPwd = json.optString("CameraPassword");
        String decryptedPwd;
        if (encryptedPwd == null || encryptedPwd.isEmpty()) {
            decryptedPwd = json.optString("Password");
        } else {
            decryptedPwd = AesCrypto.decryptWithContextKey(encryptedPwd, context);
        }
        if(decryptedPwd == null) {
            decryptedPwd = "";
        }
        return decryptedPwd;
    }
}
