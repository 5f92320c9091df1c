/*
 * Thin CustomPopupDialog subclass built from an activity, with a fully transparent ARGB color
 * constant whose channels are all zero.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.graphics.Color;

import com.qihoo.dr.utils.view.CustomPopupDialog;

public class TransparentDialog extends CustomPopupDialog {

    public static final int TRANSPARENT_COLOR = Color.argb(0x00, 0x00, 0x00, 0x00);

    public TransparentDialog(Activity context){
        super(context);
    }
}
