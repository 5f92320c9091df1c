/*
 * Lets the user pick one report reason for an item identified by the launch intent, then sends the
 * report to the server. onCreate reads the intent's id and type, inflates one ReportTypeItem row
 * per entry of the comment_report_type string array, and keeps the done button disabled until a
 * row is chosen. Pressing done builds a GET URL from the type, the id and the chosen row's index,
 * and sends it asynchronously through the shared OkHttp client. The outcome is posted to the main
 * thread: retcode 0 opens the result page and closes this one, and anything else shows a toast.
 */
package com.qihoo.dr.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.pojo.JavaBean.BaseResponseNew;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.HttpUtil;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.ui.KeepScreenActivity;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class ActivityCommentReport extends KeepScreenActivity {

    /**
     * Read from ARG_ID and ARG_TYPE; each stays null when the intent lacks that extra.
     */
    private String reportId;
    private String reportType;

    private View doneButton;
    /**
     * Network callbacks arrive on an OkHttp worker thread, so every UI change they make is posted
     * through this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ViewGroup typeContainer;
    private View.OnClickListener typeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only one row can be selected at a time. The previous row's icon is cleared before
            // the tapped row is marked; the tapped row is found through the view tag set in
            // ReportTypeItem's constructor.
            if (selectedType != null) {
                selectedType.setSelectedState(false);
                selectedType = null;
            }

            selectedType = (ReportTypeItem) view.getTag();
            selectedType.setSelectedState(true);

            updateDoneButton();
        }
    };
    /**
     * The chosen reason, or null until the user taps a row; doReport and buildReportUrl need it to
     * be non-null.
     */
    private ReportTypeItem selectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.CommunityLayoutRes.activity_comment_report);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        TextView title = (TextView) findViewById(AppResources.ViewIds.textTitle);
        title.setText(AppResources.CommunityStringRes.comment_report);

        findViewById(AppResources.ViewIds.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        doneButton = findViewById(AppResources.ViewIds.btnDone);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doReport();
            }
        });

        // Order matters. bindContainer() must run before addTypeItems(), which adds rows to
        // typeContainer. updateDoneButton() runs last, so the done button starts disabled.
        readIntent();
        bindContainer();
        addTypeItems();
        updateDoneButton();
    }

    private void updateDoneButton() {
        // Done stays disabled while no reason is chosen, which is the same check doReport makes
        // before sending.
        if (selectedType == null) {
            doneButton.setEnabled(false);
        } else {
            doneButton.setEnabled(true);
        }
    }

    private String buildReportUrl() {
        // The relative path is joined to the configured server, and the query string is appended
        // by hand after "?".
        String url = CommonUtils.getHttpsUrl(Constants2.serverUrl, "/public/tousu");

        // TreeMap keeps keys sorted, so the query lists parameters in key order, e.g. content_id,
        // id, type, with any keys from addDefaultParams placed among them in sorted order.
        Map<String, String> params = new TreeMap<>();
        params.put("type", reportType);
        params.put("id", reportId);
        // The reason is sent as its zero-based position in the string array, so tapping the third
        // row sends content_id=2.
        params.put("content_id", String.valueOf(selectedType.index));

        CommonUtils.addDefaultParams(this, params);
        url = url + "?";
        url = url + HttpUtil.buildQueryString(params);

        return url;
    }

    private void openResultPage() {
        Intent intent = new Intent(this, ActivityCommentReportResult.class);
        startActivity(intent);

        // Finishing here means pressing back on the result page does not return to the report
        // form.
        finish();
    }

    private void showReportError(String errMsg) {
        // A null message, which comes from a network failure or an unparseable reply, falls back
        // to the generic network error text.
        if (errMsg != null) {
            ToastUtil.showToast(this, errMsg);
        } else {
            ToastUtil.showToastById(this, AppResources.CommunityStringRes.network_error_dlg_tips);
        }
    }

    private void doReport() {

        // Guards against sending with nothing selected, because buildReportUrl would otherwise
        // dereference a null selectedType.
        if (selectedType == null) {
            ToastUtil.showToastById(this, AppResources.CommunityStringRes.activity_comment_report_no_type_tips);
            return;
        }

        final String url = buildReportUrl();
        AppLog.warn("ActivityCommentReport", "doReport url = " + url);
        // Headers start from the shared defaults. The account cookie is added only when
        // AccountManager and a cookie both exist; otherwise the request goes out without it.
        Request.Builder builder = CommonUtils.buildRequestHeaders(this).url(url);
        final AccountManager am = AccountManager.getInstance();
        if (am != null) {
            if (am.getCookie() != null) {
                builder.addHeader("Cookie", am.getCookie());
            }
        }


        Request request = builder.build();
        Callback cb = new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                AppLog.warnWithTrace("ActivityCommentReport", "doReport onFailure ", e);

                // onFailure runs off the main thread, so the toast is posted to the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showReportError(null);
                        } catch (Throwable t) {
                            AppLog.warnWithTrace("ActivityCommentReport", "doReport", t);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read once as a string and used both for the log and for parsing.
                String result = response.body().string();
                AppLog.warn("ActivityCommentReport", "doReport onResponse http_result = " + result);
                Gson gson = new Gson();
                String errMsg;

                try {
                    // Gson returns null for an empty body, and reading retcode then throws a
                    // NullPointerException. The catch below treats that as a parse failure with
                    // errMsg null.
                    BaseResponseNew brn = gson.fromJson(result, BaseResponseNew.class);
                    AppLog.warn("ActivityCommentReport", "retcode=" + brn.retcode);

                    // Only retcode 0 counts as success; the early return keeps the error toast
                    // from also showing.
                    if (brn.retcode == 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    openResultPage();
                                } catch (Throwable t) {
                                    AppLog.warnWithTrace("ActivityCommentReport", "doReport", t);
                                }
                            }
                        });
                        return;
                    }

                    // Any other retcode shows the server's errmsg, or the generic message when
                    // errmsg is null.
                    errMsg = brn.errmsg;

                } catch (Exception e) {
                    AppLog.warnWithTrace("ActivityCommentReport", "parse json of " + result, e);
                    errMsg = null;
                }

                // Copied into a final local because the posted Runnable can only capture final
                // variables.
                final String message = errMsg;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showReportError(message);
                    }
                });
            }
        };

        // The call is queued asynchronously and doReport returns at once. The done button stays
        // enabled, so each further tap sends another request.
        Constants2.httpClient.newCall(request).enqueue(cb);
    }

    private void readIntent() {

        Intent intent = getIntent();
        // With no intent, the id and type stay null.
        if (intent == null) {
            return;
        }

        reportId = intent.getStringExtra("ARG_ID");
        reportType = intent.getStringExtra("ARG_TYPE");

        AppLog.warn("ActivityCommentReport", "1806201627 initIntent mId = " + reportId);
    }

    private void bindContainer() {
        typeContainer = (ViewGroup) findViewById(AppResources.ViewIds.container);
    }

    private void addTypeItems() {
        // Rows are created in array order, and each keeps its position as its index. The last row
        // hides its divider so no line sits below the list.
        String ary[] = getResources().getStringArray(AppResources.ArrayRes.comment_report_type);
        if (ary != null && ary.length > 0) {
            for (int i = 0; i < ary.length; ++i) {
                String label = ary[i];

                // The constructor adds the row to typeContainer itself, so nothing else needs to
                // attach it.
                ReportTypeItem item = new ReportTypeItem(this, i, typeContainer);
                item.setLabel(label);
                item.setItemClickListener(typeClickListener);

                if (i == ary.length - 1) {
                    item.hideDivider();
                }
            }
        }
    }

    /**
     * One selectable reason row. It inflates its layout, tags the view with itself so the shared
     * click listener can find it, and appends itself to the given container.
     */
    class ReportTypeItem {
        public View itemView;
        public TextView label;
        public View selectedIcon;
        public View divider;
        public int index;

        public ReportTypeItem(Context context, int index, ViewGroup container) {
            // Inflated with a null root, so the item layout's own layout parameters are dropped,
            // and addView gives the row the container's default ones.
            itemView = LayoutInflater.from(context).inflate(AppResources.CommunityLayoutRes.comment_report_type_item, null);
            label = (TextView) itemView.findViewById(AppResources.ViewIds.text);
            selectedIcon = itemView.findViewById(AppResources.ViewIds.ic_selected);
            divider = itemView.findViewById(AppResources.ViewIds.line);
            this.index = index;
            itemView.setTag(this);
            container.addView(itemView);
        }

        public void setLabel(String label) {
            this.label.setText(label);
        }

        public void setItemClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        public void setSelectedState(boolean selected) {
            if (selected) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }
        }

        public void hideDivider (){
            // INVISIBLE keeps the divider's space, so the last row stays the same height as the
            // others.
            divider.setVisibility(View.INVISIBLE);
        }
    }
}
