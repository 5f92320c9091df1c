/*
 * Connects to an RTSP server over a non-blocking TCP channel, walks the OPTIONS, DESCRIBE, SETUP
 * video, SETUP audio, PLAY handshake, and then delivers RTP either from a UDP socket or as
 * '$'-framed data interleaved on the TCP connection. init binds the UDP port and opens the
 * selector, then startup opens and registers the channel and starts this thread. Each pass of run
 * sends the request for the current sysStatus while none is outstanding, and select routes replies
 * through read and recieve into handle. handle advances sysStatus and clears isSended so the next
 * request goes out. In play state the listener receives the RTP bytes, and preBuf carries a frame
 * cut off at the end of one read into the next.
 */
package com.qihoo.dr.rtsp;

import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.CameraClientCallback;
import com.qihoo.dr.util.BoundedSemaphore;
import com.qihoo.dr.util.DataUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class RTSPClient extends Thread implements IEvent {

	/**
	 * Caps one outgoing request and one read: recieve stops when receiveBuf is full, so a reply
	 * longer than 25000 bytes arrives over several reads.
	 */
	private static final int BUFFER_SIZE = 25000;
	/**
	 * Sized for preBufTmp, which holds a carried partial frame plus one whole read.
	 */
	private static final int PRE_BUFFER_SIZE = 1000000;
	private static final String TAG = "RTSPClient";
	private static final String RTSP_OK = "RTSP/1.0 200 OK";
	private static final String VERSION = " RTSP/1.0\r\n"; // RTSP/1.0
	/**
	 * CSeq value; each request builder, TEARDOWN included, uses it and increments it.
	 */
	private int seq = 1;

	/**
	 * Last handshake step whose reply was accepted; run sends the request for the next step.
	 */
	private Status sysStatus;
	/**
	 * True from a send until handle accepts a reply, so run keeps at most one request outstanding.
	 */
	private boolean isSended;

	private DatagramSocket videoDataSocket;
	private byte[] buffer = new byte[BUFFER_SIZE];
	/**
	 * Bytes of an interleaved frame cut off at the end of a read, starting at its '$';
	 * curPreBufSize is their count and 0 means no carry.
	 */
	private byte[] preBuf = new byte[PRE_BUFFER_SIZE];
	/**
	 * Scratch area where carried bytes and a new read are joined before they are passed on and
	 * walked.
	 */
	private byte[] preBufTmp = new byte[PRE_BUFFER_SIZE];
	private int curPreBufSize = 0;

	// for rtp over rtsp
	private boolean bRTPoverRTSP = false;
	private SocketChannel socketChannel;
	private final InetSocketAddress remoteAddress;
	private final InetSocketAddress localAddress;
	private Selector selector;
	private final ByteBuffer sendBuf;
	private final ByteBuffer receiveBuf;
	private String address;
	private String sessionid;
	/**
	 * Static, so it is shared by every instance: startup waits while any client is between opening
	 * and registering its channel.
	 */
	private static boolean isConnecting = false;

	private OnRTPReceiveDataListener rtpData;
	private int rtpPort;
	/**
	 * Counts bind attempts in init; bindStock ends the attempt loop.
	 */
	private int bindCount;
	private boolean bindStock;
	private CameraClientCallback mCallback;

	private enum Status {
		init, options, describe, setupVideo, setupAudio, play;
	}

	private boolean receiveRTP = true;
	BoundedSemaphore semaphore;

	/**
	 * Only stores settings and allocates buffers; init must be called before anything is sent or
	 * received.
	 */
	public RTSPClient(InetSocketAddress remoteAddress, InetSocketAddress localAddress, String address, int rtpPort,
			boolean bRTPoverRTSP) {
		super();
		this.remoteAddress = remoteAddress;
		this.localAddress = localAddress;
		this.address = address;
		this.bRTPoverRTSP = bRTPoverRTSP;
		sendBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
		receiveBuf = ByteBuffer.allocateDirect(BUFFER_SIZE);
		this.rtpPort = rtpPort;
		bindCount = 0;
		bindStock = false;
		receiveRTP = true;
		curPreBufSize = 0;
		semaphore = new BoundedSemaphore(1);
	}

	/**
	 * Up to ten bind attempts: each failure picks a random port and sleeps one second. bindStock
	 * is set at the tenth attempt before it runs, so a tenth failure still ends the loop, with
	 * videoDataSocket left null.
	 */
	public void init(CameraClientCallback mCallback) {
		Log.d("ModaLog", "CloudLog <FastStream> RTSPClient init()!!!");
		while (!bindStock) {
			try {
				bindCount++;
				if (bindCount >= 10) {
					bindStock = true;
				}
				videoDataSocket = new DatagramSocket(rtpPort);
				bindStock = true;
			} catch (Exception e) {
				// rtpPort keeps the port in use, so the SETUP Transport header advertises the port
				// that was actually tried last.
				rtpPort = DataUtil.randomPort();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		if (bindStock) {
			this.mCallback = mCallback;
			// Opened once and kept; reconnect registers its new channel with this same selector.
			if (selector == null) {
				try {
					selector = Selector.open();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A fresh client starts at init, so run begins by sending OPTIONS.
			sysStatus = Status.init;
			isSended = false;
			this.startup();
		}
	}

	/**
	 * Opens the channel without waiting for the connection; the selector's connect event later
	 * calls connect to finish it.
	 */
	public void startup() {

		Log.d("ModaLog", "<FastStream> RTSPClient startup()!!! isConnecting:" + isConnecting);
		// Polls once a second until no other client is connecting.
		while (isConnecting) {
			try {
				Thread.sleep(1000);
				Log.i("TAG", "isConnecting sleep 1 second");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (isReceiveRTP()) {
			try {
				Log.d("ModaLog", "startup, localAddress:" + localAddress + ", remoteAddress:" + remoteAddress);
				isConnecting = true;
				socketChannel = SocketChannel.open();
				socketChannel.socket().setSoTimeout(15000);
				socketChannel.configureBlocking(false);
				socketChannel.socket().bind(localAddress);
				socketChannel.connect(remoteAddress);
				// Registering this object as the attachment lets select dispatch the key's events
				// back to connect and read here.
				socketChannel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ | SelectionKey.OP_WRITE,
						this);
				Log.i("TAG", "connect success");
				Log.i("TAG", "receiveRTP: " + isReceiveRTP());
				// Thread.start may run only once per instance, so a second startup on the same
				// client throws IllegalThreadStateException, which the catch below logs.
				if (isReceiveRTP())
					this.start();
			} catch (Exception e) {
				Log.i("TAG", "connect exception");
				e.printStackTrace();

			} finally {
				// Cleared in finally so a failed connect does not keep other clients waiting
				// forever.
				isConnecting = false;
			}
		}
	}

	/**
	 * Replaces the channel but leaves sysStatus and seq as they are, so the handshake resumes from
	 * its current step on the new connection.
	 */
	public void reconnect() {
		Log.i("ModaLog", "RTSPClient reconnect");
		if (isReceiveRTP()) {
			try {
				if (socketChannel != null) {
					socketChannel.socket().close();
					socketChannel.close();
				}
				isConnecting = true;
				socketChannel = SocketChannel.open();
				socketChannel.socket().setSoTimeout(15000);
				socketChannel.configureBlocking(false);
				socketChannel.socket().bind(localAddress);
				socketChannel.connect(remoteAddress);
				socketChannel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ | SelectionKey.OP_WRITE,
						this);

				// Unlike startup, this waits here for the connection, calling finishConnect every
				// 300 ms; a refused connection throws and is logged.
				socketChannel.finishConnect();
				while (!socketChannel.isConnected()) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					socketChannel.finishConnect();
				}
				Log.i("TAG", "reconnect success");
			} catch (Exception e) {
				Log.i("TAG", "reconnect exception");
				e.printStackTrace();
			} finally {
				isConnecting = false;
			}
		}

	}

	/**
	 * The bytes are copied into the 25000-byte sendBuf, so a longer request throws
	 * BufferOverflowException, which this method does not catch.
	 */
	public void send(byte[] out) {
		if (out == null || out.length < 1)
			return;

		// Only the buffer setup is guarded by the lock; the write that follows runs outside it.
		synchronized (sendBuf) {
			sendBuf.clear();
			sendBuf.put(out);
			sendBuf.flip();
		}
		try {
			write();
			isSended = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void write() throws IOException {
		if (isConnected()) {
			try {
				socketChannel.write(sendBuf);
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Reads until the channel returns 0 or -1 or receiveBuf fills, then returns a copy of what was
	 * read. It returns null when nothing was read, including at end of stream.
	 */
	public byte[] recieve() {
		if (isConnected()) {
			int readBytes = 0;
			try {
				synchronized (receiveBuf) {
					receiveBuf.clear();
					try {
						int len;
						while ((len = socketChannel.read(receiveBuf)) > 0) {
							readBytes += len;
						}
					} finally {
						// Flipped in finally so the bytes read before an exception are still
						// positioned for get.
						receiveBuf.flip();
					}
					if (readBytes > 0) {
						byte[] buf = new byte[readBytes];
						receiveBuf.get(buf);
						return buf;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public boolean isConnected() {
		return socketChannel != null && socketChannel.isConnected();
	}

	/**
	 * Waits up to one second for events. Connectable keys go to connect and readable keys to read;
	 * a key with only OP_WRITE ready is removed and not acted on.
	 */
	private void select() {
		int n = 0;
		try {
			if (selector == null) {
				return;
			}
			n = selector.select(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 如果select返回大于0，处理事件
		if (n > 0) {

			for (Iterator<SelectionKey> i = selector.selectedKeys().iterator(); i.hasNext();) {
				// 得到下一个Key
				SelectionKey sk = (SelectionKey) i.next();
				// Selected keys stay in the set until removed, so without this the same key would
				// be handled again on the next select.
				i.remove();
				// 检查其是否还有效
				if (sk.isValid()) {
					IEvent handler = (IEvent) sk.attachment();
					try {
						if (sk.isConnectable()) {
							handler.connect(sk);
						} else if (sk.isReadable()) {
							handler.read(sk);
						}
					} catch (Exception e) {
						// A handler exception, such as a failed timestamp parse in handle, cancels
						// the key, and the channel gets no more events until reconnect registers a
						// new one.
						handler.error(e);
						sk.cancel();
					}
				}
			}
		}
	}

	/**
	 * Closes only a connected channel; the thread and the UDP socket keep running until
	 * setReceiveRTP(false).
	 */
	public void shutdown() {
		Log.i("ModaLog", "CloudLog RTSPClient shutdown");
		if (isConnected()) {
			try {
				socketChannel.socket().close();
				socketChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				socketChannel = null;
			}
		}
	}

	@Override
	public void run() {
		Log.i(TAG, "run");
		while (isReceiveRTP()) {
			try {
				if (isConnected() && !isSended) {
					Log.d("ModaLog", "<FastStream> RTSPClient run(): sysStatus:" + sysStatus + ", isSended:" + isSended
							+ ", isConnected():" + isConnected());
					switch (sysStatus) {
					case init:
						doOption();
						break;

					case options:
						doDescribe();
						break;
					case describe:
						doVideoSetup();
						break;
					case setupVideo:
						doAudioSetup();
						break;
					case setupAudio:
						doPlay();
						break;
					case play:
						getRTPData();
					default:
						break;
					}

				}

				select();
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void connect(SelectionKey key) throws IOException {
		if (!isConnected()) {
			socketChannel.finishConnect();

			while (!socketChannel.isConnected()) {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				socketChannel.finishConnect();
			}
		}
	}

	@Override
	public void error(Exception e) {
		e.printStackTrace();
	}

	@Override
	public void read(SelectionKey key) throws IOException {
		byte[] msg = recieve();
		if (msg != null) {
			handle(msg);
		} else {
			key.cancel();
		}
	}

	/**
	 * Before play, a reply counts only if it begins with the 200 status line, and anything else
	 * leaves sysStatus and isSended unchanged. In play, every read is treated as RTP data. The
	 * bytes become a String in the platform default charset.
	 */
	private void handle(byte[] msg) {
		String tmp = new String(msg);
		Log.d("ModaLog", "CloudLog <FastStream> RTSPClient handle: sysStatus:" + sysStatus + " tmp:" + tmp);
		if (tmp.startsWith(RTSP_OK) || sysStatus == Status.play) {
			switch (sysStatus) {
			case init:
				sysStatus = Status.options;
				break;
			case options:
				sysStatus = Status.describe;
				// 21 is the length of "sprop-parameter-sets=". For
				// "sprop-parameter-sets=AB,CD;\r\n" the comma splits sps "AB" from pps "CD", and
				// the value ends at ';' because it comes before the CRLF.
				int sps_tag = tmp.indexOf("sprop-parameter-sets=");
				int sps_start = sps_tag + 21;
				int sps_ppsEnd = tmp.indexOf("\r\n", sps_start);
				int sps_ppsEnd2 = tmp.indexOf(";", sps_start);
				if (sps_ppsEnd2 >= 0 && (sps_ppsEnd < 0 || sps_ppsEnd2 < sps_ppsEnd)) {
					sps_ppsEnd = sps_ppsEnd2;
				}
				int pps_start = tmp.indexOf(",", sps_start);
				String sps = null, pps = null;
				// An absent tag gives sps_tag -1, and this check keeps the callbacks from getting
				// substrings taken at index 20.
				if (sps_tag >= 0 && pps_start >= sps_start && sps_ppsEnd > pps_start) {
					sps = tmp.substring(sps_start, pps_start);
					pps = tmp.substring(pps_start + 1, sps_ppsEnd);
					Log.i("ModaLog", "RTSP spsData:" + sps + " spsStart:" + sps_start);
					Log.i("ModaLog",
							"RTSP ppsData:" + pps + " ppsStart:" + pps_start + " sps_ppsEnd:" + sps_ppsEnd);
					mCallback.setSPSBase64String(sps);
					mCallback.setPPSBase64String(pps);
				}

				// 7 is the length of "config="; as with the SPS, the value ends at the first ';'
				// or CRLF after it.
				int aacConfig_start = tmp.indexOf("config=");
				int aacConfig_end = tmp.indexOf("\r\n", aacConfig_start);
				int aacConfig_end2 = tmp.indexOf(";", aacConfig_start);
				if (aacConfig_end2 < aacConfig_end && aacConfig_end2 > 0 && aacConfig_end > 0) {
					aacConfig_end = aacConfig_end2;
				}
				if (aacConfig_start >= 0 && aacConfig_end >= aacConfig_start + 7) {
					String aacConfig = tmp.substring(aacConfig_start + 7, aacConfig_end);
					mCallback.setaacConfigBase64String(aacConfig);
					Log.i("ModaLog", "RTSP aacConfigData:" + aacConfig + " aacConfigStart:"
							+ aacConfig_start + " aacConfigEnd:" + aacConfig_end);
				}
				// 获得音频参数
				mCallback.setAudioFrequency(48000);
				break;

			case describe:
				// 9 is the length of "Session: ". The id is everything after it, to the end of that
				// line.
				int sessionTag = tmp.indexOf("Session: ");
				int sessionEnd = sessionTag < 0 ? -1 : tmp.indexOf("\r\n", sessionTag);
				sessionid = sessionTag < 0 ? ""
						: tmp.substring(sessionTag + 9, sessionEnd < 0 ? tmp.length() : sessionEnd);
				// Without a Session header the state stays at describe, so run sends the video
				// SETUP again.
				if (sessionid.length() > 0) {
					sysStatus = Status.setupVideo;
				}
				break;
			case setupVideo:
				sysStatus = Status.setupAudio;
				break;
			case setupAudio:
				sysStatus = Status.play;
				// In interleaved mode the PLAY reply may share a read with the first RTP frames;
				// headEnd is the offset just past the blank line that ends the headers.
				if (bRTPoverRTSP && tmp.startsWith(RTSP_OK)) {
					// 如果rtp over rtsp，把头去掉
					int headEnd = tmp.indexOf("\r\n\r\n") + 4;
					// 处理RTSP回包后面紧跟的RTP数据，若头后面是$字符，则处理rtp部分，否则只打印日志
					if (headEnd < msg.length && msg[headEnd] == '$') {
						Log.i("ModaLog", "handle msg[" + headEnd + "]:" + msg[headEnd] + " == 0x24");

						curPreBufSize = 0;
						// The whole tail goes to the listener before the walk below, which only
						// finds where a frame is cut off and keeps those bytes for the next read.
						System.arraycopy(msg, headEnd, preBufTmp, 0, msg.length - headEnd);
						rtpData.onRTPReceiveData2(preBufTmp, msg.length - headEnd);

						
						byte[] myBuf = preBufTmp;
						int bufLen = msg.length - headEnd;
						int frameLen;
						int shift = 0;
						// Each interleaved frame is '$', a channel byte and a 16-bit big-endian
						// length, then the payload. For 24 00 01 F4, frameLen is 0x01F4 = 500, and
						// shift moves 4 + 500 = 504.
						while (shift < bufLen) {
							// 判断类型是否正确
							if (myBuf[shift] == '$') {
								// 加上4个字节的RTP header
								if (shift + 4 > bufLen) {
									Log.i("ModaLog", "handle shift(" + shift + ") + 4 > bufLen(" + bufLen + ")");
									// Only 1 to 3 header bytes remain, so they are kept as the
									// carry.
									curPreBufSize = bufLen - shift;
									System.arraycopy(myBuf, shift, preBuf, 0, curPreBufSize);
									break;
								}
								frameLen = (0x00 << 24) | (0x00 << 16) | ((0xff & myBuf[shift + 2]) << 8)
										| (0xff & myBuf[shift + 3]);
								frameLen = frameLen & 0xffff;
								shift += 4;
								// 余下只剩一部分
								if (shift + frameLen > bufLen) {
									Log.i("ModaLog", "handle shift(" + shift + ") + frameLen(" + frameLen
											+ ") > bufLen(" + bufLen + ")");
									// Carries from the '$' so the joined buffer starts on a frame
									// header. With bufLen 300 and a 500-byte frame at shift 0,
									// shift is 4 and 296 + 4 = 300 bytes are kept.
									curPreBufSize = (bufLen - shift) + 4;
									System.arraycopy(myBuf, shift - 4, preBuf, 0, curPreBufSize);
									break;
								}
							} else {
								break;
							}
							shift += frameLen;
						}

						// Ending exactly on a frame boundary leaves nothing to carry.
						if (shift == bufLen) {
							curPreBufSize = 0;
						}
					} else if (headEnd < msg.length) {
						Log.i("ModaLog", "handle msg[" + headEnd + "]:" + msg[headEnd]);
					}
					// This path leaves before the RTP-Info parsing below, so interleaved mode sets
					// no timestamps here.
					break;
				}

				// The first RTP-Info entry is taken as video and the second as audio. Each rtptime
				// value runs to the end of its entry, so it must be the entry's last parameter or
				// parseLong throws. The mask keeps the low 28 bits.
				if (tmp.startsWith(RTSP_OK)) {
					// 此处为rtsp的处理
					String rtpInfoTag = "RTP-Info: ";
					int rtpInfoTagIndex = tmp.indexOf(rtpInfoTag);
					int rtpInfoStartIndex = rtpInfoTagIndex + rtpInfoTag.length();
					int rtpInfoEndIndex = tmp.indexOf("\r\n", rtpInfoStartIndex);
					if (rtpInfoTagIndex < 0 || rtpInfoEndIndex < 0) {
						Log.e("dh", "ERROR RTSPClient RTP-Info not found");
						break;
					}
					String rtpInfo = tmp.substring(rtpInfoStartIndex, rtpInfoEndIndex);
					Log.d("dh", "RTSPClient rtpInfo:" + rtpInfo);
					String[] allTrack = rtpInfo.split(",");
					if (allTrack.length < 2) {
						Log.e("dh", "ERROR RTSPClient allTrack.length<2");
						break;
					}
					String rtpTimeTag = "rtptime=";
					if (allTrack[0].indexOf(rtpTimeTag) < 0 || allTrack[1].indexOf(rtpTimeTag) < 0) {
						Log.e("dh", "ERROR RTSPClient rtptime not found");
						break;
					}
					int trackOneStartIdx = allTrack[0].indexOf(rtpTimeTag) + rtpTimeTag.length();
					int trackOneEndIndex = allTrack[0].length();
					String trackOneRtpTime = allTrack[0].substring(trackOneStartIdx, trackOneEndIndex);
					int trackTwoStartIdx = allTrack[1].indexOf(rtpTimeTag) + rtpTimeTag.length();
					int trackTwoEndIndex = allTrack[1].length();
					String trackTwoRtpTime = allTrack[1].substring(trackTwoStartIdx, trackTwoEndIndex);
					mCallback.setVideoTimestamp(Long.parseLong(trackOneRtpTime) & 0xFFFFFFFL);
					mCallback.setAudioTimestamp(Long.parseLong(trackTwoRtpTime) & 0xFFFFFFFL);
					Log.d("dh", "RTSPClient Timestamp trackOneRtpTime:" + trackOneRtpTime);
					Log.d("dh", "RTSPClient Timestamp trackTwoRtpTime:" + trackTwoRtpTime);
				}
				break;
			// In play state a read either begins a new run of frames or continues a carried one.
			case play:
				/* 后续的包直接处理rtp */
				if (bRTPoverRTSP && rtpData != null) {
					// 没有缓存帧，直接送去处理
					if (msg[0] == '$' && curPreBufSize == 0) {

						// A read that opens with '$' while nothing is carried starts on a frame
						// boundary.
						curPreBufSize = 0;
						// A read that begins with '$' when there is no carry is passed to the
						// listener whole, and the walk only keeps any frame cut off at its end.
						rtpData.onRTPReceiveData2(msg, msg.length);
						byte[] myBuf = msg;
						int bufLen = myBuf.length;
						int frameLen;
						int shift = 0;
						while (shift < bufLen && myBuf[shift] == '$') {
							if (shift + 4 > bufLen) {
								Log.i("ModaLog", "handle shift(" + shift + ") + 4 > bufLen(" + bufLen + ")");
								curPreBufSize = bufLen - shift;
								System.arraycopy(myBuf, shift, preBuf, 0, curPreBufSize);
								break;
							}
							frameLen = (0x00 << 24) | (0x00 << 16) | ((0xff & myBuf[shift + 2]) << 8)
									| (0xff & myBuf[shift + 3]);
							frameLen = frameLen & 0xffff;
							shift += 4;
							// 余下只剩一部分
							if (shift + frameLen > bufLen) {
								Log.i("ModaLog", "handle shift(" + shift + ") + frameLen(" + frameLen
										+ ") > bufLen(" + bufLen + ")");
								curPreBufSize = (bufLen - shift) + 4;
								System.arraycopy(myBuf, shift - 4, preBuf, 0, curPreBufSize);
								break;
							}
							shift += frameLen;
						}
					} else {
						// Any other read continues the carried frame and is joined behind it in
						// preBufTmp. With no carry it is passed to nobody and dropped.
						if (curPreBufSize > 0) {
							// The carry was already in an earlier read passed to the listener, so
							// the listener gets those bytes a second time, now followed by the new
							// read.
							System.arraycopy(preBuf, 0, preBufTmp, 0, curPreBufSize);
							System.arraycopy(msg, 0, preBufTmp, curPreBufSize, msg.length);
							rtpData.onRTPReceiveData2(preBufTmp, curPreBufSize + msg.length);
							int frameLen;
							int shift = 0;
							byte[] myBuf = preBufTmp;
							int bufLen = curPreBufSize + msg.length;
							while (shift < bufLen) {
								if (myBuf[shift] == '$') {
									// 加上4个字节的RTP header
									if (shift + 4 > bufLen) {
										Log.i("ModaLog", "handle shift(" + shift + ") + 4 > bufLen(" + bufLen + ")");
										curPreBufSize = bufLen - shift;
										System.arraycopy(myBuf, shift, preBuf, 0, curPreBufSize);
										break;
									}
									frameLen = (0x00 << 24) | (0x00 << 16) | ((0xff & myBuf[shift + 2]) << 8)
											| (0xff & myBuf[shift + 3]);
									frameLen = frameLen & 0xffff;
									shift += 4;
									// 余下只剩一部分
									if (shift + frameLen > bufLen) {
										Log.i("ModaLog", "handle shift(" + shift + ") + frameLen(" + frameLen
												+ ") > bufLen(" + bufLen + ")");
										curPreBufSize = (bufLen - shift) + 4;
										System.arraycopy(myBuf, shift - 4, preBuf, 0, curPreBufSize);
										break;
									}
								} else {
									break;
								}
								shift += frameLen;
							}
							if (shift == bufLen) {
								curPreBufSize = 0;
							}
						}
					}
				}
				break;
			default:
				Log.i("ModaLog", "RTSP handle default: tmp=" + tmp);
				break;
			}
			// Clearing this lets run send the next handshake request. In play it does nothing
			// while run stays inside getRTPData.
			isSended = false;
			Log.i("ModaLog", "RTSP handle: status=" + sysStatus + ", msg len:" + msg.length
					+ (msg.length >= 4 ? ", [0~3]:" + msg[0] + " " + msg[1] + " " + msg[2] + " " + msg[3] : ""));
		}
	}

	/**
	 * When connected it sends TEARDOWN with the stored session id and the same path as the other
	 * requests; otherwise it only closes a leftover channel.
	 */
	public void doTeardown() {
		Log.i("ModaLog", "CloudLog RTSPClient RTSP doTeardown, is"
				+ (isConnected() ? " " : " NOT ") + "connected");

		if (isConnected()) {
			Log.i(TAG, "doTeardown");
			StringBuilder sb = new StringBuilder();
			sb.append("TEARDOWN ");
			sb.append(this.address);
			if (!bRTPoverRTSP) {
				sb.append("/live");
			} else {
				sb.append("/img/video.sav");
			}
			sb.append(VERSION);
			sb.append("CSeq: ");
			sb.append(seq++);
			sb.append("\r\n");
			sb.append("Session: ");
			sb.append(this.sessionid);
			sb.append("\r\n");
			sb.append("\r\n");
			System.out.println(sb.toString());
			send(sb.toString().getBytes());
		} else {
			try {
				if (socketChannel != null) {
					socketChannel.socket().close();
					socketChannel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Interleaved mode adds a trailing '/' to the path, and Session comes before CSeq here.
	 */
	private void doPlay() {
		Log.i("ModaLog", "CloudLog RTSPClient RTSP doPlay");
		StringBuilder sb = new StringBuilder();
		sb.append("PLAY ");
		sb.append(this.address);
		if (!bRTPoverRTSP) {
			sb.append("/live");
		} else {
			sb.append("/img/video.sav/");
		}
		sb.append(VERSION);
		sb.append("Session: ");
		sb.append(this.sessionid);
		sb.append("\r\n");
		sb.append("CSeq: ");
		sb.append(seq++);
		sb.append("\r\n");
		sb.append("\r\n");
		System.out.println(sb.toString());
		this.send(sb.toString().getBytes());
	}

	/**
	 * In UDP mode it asks for RTP on rtpPort and RTCP on rtpPort + 1, and in interleaved mode for
	 * channels 0 and 1 on the TCP connection.
	 */
	private void doVideoSetup() {
		Log.i("ModaLog", "CloudLog RTSPClient RTSP doVideoSetup");
		StringBuilder sb = new StringBuilder();
		sb.append("SETUP ");
		sb.append(this.address);
		if (!bRTPoverRTSP) {
			sb.append("/live/track1");
		} else {
			sb.append("/img/video.sav/track1");
		}
		sb.append(VERSION);
		sb.append("CSeq: ");
		sb.append(seq++);
		sb.append("\r\n");
		if (!bRTPoverRTSP) {
			sb.append("Transport: RTP/AVP;unicast;client_port=" + rtpPort + "-" + (rtpPort + 1));
		} else {
			sb.append("Transport: RTP/AVP/TCP;unicast;interleaved=0-1");
		}
		sb.append("\r\n");
		sb.append("\r\n");
		System.out.println(sb.toString());
		this.send(sb.toString().getBytes());
	}

	/**
	 * Sends the same UDP client ports as the video SETUP; interleaved mode uses channels 2 and 3
	 * so audio frames can be told apart from video.
	 */
	private void doAudioSetup() {
		Log.i("ModaLog", "CloudLog RTSPClient RTSP doAudioSetup");
		StringBuilder sb = new StringBuilder();
		sb.append("SETUP ");
		sb.append(this.address);
		if (!bRTPoverRTSP) {
			sb.append("/live/track2");
		} else {
			sb.append("/img/video.sav/track2");
		}
		sb.append(VERSION);
		sb.append("CSeq: ");
		sb.append(seq++);
		sb.append("\r\n");
		if (!bRTPoverRTSP) {
			sb.append("Transport: RTP/AVP;unicast;client_port=" + rtpPort + "-" + (rtpPort + 1));
		} else {
			sb.append("Transport: RTP/AVP/TCP;unicast;interleaved=2-3");
		}
		sb.append("\r\n");
		sb.append("\r\n");
		System.out.println(sb.toString());
		this.send(sb.toString().getBytes());
	}

	private void doOption() {
		Log.i("ModaLog", "CloudLog RTSPClient RTSP doOption");
		StringBuilder sb = new StringBuilder("");
		sb.append("OPTIONS ");
		sb.append(this.address);
		if (!bRTPoverRTSP) {
			sb.append("/live");
		} else {
			sb.append("/img/video.sav");
		}
		sb.append(VERSION);
		sb.append("CSeq: ");
		sb.append(seq++);
		sb.append("\r\n");
		sb.append("User-Agent: Moda RTSP Tester");
		sb.append("\r\n");
		sb.append("\r\n");
		this.send(sb.toString().getBytes());
	}

	private void doDescribe() {
		Log.i("ModaLog", "CloudLog RTSPClient RTSP doDescribe");
		StringBuilder sb = new StringBuilder();
		sb.append("DESCRIBE ");
		sb.append(this.address);
		if (!bRTPoverRTSP) {
			sb.append("/live");
		} else {
			sb.append("/img/video.sav");
		}
		sb.append(VERSION);
		sb.append("CSeq: ");
		sb.append(seq++);
		sb.append("\r\n");
		sb.append("User-Agent: Moda RTSP Tester");
		sb.append("\r\n");
		sb.append("\r\n");
		System.out.println(sb.toString());
		this.send(sb.toString().getBytes());
	}

	/**
	 * In UDP mode each packet wraps the shared buffer, so the listener must use it before the next
	 * receive overwrites it. In interleaved mode, select drives read and handle in play state. Any
	 * exception turns receiveRTP off, which ends both this loop and run.
	 */
	private void getRTPData() {
		while (isReceiveRTP()) {
			try {
				if (!bRTPoverRTSP) {
					DatagramPacket videoDataPacket = new DatagramPacket(buffer, buffer.length);
					if (null != videoDataSocket) {
						videoDataSocket.receive(videoDataPacket);
						if (videoDataPacket.getLength() > 0 && rtpData != null) {
							rtpData.onRTPReceiveData(videoDataPacket);
						}
					}
				} else {
					// 采用TCP发送RTP包，先执行select操作
					select();
				}
			} catch (Exception e) {
				Log.i("RTPLog", "Exception");
				setReceiveRTP(false);
				e.printStackTrace();
			}
		}
	}

	/**
	 * onRTPReceiveData gets UDP packets; onRTPReceiveData2 gets interleaved bytes together with
	 * how many of them are valid, which can be fewer than the array length.
	 */
	public interface OnRTPReceiveDataListener {
		void onRTPReceiveData(DatagramPacket rtpPacket);

		void onRTPReceiveData2(byte[] rtpBuf, long length);
	}

	public void setOnRTPReceiverDataListener(OnRTPReceiveDataListener mRTPDataReceive) {
		rtpData = mRTPDataReceive;
	}

	public boolean isReceiveRTP() {
		return receiveRTP;
	}

	/**
	 * Closing the UDP socket makes a blocked receive throw, so getRTPData ends.
	 */
	public void setReceiveRTP(boolean receiveRTP) {
		this.receiveRTP = receiveRTP;
		if (!receiveRTP && videoDataSocket != null) {
			videoDataSocket.close();
		}
	}

}
