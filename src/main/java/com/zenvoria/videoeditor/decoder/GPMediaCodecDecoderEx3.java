/*
 * Drives a hardware H.264 decoder from its own thread. MediaCodec renders decoded frames into a
 * SurfaceTexture bound to a caller-supplied GL texture, while native code fills input buffers and
 * consumes the textures. init starts the decode thread, which sets up the codec in init0 and then
 * steps the mState machine under mCodecLock: state 1 dequeues an input buffer for feed_data,
 * queueInputBuffer moves to 3, the loop renders output and moves to 4, onFrameAvailable moves to
 * 5, updateTexImage to 6 and notifyReleaseOutputBuffer back to 1. Control messages enter through
 * requestHandleMsg, which either handles them at once under the same lock or queues them for
 * disposeMSG on the decode thread.
 */
package com.zenvoria.videoeditor.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.SparseLongArray;
import android.view.Surface;

import com.qihoo.livecloud.settings.GPWebrtcSettings;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 基于MediaCodec的H264硬解码器:
 * 解码结果输出到SurfaceTexture，由独立线程按状态机驱动输入/输出缓存，
 * 数据的填充和纹理的消费由native层完成。
 */
public class GPMediaCodecDecoderEx3 implements SurfaceTexture.OnFrameAvailableListener, Runnable {

    private static final String TAG = "[MediacodecDecoder]";
    /**
     * Timeout for both dequeue calls, in microseconds: 10 * 1000 = 10,000 us, so each dequeue
     * blocks the decode thread for at most 10 ms.
     */
    private static final long DEFAULT_TIMEOUT_US = 10 * 1000;
    /**
     * Message ids exchanged with native code; only MSG_CODEC_EXIT, MSG_CODEC_FLUSH and
     * MSG_PLAYER_FRAME_DROP get special routing in requestHandleMsg, and any other id is queued or
     * forwarded unchanged.
     */
    private static final int MSG_CODEC_EXIT = 100;
    private static final int MSG_CODEC_FLUSH = 101;
    private static final int MSG_PLAYER_FRAME_DROP = 102;
    private static final int MSG_PLAYER_REQUEST_STOP = 103;
    private Object mFrameRenderLock = new Object();
    /**
     * Held by the run loop for each state step and by requestHandleMsg; the fair policy grants it
     * in arrival order, so a waiting requestHandleMsg gets it before the loop re-takes it on its
     * next pass.
     */
    private final ReentrantLock mCodecLock = new ReentrantLock(true);
    /**
     * Stays true until the first updateTexImage; while true, requestHandleMsg handles every
     * message immediately with immediate 0.
     */
    private boolean mFirstFrame = true;
    /**
     * Set once a decoded buffer carries END_OF_STREAM; from then on requestHandleMsg handles
     * messages immediately instead of queueing them.
     */
    private boolean mReceiveEOF = false;
    private boolean mRequestStop = false;
    private Handler mOnFrameAvailableHandler;
    private HandlerThread mOnFrameAvailableThread;
    /**
     * Messages deferred by requestHandleMsg; adds and polls synchronize on the queue itself
     * because requestHandleMsg may run on a thread other than the decode thread.
     */
    private Queue<Integer> mMsgQueue = new LinkedList<>();
    MediaFormat mCodecFormat;
    private MediaCodec mMediaCodec;
    /**
     * Handle given to the constructor and passed as the first argument of every native call.
     */
    private int mHandle;
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    private int mTextureId;
    private int mWidth;
    private int mHeight;
    /**
     * Cleared by stop; the loop checks it both before and after taking mCodecLock, so a stop
     * issued while the loop waits for the lock ends the loop without another codec call.
     */
    private AtomicBoolean isRunning = new AtomicBoolean(false);

    // 0 空闲状态;
    // 1 请求输入缓存,可以feed数据;
    // 2 已交给native填充数据,等待queueInputBuffer;
    // 3 已送入输入缓存,等待dequeueOutputBuffer;
    // 4 已releaseOutputBuffer渲染到surface,等待onFrameAvailable;
    // 5 onFrameAvailable已回调,等待更新纹理;
    // 6 已更新纹理数据,等待释放通知;
    private AtomicInteger mState = new AtomicInteger(0);

    /**
     * Starts at 1; a full round (updateTexImage then notifyReleaseOutputBuffer) leaves it
     * unchanged, while the extra notify calls for exit and frame drop lower it by one each.
     */
    AtomicInteger num = new AtomicInteger(1);

    boolean active = true;

    /**
     * lastTime is refreshed by updateTexImage and notifyReleaseOutputBuffer, recording when the
     * frame round last advanced.
     */
    long startTime = System.currentTimeMillis();
    long lastTime = startTime;
    boolean isFirstFrame = true;

    AtomicBoolean mediaCodecFlushed = new AtomicBoolean(false);

    /**
     * Only records the native handle; the name argument is not stored, and no codec or thread
     * exists until init.
     */
    public GPMediaCodecDecoderEx3(int k, String name) {
        MyLog.initStatistics();
        mHandle = k;
    }

    /**
     * True for settings mode 1 or 2; any other value, such as 0, means hardware H.264 decoding is
     * off.
     */
    public static boolean enableHwDecode() {
        int hwDecodeMode = GPWebrtcSettings.getInstance().getEnableEditHwDecH264();
        return hwDecodeMode == 2 || hwDecodeMode == 1;
    }

    /**
     * Records texture and size and starts the decode thread, returning true at once; codec setup
     * runs later in run, and its real outcome reaches native code only through native_start in
     * init0.
     */
    public boolean init(final int tex, final int width, final int height) {
        mTextureId = tex;
        mWidth = width;
        mHeight = height;

        new Thread(this).start();
        return true;
    }

    /**
     * Runs on the decode thread. Wraps the GL texture in a SurfaceTexture, puts a Surface over it
     * and configures an AVC decoder of the given size to render into that Surface, so decoded
     * frames land in the texture without passing through Java buffers.
     */
    public boolean init0(int tex, int width, int height) {
        MyLog.d(TAG, "kai, GPMediaCodecDecoderEx init0. tex=" + mTextureId + " " + width + "x" + height);

        boolean ret = false;
        try {
            mSurfaceTexture = new SurfaceTexture(mTextureId);
            mOnFrameAvailableThread = new HandlerThread("OnFrameAvailableThread");
            mOnFrameAvailableThread.start();
            mOnFrameAvailableHandler = new Handler(mOnFrameAvailableThread.getLooper());

            // 绑定监听器
            mSurfaceTexture.setOnFrameAvailableListener(this);
            // The handler overload delivers onFrameAvailable on mOnFrameAvailableThread, since the
            // decode thread is a plain Thread with no looper of its own.
            mSurfaceTexture.setOnFrameAvailableListener(this, mOnFrameAvailableHandler);
            mSurface = new Surface(mSurfaceTexture);
            // 设置声明
            mCodecFormat = MediaFormat.createVideoFormat(
                    MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            MyLog.d(TAG, " format=" + mCodecFormat.toString());

            mMediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // 配置目标Surface

            mMediaCodec.configure(mCodecFormat, mSurface, null, 0);

            mMediaCodec.start();
            ret = true;

            MyLog.begin(MyLog.KEY_DECODER);
        } catch (IOException e) {
            MyLog.e(TAG, "init failed. IOException: " + e.getMessage());
            ret = false;
        } catch (IllegalArgumentException e) {
            MyLog.e(TAG, "init failed. IllegalArgumentException: " + e.getMessage());
            ret = false;
        } catch (NullPointerException e) {
            MyLog.e(TAG, "init failed. NullPointerException: " + e.getMessage());
            ret = false;
        } catch (IllegalStateException e) {
            MyLog.e(TAG, "init failed. IllegalStateException: " + e.getMessage());
            ret = false;
        } catch (Exception e) {
            MyLog.e(TAG, "init failed. e:" + e.getMessage());
            ret = false;
        } finally {
            // On failure the partly built thread and surfaces are released; native_start hears the
            // outcome in every case, 1 for success and 0 for failure, since init has already
            // returned true.
            if (!ret) {
                releaseInitResources();
            }
            native_start(mHandle, ret ? 1 : 0);
        }
        return ret;
    }

    /**
     * Undoes what init0 may have created before failing; each member is null-checked because the
     * failure can happen at any step.
     */
    private void releaseInitResources() {
        if (mOnFrameAvailableThread != null) {
            mOnFrameAvailableThread.quit();
        }
        if (mSurface != null) {
            mSurface.release();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
    }

    @Override
    public void run() {
        // If setup failed there is no codec, so the thread ends without entering the loop; native
        // code already got 0 from native_start.
        if (!init0(mTextureId, mWidth, mHeight)) {
            return;
        }
        isRunning.set(true);
        mState.set(1);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferId;
        // Input buffer ids from dequeueInputBuffer index this array, which is fetched once before
        // the loop.
        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        mMediaCodec.getOutputBuffers();
        int inputBufferId;

        final ReentrantLock lock = this.mCodecLock;
        while (isRunning.get()) {
            lock.lock();
            try {
            // Re-checked after taking the lock because stop may have run while this thread waited
            // for it.
            if (!isRunning.get()) {
                break;
            }
            switch (mState.get()) {
                case 1:
                    // 请求一个输入缓存
                    if (isFirstFrame) {
                        // Only on the first pass, the loop pauses 100 ms before asking for an
                        // input buffer.
                        sleep(100);
                        isFirstFrame = false;
                    }
                    inputBufferId = mMediaCodec.dequeueInputBuffer(DEFAULT_TIMEOUT_US);
                    if (inputBufferId >= 0) {
                        ByteBuffer buffer = inputBuffers[inputBufferId];

                        MyLog.d(TAG, "kai, mState set to ===== 2, " +
                                "lastState: " + mState.get() + ", inputBufferID: " + inputBufferId);
                        // State is set to 2 before feed_data, so a move to 3 made during or after
                        // the fill is not overwritten by this step.
                        mState.set(2);

                        // The loop then idles in state 2 until queueInputBuffer sets state 3.
                        feed_data(mHandle, inputBufferId, buffer);

                    } else {
                        // 如果本次没有能用的输入缓存,输出日志并等待下次循环
                        MyLog.e(TAG, "kai, inputBufferId < 0, inputBufferId: " + inputBufferId);
                    }
                    break;
                case 2:
                    // 等待数据填充完成后,才同步读取结果
                    sleep(1);
                    break;
                case 3:
                    // 请求一个输出缓存
                    outputBufferId = mMediaCodec.dequeueOutputBuffer(bufferInfo, DEFAULT_TIMEOUT_US);
                    if (outputBufferId >= 0) {
                        if (bufferInfo.size > 0) {
                            // A frame that also carries END_OF_STREAM is reported to native as EOF
                            // and still rendered.
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                MyLog.d(TAG, "kai, dequeueOutputBuffer receive EOF ->native_receive_eof 0");
                                mReceiveEOF = true;
                                native_receive_eof(mHandle);
                            }
                            // 释放输出缓存并渲染到surface
                            MyLog.d(TAG, "kai, mState set to ===== 4, lastState: " + mState.get());
                            // State 4 is set before releaseOutputBuffer renders, so the move to 5
                            // made by onFrameAvailable on its own thread cannot be overwritten by
                            // this assignment.
                            mState.set(4);
                            mMediaCodec.releaseOutputBuffer(outputBufferId, true);

                        } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // An empty END_OF_STREAM buffer is dropped unrendered, and native gets
                            // on_texture_available with a null matrix and timestamp -1 instead of
                            // a frame; the state stays 3.
                            MyLog.d(TAG, "kai, dequeueOutputBuffer receive EOF ->native_receive_eof 1");
                            mMediaCodec.releaseOutputBuffer(outputBufferId, false);
                            mReceiveEOF = true;
                            native_receive_eof(mHandle);
                            on_texture_available(mHandle, mTextureId, null, -1);
                        } else {
                            // Empty buffer without EOF: released unrendered, and the loop stays in
                            // 3 to dequeue again.
                            MyLog.e(TAG, "kai, dequeueOutputBuffer unexcept!");
                            mMediaCodec.releaseOutputBuffer(outputBufferId, false);
                        }
                    } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // After an output-buffer change the loop returns to state 1 and asks for
                        // new input instead of dequeueing output again.
                        MyLog.e(TAG, "kai, outputBufferId < 0, outputBufferId: " + outputBufferId);
                        mMediaCodec.getOutputBuffers();
                        MyLog.d(TAG, "kai, mState set to ===== 1, lastState: " + mState.get());
                        mState.set(1);

                    } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // A format change only logs; state stays 3, so the next pass dequeues
                        // again.
                        MyLog.e(TAG, "kai, outputBufferId < 0, outputBufferId: " + outputBufferId);

                    } else if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // No output yet: wait 10 ms on top of the 10 ms dequeue timeout, staying
                        // in state 3.
                        MyLog.e(TAG, "kai, outputBufferId < 0, outputBufferId: " + outputBufferId);
                        sleep(10);
                    }
                    break;
                case 4:
                    // 等待渲染回调
                    sleep(1);

                    break;
                case 5:
                    // 继续等待
                    sleep(1);
                    break;
                case 6:
                    // 继续等待
                    sleep(1);
                    break;
                default:
                    break;
            }
            } finally {
                lock.unlock();
            }

            // 在解码线程中处理消息
            disposeMSG();

        }
    }

    /**
     * Interrupts are logged and swallowed, so an interrupt neither ends the loop nor skips a state
     * step.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void disposeMSG() {
        if (mMsgQueue.size() > 0 && !mMsgQueue.isEmpty()) {
            // Drains the whole queue, including messages added while draining, since pollMsg is
            // called until it returns null.
            Integer pop = pollMsg();
            while (pop != null) {
                handleMsg(pop, 1);
                pop = pollMsg();
            }
        }
    }

    private Integer pollMsg() {
        synchronized (mMsgQueue) {
            return mMsgQueue.poll();
        }
    }

    /**
     * Moves from 2 to 3 and hands the filled buffer to the codec. size picks the case: positive
     * queues size bytes at the given timestamp; 0 queues an empty buffer with timestamp 0; -1
     * queues an empty END_OF_STREAM buffer; any other negative size sets state 3 without queueing
     * anything.
     */
    private void queueInputBuffer(int index, int size, long presentationTimeStampUs) {
        MyLog.d(TAG, "kai, GPMediaCodecDecoderEx 222 queueInputBuffer, " +
                "index: " + index + ", size :" + size + ", presentationTimeStamUs: " + presentationTimeStampUs);
        MyLog.d(TAG, "kai, mState set to ===== 3, lastState: " + mState.get());
        mState.set(3);
        if (size > 0) {
            mMediaCodec.queueInputBuffer(index, 0, size, presentationTimeStampUs, 0);
        } else if (size == 0) {
            MyLog.d(TAG, "queueInputBuffer. input empty buf!");
            mMediaCodec.queueInputBuffer(index, 0, 0, 0, 0);
        } else if (size == -1) {
            MyLog.d(TAG, "queueInputBuffer. input EOF");
            mMediaCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Runs on mOnFrameAvailableThread after the codec renders a frame; without taking
        // mCodecLock it asks native to update the texture and moves state 4 to 5.
        MyLog.d(TAG, "kai, GPMediaCodecDecoderEx 888 onFrameAvailable...");

        MyLog.end(MyLog.KEY_CREATE_TEXTURE);
        MyLog.begin(MyLog.KEY_CALL_UPDATE_TEXTURE);

        // 送入GPU纹理
        native_update_tex_image(mHandle);
        MyLog.d(TAG, "kai, mState set to ===== 5, lastState: " + mState.get());
        mState.set(5);
    }

    public void stop() {
        // Ends the loop, the callback thread and the codec but keeps codec and surfaces allocated
        // for release. Reached through requestHandleMsg, it runs while the caller holds
        // mCodecLock, so the decode thread is not inside a state step.
        MyLog.d(TAG, "kai, GPMediaCodecDecoderEx.java stop().");
        isRunning.set(false);
        HandlerThread handlerThread = mOnFrameAvailableThread;
        if (handlerThread != null) {
            handlerThread.quit();
        }
        mMediaCodec.stop();
    }

    public void release() {
        // Frees the codec and both surfaces, then tells native through native_release; handleMsg
        // calls it right after stop for MSG_CODEC_EXIT.
        MyLog.d(TAG, "kai, GPMediaCodecDecoderEx.java release()");
        mMediaCodec.release();
        mSurface.release();
        mSurfaceTexture.release();

        MyLog.end(MyLog.KEY_DECODER);
        MyLog.printResultAndClear();
        native_release(mHandle);

        active = false;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public void updateTexImage() {
        // 已经向GPU送入帧数据
        MyLog.d(TAG, "kai, mState set to ===== 6, lastState: " + mState.get());
        mState.set(6);
        MyLog.d(TAG, "kai, GPMediaCodecDecoderEx.java 999 updateTexImage()，" +
                " threadId: " + Thread.currentThread().getId());
        MyLog.end(MyLog.KEY_CALL_UPDATE_TEXTURE);
        // 更新纹理帧到GPU渲染阶段
        MyLog.begin(MyLog.KEY_POST_TEXTURE);
        mSurfaceTexture.updateTexImage();
        float[] matrix = new float[16];
        mSurfaceTexture.getTransformMatrix(matrix);

        // 将纹理、变换矩阵和时间戳回调给native层
        on_texture_available(mHandle, mTextureId, matrix, mSurfaceTexture.getTimestamp());
        // From the first frame on, requestHandleMsg handles a drop or flush against the frame round.
        mFirstFrame = false;
        num.addAndGet(1);
        lastTime = System.currentTimeMillis();

        MyLog.end(MyLog.KEY_POST_TEXTURE);
    }

    public void notifyReleaseOutputBuffer() {
        // 一轮工作已经结束,准备为下一帧工作
        MyLog.d(TAG, "kai, mState set to ===== 1, lastState: " + mState.get());
        mState.set(1);
        num.decrementAndGet();
        lastTime = System.currentTimeMillis();
        MyLog.d(TAG, "kai, GPMediaCodecDecoderEx.java 999000 notifyReleaseOutputBuffer(), " +
                "threadId: " + Thread.currentThread().getId());
        MyLog.begin(MyLog.KEY_MY_LOCK);

        MyLog.d(TAG, "release output buffer [notify]");
    }

    /**
     * @param what message id
     * @return 0 - handle now; else - not handle.
     */
    public int requestHandleMsg(int what) {
        MyLog.d(TAG, "kai, GPMediaCodecDecoderEx.java " +
                "requestHandleMsg11, thread:" + Thread.currentThread().getId() + " what: " +
                what + " fristFrame=" + mFirstFrame + " receiveEOF=" + mReceiveEOF + ""
                + " requestStop=" + mRequestStop + " msg=" + what);
        final ReentrantLock lock = this.mCodecLock;
        lock.lock();
        MyLog.d(TAG, "kai, GPMediaCodecDecoderEx.java requestHandleMsg22, "
                + "what: " + what + " fristFrame=" + mFirstFrame + " "
                + "receiveEOF=" + mReceiveEOF + " requestStop=" + mRequestStop + " msg=" + what);
        int ret = 0;
        try {
            // Before the first frame, after EOF, or for exit, every message is handled now with
            // immediate 0. Example: exit mid-stream sets mRequestStop, forces state 1 and runs
            // handleMsg, which stops and releases everything while this thread still holds the
            // lock.
            if (mFirstFrame || mReceiveEOF || MSG_CODEC_EXIT == what) {
                if (MSG_CODEC_EXIT == what) {
                    mRequestStop = true;
                    notifyReleaseOutputBuffer();
                }
                handleMsg(what, 0);
            } else {
                // Mid-stream, flush and frame drop are handled now with immediate 1, frame drop
                // also resetting the state to 1; any other id, such as MSG_PLAYER_REQUEST_STOP
                // (103), is queued for disposeMSG and the method returns 1.
                if (what == MSG_CODEC_FLUSH) {
                    handleMsg(what, 1);
                } else if (what == MSG_PLAYER_FRAME_DROP) {
                    notifyReleaseOutputBuffer();
                    handleMsg(what, 1);
                } else {
                    MyLog.d(TAG, "msgQueue add msg: " + what);
                    synchronized (mMsgQueue) {
                        mMsgQueue.add(what);
                    }
                    ret = 1;
                }
            }
        } finally {
            lock.unlock();
        }
        return ret;
    }

    private void reStartMediaCodec() {
        // Only acts when mediaCodecFlushed is set: clears it and starts the codec again, doing
        // nothing if no codec exists.
        if (mediaCodecFlushed.get()) {
            mediaCodecFlushed.set(false);
            if (mMediaCodec != null) {
                mMediaCodec.start();
            }
        }
    }

    public void handleMsg(int what, int immediate) {

        // immediate is 0 from the first branch of requestHandleMsg and 1 otherwise, and is passed
        // through to native_callback. Exit notifies native before stop and release tear things
        // down; every other id is logged at error level and only forwarded.
        MyLog.d(TAG, "kai, GPMediaCodecDecoderEx handleMsg, what: " + what
                + ", arg0: " + immediate);
        switch (what) {
            case MSG_CODEC_EXIT:
                native_callback(mHandle, what, immediate);
                stop();
                release();
                break;
            default: {
                MyLog.e(TAG, "unexcept msg: " + what);
                native_callback(mHandle, what, immediate);
            }
        }
        MyLog.d(TAG, "handle msg: " + what + " end");
    }

    private native void native_update_tex_image(int nativeHandle);

    private native void native_start(int nativeHandle, int errorCode);

    private native void native_stop(int nativeHandle);

    private native void native_release(int nativeHandle);

    private native void feed_data(int nativeHandle, int bufferPos, ByteBuffer data);

    private native void native_receive_eof(int nativeHandle);

    /**
     * Receives the texture, the 16-float transform and a timestamp in nanoseconds, or a null
     * matrix and -1 after an empty EOF buffer.
     */
    private native void on_texture_available(int nativeHandle, int texture, float[] matrix, long timestampNS);

    private native void native_callback(int nativeHandle, int msg, int arg0);

    /**
     * The level methods forward to android.util.Log, while the timing methods are empty, so the
     * begin and end calls around the pipeline do nothing.
     */
    private static class MyLog {

        public static final int KEY_DECODER = 0;
        public static final int KEY_INPUT_BUF = 1;
        public static final int KEY_CREATE_TEXTURE = 2;
        public static final int KEY_CALL_UPDATE_TEXTURE = 3;
        public static final int KEY_POST_TEXTURE = 4;
        public static final int KEY_DECODE_PACKET = 5;
        public static final int KEY_MY_LOCK = 6;
        private static final boolean sDebug = true;
        /**
         * Labels indexed by the KEY_ constants, 0 through 6, one entry per key.
         */
        private static String[] KEYS = {
                "decoder ",
                "inputbuf ",
                "frame->tex ",
                "notify-call-update-tex ",
                "update-post-tex ",
                "decode-packet ",
                "lock ",
        };
        private static final int LOG_ARRAY_LEN = 32;
        private static final boolean sStatistics = false;
        private static SparseLongArray sResultArray = null;
        private static SparseLongArray sLogArray = null;
        private static SparseLongArray sCountArray = null;
        private static long sTotalLogCost = 0;

        public static void d(String tag, String log) {
            Log.d(tag, log);
        }

        public static void i(String tag, String log) {
            Log.i(tag, log);
        }

        public static void e(String tag, String log) {
            Log.e(tag, log);
        }

        // 统计已关闭,以下统计接口为空实现
        public static void begin(int key) {
        }

        public static void end(int key) {
        }

        private static void endEx(int key) {
        }

        public static void initStatistics() {
        }

        public static void printResultAndClear() {
        }
    }
}
