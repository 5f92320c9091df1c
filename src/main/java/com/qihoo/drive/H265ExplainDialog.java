/*
 * One-time explanation dialog opened through showIfNeeded. It is skipped whenever
 * CommonUtils.isInternational is true. Otherwise it is shown until a stored boolean flag records
 * that it has been displayed. The title gets a gradient, and the OK button closes the dialog.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.view.GradientTextView;

public class H265ExplainDialog extends Dialog {
    public H265ExplainDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_h265_explain);
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);

        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initViews() {

        GradientTextView titleView = (GradientTextView)findViewById(R.id.title);
        titleView.setAngle(90);
        titleView.setStartColor("#fff");
        titleView.setEndColor("#fffbe1");


        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The flag is written straight after show(), so the dialog appears at most once per stored
     * setting even if the user never presses OK. Returns the shown dialog, or null when it was
     * skipped.
     */
    public static Dialog showIfNeeded(Context context) {
        if (shouldShow(context)) {
            Dialog dialog = new H265ExplainDialog(context);
            dialog.show();
            H265ExplainDialog.setShown(context, true);
            return dialog;
        }
        return null;
    }

    private static boolean shouldShow(Context context) {
        if (CommonUtils.isInternational(context)) {
            return false;
        }
        return !hasShown(context);
    }

    private static void setShown(Context context, boolean value) {
        SettingCommon.setConfigBoolean(context, "HAS_SHOW_H265_EXPLAIN", value);
    }

    /**
     * Defaults to false, so the dialog is shown once when no value has been stored yet.
     */
    private static boolean hasShown(Context context) {
        return SettingCommon.getConfigBoolean(context, "HAS_SHOW_H265_EXPLAIN", false);
    }
}
