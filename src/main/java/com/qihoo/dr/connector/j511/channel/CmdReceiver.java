/*
 * Runs a background thread that keeps reading JSON responses from a CommandChannel until stopped
 * or until a read returns null. Each response is examined by its msg_id: heartbeats are
 * acknowledged and dropped, some notifications the channel itself handles are dropped, and
 * everything else goes into a bounded queue. Callers pull queued responses with getResponse, which
 * waits up to a timeout. start and stop share the volatile stopped flag with the reader thread.
 */
package com.qihoo.dr.connector.j511.channel;

import com.google.gson.Gson;
import com.qihoo.dr.utils.AppLog;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CmdReceiver implements Runnable {
	private Thread				thread;
	private volatile boolean	stopped	= false;
	/**
	 * Holds at most 100 responses; once full, put blocks the reader thread until a caller drains
	 * one with getResponse.
	 */
	private BlockingQueue<String>	queue	= new ArrayBlockingQueue<String>(100);
	private CommandChannel		reader;

	public CmdReceiver(CommandChannel reader) {
		this.reader = reader;
	}

	public void start() {
		AppLog.warn("CmdReciver", "start");
		stopped = false;
		Thread t = thread;
		// The flag is reset first, so a thread that is still alive keeps looping, and a second
		// thread is created only when no live one exists.
		if ((t == null) || !t.isAlive()) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stop() {
		AppLog.warn("CmdReciver", "STOP");
		stopped = true;
		Thread t = thread;
		if (t != null) {
			// Interrupting breaks a blocked queue.put, which then sets stopped and ends the loop.
			t.interrupt();
		}
	}

	public String getResponse(long timeout) {
		try {
			// Returns null both when nothing arrives within the timeout, measured in seconds, and
			// when the waiting thread is interrupted.
			return queue.poll(timeout, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			AppLog.warnWithTrace("CmdReciver", "getAResponse ", e);
			return null;
		}
	}

	@Override
	public void run() {
		new Gson();
		String response = null;
		while (!stopped) {
			try {
				response = reader.readResponse();
				AppLog.warn("CmdReciver", "readFromChannel" + response);
				if (response != null) {
					JSONObject obj = new JSONObject(response);
					// A missing or non-integer msg_id throws here; the outer catch logs it and the
					// loop keeps reading.
					int msgId = obj.getInt("msg_id");
					// Notifications handled by the channel and heartbeats are not queued
					switch (msgId) {
					case 7:
						String type = obj.getString("type");
						// For msg_id 7, a type that isCafeConnectionNotify rejects falls through
						// to the queue.
						if (reader.isSafeConnectionNotify(type)) continue;
						break;
					case 1793:
						// msg_id 1793 is answered immediately and never reaches callers.
						reader.sendAck();
						continue;
					default:
						break;
					}
					try {
						queue.put(response);
					} catch (InterruptedException e1) {
						AppLog.warnWithTrace("CmdReciver", "run ", e1);
						stopped = true;
					}
				} else {
					// A null read ends the thread; start must be called again to resume reading.
					stopped = true;
				}

			} catch (Exception e) {
				// Any other failure is only logged, so the loop retries the next read without
				// changing stopped.
				AppLog.warnWithTrace("CmdReciver", "run =" + response, e);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		stop();
		super.finalize();
	}

}
