/*
 * Turns a Camera reported by the device into the stored CameraModel record, and looks up camera
 * passwords. saveCamera obtains the model keyed by the camera's ID from the MyCameraList
 * singleton. It copies identity, credential, version and binding fields into that model and
 * registers it under the current account id. getCameraPassword2 prefers the stored password and
 * falls back to the live camera session.
 */
package com.qihoo.dr.camera;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.update.UpdateUtil;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.pojo.MyCameraList;

public class CameraUtils {
    public static CameraModel saveCamera(Context context, Camera camera) {
        if (camera == null) {
            return null;
        }

        // The camera ID is both the lookup key and the value stored as the model's ssid, so later
        // lookups by SSID find this record.
        CameraModel cameraModel = MyCameraList.getInstance(context).obtainCameraModelByKey(camera.getCameraID());
        cameraModel.setModel(camera.getModel());
        cameraModel.setSsid(camera.getCameraID());
        cameraModel.setPassword(camera.getCameraPassword());
        // The timestamp is refreshed on every save, not only when the record is first created.
        cameraModel.setTimestamp(MyCameraList.getTimestamp());
        cameraModel.setSn(camera.getSn());
        cameraModel.setMac(camera.getMAC());
        cameraModel.setImei(camera.getImei());
        cameraModel.setProduct_type(camera.product_type);
        cameraModel.setDevTypeInt(camera.getDevType());
        // Every save resets the custom category to 0, whatever it held before.
        cameraModel.setCategoryCustom(0);
        // Bound cameras, and unbound ones that need no rebind, are moved to NEED_REBIND. Other
        // bind states are left unchanged.
        if (cameraModel.isBinded() || cameraModel.isUnbindAndNoNeedRebind()) {
            cameraModel.setBindState(CameraModel.BindState.instance(CameraModel.BindState.NEED_REBIND));
        }

        cameraModel.setFwVer(UpdateUtil.getFwVersionInfo(camera));
        cameraModel.setEdogVer(UpdateUtil.getEdogVersionInfo(camera));
        cameraModel.setFwUpgradeSupport(camera.isSupportFwUpgrade());
        cameraModel.setNeed_bind(camera.need_bind);
        cameraModel.setIccid(camera.ICCID);
        // Registration comes last so the list receives the model with all fields and the bind
        // state already set.
        MyCameraList.getInstance(context).addCamera(cameraModel, AccountManager.getAccountId());

        return cameraModel;
    }

    public static String getCameraPassword2(Context context, String currentCameraSsid) {
        // An empty SSID returns "" at once, without querying the list or the session.
        if (TextUtils.isEmpty(currentCameraSsid)) {
            return "";
        }
        String password = MyCameraList.getInstance(context).getCameraPassword(currentCameraSsid);

        // no stored password: ask the camera session
        if (TextUtils.isEmpty(password)) {
            password = DrApplication.getInstance().getCameraSession().getCameraPassword(currentCameraSsid);
        }

        return password;
    }
}
