/*
 * Turns a camera's RTP stream into audio and video that a decoder can use. Datagrams come in
 * through setDatagramPacket and getRTPPacket. Interleaved TCP buffers, where each packet is
 * prefixed by a 0x24 byte, a channel byte and a 16-bit length, come in through setDatagramPacket2
 * and getRTPPacket2. A text packet starting with "sps" stores stream parameters on the callback,
 * and the first RTP packet after a reset turns them into codec extra data through
 * getSPSAndPPSByteArray. Audio gets a 7-byte ADTS header in front, while video NAL units are
 * collected with start codes in totalByte until the RTP timestamp changes, and then the finished
 * frame is handed on. The expected sequence number, fill position and I-frame wait flag are
 * unsynchronized fields shared by both input paths.
 */
package com.qihoo.dr.item;

import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;

import com.Jalvotro.smartphone.util.CecFFMPEG;
import com.Jalvotro.smartphone.util.Log;
import com.qihoo.dr.CameraClientCallback;
import com.qihoo.drive.DrApplication;
import com.qihoo.dr.rtsp.MyThread;
import com.qihoo.dr.rtsp.MyThreadAudio;
import com.qihoo.dr.rtsp.RTPPacket;
import com.qihoo.dr.rtsp.RTSPThreadVideo;
import com.qihoo.dr.util.Base64Coder;

import java.io.File;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ItemCamerView
{

    /**
     * A packet whose last five bytes spell this tag has its first XOR_NUM payload bytes XORed with
     * XOR_BYTE, and the tag itself is left out of the payload.
     */
    public static String XOR_TAG = "XOR10";
    public static int XOR_NUM = 10;
    public static byte XOR_BYTE = (byte)0xA5;
    
    private Timer timer;
    private RTPPacket rtpPkt;
    private List<RTPPacket> rtpPacketCacheList;
    /**
     * Capacity of totalByte, 262144 bytes; a frame that would grow past it is thrown away and
     * delivery waits for the next I-frame.
     */
    private static final int BUFFER = 1024*256;
    /**
     * Holds the video frame being reassembled; desPos is how many bytes of it are filled.
     */
    private byte[] totalByte;
    private int desPos;
    private int desAudioPos;
    private boolean loadImage;
    /**
     * Next expected video sequence number, kept in 0..65535; any other number is treated as a
     * packet drop.
     */
    private int seq;
    private static final int VIDEOTYPE = 96;
    private static final int AUDIOTYPE = 97;
    /**
     * Payload of the packet being processed, reallocated for every packet.
     */
    private byte[] payload;
    /**
     * When true, getRTPPacket discards video packets right after the header is parsed.
     */
    private boolean ignoreRTPPacket = false;
    
    private OnPlayAudioListener mOnPlayAudioListener;
    private OnPlayVideoListener mOnPlayVideoListener;
    private ProgressBar mLoadingProgressBar;
    
    private int JD_count2 = 0;
    
    private MyThreadAudio mMyThreadAudio = null;
    private MyThread mMyThread = null;
    private Thread mThread = null;
    
    private RTSPThreadVideo mRTSPThreadVideo = null;
    private Thread mThread2 = null;
    
    /**
     * Set once the SPS/PPS extra data has been pushed to the codec; updateCECFFmpeg and
     * stopDecodeThread clear it so the next codec receives it again.
     */
    boolean bIsFirstgetSPSAndPPSFlag = false;
    boolean bIsFirstAudioStream = true;
    /**
     * Starts true and is set again on a sequence gap, overflow or allocation failure; completed
     * frames are not delivered until one whose byte at index 4 is 0x27.
     */
    boolean bWaitingForIFrame = true;
    
    /**
     * Counts "sps" text packets; only the first one sends ID_RECV_P2P_PRETEST.
     */
    int testPktCnt = 0;
    /**
     * Counts completed frames; while it is zero, every RTP packet may trigger the extra data push
     * and the ID_RECV_P2P_STREAM signal.
     */
    int JD_count1 = 0;
    
    CameraClientCallback mCallback;
    
    private CecFFMPEG ntilCodec;
    
	public ItemCamerView(CameraClientCallback callback, CecFFMPEG ntilCodectmp)
	{
		this.mCallback = callback;
		this.ntilCodec = ntilCodectmp;
		
		setUpView();
	} 
	
	/**
	 * Swaps in a new codec and clears the counters and extra-data flag, so the next text and RTP
	 * packets repeat the one-time codec signals; sequence and frame state are left as they are.
	 */
	public void updateCECFFmpeg(CecFFMPEG ntilCodectmp)
	{
		this.ntilCodec = ntilCodectmp;
		testPktCnt = 0;
		JD_count1 = 0;
		bIsFirstgetSPSAndPPSFlag = false;
	}
	
	
	private void setUpView()
	{
		// Allocated once and reused for every frame; only desPos is reset between frames.
		totalByte = new byte[BUFFER];
		rtpPacketCacheList = new ArrayList<RTPPacket>();
		loadImage = true;
		seq = 0;	
	} 
	
	public void setDatagramPacket(DatagramPacket packet)
	{
		if (null != packet)
			getRTPPacket(packet, packet.getData());
	}

	public void setDatagramPacket2(byte[] rtp, long len)
	{
		if (null != rtp)
			getRTPPacket2(rtp, len);
	}
	
	/**get rtp data and put into playVideo and playAudio
	 * @param buf
	 */
	public void getRTPPacket(DatagramPacket mDatagramPacket, byte[] buf)
	{
				 // Parses a semicolon-terminated text record such as
				 // "sps=<a>;pps=<b>;vts=<n>;ats=<n>;aac_config=<c>;". Every field must be present
				 // and end with ';', otherwise substring or parseLong throws.
				 if (buf[0] == 's' && buf[1] == 'p' && buf[2] == 's')
				 {
					 //start byte is sps=, it is rtsp, sps and pps information
					 //restore sps and pps according to sps and pps informaion.
					 String tmp = new String(buf);
					 int spsStart = tmp.indexOf("sps=");
					 spsStart += "sps=".length();
					 int spsEnd = tmp.indexOf(";", spsStart);
					 int ppsStart = tmp.indexOf("pps=", spsEnd);
					 ppsStart += "pps=".length();
					 int ppsEnd = tmp.indexOf(";", ppsStart);
					 String spsData = tmp.substring(spsStart, spsEnd);
					 String ppsData = tmp.substring(ppsStart, ppsEnd);
					 
					 int vtsStart = tmp.indexOf("vts=");
					 vtsStart += "vts=".length();
					 int vtsEnd = tmp.indexOf(";", vtsStart);
					 // The audio timestamp is searched for starting at the end of the SPS value,
					 // not at the end of the video timestamp.
					 int atsStart = tmp.indexOf("ats=", spsEnd);
					 atsStart += "ats=".length();
					 int atsEnd = tmp.indexOf(";", atsStart);					 
					 String vtsData = tmp.substring(vtsStart, vtsEnd);//this data is timestamp now.
					 String atsData = tmp.substring(atsStart, atsEnd);//this data is timestamp now.					 
					 Log.i("ModaLog", "CloudLog, getRTPPacket vtsData:"+vtsData+" atsData:"+atsData);
					 
					 Log.i("ModaLog", "CloudLog, getRTPPacket ppsData:"+ppsData+" ppsStart:"+ppsStart+" ppsEnd:"+ppsEnd);
					 Log.i("ModaLog", "CloudLog, getRTPPacket spsData:"+spsData+" spsStart:"+spsStart+" spsEnd:"+spsEnd);
					 
					 Log.i("ModaLog", "CloudLog, getRTPPacket ppsData:"+ppsData+" ppsStart:"+ppsStart+" ppsEnd:"+ppsEnd);
					 
					 // Only the low 28 bits are kept, the same mask applied to RTP timestamps
					 // below; for example 0x1234567890 becomes 0x4567890.
					 mCallback.setVideoTimestamp(Long.parseLong(vtsData)&0x0FFFFFFFL);
					 mCallback.setAudioTimestamp(Long.parseLong(atsData)&0x0FFFFFFFL);
					 mCallback.setSPSBase64String(spsData);
				     mCallback.setPPSBase64String(ppsData);
					 int aacConfigStart = tmp.indexOf("aac_config=");
					 aacConfigStart += "aac_config=".length();
					 int aacConfigEnd = tmp.indexOf(";", aacConfigStart);
					 String aacConfigData = tmp.substring(aacConfigStart, aacConfigEnd);
					 mCallback.setaacConfigBase64String(aacConfigData);
					 Log.i("ModaLog", "CloudLog, getRTPPacket aacConfigData:"+aacConfigData+" aacConfigStart:"+aacConfigStart+" aacConfigEnd:"+aacConfigEnd);
					 
					 mCallback.setAudioFrequency(DrApplication.getApp().getStreamingAudioFrequency());

					 testPktCnt ++;
					 // Reports the pretest only for the first text packet since the last reset,
					 // and only when a codec is present.
					 if (testPktCnt == 1 && ntilCodec != null){
						 Log.i("ModaLog", "CloudLog, getRTPPacket testPktCnt:"+testPktCnt+", p2p works!");
						 //for first time testing, tell CEC ffmpeg currently it works in P2P
						 ntilCodec.onFFMPEGVideo(CecFFMPEG.ID_RECV_P2P_PRETEST, null, 0, 0, 0);
					 }
					 else{
						 Log.i("ModaLog", "CloudLog, getRTPPacket testPktCnt:"+testPktCnt);
					 }
				}
				 else
				{
					Log.i("dh", "VideoTimestamp:"+mCallback.getVideoTimestamp());
					Log.i("dh", "AudioTimestamp:"+mCallback.getAudioTimestamp());
					
					 // Anything shorter than the 12-byte RTP header is ignored.
					 if (mDatagramPacket.getLength() < 12)
						 return;
					 // Runs for every RTP packet and dereferences ntilCodec without a null check,
					 // so a codec must be set before RTP data arrives.
					 this.ntilCodec.CFFMPEGSetTimestamp(mCallback.getVideoTimestamp(),mCallback.getAudioTimestamp());
					 
					 // Payload type is the low 7 bits of byte 1; the marker bit is dropped.
					 byte pt = (byte) (buf[1] & 0xFF & 0x7f);
						// Kept as a signed short; bytes 0xFF 0xFE give -2 here and 65534 in
						// unsignedseqNo.
						short seqNo = (short) (buf[2] << 8 | (buf[3] & 0xFF));
						
						// When byte 4 is 0x80 or above, the int result is negative and
						// sign-extends into the long, but the mask on the next step removes those
						// high bits.
						long timeStamp = ((buf[4] & 0xFF) << 24) | ((buf[5] & 0xFF) << 16) | ((buf[6] & 0xFF) << 8)
								| (buf[7] & 0xFF);

						timeStamp = timeStamp&0x0FFFFFFF;//mask highest 4bit
						
						// Built in int arithmetic, so an SSRC with its top bit set ends up as a
						// negative long.
						long SSRC = ((buf[8] & 0xFF) << 24) | ((buf[9] & 0xFF) << 16) | ((buf[10] & 0xFF) << 8)
								| (buf[11] & 0xFF);

						rtpPkt = new RTPPacket();
						rtpPkt.setSeqNumber(seqNo);
						
						int unsignedseqNo = (int) (seqNo & (0x0000FFFF));
						rtpPkt.setTimeStamp(timeStamp);
						rtpPkt.setSsrc(SSRC);
						rtpPkt.setPT(pt);
					
						// Pushes the stored SPS/PPS and AAC config to the codec once, before the
						// first frame completes.
						if (JD_count1 == 0 && bIsFirstgetSPSAndPPSFlag == false){
							bIsFirstgetSPSAndPPSFlag = true;
							getSPSAndPPSByteArray();
						}
						// Sent for every RTP packet that arrives before the first frame completes,
						// provided a text packet was seen.
						if (JD_count1 == 0 && testPktCnt > 0){
							Log.i("ModaLog", "CloudLog, getRTPPacket testPktCnt:"+testPktCnt+", p2p RTP works! ntilCodec:"+ntilCodec);
							if (ntilCodec != null)
								ntilCodec.onFFMPEGVideo(CecFFMPEG.ID_RECV_P2P_STREAM, null, 0, 0, 0);
						} 
						Log.i("RTPLog", "CloudLog, PT:" + pt + ", SN:" + seqNo + ", Positive SN:" + unsignedseqNo + 
								", TS:" + timeStamp + ", SSRC:"+SSRC+ ", len:"+mDatagramPacket.getLength() + ", data:"+mDatagramPacket.getData());
				
						
						// Audio payload begins 16 bytes into the packet, and payload reserves 7
						// leading bytes for the ADTS header.
						if (pt == AUDIOTYPE)
						{
							byte[] saveaudiopayload;
							boolean isXOR = isByteArrayEndWithTag(buf, 0, mDatagramPacket.getLength(), XOR_TAG);
							if (mDatagramPacket.getLength() - 16 - (isXOR ? XOR_TAG.length() : 0) < 0)
								return;
							if (isXOR){
								for (int i=0; i<XOR_NUM && i<(mDatagramPacket.getLength() - 16 + 7 - XOR_TAG.length()); i++){
									buf[i + 16] ^= XOR_BYTE;
								}
								// Example: a 100-byte packet gives a 91-byte payload plain, or 86
								// bytes when it ends with the five-byte tag.
								payload = new byte[mDatagramPacket.getLength() - 16 + 7 - XOR_TAG.length()];
								saveaudiopayload = new byte[mDatagramPacket.getLength() - 16 - XOR_TAG.length()];
							}
							else{
								payload = new byte[mDatagramPacket.getLength() - 16 + 7];
								saveaudiopayload = new byte[mDatagramPacket.getLength() - 16];
							}
							// Copies payload.length - 7 bytes from offset 16 into the slots after
							// the header space.
							for (int i = 0; i < payload.length - 7; i++)
							{
								payload[i+7] = buf[i + 16];
								saveaudiopayload[i] = buf[i + 16];
							}
							
							bIsFirstAudioStream = false;
							desAudioPos = 0;
								// build the 7-byte ADTS header in front of the AAC frame
								final int finalArraySize = payload.length;
								byte [] ADTS  = new byte[7]; 
									
									ADTS[0] = (byte) 0xFF;	// 11111111              	= syncword
									ADTS[1] = (byte) 0xF1;	// 1111 0 00 1         	= syncword MPEG-4 Layer no CRC
									int audioSamprate = DrApplication.getApp().getStreamingAudioFrequency();
									int channels = DrApplication.getApp().getStreamingAudioChannels();
									int frame_length = finalArraySize;
									int num_data_block = finalArraySize / (1024 * DrApplication.getApp().getStreamingAudioChannels() - 1);
									int audioSamprateIndex = 0;
									
									// Maps the configured rate to the ADTS sampling-frequency
									// index; any unlisted rate is encoded as index 4, the 44100
									// entry.
									switch(audioSamprate)
									{
										case 44100:   audioSamprateIndex = 4; break;
										case 48000:   audioSamprateIndex = 3; break;
										case 88200:   audioSamprateIndex = 1; break;
										case 96000:   audioSamprateIndex = 0; break;
										case 24000:   audioSamprateIndex = 6; break;
										case 64000:   audioSamprateIndex = 2; break;	
										default:      audioSamprateIndex = 4; break;
									}
						
									ADTS[0] = (byte) 0xFF;	// 11111111      	= syncword
									ADTS[1] = (byte) 0xF1;	// 1111 0 00 1 	= syncword MPEG-4 Layer no CRC
							 
									// Example at 44100 Hz with 2 channels: 64 | (4 << 2) | 0 gives
									// 0x50, and ADTS[3] starts as (2 & 3) << 6 = 0x80.
									ADTS[2] = (byte) (64);	// profile(2)  LC
									ADTS[2] |= (((byte) audioSamprateIndex) << 2);// sampling rate(4)
									ADTS[2] |= (channels & 4) >> 2;	// channel configuration
									//private private bit(1)
							 
									ADTS[3] = (byte) ((((byte) channels)&3) << 6);// channel configuration
									//original/copy(1)  home(1)
									ADTS[3] |= (frame_length & 0x1800) >> 11;// frame 
									// The 13-bit frame length is split across bytes 3 to 5. For 91
									// (0x5B), byte 3 gets 0, byte 4 gets 0x0B and byte 5 gets (3
									// << 5) | 0x1F = 0x7F.
									ADTS[4] = (byte) ((frame_length & 0x1FF8) >> 3); 
									ADTS[5] = (byte) ((frame_length & 7) << 5);//
									// These set bits, together with the top six bits of byte 6,
									// fill the buffer-fullness field with ones; the last two bits
									// carry num_data_block.
									ADTS[5] |= 0x1F;
									ADTS[6] = (byte) 0xFC;
									ADTS[6] |= (num_data_block&3);
									
									
									// desAudioPos is 0, so the header fills the reserved first 7
									// bytes.
									System.arraycopy(ADTS, 0, payload, desAudioPos, ADTS.length);
									if (payload.length > 0)
									{
										// The audio thread is created only once, and only if
										// mThread is still free. getRTPPacket2 uses the same
										// mThread field, so whichever path starts first owns it.
										if (mThread == null && mMyThreadAudio == null)
										{
											mMyThreadAudio = new MyThreadAudio(this, mCallback, ntilCodec);
											mThread = new Thread(mMyThreadAudio);
											mThread.start();
										}
										//show audio player data
										if (mOnPlayAudioListener != null){
											mOnPlayAudioListener.onPlayAudio(0L,payload,payload.length); //call audio player to play aacdata
										}
									}
							}
								else if (pt == VIDEOTYPE)
								{
									// Skipped packets are not cached, so seq is not advanced for
									// them.
									if (ignoreRTPPacket)
									{
										return;
									}
									
									// Annex-B start code written in front of each reassembled NAL
									// unit.
									byte[] tag = new byte[4];
									tag[0] = 0;
									tag[1] = 0;
									tag[2] = 0;
									tag[3] = 1;
									
									boolean isXOR = isByteArrayEndWithTag(buf, 0, mDatagramPacket.getLength(), XOR_TAG);
									// Video payload begins right after the 12-byte RTP header.
									if (mDatagramPacket.getLength() - 12 - (isXOR ? XOR_TAG.length() : 0) < 0)
										return;
									if (isXOR){
										for (int i=0; i<XOR_NUM && i<(mDatagramPacket.getLength() - 12 - XOR_TAG.length()); i++){
											buf[i + 12] ^= XOR_BYTE;
										}
										payload = new byte[mDatagramPacket.getLength() - 12 - XOR_TAG.length()];
									}
									else{
										payload = new byte[mDatagramPacket.getLength() - 12];
									}
									
									for (int i = 0; i < payload.length; i++)
									{
										payload[i] = buf[i + 12];
									}
									
									// In-order packet: the expected number advances and wraps, so
									// 65535 is followed by 0.
									if ( rtpPkt.getSeqNumber() == seq)
									{
										seq++;
										if (seq >= 65536)
											seq = 0;
										if( 0 < rtpPacketCacheList.size())
										{
											RTPPacket oldRtpPacket = rtpPacketCacheList.get(0);
											// A new timestamp means every cached packet, all
											// sharing the first one's timestamp, makes up a
											// complete frame that is now flushed.
											if (oldRtpPacket.getTimeStamp() != rtpPkt.getTimeStamp())
											{
												if (loadImage)
												{
													byte[] tmpByte = null;
													try	{
														// The frame is copied out because totalByte is
														// reused for the next frame as soon as this block
														// resets desPos.
														tmpByte = new byte[desPos];
														System.arraycopy(totalByte, 0, tmpByte, 0, desPos);
													} 
													catch(OutOfMemoryError e) {
														// On allocation failure the packet is dropped before
														// it is appended; desPos and the cache remain, so
														// later packets keep extending the same frame.
														System.gc();
														tmpByte = null;
														Log.e("ModaLog_Video", "## getRTPPacket OutOfMemoryError tmpByte = null ");
														e.printStackTrace();
														return;
													}
													JD_count1 ++;
													boolean isIFrame = false;
													// Index 4 is the first byte after the leading start
													// code; only the value 0x27 there marks the frame as
													// an I-frame.
													if (desPos > 4){
														if (tmpByte[4] == 0x27)
															isIFrame = true;
														else 
															isIFrame = false;
													}
													if (bWaitingForIFrame && isIFrame)
														bWaitingForIFrame = false;
													
													if (ntilCodec != null)
														ntilCodec.onFFMPEGVideo(CecFFMPEG.ID_COUNT_RECV_FRAME, null, 0, 0, 0);
														
													// Frames are counted as used and delivered only once
													// an I-frame has ended the waiting state.
													if (bWaitingForIFrame == false && ntilCodec != null)
												    	 
													{
														JD_count2++;
														ntilCodec.onFFMPEGVideo(CecFFMPEG.ID_COUNT_USED_FRAME, null, 0, 0, 0);
													
														// The video thread is started lazily on the first
														// deliverable frame and reused after that.
														if (mThread2 == null && mRTSPThreadVideo == null)
														{
															mRTSPThreadVideo = new RTSPThreadVideo(this, mCallback, ntilCodec);
															//play video thread
															mThread2 = new Thread(mRTSPThreadVideo);
															mThread2.start();
														}
														//show video player data
														if (mOnPlayVideoListener != null)
														{
															// Uses the finished frame's timestamp, narrowed to
															// int, not the timestamp of the packet that
															// triggered the flush.
															mOnPlayVideoListener.onPlayVideo(isIFrame, (int)oldRtpPacket.getTimeStamp(), tmpByte, desPos); //call video player to play h264data
												     }
												}
												}
												// Clears the frame state; the current packet is then
												// appended below as the first piece of the next
												// frame.
												rtpPacketCacheList.clear();
												desPos = 0;
												loadImage = true;
											}
									    }
									}
									else
									{
										// On a gap, the expected number resyncs to this packet
										// plus one, the partial frame is discarded and delivery
										// waits for an I-frame. This packet still starts the new
										// buffer.
										Log.i("RTPLog", "JD_count PacketDrop PT:"+pt+", SN:" + unsignedseqNo + ", TS:" + timeStamp + ", len:" + mDatagramPacket.getLength());
										bWaitingForIFrame = true;
										seq = rtpPkt.getSeqNumber() + 1;
										if (seq >= 65536)
											seq = 0;
							
										desPos = 0;
									 }
						// FU-A fragments are joined back into one NAL unit
							if (payload.length == 0)
								return;
							// Checks room for the worst case of payload plus start code before any
							// copy, so totalByte is never overrun.
							if (desPos + payload.length + tag.length > totalByte.length)
							{
								bWaitingForIFrame = true;
								desPos = 0;
								return;
							}
							// Payloads starting with 0x3C are handled as FU-A fragments. A
							// fragment whose second byte has high nibble 0x80 gets a start code
							// and a rebuilt header byte (low nibble + 0x20, so 0x85 becomes 0x25),
							// copied from index 1. Any other fragment is appended without its
							// 2-byte prefix.
							if (payload[0] == (byte)0x3C && payload.length > 1)
									{
										if((payload[1] & (byte)0xF0) == (byte)0x80)
										{
											payload[1] = (byte) ((payload[1] & (byte)0x0F) + (byte)0x20);	
											System.arraycopy(tag, 0, totalByte,
													desPos, tag.length);
											desPos += tag.length;
											System.arraycopy(payload, 1, totalByte,
													desPos, payload.length - 1);
											desPos = desPos + payload.length - 1;
										}
										else
										{
											System.arraycopy(payload, 2, totalByte,
													desPos, payload.length - 2);
											desPos = desPos + payload.length - 2;
										}
									}
									else
									{
										System.arraycopy(tag, 0, totalByte,desPos, tag.length);
										desPos += tag.length;
										System.arraycopy(payload, 0, totalByte,desPos, payload.length);
										desPos += payload.length;
									}
									// The cache holds the current frame's packets; only its first
									// entry is read, for the frame timestamp.
									rtpPacketCacheList.add(rtpPkt);
								}
						
							}
		}
		
	/**
	 * Walks a buffer of interleaved packets laid out as 0x24, channel, big-endian length, then the
	 * RTP packet. For bytes 24 00 00 64, frameLen is 100 and the next packet starts at offset 104.
	 * The walk stops at the first byte that is not 0x24 or at a truncated packet.
	 */
	public void getRTPPacket2(byte[] buf, long len)
	{
			Log.i("ModaLog", "getRTPPacket2 len of buf:"+len+", buf[0]:"+buf[0]);

				long bufLen = len;
				int shift = 0;
				while((shift < bufLen) && (buf[shift] == 0x24))
				{
					int frameLen;
					boolean mark = false;
					// need at least 4 bytes(0x24 channel, 2byte packet len, 0x80 RVT) checking before shift
					if((shift + 4) > bufLen) {
						Log.i("ModaLog", "getRTPPacket2 shift("+shift+") + 4 > bufLen("+bufLen+")");
						break;
					}
					
					frameLen = ((buf[shift + 2]&0xFF) << 8) |
			           		   (buf[shift + 3]&0xFF);
					
					frameLen = (frameLen & 0xFFFF);
					shift += 4;
					
					if((shift + frameLen) > bufLen) // Compare rtp packet len
					{
						Log.i("ModaLog", "getRTPPacket2 shift("+shift+") + frameLen("+frameLen+") > bufLen("+bufLen+")");
						break;
					}
					// Packets shorter than an RTP header are stepped over, so frameLen is at least
					// 12 below.
					if (frameLen < 12)
					{
						shift += frameLen;
						continue;
					}
					byte pt = (byte) (buf[shift + 1] & 0xFF & 0x7f);
					// The marker bit is only logged and plays no part in frame boundaries, which
					// are found by timestamp.
					if((buf[shift + 1] & (byte)0x80) != 0)
					{
						mark = true;
					}
					
					short seqNo = (short) (buf[shift + 2] << 8 | (buf[shift + 3] & 0xFF));
					
					// Kept as an int without the 28-bit mask used on the datagram path, so it can
					// be negative.
					int timeStamp = ((buf[shift + 4] & 0xFF) << 24) | ((buf[shift + 5] & 0xFF) << 16) | ((buf[shift + 6] & 0xFF) << 8)
							| (buf[shift + 7] & 0xFF);
					
					long SSRC = ((buf[shift + 8] & 0xFF) << 24) | ((buf[shift + 9] & 0xFF) << 16) | ((buf[shift + 10] & 0xFF) << 8)
							| (buf[shift + 11] & 0xFF);

					rtpPkt = new RTPPacket();
					rtpPkt.setSeqNumber(seqNo);
					
					int unsignedseqNo = (int) (seqNo & (0x0000FFFF));
					
					rtpPkt.setTimeStamp(timeStamp);
					rtpPkt.setSsrc(SSRC);
					rtpPkt.setPT(pt);
					
					Log.i("ModaLog", "getRTPPacket2, PT:" + pt + ", SN:" + unsignedseqNo + ", TS:" + timeStamp + ", MK:" + mark+ ", len:"+frameLen);
					// No XOR-tag handling on this path; the payload is copied from offset 16
					// behind 7 reserved header bytes.
					if(pt == AUDIOTYPE && frameLen >= 16)
					{
						payload = new byte[frameLen - 16 + 7];
						for(int i = 0; i < payload.length-7; i++)
						{
							payload[i+7] = buf[shift + i + 16];
						}
						
						bIsFirstAudioStream = false;
						desAudioPos = 0;
							// build the 7-byte ADTS header in front of the AAC frame
							final int finalArraySize = frameLen - 16 + 7;
							byte [] ADTS  = new byte[7]; 
								
								ADTS[0] = (byte) 0xFF;	// 11111111              	= syncword
								ADTS[1] = (byte) 0xF1;	// 1111 0 00 1         	= syncword MPEG-4 Layer no CRC
								int audioSamprate = DrApplication.getApp().getStreamingAudioFrequency();
								int channels = DrApplication.getApp().getStreamingAudioChannels();
								int frame_length = finalArraySize ;
								int num_data_block = finalArraySize / (1024 * DrApplication.getApp().getStreamingAudioChannels() - 1);
								int audioSamprateIndex = 0;
								
								switch(audioSamprate)
								{
									case 44100:   audioSamprateIndex = 4; break;
									case 48000:   audioSamprateIndex = 3; break;
									case 88200:   audioSamprateIndex = 1; break;
									case 96000:   audioSamprateIndex = 0; break;
									case 24000:   audioSamprateIndex = 6; break;
									case 64000:   audioSamprateIndex = 2; break;	
									default:      audioSamprateIndex = 4; break;
								}
					
								ADTS[0] = (byte) 0xFF;	// 11111111      	= syncword
								ADTS[1] = (byte) 0xF1;	// 1111 0 00 1 	= syncword MPEG-4 Layer no CRC
						 
								ADTS[2] = (byte) (64);	// profile(2)  LC
								ADTS[2] |= (((byte) audioSamprateIndex) << 2);// sampling rate(4)
								ADTS[2] |= (channels & 4) >> 2;	// channel configuration
								//private private bit(1)
						 
								ADTS[3] = (byte) ((((byte) channels)&3) << 6);// channel configuration
								//original/copy(1)  home(1)
								ADTS[3] |= (frame_length & 0x1800) >> 11;// frame 
								ADTS[4] = (byte) ((frame_length & 0x1FF8) >> 3); 
								ADTS[5] = (byte) ((frame_length & 7) << 5);//
								ADTS[5] |= 0x1F;
								ADTS[6] = (byte) 0xFC;
								ADTS[6] |= (num_data_block&3);
								
								
								System.arraycopy(ADTS, 0, payload, desAudioPos, ADTS.length);
								if (payload.length > 0)
								{
									// Starts a MyThread instead of MyThreadAudio; setAudioClose is
									// the method that releases it.
									if (mThread == null && mMyThread == null)
									{
										mMyThread = new MyThread(this, mCallback, ntilCodec);
										mThread = new Thread(mMyThread);
										mThread.start();
									}
									//show audio player data
									if (mOnPlayAudioListener != null){
										mOnPlayAudioListener.onPlayAudio(payload); //call audio player to play aacdata
									}
								}
					
					}
				
					
					if(pt == VIDEOTYPE)
					{
						
						byte[] tag = new byte[4];
						tag[0] = 0;
						tag[1] = 0;
						tag[2] = 0;
						tag[3] = 1;
						
						// The 12-byte minimum checked above keeps this size non-negative.
						payload = new byte[frameLen - 12];
						for(int i = 0; i < payload.length-0; i++)
						{
							payload[i] = buf[shift + i + 12];
						}
						
						if ( rtpPkt.getSeqNumber() == seq)
						{
							seq++;
							if (seq >= 65536)
								seq = 0;
							if( 0 < rtpPacketCacheList.size())
							{
								RTPPacket oldRtpPacket = rtpPacketCacheList.get(0);
								if (oldRtpPacket.getTimeStamp() != rtpPkt.getTimeStamp())
								{
									if (loadImage)
									{
										byte[] tmpByte = null;
										try
										{
											tmpByte = new byte[desPos];
											System.arraycopy(totalByte, 0, tmpByte, 0, desPos);
										} 
										catch(OutOfMemoryError e)
										{
											System.gc();
											Log.e("ModaLog_Video", "## getRTPPacket OutOfMemoryError tmpByte = null ");
											bWaitingForIFrame = true;
										}
										JD_count1 ++;
										if (bWaitingForIFrame && desPos > 4 && tmpByte != null && tmpByte[4] == 0x27)
											bWaitingForIFrame = false;
										if (bWaitingForIFrame == false && ntilCodec != null)
										{
											JD_count2 ++;
											Log.i("RTPLog", "JD_count="+JD_count2+" PT:"+pt+" bWaitForI="+bWaitingForIFrame+" seq="+seq+" desPos:"+desPos);
											// On this path, frames go straight to the codec's
											// decoder instead of the video listener.
											ntilCodec.CFFMPEGDecoder(tmpByte,desPos);
										}
									}
									rtpPacketCacheList.clear();
									desPos = 0;
									loadImage = true;
								}
						    }
						}
						else
						{
							// Logs the length of the whole buffer, not of this packet.
							Log.i("RTPLog", "JD_count PacketDrop PT:"+pt+", SN:" + unsignedseqNo + ", TS:" + timeStamp + ", len:" + buf.length);
							bWaitingForIFrame = true;
							seq = rtpPkt.getSeqNumber() + 1;
							if (seq >= 65536)
								seq = 0;
							desPos = 0;
						 }
				// FU-A fragments are joined back into one NAL unit
						
							if (payload.length == 0)
							{
								// shift must advance before continuing, or the loop would parse
								// the same packet again forever.
								shift += frameLen;
								continue;
							}
							if (desPos + payload.length + tag.length > totalByte.length)
							{
								bWaitingForIFrame = true;
								desPos = 0;
								shift += frameLen;
								continue;
							}
							if (payload[0] == (byte)0x3C && payload.length > 1)
							{
								if((payload[1] & (byte)0xF0) == (byte)0x80)
								{
									payload[1] = (byte) ((payload[1] & (byte)0x0F) + (byte)0x20);	
									System.arraycopy(tag, 0, totalByte,desPos, tag.length);
									desPos += tag.length;
									System.arraycopy(payload, 1, totalByte,desPos, payload.length - 1);
									desPos = desPos + payload.length - 1;
								}
								else
								{
									System.arraycopy(payload, 2, totalByte,desPos, payload.length - 2);
									desPos = desPos + payload.length - 2;
								}
							}
							else
							{
								System.arraycopy(tag, 0, totalByte,
										desPos, tag.length);
								desPos += tag.length;
								System.arraycopy(payload, 0, totalByte,
										desPos, payload.length);
								desPos += payload.length;
							}
							rtpPacketCacheList.add(rtpPkt);
					
					}

					// Advances to the next interleaved packet after audio, video or any other
					// payload type.
					shift += frameLen;
				}
	}
	
	
	/**
	 * Releases only the TCP-path audio thread. mThread stays set, so later TCP audio packets do
	 * not start a new thread.
	 */
	public void setAudioClose()
	{
		if (mMyThread != null)
		{
			mMyThread.releaseAudioTrack();
			mMyThread = null;
		}
	}

	/**
	 * The datagram path calls the three-argument form with timestamp 0 and the payload length; the
	 * TCP path calls the one-argument form.
	 */
	public interface OnPlayAudioListener
	{
		void onPlayAudio(long timestamp, byte[] audio, int len);
		void onPlayAudio(byte[] audio);
	}

	public void setOnPlayAudioListener(OnPlayAudioListener mPlayAudioListener)
	{
		mOnPlayAudioListener = mPlayAudioListener;
	}

	public interface OnPlayVideoListener
	{
		void onPlayVideo(boolean isIFrame, long timestamp, byte[] video, int len);
	}

	public void setOnPlayVideoListener(OnPlayVideoListener mPlayVideoListener)
	{
		mOnPlayVideoListener = mPlayVideoListener;
	}
	
	/**
	 * Builds codec extra data from the values stored by the text packet. The AAC config needs at
	 * least four characters, and its first two hex pairs become the two AAC bytes.
	 */
	void getSPSAndPPSByteArray()
	{
		String spsBase64 = mCallback.getSPSBase64String();
		String ppsBase64 = mCallback.getPPSBase64String();
		
		String aacConfigBase64 = mCallback.getaacConfigBase64String();
		String aacConfigBigEndian = aacConfigBase64.substring(0, 2);
		String aacConfiglittleEndian = aacConfigBase64.substring(2, 4);
		Log.i("ModaLog", "Base64 spsBase64:"+spsBase64+" spsBase64.length:"+spsBase64.length());
		Log.i("ModaLog", "Base64 ppsBase64:"+ppsBase64+" ppsBase64.length:"+ppsBase64.length());
		Log.i("ModaLog", "Base64 aacConfigBase64:"+aacConfigBase64+" aacConfigBase64.length:"+aacConfigBase64.length());
		Log.i("ModaLog", "Base64 aacConfigBigEndian:"+aacConfigBigEndian+" aacConfiglittleEndian:"+aacConfiglittleEndian);
		
		byte[] h264first4Byte = new byte[] {0,0,0,1};
		// Example: a config starting with "1210" yields the bytes 0x12 and 0x10.
		byte[] aacExtraData = new byte[] { Byte.parseByte(aacConfigBigEndian, 16), (byte) (Integer.parseInt(aacConfiglittleEndian, 16) & 0xFF) };
		Log.i("ModaLog", "Base64 aacExtraData[0]:"+(aacExtraData[0] & 0xFF)+" aacExtraData[1]:"+(aacExtraData[1] & 0xFF));
		Log.i("ModaLog", "Base64 aacExtraData[0]:"+aacExtraData[0]+" aacExtraData[1]:"+aacExtraData[1]);

		byte[] sps = Base64Coder.decode(spsBase64);
		byte[] pps = Base64Coder.decode(ppsBase64);
		
		//need to add extra 4 h264first in front of sps and pps
		byte[] spsNew = new byte[sps.length + 4];
		byte[] ppsNew = new byte[pps.length + 4];
		System.arraycopy(h264first4Byte, 0, spsNew, 0, h264first4Byte.length);
		System.arraycopy(sps, 0, spsNew, 4, sps.length);
		System.arraycopy(h264first4Byte, 0, ppsNew, 0, h264first4Byte.length);
		System.arraycopy(pps, 0, ppsNew, 4, pps.length);
		
		//merage sps and pps into 1 byte array
		byte[] merageSpsPps = new byte[spsNew.length + ppsNew.length];
		System.arraycopy(spsNew, 0, merageSpsPps, 0, spsNew.length);
		System.arraycopy(ppsNew, 0, merageSpsPps, spsNew.length, ppsNew.length);

		if (ntilCodec != null)
		{
			ntilCodec.CFFMPEGSetCodecCtxExtraData(merageSpsPps, merageSpsPps.length, aacExtraData, aacExtraData.length);
		}
	}

	/**
	 * Converts pairs of hex digits to bytes; an odd trailing character is ignored. Example: "FF0A"
	 * gives 255, shifted to -1, and 10.
	 */
	public static byte[] hexToBytes(String hexString)
	{
		char[] hex = hexString.toCharArray();
		// 转rawData长度减半
		int length = hex.length / 2;
		byte[] rawData = new byte[length];
		for (int i = 0;i < length;i++)
		{
			int high = Character.digit(hex[i * 2], 16);
			int low = Character.digit(hex[i * 2 + 1], 16);
			int value = (high << 4) | low;
			if (value > 127)
				value -= 256;
			rawData[i] = (byte)value;
		}
		return rawData;
	}
	
	/**
	 * Asks the media scanner, through a broadcast sent by the callback, to index the given file.
	 */
	public void updateGallery(String file)
	{
		Log.i("ModaLog", "Debug SaveVideo file="+file);
		File f = new File(file);
		Uri contentUri = Uri.fromFile(f);
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
		mCallback.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * Clears the counters so the next stream repeats the codec signals and extra data push, then
	 * cancels both playback threads. The Thread references are dropped without being joined, and
	 * sequence and frame state are left as they are.
	 */
	public void stopDecodeThread()
	{
		testPktCnt = 0;
		JD_count1 = 0;
		bIsFirstgetSPSAndPPSFlag = false;
		
		if(mRTSPThreadVideo != null)
		{
			mRTSPThreadVideo.cancelThread();
			mRTSPThreadVideo = null;
		}
		if(mThread2 != null)
		{
			mThread2 = null;
		}
		
		if(mMyThreadAudio != null)
		{
			mMyThreadAudio.cancelThread();
			mMyThreadAudio = null;
		}
		if(mThread != null)
		{			
			mThread = null;
		}
	
	}
	
	/**
	 * Compares the last tag.length() bytes of array[pos, pos+len) with the tag's characters. For
	 * len 105 and "XOR10", bytes 100 to 104 must match; len must be greater than the tag length
	 * and the range must fit in the array.
	 */
	public static boolean isByteArrayEndWithTag(byte[] array, int pos, int len, String tag){
		boolean ret = true;
		
		if (array.length >= (pos+len) && len > tag.length()){
			int end0 = pos + len - tag.length();
			Log.i("ModaLog", "isByteArrayEndWithTag, len: "+len+" array last "+tag.length()+" bytes: ");
			String lastBytes = String.format("0x%x 0x%x 0x%x 0x%x 0x%x", array[end0], array[end0+1], array[end0+2], array[end0+3], array[end0+4]);
			Log.i("ModaLog", "isByteArrayEndWithTag "+lastBytes);
			
			for (int i=0; i<tag.length(); i++){
				if (tag.charAt(i) != array[end0+i])
					ret = false;
			}
		}
		else{
			ret = false;
		}
		Log.i("ModaLog", "isByteArrayEndWithTag, ret:"+ret);
		return ret;
	}
}
