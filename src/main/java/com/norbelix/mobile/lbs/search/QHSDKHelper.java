/*
 * Opens HTTP requests through HttpURLConnection, follows redirects manually and wraps each
 * response in HTTPStream for sequential reading of its body. createHTTPStream applies the caller's
 * CRLF-separated headers and writes optional POST data. It then builds an HTTPStream, which fills
 * the caller's responseCode[0] and responseHeaders. On a 3xx status with a new Location it
 * releases that stream and repeats with the resolved URL until redirectLimit is used up. Callers
 * read with read() and must call release() to close the body and disconnect. zipData gzips a byte
 * array in memory.
 */
package com.norbelix.mobile.lbs.search;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class QHSDKHelper {

    /**
     * Holds one connection and its body stream. position counts only the bytes returned by read,
     * and the stream cannot seek or report a total length.
     */
    public static class HTTPStream {
        private HttpURLConnection connection;
        public InputStream stream;
        private long position;
        
        public HTTPStream(HttpURLConnection connection, int[] responseCode, StringBuffer responseHeaders) throws IOException {
            this.connection = connection;
            try {
                // getInputStream forces the request and throws for a 4xx/5xx status. That
                // exception is swallowed so the error body can be read below, while an exception
                // with a status under 400 is rethrown.
                stream = new BufferedInputStream(this.connection.getInputStream());
            } catch (IOException exception) {
                if (this.connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw exception;
                }
            } finally {
                // finally records the status even when the exception is rethrown, so
                // responseCode[0] is set whenever getResponseCode itself succeeds.
                responseCode[0] = this.connection.getResponseCode();
            }
            
            if (responseCode[0] >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // For status 400 or above the error body is read instead, and an empty byte stream
                // is used when there is none, so read() never dereferences null.
                stream = this.connection.getErrorStream();
                if (stream == null) {
                    stream = new ByteArrayInputStream(new byte[0]);
                }
            } else {
                stream = this.connection.getInputStream();
            }
            
            // Each header becomes a "Name: v1,v2" line; the status line, which HttpURLConnection
            // stores under a null key, is skipped.
            for (Map.Entry<String, List<String>> entry: this.connection.getHeaderFields().entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                responseHeaders.append(entry.getKey() + ": " + TextUtils.join(",", entry.getValue()) + "\n");
            }
        }
        
        public final void release() {
            try {
                // Close errors are ignored so that disconnect still runs.
                this.stream.close();
            } catch (IOException e) {
            }
            this.connection.disconnect();
        }

        /**
         * Returns the count from InputStream.read, which is -1 at end of stream. It returns 0
         * after an IOException because readLength starts at 0, and only positive counts advance
         * position.
         */
        public final int read(byte[] data, int length) {
            int readLength = 0;
            try {
                readLength = this.stream.read(data, 0, length);
            } catch (IOException e) {
            }
            if (readLength > 0) {
                this.position += (long)readLength;
            }
            return readLength;
        }
        
        public final long getPosition() {
            return this.position;
        }

        public final long getTotalLength() {
            return -1;
        }

        public final boolean isExhausted() {
            return false;
        }

        public final boolean setPosition(long newPos) {
            return false;
        }   
    }
    
    public static final HTTPStream createHTTPStream(String requestUrl, boolean isPost, byte[] postData, String headers, int connectTimeOut, int[] responseCode, StringBuffer responseHeaders, int redirectLimit, String method) {
        // A negative timeout becomes 0, which HttpURLConnection treats as no timeout, and 0
        // becomes 30 seconds. The result is used for both connect and read.
        if (connectTimeOut < 0) {
            connectTimeOut = 0;
        } else if (connectTimeOut == 0) {
            connectTimeOut = 30000;
        }

        // headers must not be null; an empty string yields one empty line, which is skipped below.
        String[] headerLines = headers.split("\r\n");
        
        try {
            while (true) {
                URL url = new URL(requestUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection == null) {
                    return null;
                }
                
                try {
                    if (headerLines != null && headerLines.length > 0) {
                        for (String headerLine: headerLines) {
                            if (headerLine != null && headerLine.length() > 0) {
                                // Only lines that split into exactly two parts on ':' are applied,
                                // so "Host: a:80" (three parts) is skipped. In "Accept: x" the
                                // value keeps its leading space.
                                String[] keyValuePair = headerLine.split(":");
                                if (keyValuePair != null && keyValuePair.length == 2) {
                                    connection.setRequestProperty(keyValuePair[0], keyValuePair[1]);
                                }
                            }
                        }
                    }

                    // Disable connection reuse on these Android versions
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && 
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        connection.setRequestProperty("Connection", "Close");
                    }

                    // Automatic redirects are off so the loop below follows them itself and counts
                    // them against redirectLimit.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(connectTimeOut);
                    connection.setReadTimeout(connectTimeOut);
                    // method is applied first and is then overridden by POST when isPost is true.
                    connection.setRequestMethod(method);
                    if (isPost) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setDoInput(true); 
                        if (postData != null) {
                            // Fixed-length mode sends Content-Length and streams the body, which
                            // is written before HTTPStream asks for the response.
                            connection.setFixedLengthStreamingMode(postData.length);
                            OutputStream ostream = connection.getOutputStream();
                            if (ostream != null) {
                                ostream.write(postData);
                                ostream.flush();
                            }
                        }
                    }
                    HTTPStream stream = new HTTPStream(connection, responseCode, responseHeaders);
                    int statusCode = responseCode[0];
                    // redirectLimit is decremented on every response, so a limit of 2 follows two
                    // redirects. The third response is returned as is, even if it is another
                    // redirect.
                    if (--redirectLimit >= 0) {
                        if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || 
                            statusCode == HttpURLConnection.HTTP_MOVED_TEMP || 
                            statusCode == HttpURLConnection.HTTP_SEE_OTHER || 
                            statusCode == 307) {
                            // The offset 10 skips "Location:" (9 characters) plus the space that
                            // the header builder puts after the colon.
                            int startIndex = responseHeaders.indexOf("Location:") + 10;
                            int endIndex = responseHeaders.indexOf("\n", startIndex);
                            if (endIndex > startIndex) {
                                String localPath = responseHeaders.substring(startIndex, endIndex);
                                URL oldurl = new URL(requestUrl);
                                // Resolving against the old URL turns a relative Location such as
                                // "/a" into an absolute URL. A redirect back to the same URL is
                                // returned instead of being followed, which stops a self-loop.
                                URL redirurl = new URL(oldurl, localPath);
                                String redirurlspec = redirurl.toString();
                                if (!redirurlspec.equals(requestUrl)) {
                                    stream.release();
                                    // Clearing the buffer means the next HTTPStream appends only
                                    // the new response's headers.
                                    responseHeaders.delete(0, responseHeaders.length());
                                    requestUrl = redirurlspec;
                                    continue;
                                }
                            }
                        }
                    }
                    return stream;
                } catch (Throwable t) {
                    t.printStackTrace();
                    connection.disconnect();
                    return null;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
    
    private static byte[] zipData(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = null;
        byte[] retval = null;
        try {
            gzipOut = new GZIPOutputStream(bos);
            gzipOut.write(data);
            // finish() writes the gzip trailer before the bytes are taken, so the array holds a
            // complete gzip stream.
            gzipOut.finish();
            retval = bos.toByteArray();
        } finally {
            bos.close();
            if (gzipOut != null)
                gzipOut.close();
        }
        
        return retval;
    }
}
