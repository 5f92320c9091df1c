/*
 * Adds a connect-camera button to a PopupMenu's root when the menu is attached. The click listener
 * is read at attach time, so setConnectClickListener must be called before that; setting it
 * afterwards does not reach the button. The builder's build returns this subclass.
 */
package com.qihoo.drive;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.milelia.PopupMenu;

public class PopMenuConnectCamera extends PopupMenu {

    private View.OnClickListener onConnectClickListener;
    private View connectCameraButton;

    protected PopMenuConnectCamera(PopMenuConnectCameraBuilder builder) {
        super(builder);
    }

    public void setConnectClickListener(View.OnClickListener onConnectClickListener) {
        this.onConnectClickListener = onConnectClickListener;
    }

    @Override
    protected View[] getExtraViews() {
        // Null until onMenuAttached has created the button.
        if (connectCameraButton != null) {
            return new View[]{connectCameraButton};
        }
        return null;
    }

    @Override
    protected void onMenuAttached(ViewGroup root) {
        super.onMenuAttached(root);

        LayoutInflater.from(activity).inflate(R.layout.pop_menu_connect_camera_btn, root);
        connectCameraButton = root.findViewById(R.id.connect_camera_btn);
        connectCameraButton.setOnClickListener(onConnectClickListener);
    }


    public static class PopMenuConnectCameraBuilder extends PopupMenu.Builder {

        @Override
        public PopupMenu build() {
            return createMenu();
        }

        public PopMenuConnectCamera createMenu() {
            return new PopMenuConnectCamera(this);
        }
    }
}
