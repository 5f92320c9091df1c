package com.qihoo.videocloud;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * QHVCPlayer 高级功能接口类
 */
public interface IQHVCPlayerAdvanced extends IQHVCPlayer {
    /**
     * 当前支持的流包类型,录制输入需要用
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCPacketType{}
    /**
     * Packet type codes passed to writeStream and reported to OnPacketListener. Here 0 means no
     * packet type.
     */
    int QHVC_PACKET_TYPE_NONE =	        0;//'NONE'
    int QHVC_PACKET_TYPE_H264 =	        1;//'H264'
    int QHVC_PACKET_TYPE_H265 =         2;//'H265'
    int QHVC_PACKET_TYPE_AAC =	        3;//'AACA'
    int QHVC_PACKET_TYPE_OPUS =	        4;//'OPUS'
    int QHVC_PACKET_TYPE_PCM_S16LE =	5;//'P16L'
    int QHVC_PACKET_TYPE_PCM_MULAW =	6;//'PcuL'
    int QHVC_PACKET_TYPE_PCM_ALAW  =	7;//'PcaL'
    int QHVC_PACKET_TYPE_PCM_G726LE=	8;//'G726'


    /**
     * 当前支持的录制格式.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RecorderFormat{}
    /**
     * Format strings are lower case and are passed as the format argument of startRecorder.
     */
    String RECORDER_FORMAT_MP4 = "mp4";
    /**
     * Still accepted, but marked deprecated.
     */
    @Deprecated
    String RECORDER_FORMAT_MOV = "mov";
    String RECORDER_FORMAT_GIF = "gif";

    /**
     * 加密类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface QHVCDecryptType{}
    /**
     * This is the only decrypt type defined; it is set through KEY_OPTION_DECRYPT_TYPE.
     */
    int QHVC_DECRYPT_TYPE_360	         =  0;

    /**
     * Marker for the option keys below. They are string keys in the opts map given to
     * setDataSource.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface OptionKey{}
    /**
     * 渲染模式 :fit in ,fit out ,full<br/>
     * bundle 中渲染模式的key
     */
    String KEY_OPTION_RENDER_MODE           = "renderMode";
    /**
     * 低延迟模式 ， 流畅模式<br/>
     * bundle 中播放模式的key.
     * @see #PLAYMODE_FLUENCY , #PLAYMODE_LOWLATENCY
     */
    String KEY_OPTION_PLAY_MODE             = "playMode";
    /**
     * 播放位置 : 支持点播，不支持直播<br/>
     * bundle 中设置播放位置的key.
     */
    String KEY_OPTION_POSITION              = "position";
    /**
     * 解码模式<br/>
     * bundle 中设置解码模式的key.<br/>
     * @see #LIVECLOUD_SOFT_DECODE_MODE
     * @see #LIVECLOUD_SMART_DECODE_MODE
     */
    String KEY_OPTION_DECODE_MODE           = "decodeMode";
    /**
     * 设置数据源为外部，由外部通过{@link #writeStream(long, int, long, int, long, long, int, long)} 写入数据包<br/>
     */
    String KEY_OPTION_SRC_OUTSIDE           = "writeStream";
    /**
     * 调度Url<br/>
     * 如果写入这个参数，状态请求将请求这个Url.<br/>
     */
    String KEY_OPTION_SCHEDULE_URL          = "scheduleUrl";
    /**
     * 私钥<br/>
     * bundle 中设置私钥.
     */
    String KEY_OPTION_DECRYPT_KEY           = "decrypt_key";
    /**
     * 私钥加密方式
     */
    String KEY_OPTION_SCHEDULE_ENCODE_TYPE  = "schedule_encode_type";
    /**
     * 解密类型<br/>
     * @see #QHVC_DECRYPT_TYPE_360
     */
    String KEY_OPTION_DECRYPT_TYPE          = "decrypt_type";
    /**
     * 是否精确拖动<br/>
     * bundle中设置seek模式<br/>
     * @see #seekTo(int, boolean)
     */
    String KEY_OPTION_POSITION_ACCURATE     = "positionAccurate";
    /**
     * 码流类型<br/>
     */
    String KEY_OPTION_STREAM_TYPE           = "streamType";
    /**
     * 是否强制走p2p<br/>
     */
    String KEY_OPTION_FORCE_P2P             = "force_p2p";
    /**
     * 设置会话id<br/>
     */
    String KEY_OPTION_SESSION_ID            = "sessionId";
    /**
     * 设置当前播放是否需要静音<br/>
     * 注意：这里设置的静音，并不是音量值为0，而是对于音量的数值不影响。
     */
    String KEY_OPTION_MUTE                  = "mute";
    /**
     * 传输协议<br/>
     */
    String KEY_OPTION_TRANSPORT_PROTOCOL    = "transport_protocol";
    /**
     * 设置HLS 的标准referer
     */
    String KEY_OPTION_HLS_REFERER           = "hls_referer";

    /**
     * 解析流时间
     * 由调用端传入
     */
    String KEY_OPTION_MAX_ANALYZE_DURATION = "max_analyze_duration";

    /**
     * 预览时长
     */
    String KEY_OPTION_PREVIEW_DURATION = "previewDuration";
    /**
     * livecloud渲染模式
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RenderMode{}
    /**
     * Values 0, 1 and 2 follow the fit in, fit out and full order given for
     * KEY_OPTION_RENDER_MODE.
     */
    int RENDER_MODE_IN                      = 0;
    int RENDER_MODE_OUT                     = 1;
    int RENDER_MODE_FULL                    = 2;

    /**
     * 解码模式<br/>
     * 分别为智能解码，软解<br/>
     * @see #KEY_OPTION_DECODE_MODE
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DecodeMode{}
    /**
     * Decode modes are 10 and 11, not 0 and 1. A 0 or 1 passed under KEY_OPTION_DECODE_MODE
     * matches neither.
     */
    int LIVECLOUD_SOFT_DECODE_MODE  = 10;
    int LIVECLOUD_SMART_DECODE_MODE = 11;

    /**
     * 播放模式.包括流畅和低延时模式
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayMode{}
    /**
     * Play modes are 1, 2 and 4; no mode 3 is defined.
     */
    int PLAYMODE_FLUENCY	= 1;
    /**
     * 低延迟模式
     */
    int PLAYMODE_LOWLATENCY	= 2;
    /**
     * IOT 模式
     */
    int PLAYMODE_LIVE_IOT   = 4;

    /**
     * 播放结束
     * @see IQHVCPlayerAdvanced.OnCompletionListener#onCompletion(int)
     */
    int PLAY_OVER           = 1;
    /**
     * 播放错误
     */
    int PLAY_ERROR          = 2;
    /**
     * 播放中断 来电打断
     */
    int PLAY_INCOMING_CALL  = 3;

    /**
     * 播放其他中断
     */
    int PLAY_OTHER          = 4;
    
    /**
     * 停止原因
     * @see IQHVCPlayerAdvanced#stop(int)
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StopReason{}

    /**
     * 用户主动stop
     * @see #stop(int)
     */
    int USER_CLOSE          = 0;

    /**
     * 设置数据源.<br>
     * @param playType 播放类型
     * @param path  播放url
     * @param cookie 播放时效性
     * @param session 会话id
     * @param opts 播放参数
     * @throws IOException  网络io问题
     * @throws IllegalArgumentException 不合法参数
     * @throws IllegalStateException 状态错误
     */
    void setDataSource(@PlayType int playType, String path, String cookie, String session, final Map<String, Object> opts)
            throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * 添加额外参数
     */
    void setDataSource(@PlayType int playType, String[] paths, String[] names, int groupId, String cookie, String session, final Map<String, Object> opts)
            throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * 停止播放.<br>
     * @param reason 停止原因
     * @throws IllegalStateException 状态错误
     */
    void stop(@StopReason int reason)throws IllegalStateException;

    /**
     * 设置渲染回调
     */
    void setSurfaceRenderListener(SurfaceRenderListener mSurfaceRenderListener);

    /**
     * 停止渲染视频.<br/>
     * 如果出现拉流速度过快，渲染速度过慢的情况，渲染直播的时候可以屏蔽渲染.
     *
     */
    void disableRender(boolean disable) throws IllegalStateException;

    /**
     * 设置播放速度.
     *
     */
    void setPlayBackRate(float speed) throws IllegalStateException;

    /**
     * seek到对应时间
     * @param positionAccurate 是否精确seek
     */
    void seekTo(int msec, boolean positionAccurate) throws IllegalStateException;

    /**
     * 添加p2p任务到某个任务组
     */
    int addToGroup(int taskGroup);

    /**
     * 截图接口
     * @see QHVCSnapshotListener
     */
    boolean snapshot(QHVCSnapshotListener listener);

    /**
     * 截图接口
     * @param saveCacheFilename 截图保存的文件名
     */
    boolean snapshot(String saveCacheFilename);
    /**
     * 开始录制
     * @param filename		录制的文件名（必须包含路径名）
     * @param format 		录制的格式：MP4，GIF
     * @param callback		跟录制相关的回调
     */
    int startRecorder(String filename, String format, RecordConfig config, OnRecordListener callback);

    /**
     * 停止录制
     * @return 返回值小于0表示出错
     */
    int stopRecorder();

    /**
     * 用户自定义数据回调
     */
    void setOnUserDefinedDataListener(OnUserDefinedDataListener listener);
    /**
     * Returns an int status; the listener reports how the switch went.
     */
    int setResolutionAdapt(boolean adapt, QHVCSwitchResolutionListener listener);
    void setOnPacketListener(OnPacketListener listener);
    long getCurrentStreamTime();

    long getLiveCurrentTimestamp();

    /**
     * Per the KEY_OPTION_SRC_OUTSIDE doc, this feeds packets when that option was set on
     * setDataSource. The packetType value is a QHVCPacketType.
     */
    int writeStream(long pts, @QHVCPacketType int packetType, long dts, int time_base, long size, long dataOffset, int bicVersion, long bufferSize);

    int getPropertyRotate();

    void setOnSeiMetaListener(OnSeiMetaListener listener);

    /**
     * 设置滤镜参数
     */
    void setFilterValues(float mask , float volume , float number);

    /**
     *
     * @see OnAudioPCMListener
     */
    void setOnAudioPCMListener(OnAudioPCMListener listener);

    /**
     * 音量监听，动态设置间隔
     * @param listener 音量回调
     * @param interval 回调间隔
     *
     * @throws IllegalArgumentException
     */
    void setOnAudioVolumeListener(OnAudioVolumeListener listener , long interval) throws IllegalArgumentException;

    /**
     * 切换码流
     * @see QHVCSwitchResolutionListener
     */
    void switchResolution(@PlayType int type , QHVCSwitchResolutionListener listener);

    /**
     * 停止切换码流
     */
    int switchResolutionStop(String cSeq);

    /**
     * @see OnPlayerNetStatsListener
     */
    void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener);

    int getDecoderMode();

    boolean isSystemMediaPlayer();

    /**
     * 渲染回调接口
     */
     interface SurfaceRenderListener extends SurfaceTextureEGLSurface.SurfaceTextureRenderListener
     {

     }
    /**
     * audio各个通道的音量回调
     */
    interface OnAudioVolumeListener
    {
        /**
         *
         * @param channel 通道
         * @param perc 音量
         */
        void onAudioVolume(int channel , int perc);
    }
    /**
     * The SEI payload arrives as a String together with its size and offset.
     */
    interface OnSeiMetaListener
    {
        /**
         *
         * @param size 单个数据包长度
         * @param offset 偏移位置
         * @param buffer 数据
         */
        void onSeiMeta(int size , long offset , String buffer);
    }
    /**
     * 录制回调
     */
    interface OnRecordListener
    {
        /**
         * The failure callback carries an error code; the success callback carries nothing.
         */
        void onRecordFailed(int errcode);
        void onRecordSuccess();
    }

    /**
     * 截图回调
     */
    interface QHVCSnapshotListener extends SurfaceTextureEGLSurface.SurfaceTextureSnapshotListener
    {

    }

    /**
     * Unlike the other callbacks, onPacket returns a long value to the player.
     */
    interface OnPacketListener
    {
        /**
         * 包回调
         * @param packetType 包类型 参考{@link QHVCPacketType}
         */
        long onPacket(@QHVCPacketType int packetType , long duration , long pts);
    }

    /**
     * 用户自定义数据回调
     */
    interface OnUserDefinedDataListener
    {
        void onUserDefinedData(int type , byte[] src);
    }

    /**
     * onSuccess carries an errcode and errmsg as well as onError. Read the codes in both
     * callbacks.
     */
    interface QHVCSwitchResolutionListener
    {
        void onStart();
        void onPrepare();
        void onSuccess(int errcode , String errmsg);
        void onError(int errcode , String errmsg);
    }
    /*
     * 码流切换异常code
     */
    interface QHVCSwitchResolutionError{
        /**
         * Negative codes passed as errcode to onError of QHVCSwitchResolutionListener.
         */
        int NOT_SUPPORT_STATUS = -1;
        int FAILED = -2;
    }

    /**
     * The buffer holds PCM data starting at offset. Duration, sample rate and channel layout
     * describe one frame.
     */
    interface OnAudioPCMListener
    {
        /**
         *
         * @param index 音频数据包标记
         * @param channel 声道标记
         * @param buffer 数据缓存区
         * @param duration 帧时长
         * @param sample_rate 采样率
         * @param channel_layout 声道布局
         * @param offset 偏移量
         */
        void onAudioPCM(int index, int channel, ByteBuffer buffer ,
                        long duration , int sample_rate , int channel_layout , int offset );
    }

    /**
     * packetsSent is an int while every other counter is a long, so it can overflow sooner.
     */
    interface OnPlayerNetStatsListener
    {
        /**
         * 网络状态统计回调
         */
        void onPlayerNetStats(int packetsSent,
                              long packetsReceived,
                              long packetsTx,
                              long packetLost,
                              long rtt,
                              long cacheSize,
                              long cacheDuration,
                              long encodeSpeed,
                              long receivedBytes,
                              long sentBytes);
    }

}
