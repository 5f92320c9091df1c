/*
 * Fills in query parameters that have an empty value. complementUrlParams parses the query, keeps
 * non-empty pairs, and replaces each empty one with the value of the provider sharing its name,
 * looked up in DEFAULT_PROVIDERS. The URL is rebuilt only when at least one empty value was seen.
 * QidParamProvider supplies qid from the account manager. Any failure leaves the URL as given.
 */
package com.qihoo.dr.utils;

import android.text.TextUtils;

import com.qihoo.drive.DrAccount.AccountManager;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class UrlParamsUtil {
    public static final String TAG = UrlParamsUtil.class.getSimpleName();
    /**
     * Providers are matched by exact name; qid is the only default.
     */
    public static ParamProvider[] DEFAULT_PROVIDERS = new ParamProvider[]{new QidParamProvider()};

    public static String complementUrlParams(String urlstr) {
        AppLog.warn(TAG, "complementUrlParams urlstr = " + urlstr);
        boolean complemented = false;
        String ret = urlstr;
        try {
            List<NameValuePair> params = URLEncodedUtils.parse(new URI(urlstr), "UTF-8");
            AppLog.warn(TAG, "complementUrlParams params = " + params);
            if (params != null && params.size() > 0) {
                // TreeMap orders the rebuilt query by name, and a repeated name keeps its last
                // value.
                Map<String, String> map = new TreeMap<String, String>();

                for (NameValuePair p : params) {
                    AppLog.warn(TAG, "complementUrlParams p = " + p);
                    if (p == null)
                        continue;

                    // An empty value with no matching provider drops the pair yet still marks the
                    // URL for rebuilding; ?b=2&qid=&x= is rebuilt from b and qid only.
                    if (TextUtils.isEmpty(p.getValue())) {
                        complemented = true;
                        ParamProvider provider = findProvider(p.getName());
                        if (provider != null)
                            map.put(provider.getName(), provider.getValue());
                        continue;
                    } else {
                        map.put(p.getName(), p.getValue());
                    }
                }

                // If every pair was dropped the map is empty and the URL is returned unchanged.
                if (complemented && map.size() > 0) {
                    StringBuilder sb = new StringBuilder(stripQuery(urlstr));
                    sb.append("?");
                    sb.append(HttpUtil.buildQueryString(map));
                    ret = sb.toString();
                }
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "complementUrlParams", e);
        }

        AppLog.warn(TAG, "complementUrlParams return:\n" + urlstr + "\n" + ret);
        return ret;
    }

    private static String stripQuery(String urlstr) {
        if (TextUtils.isEmpty(urlstr))
            return urlstr;
        // Cuts at the first ?, so everything after it, including any fragment, is discarded.
        if (urlstr.contains("?")) {
            return urlstr.substring(0, urlstr.indexOf("?"));
        }
        return urlstr;
    }

    private static ParamProvider findProvider(String p) {
        if (TextUtils.isEmpty(p))
            return null;

        for (ParamProvider pp : DEFAULT_PROVIDERS) {
            if (pp.getName().equals(p))
                return pp;
        }
        return null;
    }

    public static interface ParamProvider {
        public String getValue();
        public String getName();
    }

    public static class QidParamProvider implements ParamProvider {

        @Override
        public String getValue() {
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager != null)
                return accountManager.getQid();
            // Without an account manager the value is empty.
            return "";
        }

        @Override
        public String getName() {
            return "qid";
        }
    }
}
