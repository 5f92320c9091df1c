/*
 * Shows a full-screen about page with the app version and a set of links, and sends each tap to an
 * external browser, a cached-code save, or an in-app web view. onCreate inflates the layout,
 * stretches the window to fill the screen, and registers the dialog itself as the click listener
 * for every tappable row, so onClick dispatches on the view id. CommonUtils.isInternational drives
 * several choices: it hides the China_Ver_layout group, picks the website text and URL, and, for
 * the legal documents, switches to a per-locale page chosen by a fixed order of DeviceUtils2
 * checks. showProtocol is static, so code without a dialog instance can open the same agreement
 * page.
 */
package com.qihoo.drive;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DeviceUtils2;

public class AboutDialog extends Dialog implements View.OnClickListener {

    /**
     * Applies the fullscreen_dialog style and does no view work, because the layout is only
     * inflated in onCreate.
     */
    public AboutDialog(Context context) {
        super(context, R.style.fullscreen_dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clearing the decor padding and forcing MATCH_PARENT width and height makes the dialog
        // cover the whole screen instead of the default inset window; the attributes only take
        // effect once they are written back with setAttributes.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        CommonUtils.setStatusBarBgTransparent(window, null, true);
        setContentView(R.layout.about);
        // Runs after setContentView because findViewById returns null until the layout is
        // inflated.
        CommonUtils.adjustPagePaddingBottom(findViewById(R.id.rootLayout));
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.setting_about);
        ((TextView) findViewById(R.id.textVersion)).setText(getContext().getString(R.string.setting_about_version) + getVersionName());
        // Every listener is this dialog, so a row added here also needs a case in onClick, or its
        // taps fall to the default branch and do nothing.
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.layoutOfficialWeb).setOnClickListener(this);
        findViewById(R.id.layoutWeixin).setOnClickListener(this);
        findViewById(R.id.layoutWeibo).setOnClickListener(this);
        findViewById(R.id.textPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.textExemptionProtocol1).setOnClickListener(this);
        ((TextView) findViewById(R.id.textProtocol)).setOnClickListener(this);
        // On international installs the China_Ver_layout group is hidden entirely; the statements
        // below still run.
        if (CommonUtils.isInternational(getContext())) {
            findViewById(R.id.China_Ver_layout).setVisibility(View.GONE);
        }
        // The website text here mirrors the host chosen in onClick's layoutOfficialWeb case, so
        // changing one host means changing both.
        TextView websiteText = (TextView) findViewById(R.id.about_website);
        if (CommonUtils.isInternational(getContext())){
            websiteText.setText("global.dashcam.example");
        } else{
            websiteText.setText("cn.dashcam.example");
        }
    }

    @Override
    public void onClick(View v) {
        // An exception from any branch, such as no activity able to handle a view intent, is
        // caught here, so the dialog stays open without feedback.
        try {
            switch (v.getId()) {
                case R.id.btnBack:
                    this.dismiss();
                    break;
                case R.id.layoutOfficialWeb:
                    String url;
                    // International installs open the HTTPS site; the other branch uses plain
                    // HTTP.
                    if(CommonUtils.isInternational(v.getContext())) {
                        url = "https://global.dashcam.example";
                    }
                    else {
                        url = "http://cn.dashcam.example";
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The dialog's context is whatever the caller passed, which need not be an
                    // Activity, and starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                    break;
                case R.id.layoutWeibo:
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.setData(Uri.parse("http://weibo.com/dashcamofficial"));
                    getContext().startActivity(intent2);
                    break;
                case R.id.layoutWeixin:
                    // This row opens nothing; it only passes the intro string resource id to
                    // DrApplication.saveCacheCode.
                    DrApplication.saveCacheCode(R.string.setting_about_weixin_intro);
                    break;
                case R.id.textExemptionProtocol1:
                    //免责声明
                    String exemptionProtocol=CommonUtils.getHttpsUrl(AppConfig.wapHost,"/help/statement_android");
                    // The default disclaimer URL is built from AppConfig.wapHost. International
                    // installs replace it with a fixed-host page picked by the first matching
                    // check, in the order Traditional Chinese, Russian, Korean, Spanish, Turkish,
                    // then English. For example, a device where both isRussia and isKorea return
                    // true gets the Russian page, because that check comes first.
                    if (CommonUtils.isInternational(getContext())) {
                        if (DeviceUtils2.isTraditionalChinese()) {
                            exemptionProtocol= CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/help/statement_zh_cht");
                        } else if (DeviceUtils2.isRussia()) {
                            exemptionProtocol= CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/help/statement_ru_ru");
                        } else if (DeviceUtils2.isKorea()) {
                            exemptionProtocol=  CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/help/statement_kr.html");
                        } else if (DeviceUtils2.isSpain()) {
                            exemptionProtocol=  CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/help/statement_es.html");
                        }else if (DeviceUtils2.isTurkey()) //Turkey
                        {
                            exemptionProtocol=  CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/help/statement_tur.html");
                        } else {
                            exemptionProtocol=  CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/help/statement_en_us");
                        }
                    }
                    DrAccount.AccountManager.openWebView(getContext(), getContext().getString(R.string.setting_about_exemption_protocol), exemptionProtocol);
                    break;
                case R.id.textPrivacyPolicy:
                    //隐私政策
                    String privacyUrl =  CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/privacy_en_cn_android.html");
                    // Uses the same locale order as the disclaimer, but the non-international
                    // default is a fixed-host page rather than one built from AppConfig.wapHost.
                    if (CommonUtils.isInternational(getContext())) {
                        if (DeviceUtils2.isTraditionalChinese()) {
                            privacyUrl = CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/privacy_en_ft_android.html");;
                        } else if (DeviceUtils2.isRussia()) {
                            privacyUrl = CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/privacy_ru_ru_android.html");;
                        } else if (DeviceUtils2.isKorea()) {
                            privacyUrl = CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/privacy_en_kr_android.html");;
                        } else if (DeviceUtils2.isSpain()) {
                            privacyUrl = CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/privacy_es_android.html");
                        } else if (DeviceUtils2.isTurkey()) {
                            privacyUrl = CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/privacy_tur_android.html");
                        } else{
                            privacyUrl = CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/privacy_en_us_android.html");;
                        }
                    }

                    // DrAccount.AccountManager.openWebView receives the localized title and
                    // whichever URL was chosen above.
                    DrAccount.AccountManager.openWebView(getContext(), getContext().getString(R.string.setting_about_privacy_policy),  privacyUrl);
                    break;
                case R.id.textProtocol:
                    showProtocol(getContext());
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Builds the agreement URL with the same AppConfig.wapHost default and locale order as the
     * disclaimer, then opens it. It needs only a Context, which it uses both for the international
     * check and for the title string.
     */
    public static void showProtocol(Context context) {
            String protocol= CommonUtils.getHttpsUrl(AppConfig.wapHost,"/help/agreement_android");
            if (CommonUtils.isInternational(context)) {
                if (DeviceUtils2.isTraditionalChinese()) {
                    protocol = CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/help/agreement_zh_cht");
                } else if (DeviceUtils2.isRussia()) {
                    protocol= CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/help/agreement_ru_ru");
                } else if (DeviceUtils2.isKorea()) {
                    protocol= CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/help/agreement_kr.html");
                } else if (DeviceUtils2.isSpain()) {
                    protocol= CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/help/agreement_es.html");
                }else if (DeviceUtils2.isTurkey()) //Turkey
                {
                    protocol= CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/action/help/agreement_tur.html");
                } else {
                    protocol= CommonUtils.getHttpsUrl("wap.cn.dashcam.example","/help/agreement_en_us");
                }
            }
            DrAccount.AccountManager.openWebView(context, context.getString(R.string.setting_about_protocol), protocol);

    }

    /**
     * Returns the installed package's versionName. If the lookup throws NameNotFoundException it
     * returns an empty string, and the version label then shows only its prefix text.
     */
    private String getVersionName() {
        String version = "";
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
