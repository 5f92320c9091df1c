package com.qihoo.dr.utils.qrcode;

import android.text.TextUtils;

import com.qihoo.dr.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class WifiQrParser {

    /**
     * In the plain form, ssid runs from after "SSID:" to the first newline and password from after
     * "PWD:" to the end, so "SSID:home\nPWD:abc" gives "home" and "abc". With no newline,
     * substring throws and false is returned.
     */
    private static boolean parseSsidFormat(String content, WifiConfig config) {
        if (TextUtils.isEmpty(content) || !content.startsWith("SSID:")) {
            return false;
        }
        try {
            config.ssid = content.substring(5, content.indexOf("\n"));
            int pwdIndex = content.indexOf("PWD:");
            config.password = pwdIndex < 0 ? "" : content.substring(pwdIndex + 4, content.length());
            return true;
        } catch (Throwable throwable) {
            AppLog.warnWithTrace("WiFiQRUtils", "isWiFiQRJ633", throwable);
            return false;
        }
    }

    /**
     * Anything not starting with "WIFI:" in any case, including null or empty text, goes to the
     * plain SSID form. A null config only validates the WIFI: form.
     */
    public static boolean parseWifiQr(String content, WifiConfig config) {
        if (TextUtils.isEmpty(content) || !content.toUpperCase().startsWith("WIFI:")) {
            return parseSsidFormat(content, config);
        }
        if (!content.endsWith(";")) {
            // extractFields keeps a value only when an unescaped ';' ends it, so without this the
            // last field would be lost.
            content += ";";
        }
        try {
            String ssid;
            String typeString;
            String password;
            boolean hidden;
            ssid = extractField("S:", content, ';', false);
            if (TextUtils.isEmpty(ssid)) {
                return false;
            }
            password = extractField("P:", content, ';', false);
            typeString = extractField("T:", content, ';', false);
            // A missing or empty T: means an open network, and the password is then cleared
            // whatever P: says.
            if (TextUtils.isEmpty(typeString)) {
                typeString = "nopass";
            }
            if ("nopass".compareToIgnoreCase(typeString) == 0) {
                password = "";
            }
            // Only "true" in any case marks the network hidden; a missing H: gives false.
            hidden = Boolean.parseBoolean(extractField("H:", content, ';', false));
            if (config != null) {
                config.ssid = ssid;
                config.encryption = typeString;
                config.password = password;
                config.hidden = hidden;
            }
            return true;
        } catch (final Exception anyException) {
            return false;
        }
    }

    /**
     * @param value escaped value
     * @return value with its backslash escapes removed
     */
    protected static String unescape(String value) {
        // Each backslash makes the next character literal and is itself dropped: a\;b becomes a;b
        // and a\\b becomes a\b. A trailing lone backslash is dropped.
        int first = value.indexOf('\\');
        if (first < 0) {
            return value;
        }
        int max = value.length();
        StringBuilder unquoted = new StringBuilder(max - 1);
        unquoted.append(value.toCharArray(), 0, first);
        boolean nextIsEscaped = false;
        for (int i = first; i < max; i++) {
            char c = value.charAt(i);
            if (nextIsEscaped || c != '\\') {
                unquoted.append(c);
                nextIsEscaped = false;
            } else {
                nextIsEscaped = true;
            }
        }
        return unquoted.toString();
    }

    /**
     * Return all values of input with the specific prefix before the
     * <code>separator</code>.
     *
     * @param prefix  field prefix to look for
     * @param rawText input text with data, e.g. {@code WIFI:S::P::T::H::;}
     * @param endChar separator character between records
     * @param trim    whether to trim values
     * @return null, one or more values; for example: {@code [FOO, BAR]}
     */
    private static String[] extractFields(String prefix, String rawText, final char endChar, final boolean trim) {
        List<String> fieldStrings = null;
        int p;
        int sep;
        boolean end;
        int max = rawText.length();
        p = 0;
        // Scans every occurrence of prefix. Each value runs from after the prefix to the next
        // unescaped endChar. Empty values are skipped, so "P:;" yields null rather than an empty
        // string.
        while (p < max) {
            p = rawText.indexOf(prefix, p);
            if (p < 0) {
                break;
            }
            sep = p + prefix.length();
            p = sep;

            end = true;
            while (end) {
                p = rawText.indexOf(endChar, p);
                if (p < 0) {
                    // No separator left: the value runs to the end of the input
                    p = rawText.length();
                    break;
                }
                // A separator preceded by an odd number of backslashes is escaped
                if (countPrecedingBackslashes(rawText, p) % 2 != 0) {
                    // Step past the escaped separator and keep looking: in "S:a\;b;" the value is
                    // "a;b".
                    p++;
                    continue;
                }
                if (fieldStrings == null) {
                    fieldStrings = new ArrayList<>(3);
                }
                String value = WifiQrParser.unescape(rawText.substring(sep, p));
                if (trim) {
                    value = value.trim();
                }
                if (!value.isEmpty()) {
                    fieldStrings.add(value);
                }
                p++;
                end = false;
            }
        }
        // Null, never an empty array, when nothing is found.
        if (fieldStrings != null && !fieldStrings.isEmpty()) {
            return fieldStrings.toArray(new String[fieldStrings.size()]);
        }
        return null;
    }

    /**
     * @param index position at which to start examining the string
     * @return number of consecutive backslashes prior to {@code index} in {@code value}
     */
    private static int countPrecedingBackslashes(final CharSequence value, final int index) {
        int count = 0;
        for (int i = index - 1; i >= 0; --i) {
            if (value.charAt(i) == '\\') {
                ++count;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Return value of input with the specific prefix before the
     * <code>separator</code>; if a value is not found, return null.
     *
     * @param prefix    field prefix to look for
     * @param rawText   input text with data, e.g. {@code WIFI:S::P::T::H::;}
     * @param endChar   separator character between records
     * @param trim      whether to trim values
     * @return null, or first value; for example: {@code FOO}
     */
    private static String extractField(final String prefix, final String rawText, final char endChar, final boolean trim) {
        String[] values = WifiQrParser.extractFields(prefix, rawText, endChar, trim);
        return values == null ? null : values[0];
    }

}
