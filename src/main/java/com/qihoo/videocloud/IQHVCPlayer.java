package com.qihoo.videocloud;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * QHVCPlayer 接口类
 */
public interface IQHVCPlayer {
    /**
     * 播放类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayType{}
    /**
     * 直播
     */
    int PLAYTYPE_LIVE = 0;
    /**
     * 点播
     */
    int PLAYTYPE_VOD = 1;

    /**
     * 播放器错误码
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Error{};
    /**
     * Error codes are 0 for none and 1001 to 1007 otherwise. They arrive as the first argument of
     * OnErrorListener.onError.
     */
    int ERROR_OK                        =  0;   /**< 没有任何错误 */
    int ERROR_PREPARE_FAILED            =  1001; /**< prepare 失败 */
    int ERROR_START_PLAY_FAILED         =  1002; /**< 打开收流失败 */
    int ERROR_FORMATNOTSUPPORT          =  1003; /**<播放格式不支持 */
    int ERROR_FILE_NOT_OPEN             =  1004; /**<文件(录制文件/本地文件)不存在 */
    int ERROR_PLAYER_PLUGIN_LOAD_FAILED =  1005; /**<播放器加载失败*/
    int ERROR_INVALID_PARAM             =  1006; /**<播设置参数错误*/
    int ERROR_STATE_INVALID             =  1007; /**<播放器状态错误*/

    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorExtra{}
    /**
     * Extra codes in the 10000 range arrive as errrorExtra alongside an Error code. They refine
     * that code and never replace it.
     */
    int ERROR_EXTRA_UNKNOW                = 10000;
    int ERROR_EXTRA_EMPTY                 = 10001;
    int ERROR_EXTRA_PREPARE_DISPATCH_FAILED = 10002; /**< prepare 后调度失败 */
    int ERROR_EXTRA_PLAY_SET_SESSION_FAILED = 10003; /**< setDataSource 后设置session失败 */
    int ERROR_EXTRA_PLAY_OPEN_URL_FAILED    = 10004; /**< setDataSource 后打开流失败 */
    int ERROR_EXTRA_PLAY_JPLAYER_OPEN_FAILED=10005; /**< 设置 jdataSource 后打开会话失败 */
    int ERROR_EXTRA_PLAY_SN_FAILED          = 10006; /**< sn 错误 */
    int ERROR_EXTRA_PLAY_SUBSCRIBE_FAILED   = 10007; /**< 开始收流(subscribe)失败 */
    int ERROR_EXTRA_PLAY_UNSUPPORT_HARDWARE_DECODE  = 10008; /**< 硬解不支持 */
    int ERROR_EXTRA_PLAY_CONNECT_FAILED     = 10009; /**< 连接服务器失败 */
    int ERROR_EXTRA_RECORD_ERROR            = 10010; /**< 转码器打开失败 */
    int ERROR_EXTRA_RECORD_FILE_ERROR       = 10011; /**< 录制文件错误 */
    int ERROR_EXTRA_FORMAT_NOT_SUPPORT      = 10012; /**< 视频格式不支持 */

    /**
     * 播放器event 信息
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Info{};
    /**
     * Info codes arrive as the first argument of onInfo. The infoExtra argument carries the
     * measured value where the comment names one.
     */
    int INFO_PLAYER_OPEN_SUCCESS            = 2000;/**< 播放器prepare成功 */
    int INFO_LIVE_PLAY_START                = 2001;/**< 消息：播放器打开收流成功 实测数据：无 */
    /**
     * For this code, infoExtra is the stream speed in kbps.
     */
    int INFO_LIVE_PLAY_SPEED                = 2002;/**< 消息：码流速度 实测数据：码流的kbps */
    int INFO_LIVE_PLAY_FPS                  = 2003;/**< 消息：帧率fps 实测数据 */
    int INFO_SESSION_CLOSED                 = 2004;/**< 消息： 会话关闭(link close) 实测数据：原因<br/>如果是播放结束，可以调用{@link IQHVCPlayer#release()}释放资源了. */
    int INFO_CONNECT_INBACKGOURND           = 2005;/**< 消息：当前页面进入后台 实测数据：在app后台驻留的时间 */
    int INFO_PLAY_H265                      = 2007;/**< 播放H265编码的码流 */
    /**
     * These are declared out of numeric order. Together, the info codes cover every value from
     * 2000 to 2018 once, so a new code needs a value outside that range.
     */
    int INFO_SEEK_FAILED                    = 2009;
    int INFO_PLAYER_CLOSE                   = 2008;
    int INFO_VIDEO_CACHE                    = 2006;


    int INFO_DEVICE_RENDER_QUERY_SURFACE    = 2010; /**<渲染画布创建成功 ，渲染器准备好后回调*/
    int INFO_DEVICE_RENDER_SURFACE_CHANGE   = 2011; /**<渲染画布size 发生变化*/
    int INFO_DEVICE_RENDER_FIRST_FRAME      = 2012; /**<接收到第一帧码流*/
    int INFO_DEVICE_RENDER_ERR              = 2013; /**<渲染出错*/
    int INFO_RENDER_RESET_SURFACE           = 2014; /**<需要重置 surfacetexture 和 egl */
    int INFO_PLAYER_PLUGIN_START_DOWNLOAD   = 2015; /**<播放器插件开始下载*/
    int INFO_PLAYER_PLUGIN_DOWNLOAD_SUCCESS = 2016; /**<播放器插件下载成功*/
    int INFO_PLAYER_AV_MANAGER_INIT_SUCCESS = 2017; /**<首帧所有环境准备就绪*/
    int INFO_PLAYER_AV_NOT_SYNC             = 2018; /**<音画不同步*/


    /**
     * 视频缓存扩展码
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface InfoExtra{};
    /**
     * Extra info codes start at 20001. Unlike ErrorExtra, which starts at 10000, there is no 20000
     * here.
     */
    int INFO_EXTRA_EMPTY                    = 20001;
    int INFO_EXTRA_VIDEO_CACHE_SUCCESS      = 20002;
    int INFO_EXTRA_VIDEO_CACHE_FAILED       = 20003;
    int INFO_EXTRA_H265_START_PLAY          = 20004;
    int INFO_EXTRA_H265_PLAY_FAILED         = 20005;

    /**
     * This marker is placed on getMediaInformation(). The keys below are the entries of the map
     * that method returns.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface MediaInfoKey{}

    /**
     * The suffix in each constant name (_STRING, _INT, _LONG, _BOOLEAN) is not part of the key
     * text. Only the quoted string is looked up in the map.
     */
    String KEY_MEDIA_INFO_AUDIO_FORMAT_STRING   = "audio_format";
    String KEY_MEDIA_INFO_AUDIO_BITRATE_INT     = "audio_bitrate";
    String KEY_MEDIA_INFO_AUDIO_CHANNEL_INT     = "audio_channel";
    String KEY_MEDIA_INFO_AUDIO_SAMPLE_RATE_INT = "audio_sample_rate";
    String KEY_MEDIA_INFO_VIDEO_FORMAT_STRING   = "video_format";
    String KEY_MEDIA_INFO_VIDEO_DECODE_PIX_FORMAT_STRING  = "video_decode_pix_format";
    String KEY_MEDIA_INFO_BITRATE_INT           = "bitrate";
    String KEY_MEDIA_INFO_VIDEO_HEIGHT_INT      = "video_height";
    String KEY_MEDIA_INFO_VIDEO_WIDTH_INT       = "video_width";
    String KEY_MEDIA_INFO_VIDEO_FPS_INT         = "video_fps";
    String KEY_MEDIA_INFO_VIDEO_DURATION_INT    = "video_duration";
    String KEY_MEDIA_INFO_REAL_URL_STRING       = "real_play_url";
    String KEY_MEDIA_INFO_P2PTASK_DOWNLOAD_SPEED_LONG   = "p2ptask_download_speed";
    String KEY_MEDIA_INFO_P2PTASK_CDN_DOWNLOAD_SPEED_LONG = "p2ptask_cdn_download_speed";
    String KEY_MEDIA_INFO_P2PTASK_P2P_DOWNLOAD_SPEED_LONG = "p2ptask_p2p_download_speed";
    String KEY_MEDIA_INFO_P2PTASK_TOTAL_SIZE_LONG       = "p2ptask_total_size";
    /**
     * The key text reads cnd while the constant name reads CDN. Look it up through the constant
     * rather than retyping the string.
     */
    String KEY_MEDIA_INFO_P2PTASK_CDN_DOWNLOAD_SIZE_LONG = "p2ptask_cnd_download_size";
    String KEY_MEDIA_INFO_P2PTASK_P2P_DOWNLOAD_SIZE_LONG = "p2ptask_p2p_download_size";
    String KEY_MEDIA_INFO_P2PTASK_CACHE_SIZE_LONG = "p2ptask_cache_size";
    String KEY_MEDIA_INFO_P2PTASK_CACHE_FINISH_BOOLEAN   = "p2ptask_cache_finish";

    /**
     * 设置数据源.
     * @param playType 播放类型参考{@link PlayType}
     * @param path 视频源url. 如果是直播 path 需要拼好url <br/>
     *    * 如 sn：path = rtmp://xxx.xxx.xx.xxx:19350/live/sn_sn <br/>
     *    * 如 nvr：path = rtmp://xxx.xxx.xx.xxx:19350/live/sn_ch1 <br/>
     *    * <br/>
     *    * 如果是点播 path 需要拼好url<br/>
     *    * 如 sn：path = rtmp://xxx.xxx.xx.xxx:19350/live/sn_sn?playb=xxxxxxxx-xxxxxxxx&session_id=12345678 <br/>
     *    * 如 nvr：path = rtmp://xxx.xxx.xx.xxx:19350/live/sn_ch1?playb=xxxxxxxx-xxxxxxxx&session_id=12345678 <br/>
     * @param cookie 播放时效性.
     * @throws IllegalArgumentException
     * @throws IllegalStateException 参考{@link #ERROR_INVALID_PARAM}.
     * @throws IOException 待确定
     */
    void setDataSource(@PlayType int playType, String path, String cookie )
            throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * 设置数据源.
     * @param playType 播放类型参考{@link PlayType}
     * @param path 视频源url. 如果是直播 path 需要拼好url <br/>
     *    * 如 sn：path = rtmp://xxx.xxx.xx.xxx:19350/live/sn_sn <br/>
     *    * 如 nvr：path = rtmp://xxx.xxx.xx.xxx:19350/live/sn_ch1 <br/>
     *    * <br/>
     *    * 如果是点播 path 需要拼好url<br/>
     *    * 如 sn：path = rtmp://xxx.xxx.xx.xxx:19350/live/sn_sn?playb=xxxxxxxx-xxxxxxxx&session_id=12345678 <br/>
     *    * 如 nvr：path = rtmp://xxx.xxx.xx.xxx:19350/live/sn_ch1?playb=xxxxxxxx-xxxxxxxx&session_id=12345678 <br/>
     * @param cookie 播放时效性.
     * @param opts 设置播放参数.用key-value的方式设置.{@link IQHVCPlayerAdvanced#KEY_OPTION_PLAY_MODE}{@link IQHVCPlayerAdvanced#KEY_OPTION_POSITION}<br/>
     *            <ul>
     *            <li>RENDER_MODE:{@link IQHVCPlayerAdvanced#KEY_OPTION_RENDER_MODE} 设置渲染模式</li>
     *            <li>PLAY_MODE:{@link IQHVCPlayerAdvanced#KEY_OPTION_PLAY_MODE} 设置播放模式</li>
     *            <li>START_POSITION:{@link IQHVCPlayerAdvanced#KEY_OPTION_POSITION} 点播可用，设置拖动参数</li>
     *            <li>DECODE_MODE:{@link IQHVCPlayerAdvanced#KEY_OPTION_DECODE_MODE} 设置硬解/软解</li>
     *            <li>SCHEDULE_URL:{@link IQHVCPlayerAdvanced#KEY_OPTION_SCHEDULE_URL}  设置调度url</li>
     *            <li>PRIVATE_KEY:{@link IQHVCPlayerAdvanced#KEY_OPTION_DECRYPT_KEY} 设置解密私钥</li>
     *            <li>CRYPTO_STREAM_CYPHER:{@link IQHVCPlayerAdvanced#KEY_OPTION_SCHEDULE_ENCODE_TYPE} 设置解密私钥加密方式，该参数配合{@link IQHVCPlayerAdvanced#KEY_OPTION_SCHEDULE_URL}使用</li>
     *            </ul>
     * @throws IllegalArgumentException
     * @throws IllegalStateException 参考{@link #ERROR_INVALID_PARAM}.
     * @throws IOException 待确定
     */
    void setDataSource(@PlayType int playType, String path, String cookie, final Map<String, Object> opts)
            throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * 准备播放器<br/>
     * 播放器会异步的发起调度请求,在这个过程中做一些播放前的准备工作.<br>
     *     * 可以使用{@link OnPreparedListener}检测准备是否完成.
     * @throws IllegalStateException 参考{@link #ERROR_PREPARE_FAILED}
     */
    void prepareAsync() throws IllegalStateException;

    /**
     * 开始收流和调度
     * @throws IllegalStateException 参考{@link #ERROR_START_PLAY_FAILED}
     */
    void start() throws IllegalStateException;

    /**
     * 暂停收流.<br>
     * 暂停后的视频会冻结在最后一帧
     * @throws IllegalStateException 待定
     */
    void pause() throws IllegalStateException;

    /**
     * 停止收流
     * @throws IllegalStateException 待定
     */
    void stop() throws IllegalStateException;
    /**
     * 释放播放器资源，释放后可以调用{@link #setDataSource(int, String, String)}复用.
     */
    void release();
    /**
     * 将音量静音，但不会影响到音量的设置<br>
     * @throws IllegalStateException .
     */
    void setMute(boolean mute)throws IllegalStateException;

    /**
     * 设置音量.<br>
     * @param volume 音量,范围是 0.0~1.0.
     * @throws IllegalStateException .
     */
    void setVolume(float volume) throws IllegalStateException;

    /**
     * 获取音量
     * <br>Caution:如果设置了静音，这里返回的音量并不是0.
     * @throws IllegalStateException .
     */
    float getVolume() throws IllegalStateException;

    /**
     * 静音状态, 无论音量是多少,这里只返回静音的设置.<br>
     */
    boolean isMute();
    /**
     * 获取渲染模式
     */
    int getRenderMode();
    /**
     * 是否是暂停
     * @return 返回暂停状态
     */
    boolean isPaused();
    /**
     * 是否在播放
     * @return 返回播放状态
     */
    boolean isPlaying();

    /**
     * 获取播放的进度，只有点播时可用.
     * @return 当前播放的进度.
     */
    int getCurrentPosition();
    /**
     * Paired with getCurrentPosition(). The docs limit position and seekTo to on-demand playback.
     */
    int getDuration();
    /**
     * 设置播放进度，只有点播时可用
     * @param msec 毫秒
     * @throws IllegalStateException 参考{@link #ERROR_START_PLAY_FAILED}
     */
    void seekTo(int msec) throws IllegalStateException;
    void setDisplay(ILiveCloudDisplay view);
    void setSurface(String path, SurfaceTexture texture);
    /**
     * Returns an int status instead of throwing, unlike the state-changing calls above.
     */
    int setSurfaceViewport(int x, int y, int width, int height);

    void setScreenOnWhilePlaying(boolean on);
    //获取画面的信息(例如帧率，码流)
    @MediaInfoKey
    Map<String, Object> getMediaInformation();
    /**
     * Each takes one listener of its kind; these are setters, not add methods.
     */
    void setOnPreparedListener(OnPreparedListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnInfoListener(OnInfoListener listener);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    void setOnBufferingEventListener(OnBufferingEventListener listener);
    void setOnProgressChangeListener(onProgressChangeListener listener);
    long getPlayerId();



    /**
     * Called once the asynchronous work started by prepareAsync() is done.
     */
    interface OnPreparedListener
    {
        void onPrepared();
    }

    interface OnCompletionListener
    {
        /**
         * The type tells live from on-demand playback, using PLAYTYPE_LIVE or PLAYTYPE_VOD.
         */
        void onCompletion(@IQHVCPlayer.PlayType int type);
    }
    /**
     * The third argument, type, is the PlayType of the player that failed.
     */
    interface OnErrorListener
    {
        /**
         * 播放器错误信息回调.
         * @param error 播放器错误.{@link Error}.
         * @param errrorExtra 详细错误信息. {@link ErrorExtra}
         * @return true 表示错误已经被处理， false 表示错误需要影响到播放器状态.
         */
        boolean onError(@Error int error, int errrorExtra, @PlayType int type);
    }
    interface OnInfoListener
    {
        /**
         * 播放器信息
         * @param info 播放器信息 {@link Info}
         * @param infoExtra 详细信息. {@link InfoExtra}
         * @param type 直播/点播
         */
        void onInfo(@Info int info, int infoExtra, @PlayType int type);
    }

    interface OnSeekCompleteListener
    {
        void onSeekComplete(@PlayType int type);
    }

    /**
     * Height comes before width here, the reverse of setSurfaceViewport's width, height order.
     * Swapping them silently transposes the size.
     */
    interface OnVideoSizeChangedListener
    {
        /**
         *
         * @param videoHeight 视频高度
         * @param videoWight 视频宽度
         * @param videoStreamType 流的类型
         */
        void onVideoSizeChanged(int videoHeight, int videoWight, int videoStreamType);
    }

    /**
     * 正在缓存回调
     */
    interface OnBufferingUpdateListener
    {
        void onBufferingUpdate(final int percent, final int buffering_time);
    }


    /**
     * Start and stop bracket a buffering period. Progress reports a percentage in between.
     */
    interface OnBufferingEventListener{
        void onBufferingStart(@PlayType int type);
        void onBufferingStop(@PlayType int type);
        void onBufferingProgress(final int percent , @PlayType int type);
    }

    /**
     * Both arguments are ints. The type says whether the progress belongs to live or on-demand
     * playback.
     */
    interface onProgressChangeListener{
        void onProgressChange(int currentProgress, int totalProgress, @PlayType int type);
    }





}
