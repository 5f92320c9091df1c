/*
 * Confirmation screen shown after a report is accepted: it sets its title and shows a done button,
 * and both back and done just finish it.
 */
package com.qihoo.dr.community;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.ui.KeepScreenActivity;

public class ActivityCommentReportResult extends KeepScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.CommunityLayoutRes.activity_comment_report_retuslt);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        TextView title = (TextView) findViewById(AppResources.ViewIds.textTitle);
        title.setText(AppResources.CommunityStringRes.activity_comment_report_result_title);

        findViewById(AppResources.ViewIds.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Done reuses the title bar's button, made visible and relabelled. It closes the screen
        // just like back; the report form has already finished itself, so neither returns to it.
        TextView doneButton = (TextView) findViewById(AppResources.ViewIds.btnDone);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(AppResources.CommunityStringRes.ID_Done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
