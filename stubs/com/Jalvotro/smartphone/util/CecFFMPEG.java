package com.Jalvotro.smartphone.util;

/**
 * Stand-in for the legacy camera's native FFmpeg decoder (JNI; its .so files are not part of
 * the project). A plain stand-in: it takes the frames and events the RTSP/RTP threads hand it and
 * decodes nothing, so the threads run.
 */
public class CecFFMPEG {

	public static final int ID_RECV_P2P_PRETEST = 1;
	public static final int ID_RECV_P2P_STREAM = 2;
	public static final int ID_COUNT_RECV_FRAME = 3;
	public static final int ID_COUNT_USED_FRAME = 4;

	public void onFFMPEGVideo(int id, byte[] data, int arg1, int arg2, int arg3) {
	}

	public void CFFMPEGSetTimestamp(long videoTimestamp, long audioTimestamp) {
	}

	public void CFFMPEGSetCodecCtxExtraData(byte[] videoExtra, int videoExtraLen, byte[] audioExtra, int audioExtraLen) {
	}

	public int CFFMPEGDecoder(byte[] data, int len) {
		return 0;
	}

	public int CFFMPEGDecoderSurface(byte[] data, int len) {
		return 0;
	}

	public int AACDecode(byte[] data, int len) {
		return 0;
	}
}
