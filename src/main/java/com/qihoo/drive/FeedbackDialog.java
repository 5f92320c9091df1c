/*
 * Shows a full-screen feedback form with a contact field and a content field, and uploads the text
 * to a feedback endpoint. onCreate wires the views and keeps the submit button enabled only while
 * both fields hold visible text. The submit click goes to submitFeedback, which checks the network
 * type and builds the request parameters. It then runs FeedbackTask on the thread-pool executor.
 * The task posts a multipart form off the main thread and reports success through
 * FeedbackCallback, which clears the fields and stores a result code in DrApplication. The static
 * project and tag values are shared by every instance, so the last dialog constructed decides what
 * any submission sends.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.dr.env.CarBrandNames;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.update.UpdateUtil;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.HttpUtil;
import com.qihoo.dr.utils.MapSerializer;
import com.qihoo.dr.utils.Md5Utils;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.pojo.FileEntry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives clicks from the back button only; stays null until setClickListener, and onCreate
     * then falls back to this dialog.
     */
    private View.OnClickListener clickListener;
    private EditText contactInput;
    private EditText contentInput;
    private TextView submitButton;
    /**
     * When false, onCreate turns off window animations, so it must be set before the dialog is
     * first created.
     */
    private boolean animated = true;
    /**
     * These are static and set from the constructor. Each new dialog sets both values according to
     * whether its context is international.
     */
    private static String project = "sample_project_android";
    private static String tag = "crash";

    /**
     * Both branches assign project and tag, so a new dialog overwrites whatever an earlier one
     * chose.
     */
    public FeedbackDialog(Context context) {
        super(context, R.style.fullscreen_dialog);
        if (CommonUtils.isInternational(context)) {
            project = "sample_project_android_international";
            tag = "other";
        } else {
            project = "sample_project_android";
            tag = "crash";
        }
    }

    public void setClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removing decor padding and forcing MATCH_PARENT in both directions lets the layout fill
        // the screen. The soft input mode keeps the keyboard hidden initially and resizes the
        // window when it appears.
        Window dialogWindow = getWindow();
        View decor = dialogWindow.getDecorView();
        decor.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        CommonUtils.setStatusBarBgTransparent(dialogWindow, null, true);
        dialogWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
        if (!animated) {
            dialogWindow.setWindowAnimations(-1);
        }

        setContentView(R.layout.feedback);

        // The submit button below is always wired to this dialog, so a custom listener cannot
        // intercept submission, only the back button.
        if (clickListener == null) {
            clickListener = this;
        }

        View back = findViewById(R.id.btnBack);
        back.setOnClickListener(clickListener);

        TextView title = (TextView) findViewById(R.id.textTitle);
        title.setText(R.string.setting_feedback);

        submitButton = (TextView) findViewById(R.id.btnDone);
        submitButton.setText(R.string.ID_Submit);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);

        contactInput = (EditText) findViewById(R.id.etContact);
        contentInput = (EditText) findViewById(R.id.etContent);

        // Initial state of the submit button. Each field must be non-empty, and after trimming and
        // removing inner newlines must still have characters; "\n\n" fails, "a\nb" passes as "ab".
        boolean hasText = false;
        if (contactInput != null && contentInput != null) {
            String contactText = contactInput.getText().toString();
            String contentText = contentInput.getText().toString();

            String streamlinedContactText = contactText.trim();
            String streamlinedContentText = contentText.trim();
            if (contactText.length() > 0 && contentText.length() > 0) {
                if (streamlinedContactText.replace("\n", "").trim().length() != 0
                        && streamlinedContentText.replace("\n", "").trim().length() != 0) {
                    hasText = true;
                }
            }
        }
        setSubmitEnabled(hasText);

        if (contactInput != null) {
            // Re-runs the same both-fields check on every contact edit, reading the current text
            // of both inputs rather than the edited Editable.
            contactInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    boolean hasText = false;
                    if (contactInput != null && contentInput != null) {
                        String contactText = contactInput.getText().toString();
                        String contentText = contentInput.getText().toString();
                        String streamlinedContactText = contactText.trim();
                        String streamlinedContentText = contentText.trim();
                        if (contactText.length() > 0 && contentText.length() > 0) {
                            if (streamlinedContactText.replace("\n", "").trim().length() != 0
                                    && streamlinedContentText.replace("\n", "").trim().length() != 0) {
                                hasText = true;
                            } else {
                                hasText = false;
                            }
                        } else {
                            hasText = false;
                        }
                    }
                    setSubmitEnabled(hasText);
                }
            });
        }

        if (contentInput != null) {
            contentInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    boolean hasText = false;
                    if (contactInput != null && contentInput != null) {
                        String contactText = contactInput.getText().toString();
                        // In international mode the contact text is replaced by a fixed non-empty
                        // string before checking, so only the content decides. The contact watcher
                        // above has no such replacement, so edits there still require both fields.
                        if (CommonUtils.isInternational(getContext())) {
                            contactText = "feedback_international";
                        }
                        String contentText = contentInput.getText().toString();
                        String streamlinedContactText = contactText.trim();
                        String streamlinedContentText = contentText.trim();
                        if (contactText.length() > 0 && contentText.length() > 0) {
                            if (streamlinedContactText.replace("\n", "").trim().length() != 0
                                    && streamlinedContentText.replace("\n", "").trim().length() != 0) {
                                hasText = true;
                            } else {
                                hasText = false;
                            }
                        } else {
                            hasText = false;
                        }
                    }
                    setSubmitEnabled(hasText);
                }
            });
        }

        // Shows the keyboard on the contact field 10 ms later instead of immediately, while the
        // soft input mode set above hides it at first.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                InputMethodManager cjIMM = (InputMethodManager) contactInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                cjIMM.showSoftInput(contactInput, 0);

            }
        }, 10);

    }

    /**
     * Guards against calls before onCreate has looked up the button.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (submitButton != null) {
            submitButton.setEnabled(enabled);
        }
    }

    @Override
    public void show() {

        // When an EditText already has focus, then 10 ms later the cursor moves to the end of its
        // text and the keyboard is requested for it; without focus the dialog just shows.
        View focusedView = getCurrentFocus();
        if (focusedView instanceof EditText) {
            final TextView focused = (TextView) focusedView;
            if (focused != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        CharSequence text = focused.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                        InputMethodManager cjIMM = (InputMethodManager) focused.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        cjIMM.showSoftInput(focused, 0);

                    }
                }, 10);

            }
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        // btnBack only reaches here when no custom click listener was set; btnDone always does.
        switch (v.getId()) {
            case R.id.btnBack:
                dismiss();
                break;
            case R.id.btnDone:
                submitFeedback();
                break;
        }
    }

    private void submitFeedback() {
        // Unknown and car Wi-Fi networks only store the no-network code and send nothing. Every
        // other type builds and sends the request.
        switch (NetworkUtils.getNetworkType(getContext(), CarBrandNames.getNames())) {
            case NetworkType_Unknown:
            case NetworkType_360CarWiFi:
                DrApplication.saveCacheCode(R.string.ID_LiveUpdate_No_Network);
                break;
            default:
                String contactText = contactInput.getText().toString();
                String contentText = contentInput.getText().toString();
                String sys = Build.VERSION.RELEASE;
                String ver = getAppVersion();
                String model = Build.MODEL;
                String fwver=currentFirmwareVersion();
                // The content, device model and firmware version are serialized together into one
                // string. That string becomes the "content" parameter and is also part of the
                // verify hash.
                Map serializeMap2 = new HashMap<String, String>();
                serializeMap2.put("content", contentText);
                serializeMap2.put("model", model);
                serializeMap2.put("fwver",fwver);
                String serializeMapStr2 = MapSerializer.serializeMap(serializeMap2);
                // Reads the shared static values, so the project and tag come from the most
                // recently constructed dialog.
                String project = FeedbackDialog.project;
                String tag = FeedbackDialog.tag;

                Map params = new HashMap();
                params.put("content", serializeMapStr2);
                params.put("umsg", "");
                params.put("contact", contactText);
                params.put("project", project);
                params.put("tag", tag);
                // verify is the MD5 of project, then the serialized content, then a fixed suffix,
                // concatenated in that order; changing any of the three, or the order, changes the
                // hash.
                String verify = Md5Utils.stringMd5(project + serializeMapStr2 + "YOUR_FEEDBACK_SALT");
                params.put("verify", verify);
                params.put("sys", sys);
                params.put("ver", ver);

                try {
                    // The callback runs in onPostExecute. On success it empties both fields, which
                    // fires the watchers and disables submit again.
                    FeedbackTask task = new FeedbackTask(getContext(), new FeedbackCallback() {
                        @Override
                        public void onResult(boolean success) {
                            if (success) {
                                if (contactInput != null) {
                                    contactInput.setText("");
                                }
                                if (contentInput != null) {
                                    contentInput.setText("");
                                }

                                DrApplication.saveCacheCode(R.string.setting_feedback_submit_success);
                            } else {
                                DrApplication.saveCacheCode(R.string.setting_feedback_submit_fail);
                            }
                        }
                    });
                    task.setParams(params);
                    // The thread-pool executor lets the upload run alongside other AsyncTasks
                    // rather than queuing behind them on the serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://feedback.example/care/upload");

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    }

    /**
     * Falls back to an empty string when the package lookup fails.
     */
    private String getAppVersion() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns an empty string when the client, its camera or the camera's version is null, so
     * callers always get a non-null value.
     */
    public String getFirmwareVersion(BanmaClient cameraServiceMgr) {
        if (cameraServiceMgr == null) {
            return "";
        }
        Camera camera = cameraServiceMgr.getCamera();
        if (camera == null) {
            return "";
        }
        String fwVer = camera.getFwVersion();
        if (fwVer == null) {
            return "";
        }
        return fwVer;
    }
    private String currentFirmwareVersion() {
        // When an update manager is present, the config-based version is used and the camera session
        // is not consulted.
        if (DrApplication.getInstance().getUpdateMgr()!=null){
            return UpdateUtil.getCameraFwVerFromConfig2();
        }

        return getFirmwareVersion(DrApplication.getInstance().getCameraSession());
    }

    /**
     * Non-static inner class, so it keeps a reference to the dialog. Its parameters must be set
     * through setParams before execute, and the URL is passed as the first execute argument.
     */
    public class FeedbackTask extends AsyncTask<String, Integer, Boolean> {

        private Map<String, String> params;

        private Context mContext;

        private FeedbackCallback callback;

        @Override
        protected Boolean doInBackground(String... paths) {
            return upload(paths);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            notifyResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onProgress(progress);
        }

        public FeedbackTask(Context context, FeedbackCallback cb) {
            mContext = context;
            this.callback = cb;
        }

        public void setParams(Map<String, String> p) {
            params = p;
        }

        /**
         * Posts params as multipart form fields with no query parameters and no files. The 5000 ms
         * connect and read timeouts bound how long the request can wait. The result is true only
         * when the JSON response has errno equal to 0; IO, parse and JSON errors leave it false.
         */
        protected Boolean upload(String... args) {
            boolean result = false;
            String feedbackURL = args[0];
            try {
                Map<String, FileEntry> fileEntrys = new HashMap<String, FileEntry>();

                Map<String, String> queryParams = new HashMap<String, String>();
                URL url = new URL(feedbackURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                String response = HttpUtil.postMultipart(conn, queryParams, params, fileEntrys);
                JSONObject resultJson = new JSONObject(response);
                AppLog.warn("FeedBack", "FeedBackTask doInBackground " + "resultJson = " + resultJson);
                result = resultJson.getInt("errno") == 0;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the main thread via onPostExecute; a null callback means the result is dropped.
         */
        protected void notifyResult(Boolean result) {
            if (null != this.callback) {
                this.callback.onResult(result);
            }
        }

        protected void onProgress(Integer... progress) {

        }

    }

    /**
     * Receives the upload outcome once per task, on the main thread.
     */
    public interface FeedbackCallback {

        public void onResult(boolean success);
    }

}
