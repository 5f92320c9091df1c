/*
 * Carries CommandChannel traffic over one TCP socket. setAddress must come before connect, which
 * opens the socket with a 10 s timeout, takes its streams and starts the receiver. writeBytes
 * sends bytes as they are, and readResponse reads a 32-byte header and then a body of the stated
 * length. A SocketException on either side resets everything, including the session token, and
 * tries one reconnect. If that reconnect fails, the callback's onDisconnected is called.
 */
package com.qihoo.dr.connector.j511.channel;

import android.os.SystemClock;

import com.qihoo.dr.connector.j511.pojo.PackageHeader;
import com.qihoo.dr.utils.AppLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class WifiCommandChannel extends CommandChannel {
    public String tag = "CmdChannelWIFI";
    /**
     * 1 MiB (1,048,576 bytes) shared by every read; it caps a body's length, and each String is
     * built from it before the next read reuses it.
     */
    private byte[] buffer = new byte[1048576];
    private String host;
    private int port;
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    public WifiCommandChannel(ChannelCallback channelCallback) {
        super(channelCallback);
    }

    public WifiCommandChannel setAddress(String host, int port) {
        this.host = host;
        this.port = port;
        return this;
    }

    @Override
    public void reset() {
        super.reset();
        try {
            if (this.transfer != null) {
                this.transfer.stop();
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
        } catch (Exception e) {
            AppLog.debugWithTrace(this.tag, "reset", e);
        }
    }

    /**
     * A socket that is already connected is reused as is, and a stale one is reset before a new
     * attempt. On failure the new socket is closed and the field is left null.
     */
    public boolean connect() {
        if (this.socket != null) {
            if (this.socket.isConnected()) {
                return true;
            }
            reset();
        }
        AppLog.warn(this.tag, "Connecting...");
        Socket newSocket = null;
        try {
            newSocket = new Socket();
            newSocket.connect(new InetSocketAddress(this.host, this.port), 10000);
            this.socket = newSocket;
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
            this.transfer.start();
            return true;
        } catch (Exception e) {
            AppLog.warnWithTrace(this.tag, "connect", e);
            String errMessage = "Can't connect to " + this.host + "/" + this.port;
            this.socket = null;
            if (newSocket != null) {
                try {
                    newSocket.close();
                } catch (Exception ee) {
                    AppLog.debugWithTrace(this.tag, "connect close", ee);
                }
            }
            return false;
        }
    }

    @Override
    protected synchronized void writeBytes(byte[] data) {
        try {
            // With no open stream, the bytes are dropped without any error reaching the caller.
            if (this.output != null) {
                this.output.write(data);
            }
        } catch (SocketException e) {
            AppLog.warnWithTrace(this.tag, "writeToChannel:", e);
            // Resetting also clears the token, so the commands that follow carry token 0.
            reset();
            if (!connect()) {
                this.listener.onDisconnected();
            }
        } catch (Exception e2) {
            AppLog.warnWithTrace(this.tag, "writeToChannel", e2);
        }
    }

    @Override
    protected String readResponse() {
        AppLog.warn(this.tag, "readFromChannel");
        long start = SystemClock.elapsedRealtime();
        try {
            if (this.input != null) {
                // Repeats until 32 header bytes are read or the stream ends. Anything other than
                // exactly 32 gives null.
                int n = 0;
                while (n < 32) {
                    int r = this.input.read(this.buffer, n, 32 - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                AppLog.warn(this.tag, "readFromChannel duration = " + ((SystemClock.elapsedRealtime() - start) / 1000.0f));
                if (n == 32) {
                    // Byte 32 is left out; it is the zero padding in the header format
                    // CommandChannel sends.
                    String headerStr = new String(this.buffer, 0, 31);
                    // If the header cannot be parsed, dataLen stays 0, so the body loop reads
                    // nothing and null is returned.
                    int dataLen = 0;
                    try {
                        PackageHeader header = this.gson.fromJson(headerStr, PackageHeader.class);
                        dataLen = Integer.parseInt(header.len);
                    } catch (Exception e) {
                        AppLog.warnWithTrace(this.tag, "PACKAGE HEADER FAILED." + headerStr, e);
                    }
                    // Example: len "00000123" gives 123, and reading goes on until 123 bytes are
                    // in or the stream ends; 2,000,000 exceeds the buffer and gives null without
                    // the body being read.
                    if (dataLen < 0 || dataLen > this.buffer.length) {
                        AppLog.warn(this.tag, "readFromChannel invalid dataLen=" + dataLen);
                        return null;
                    }
                    int size = 0;
                    do {
                        int read = this.input.read(this.buffer, size, dataLen - size);
                        if (read < 0) {
                            break;
                        }
                        size += read;
                        AppLog.warn(this.tag, "readFromChannel size=" + size + "dataLen=" + dataLen);
                    } while (size != 0 && size < dataLen);
                    // A short body is returned as far as it was read, decoded with the platform
                    // default charset.
                    if (size > 0) {
                        return new String(this.buffer, 0, size);
                    }
                    return null;
                }
            }
        } catch (SocketException e2) {
            AppLog.warn(this.tag, "readFromChannel SocketException duration = " + ((SystemClock.elapsedRealtime() - start) / 1000.0f));
            // Reconnects only if a socket still exists; a failed reconnect calls onDisconnected.
            if (this.socket != null) {
                AppLog.warnWithTrace(this.tag, "readFromChannel:", e2);
                reset();
                if (!connect()) {
                    this.listener.onDisconnected();
                }
            }
        } catch (Exception e3) {
            AppLog.warnWithTrace(this.tag, "readFromChannel:", e3);
        }
        return null;
    }
}
