/*
 * Shows a full-screen dialog that collects a contact string and feedback text, and posts them to a
 * feedback endpoint. The submit button is enabled only while both fields hold non-whitespace text.
 * On submit it checks the network type, packs the content with the device model and firmware
 * version into a PHP-serialized string, signs it with an MD5 value, and hands the parameter map to
 * FeedBackTask. The task runs on the AsyncTask thread pool and sends a multipart request, which
 * carries a zipped crash log when one exists and the device is on Wi-Fi. It reads errno from the
 * JSON reply and reports the outcome to a listener on the UI thread, which clears the fields and
 * shows a toast.
 */
package com.qihoo.dr;

import com.qihoo.drive.DrApplication;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.crash.CrashUploader;
import com.qihoo.dr.pojo.PostFile;
import com.qihoo.dr.utils.HttpUtil;
import com.qihoo.dr.util.MD5;
import com.qihoo.dr.util.Network;
import com.qihoo.dr.util.PHPSerializer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack extends Dialog implements View.OnClickListener {
    /**
     * Endpoint, project id and tag are sent with every submission. The project id is also placed
     * first in the text that submit hashes for the verify field.
     */
    private static final String FEEDBACK_URL = "http://feedback.example/care/upload";
    private static final String FEEDBACK_PROJECT = "<FEEDBACK_PROJECT_ID>";
    private static final String FEEDBACK_TAG = "crash";

    private Button btnSubmit = null;
    private EditText etContact = null;
    private EditText etContent = null;

    /**
     * Uses the fullscreen_dialog style, and onCreate also forces the window to MATCH_PARENT in
     * both directions.
     */
    public FeedBack(Context context) {
        super(context, R.style.fullscreen_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // Zero decor padding plus MATCH_PARENT width and height make the dialog cover the whole
        // screen rather than the default inset dialog size.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the fields stay visible.
        // STATE_HIDDEN keeps the keyboard closed at first, and the delayed task at the end of
        // onCreate opens it explicitly.
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.feedback);

        // set title
        findViewById(R.id.btnBack).setOnClickListener(this);
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(R.string.setting_feedback);

        btnSubmit = (Button) findViewById(R.id.btnDone);
        btnSubmit.setText(R.string.ID_Submit);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setOnClickListener(this);

        etContact = (EditText) findViewById(R.id.etContact);
        etContent = (EditText) findViewById(R.id.etContent);

        // Initial enable check, the same rule the two text watchers apply. Both raw strings must
        // be non-empty, and each must still have characters after trimming and removing newlines.
        // Example: a contact of two spaces has length 2 but trims to length 0, so the button stays
        // disabled.
        boolean bEnable = false;
        if (null != etContact && null != etContent) {
            String contact = etContact.getText().toString();
            String content = etContent.getText().toString();
            String contactTemp = contact.trim();
            String contentTemp = content.trim();
            if (contact.length() > 0 && content.length() > 0) {
                bEnable = true;
                if (0 == contactTemp.replace("\n", "").trim().length()) {
                    bEnable = false;
                }
                if (0 == contentTemp.replace("\n", "").trim().length()) {
                    bEnable = false;
                }
            }
        }
        if (null != btnSubmit) {
            btnSubmit.setEnabled(bEnable);
        }

        if (null != etContact) {
            // Re-runs the same rule after every edit of the contact field. Both fields are read,
            // so an edit here can enable or disable the button depending on the content field too.
            etContact.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    boolean bEnable = false;
                    if (null != etContact && null != etContent) {
                        String contact = etContact.getText().toString();
                        String content = etContent.getText().toString();
                        String contactTemp = contact.trim();
                        String contentTemp = content.trim();
                        if (contact.length() > 0 && content.length() > 0) {
                            bEnable = true;
                            if (0 == contactTemp.replace("\n", "").trim().length()) {
                                bEnable = false;
                            }
                            if (0 == contentTemp.replace("\n", "").trim().length()) {
                                bEnable = false;
                            }
                        }
                    }
                    if (null != btnSubmit) {
                        btnSubmit.setEnabled(bEnable);
                    }
                }
            });
        }

        if (null != etContent) {
            // Same check for the content field, so the button state always reflects both fields
            // after whichever one changed last.
            etContent.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    boolean bEnable = false;
                    if (null != etContact && null != etContent) {
                        String contact = etContact.getText().toString();
                        String content = etContent.getText().toString();
                        String contactTemp = contact.trim();
                        String contentTemp = content.trim();
                        if (contact.length() > 0 && content.length() > 0) {
                            bEnable = true;
                            if (0 == contactTemp.replace("\n", "").trim().length()) {
                                bEnable = false;
                            }
                            if (0 == contentTemp.replace("\n", "").trim().length()) {
                                bEnable = false;
                            }
                        }
                    }
                    if (null != btnSubmit) {
                        btnSubmit.setEnabled(bEnable);
                    }
                }
            });
        }

        // The 10 ms postDelayed runs the keyboard request after onCreate has returned, so
        // showSoftInput targets the contact field once the dialog content is in place.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) etContact.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etContact, 0);
            }
        }, 10);
    }

    @Override
    public void show() {
        // When a text field already has focus, a delayed task moves the cursor to the end of its
        // text and opens the keyboard for it. super.show is then called right away, so the task
        // runs after the show call has gone through.
        View v = getCurrentFocus();
        if (v instanceof EditText) {
            final TextView editText = (TextView) v;
            if (editText != null) {
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CharSequence text = editText.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }

                        InputMethodManager inputManager =
                                (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    }
                }, 10);
            }
        }

        super.show();
    }

    @Override
    public void onClick(View v) {
        // Back dismisses without sending, and Done calls submit. Any other view id is ignored.
        switch (v.getId()) {
            case R.id.btnBack: {
                dismiss();
            }
            break;
            case R.id.btnDone: {
                submit();
            }
            break;
        }
    }

    private void submit() {
        // Submission is refused with a no-network toast for the two network types listed, and no
        // request is made. Every other type continues to the upload.
        switch (Network.getCurrentNetworkType(getContext())) {
            case NetworkType_Unknown:
            case NetworkType_360CarWiFi: {
                DrApplication.showToast(R.string.ID_LiveUpdate_No_Network);
            }
            return;
        }

        String contact = etContact.getText().toString();
        String content = etContent.getText().toString();

        // Android release string, the app versionName (an empty string if the package lookup
        // fails), the device model and the firmware version read from the live update service.
        String sys = android.os.Build.VERSION.RELEASE;
        String ver = getCurAppVer();
        String model = Build.MODEL;
        String fwver = getFwVer();

        // Only content, model and firmware version go into the serialized block. Contact, system
        // release and app version travel as separate form fields.
        Map<String, String> contents = new HashMap<String, String>();
        contents.put("content", content);
        contents.put("model", model);
        contents.put("fwver", fwver);

        // content is reassigned to the serialized map. Both the content parameter and the verify
        // hash therefore use the serialized form, not the raw text the user typed.
        content = PHPSerializer.serialize(contents);

        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        params.put("umsg", "");
        params.put("contact", contact);
        params.put("project", FEEDBACK_PROJECT);
        params.put("tag", FEEDBACK_TAG);
        // verify is the MD5 of the project id, the serialized content and a fixed suffix, joined
        // in that order. Changing the project or content values after this line would make the
        // sent hash disagree with the sent fields.
        params.put("verify", MD5.getStringMd5(FEEDBACK_PROJECT + content + "<FEEDBACK_SECRET>"));
        params.put("sys", sys);
        params.put("ver", ver);
        try {
            // The listener is called from onPostExecute on the UI thread, so it can touch the
            // views and show toasts directly. On success both fields are emptied, and through the
            // text watchers that also disables the submit button.
            FeedBackTask task = new FeedBackTask(getContext(), new OnFeedBackTaskListener() {
                @Override
                public void OnSubmitCompleted(boolean bSuccess) {
                    if (bSuccess) {
                        if (etContact != null) {
                            etContact.setText("");
                        }
                        if (etContent != null) {
                            etContent.setText("");
                        }

                        DrApplication.showToast(R.string.setting_feedback_submit_success);
                    } else {
                        DrApplication.showToast(R.string.setting_feedback_submit_fail);
                    }
                }
            });

            task.setParams(params);
            // THREAD_POOL_EXECUTOR runs this upload in parallel with other AsyncTasks instead of
            // waiting in the default serial queue. The URL is the only execute argument and is
            // read back as params[0].
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, FEEDBACK_URL);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed package's versionName, or an empty string when the package manager
     * cannot find the package.
     */
    private String getCurAppVer() {
        String ver = "";
        try {
            ver = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ver;
    }

    private String getFwVer() {
        return DrApplication.getApp().getLiveUpdateService().getFwVerFromLocal();
    }

    /**
     * Returns an empty string for null or empty input and for any encoding exception. Otherwise
     * the bytes are rebuilt as a UTF-8 string and URLEncoder percent-encodes them, so "a b"
     * becomes "a+b" and "a&b" becomes "a%26b".
     */
    public static String URLEncode(String value) {
        if ((value == null) || (value.equals(""))) {
            return "";
        }
        try {
            return URLEncoder.encode(new String(value.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            Log.e("toURLEncoded error:" + value, e.toString());
        }
        return "";
    }

    /**
     * Callback through which FeedBackTask reports whether the server answered with errno 0.
     */
    public interface OnFeedBackTaskListener {
        void OnSubmitCompleted(boolean bSuccess);
    }

    /**
     * An inner, non-static class, so doInBackground can reach the dialog's context through
     * FeedBack.this. setParams must be called before execute, because doInBackground posts mParams
     * as the form fields.
     */
    public class FeedBackTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Connect and read timeouts of 5 * 1000 = 5000 ms each, applied to the HttpURLConnection
         * and to the parameters built in getHttpClient.
         */
        private static final int REQUEST_TIMEOUT = 5 * 1000;
        private static final int SO_TIMEOUT = 5 * 1000;

        private Context mContext;
        private Map<String, String> mParams;
        private OnFeedBackTaskListener mOnFeedBackTaskListener;

        public FeedBackTask(Context context, OnFeedBackTaskListener onFeedBackTaskListener) {
            mContext = context;
            mOnFeedBackTaskListener = onFeedBackTaskListener;
        }

        public void setParams(Map<String, String> params) {
            mParams = params;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean bRetVal = false;
            String url = params[0];
            try {
                Map<String, String> headers = new HashMap<String, String>();

                Map<String, PostFile> files = new HashMap<String, PostFile>();
                boolean bCrashUpload = false;
                CrashUploader crashUploader = new CrashUploader();
                // The crash archive is attached as form part "file1" only when a crash file exists
                // and the current network is Wi-Fi. The zip is created just before the request is
                // sent.
                if (crashUploader.hasCrashFile() && Network.isWiFi(FeedBack.this.getContext())) {
                    bCrashUpload = true;
                    crashUploader.createCrashZipFile();
                    PostFile postFile = new PostFile();
                    postFile.fileName = crashUploader.getCrashZipFileName();
                    postFile.file = new File(crashUploader.getCrashZipFilePath());
                    files.put("file1", postFile);
                }

                URL connectUrl = new URL(url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) connectUrl.openConnection();
                httpURLConnection.setConnectTimeout(REQUEST_TIMEOUT);
                httpURLConnection.setReadTimeout(SO_TIMEOUT);

                // Posts the headers (an empty map here), the form fields from setParams and any
                // attached file as one multipart request, and returns the response body. That body
                // is parsed as JSON and must contain an integer errno, otherwise a JSONException
                // ends the attempt.
                String result = HttpUtil.postMultipartFile(httpURLConnection, headers, mParams, files);
                JSONObject jsonObject = new JSONObject(result);
                int nErrNo = jsonObject.getInt("errno");
                // errno 0 is the only success value. The crash file is deleted only after such a
                // success, so a failed upload leaves it in place for a later submission.
                if (nErrNo == 0) {
                    bRetVal = true;
                    if (bCrashUpload) {
                        crashUploader.deleteCrashFile();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return bRetVal;
        }

        @Override
        protected void onPostExecute(Boolean bSuccess) {
            if (mOnFeedBackTaskListener != null) {
                mOnFeedBackTaskListener.OnSubmitCompleted(bSuccess);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Builds an Apache DefaultHttpClient whose connection and socket timeouts are both set to
         * 5000 ms.
         */
        private HttpClient getHttpClient() {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

            return new DefaultHttpClient(httpParams);
        }

        public String getLocalIpAddress() {
            try {
                for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress inetAddress : Collections.list(intf.getInetAddresses())) {
                        if (!inetAddress.isLoopbackAddress()) {
                            String ipAdress = inetAddress.getHostAddress();

                            // 用 filter 过滤掉 IPv6 地址
                            if (InetAddressUtils.isIPv4Address(ipAdress) && ipAdress.startsWith("192.168.1")) {

                                return ipAdress;
                            }
                        }
                    }
                }
            } catch (SocketException ex) {
                Log.e("WifiPreference IpAddress", ex.toString());
            }

            return null;
        }
    }
}
