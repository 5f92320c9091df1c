/*
 * Sorts a scanned QR text into two cases: text carrying a token of the form mid=…&type=…,
 * optionally followed by &ver= and &pcver=, and anything else. Token results are reported to the
 * ResultReceiver as code -1 with no data. Other text is shown in a toast and reported the same
 * way, unless it contains __streamapp in any letter case, in which case it is dropped silently.
 */
package com.qihoo.dr.utils.qrcode;

import android.content.Context;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.qihoo.dr.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 二维码扫描的结果判断处理
 */
public class QrCodeHandler {
    /**
     * find() accepts the pattern anywhere in the text and matching ignores case, so
     * 'scan:MID=ab12&type=3&ver=5' yields group 1 'ab12', group 4 '5' and a null group 6.
     */
    private final static Pattern MID_PATTERN = Pattern.compile(
            "mid=([A-Za-z0-9]+)&type=([0-9]+)(&ver=([0-9]+))*(&pcver=([0-9]+))*",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    private static void sendFailure(ResultReceiver receiver) {
        receiver.send(-1, null);
    }

    public static void handleScan(Context context, String result, ResultReceiver receiver) {
        // Null or empty input returns without notifying the receiver at all.
        if (result == null || result.isEmpty()) {
            return;
        }
        String mid = extractMid(result);
        if (!TextUtils.isEmpty(mid)) {
            handleMid(context, result, receiver);
        } else {
            openText(context, result, receiver);
        }
    }

    private static String extractMid(String result) {
        String binnerToken = null;
        Matcher m = QrCodeHandler.MID_PATTERN.matcher(result);
        if (m.find()) {
            binnerToken = m.group(1);
            // the version fields are parsed but their values are not used
            int minClientVer = 0;
            try {
                minClientVer = ((m.group(6) == null) ? 0 : Integer
                        .parseInt(m.group(6)));
            } catch (NumberFormatException e) {
            }
            int pcver = -1;
            try {
                pcver = ((m.group(4) == null) ? -1 : Integer.parseInt(m.group(4)));
            } catch (NumberFormatException e) {
            }
        }
        return binnerToken;
    }

    private static void handleMid(Context context, String result, ResultReceiver receiver) {
        sendFailure(receiver);
    }

    private static void openText(Context context, String result,
                                 ResultReceiver receiver) {
        String lowCaseResult = result.toLowerCase();
        if (lowCaseResult.contains("__streamapp")) {
            return;
        } else {
            ToastUtil.showToast(context, result);
            if (receiver != null) {
                sendFailure(receiver);
            }
        }
    }

}
