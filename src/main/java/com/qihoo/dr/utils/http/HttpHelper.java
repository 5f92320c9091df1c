package com.qihoo.dr.utils.http;

import android.text.TextUtils;

import com.qihoo.dr.utils.common.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Static helpers for reading response bodies and percent-encoding URLs.
 */
public class HttpHelper {
    private static String TAG = "HttpHelper";

    /**
     * convert the InputStream to byte[]
     * 
     * @param stream InputStream
     * @return byte[]
     * @throws IOException
     */
    public static byte[] readBytes(final InputStream stream) throws IOException{
        // A null stream yields null, not an empty array.
        Logger2.logInfo(TAG, "stream2String is = " + (stream == null ? "null" : "yes"));
        if(stream == null)
            return null;
        // Reads in 1 KB chunks until read returns 0 or -1, so the whole body is held in memory.
        byte[] tmp = new byte[1024];
        byte[] data = null;
        ByteArrayBuffer outStream = new ByteArrayBuffer(0);
        
        int len = -1;
        while((len = stream.read(tmp)) > 0){
            outStream.append(tmp, 0, len);
        }
        data = outStream.toByteArray();
        
        return data;
    }
    
    public static String readString(final InputStream stream) throws IOException{
        return readString(stream, HTTP.UTF_8);
    }
    /**
     * convert the InputStream to String
     * 
     * @param stream InputStream
     * @return String
     * @throws IOException
     */
    public static String readString(final InputStream stream, String charset) throws IOException{
        byte[] data = readBytes(stream);

        Logger2.logInfo(TAG, "stream2String bytes's length = " + (data == null ? 0 : data.length));
        // An empty charset falls back to UTF-8. A null stream gives null, while an empty body
        // gives "".
        if(TextUtils.isEmpty(charset)){
            charset = HTTP.UTF_8;
        }
        if(data != null){
            return new String(data, charset);
        }else
            return null;
            
    }
    
    /**
     * replace the UTF-8 format in the URL with the corresponding value
     */
    public static String encodeUrl(final String url) throws UnsupportedEncodingException{
        String urlEncode = null;
        Logger2.logInfo(TAG, "encodeUrl = " + url);
        // A null or empty url returns null rather than throwing.
        if(TextUtils.isEmpty(url)){
            return null;
        }else{
            // Spaces are replaced first because URLEncoder would turn them into '+'.
            urlEncode = url.replaceAll(" ", "%20");
        }
        
        StringBuilder sbUrlBuilder = new StringBuilder();
        char tmp;//用来保存每次的一个字符串和ASCII码
        String sContinueChar;//里面是要添加的UTF-8连接符
        byte[] sByte;//用来保存返回的byte[]
        for (int i = 0; i < urlEncode.length(); i++) {
            tmp = urlEncode.charAt(i);
            if (Character.isHighSurrogate(tmp) && i + 1 < urlEncode.length()
                    && Character.isLowSurrogate(urlEncode.charAt(i + 1))) {
                sContinueChar = urlEncode.substring(i, i + 2);
                i++;
            } else {
                sContinueChar = String.valueOf(tmp);
            }
            // Single-byte characters, including '%', '/', '?' and '&', are kept as is, so existing
            // escapes and URL structure survive. Only multi-byte characters are UTF-8
            // percent-encoded, e.g. 'é' becomes "%C3%A9".
            sByte = sContinueChar.getBytes();
            if(sByte == null || sByte.length <= 0)
                throw new UnsupportedEncodingException();
            if(sByte.length == 1)
            {
                sbUrlBuilder.append(tmp);
                continue;
            }
            sbUrlBuilder.append(URLEncoder.encode(sContinueChar, HTTP.UTF_8));
        }
        
        return sbUrlBuilder.toString();
    }
    
    /**
     * judge that if the response is compressed, then use compressed distort
     * to get the data out of the entity
     * 
     * @param entity
     * @return the content stream, or null if the entity is null
     * @throws IllegalStateException
     * @throws IOException
     */
    public static InputStream getContent(final HttpEntity entity) throws IllegalStateException, IOException{
        InputStream ins = null;
        if(entity != null){
            ins = entity.getContent();
            Header encoding = entity.getContentEncoding();
            if(encoding != null){
                String encodingStr = encoding.getValue();
                Logger2.logInfo(TAG, "Content Encoding = " + encodingStr);
                // Any encoding value containing "gzip" matches. Other encodings are returned
                // undecoded.
                if(!TextUtils.isEmpty(encodingStr) && encodingStr.contains("gzip")){//use gzip compress the data
                    ins = new GZIPInputStream(ins);
                }
            }
        }
        
        return ins;
    }
}
