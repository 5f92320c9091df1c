/*
 * A row for one camera showing an icon, display name, connection status, selection radio button
 * and an option panel, all filled by setData from a CameraModel. The constructor inflates nothing,
 * so the view fields start as null, and setData skips each one that is still null.
 * refreshDeviceStatus is static and works on any TextView it is given.
 */
package com.qihoo.dr.view2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.qihoo.drive.CameraApMonitor;
import com.qihoo.drive.R;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.utils.AppLog;

public class MyCameraItemView extends LinearLayout {

    private TextView nameView;
    private TextView statusView;

    private ImageView iconView;

    private RadioButton checkBox;
    private View optionView;

    private CameraModel cameraModel;

    protected MyCameraItemView(Context context){
        super(context);
    }

    /**
     * Checks in order: online; else, if there is an SSID, connected when that SSID is the current
     * access point; else offline when canRemote holds, otherwise disconnected. Only online and
     * connected leave the view enabled. For example, a camera that is not online, whose SSID is
     * not current and whose canRemote is false shows disconnected, disabled.
     */
    public static void refreshDeviceStatus(Context context, CameraModel camera, TextView statusView){
        try{
            if (camera.isOnline()){
                statusView.setText(R.string.device_status_online);
                statusView.setEnabled(true);
            }else if (!TextUtils.isEmpty(camera.getSsid())){
                if (CameraApMonitor.isCurrentConnectedAp(context,camera.getSsid())){
                    statusView.setText(R.string.device_status_connected);
                    statusView.setEnabled(true);
                }else{
                    if (camera.canRemote()){
                        statusView.setText(R.string.device_status_offline);
                        statusView.setEnabled(false);
                    }else{
                        statusView.setText(R.string.device_status_disconnected);
                        statusView.setEnabled(false);
                    }
                }
            }else if (camera.canRemote()) {
                statusView.setText(R.string.device_status_offline);
                statusView.setEnabled(false);
            }else{
                statusView.setText(R.string.device_status_disconnected);
                statusView.setEnabled(false);
            }

        }catch (Throwable ex){
            // Any failure, such as a null camera, is logged instead of thrown.
            AppLog.warnWithTrace("ItemMyCameraView", "refreshDeviceStatus", ex);
        }
    }


    public void setData(CameraModel data) {
        // Kept so the option panel's open state can be written back to the model.
        cameraModel = data;

        if(iconView != null) {
            // A non-empty icon string is parsed as a URI; an empty one falls back to the model's
            // small image resource.
            if(!TextUtils.isEmpty(data.getIcon())){
                iconView.setImageURI(Uri.parse(data.getIcon()));
                AppLog.warn("ItemMyCameraView", "setData data.getIcon() = " + data.getIcon());
            }else{
                iconView.setImageResource(data.getSmallImageId());
                AppLog.warn("ItemMyCameraView", "setData setImageResource");
            }
        }

        if(nameView != null) {
            nameView.setText(data.getNameDisplay(nameView.getContext()));
        }

        if(statusView != null){
            // Kid seat models hide the status line entirely.
            if (data.isKidseat()){
                statusView.setVisibility(View.GONE);
            }else{
                statusView.setVisibility(View.VISIBLE);
                refreshDeviceStatus(this.getContext(), data, statusView);
            }
        }

        if(checkBox != null){
            checkBox.setChecked(data.isChecked());
        }

        if(optionView != null){
            // Visibility comes from the model flag, so binding the same model again restores its
            // panel state.
            if(data.isOptionOpenView){
                showOptionView();
            }else{
                hideOptionView();
            }
        }
    }

    private void showOptionView(){
        // Stops any running animation so the new visibility takes effect at once.
        optionView.clearAnimation();
        optionView.setVisibility(View.VISIBLE);
    }

    private void hideOptionView(){
        optionView.clearAnimation();
        // INVISIBLE keeps the panel's space, so the row height does not change when it is toggled.
        optionView.setVisibility(View.INVISIBLE);
    }

    private void setOpitonViewOpen(boolean open){
        try{
            // Writes the state back to the model; a null model is logged.
            cameraModel.isOptionOpenView = open;
        }catch (Throwable ex){
            AppLog.warnWithTrace("ItemMyCameraView", "setOpitonViewOpen", ex);
        }
    }
}
