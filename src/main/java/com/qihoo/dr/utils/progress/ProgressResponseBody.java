/*
 * Wraps an OkHttp response body so that every read through source() reports the running byte
 * count, the declared length and whether the end was reached to a ProgressListener. Content type
 * and length pass through unchanged.
 */
package com.qihoo.dr.utils.progress;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * OkHttp 响应体和下载进度回调进行关联
 *
 */
public class ProgressResponseBody extends ResponseBody {
    //实际的待包装响应体
    private final ResponseBody responseBody;
    //进度回调接口
    private final ProgressListener progressListener;
    //包装完成的BufferedSource
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override public long contentLength() throws IOException {
        return responseBody.contentLength();
    }

    /**
     * Wraps only once and reuses the buffer, so all readers share one byte count.
     */
    @Override public BufferedSource source() throws IOException {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }
    
    private Source wrapSource(Source source) {
    	return new ForwardingSource(source) {
            //当前读取字节数
            long bytesRead = 0L;
            // For a 1000-byte body read as 400, 400 and 200 and then end, the listener gets
            // (400,1000,false), (800,1000,false), (1000,1000,false) and (1000,1000,true).
            @Override public long read(Buffer sink, long byteCount) throws IOException {
                long bytesReadTmp = super.read(sink, byteCount);
                //增加当前读取的字节数，如果读取完成了read会返回-1
                bytesRead += bytesReadTmp != -1 ? bytesReadTmp : 0;
                
                //回调，如果contentLength()不知道长度，会返回-1
                progressListener.onProgress(bytesRead, responseBody.contentLength(), bytesReadTmp == -1);
                return bytesReadTmp;
            }
        };
    }
}
