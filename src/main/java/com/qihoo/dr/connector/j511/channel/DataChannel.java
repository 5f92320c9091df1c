/*
 * Streams a local file to the device over an output stream set by setStreams. putFile reads the
 * file in chunks whose size depends on the device model, writes and flushes each chunk, and
 * reports whole-percent progress to a FirmwareUpdateListener. It always closes both the file and
 * the channel's own streams when it finishes, so setStreams must be called again before another
 * transfer.
 */
package com.qihoo.dr.connector.j511.channel;

import android.text.TextUtils;

import com.qihoo.dr.connector.FirmwareUpdateListener;
import com.qihoo.dr.utils.AppLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DataChannel {
	protected OutputStream	outputStream;
	protected InputStream	inputStream;
	protected int			bytesWritten;
	protected boolean		running;
	protected ChannelCallback	listener;

	public DataChannel(ChannelCallback listener) {
		this.listener = listener;
	}

	public DataChannel setStreams(InputStream in, OutputStream out) {
		this.inputStream = in;
		this.outputStream = out;
		return this;
	}

	public boolean putFile(String model, FileInputStream in, long size, FirmwareUpdateListener listener) {
		running = true;
		// The model is matched case-insensitively: J631 and G600 use 10240 bytes, G800 uses 16384,
		// and an empty or other model keeps 1024.
		int buffSize = 1024;
		if (!TextUtils.isEmpty(model)) {
		if (model.equalsIgnoreCase("J631") || model.equalsIgnoreCase("G600")) {
			buffSize = 10240;
		} else if (model.equalsIgnoreCase("G800")) {
			buffSize = 16384;
		}
		}
		AppLog.warn("DataChannel","putFile model = "+model + " buffSize = "+buffSize);
		boolean isOK = false;
		int all = 0;
		try {
			byte[] buffer = new byte[buffSize];
			bytesWritten = 0;
			int partial;
			int lastProgress = 0;
			// The loop ends when read returns -1 or 0, or when running becomes false.
			while (running) {
				partial = in.read(buffer);
				AppLog.warn("DataChannel","putFile in.read(buffer) read = "+partial);
				if (partial <= 0) {
					break;
				}
				outputStream.write(buffer, 0, partial);
				outputStream.flush();
				bytesWritten += partial;
				all += partial;
				// The multiplication is done in long so large files don't overflow int; for
				// example, size 2,048,000 and all 20,480 give 1. A size of 0 throws an
				// ArithmeticException, which makes putFile return false.
				int curr = (int)(all*100L / size);
				// The listener is called only when the percent has risen by at least one, so
				// several small chunks can pass between calls.
				if(curr -lastProgress >= 1){
					lastProgress = curr;
					AppLog.warn("DataChannel","putFile progress curr = "+curr);
					if(listener != null){
						listener.onPercent(curr);
					}
				}
			}
			in.close();
			// Success means the file reached end-of-stream while running was still true.
			isOK = running;
		} catch (Exception e) {
			AppLog.warnWithTrace("DataChannel", "putFile", e);
			isOK = false;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				AppLog.debugWithTrace("DataChannel", "putFile close ", e);
			}
			// The channel streams are closed on both success and failure.
			close();
		}
		AppLog.warn("DataChannel", "putfile=" + isOK + " total = " + all + " size = " + size);
		return isOK;
	}

	/**
	 * Each stream field is set to null only if its close succeeds.
	 */
	public void close() {
		if (inputStream != null) {
			try {
				inputStream.close();
				inputStream = null;
			} catch (Exception e) {
				AppLog.debugWithTrace("DataChannel", "close ", e);
			}
		}
		if (outputStream != null) {
			try {
				outputStream.close();
				outputStream = null;
			} catch (Exception e) {
				AppLog.debugWithTrace("DataChannel", "close ", e);
			}
		}
	}

}
