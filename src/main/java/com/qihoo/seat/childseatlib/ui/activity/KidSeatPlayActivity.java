/*
 * Drives a child-seat music player screen whose playback happens on the seat, with the screen only
 * sending commands and mirroring reports. The music list is fetched over HTTP and cached in the
 * shared SeatBleControlManager. That manager's listeners feed track, play-state and countdown
 * updates back into the views. onCreate builds views and managers and registers for connectivity
 * changes. onResume either reuses the cached list or fetches it, then queries the seat's
 * countdown; onPause cancels the pending countdown re-query. Buttons are enabled only once a
 * non-empty list is cached.
 */
package com.qihoo.seat.childseatlib.ui.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.http.request.callback.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.dr.utils.KidseatCommonUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.drive.AppConfig2;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.parser.playlist.KidSeatMusicItem;
import com.qihoo.seat.childseatlib.ui.dialog.ExitMusicPlayDialog;
import com.qihoo.seat.childseatlib.ui.dialog.KidSeatAutoStopMusicSelectDialog;
import com.qihoo.seat.childseatlib.ui.popup.KidSeatPlayListPopupWindow;
import com.qihoo.seat.childseatlib.utils.KidSeatConst;
import com.qihoo.seat.childseatlib.utils.KidSeatConvertUtil;
import com.qihoo.seat.kidnetlib.httputils.OkHttpUtilsManager;
import com.qihoo.seat.kidnetlib.httputils.base.KidSmartStringCallback;
import com.qihoo.seat.kidutilslib.utils.TimeUtil;
import com.qihoo.seat.kidutilslib.utils.ViewUtils;
import com.qihoo.seat.kidutilslib.utils.WindowManagerUtil;
import com.qihoo.seat.kidwidgetlib.base.StoryBaseActivity;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class KidSeatPlayActivity extends StoryBaseActivity implements View.OnClickListener{
    private static final String TAG = "KidSeatPlayActivity";
    private Handler handler;
    private Runnable countDownRunnable;
    private ImageView play;
    private ImageView pause;
    private ImageView previous;
    private ImageView next;
    private TextView tvPlayList;
    private TextView tvTimer;
    private TextView tvMusicTitle;
    private TextView tvMusicDescription;
    private ImageView mBack;
    private LinearLayout mPlayList;
    private LinearLayout llTimer;
    private View root;

    private RequestCallback musicListCallback;
    private OkHttpUtilsManager mOkHttpUtilsManager;
    private Gson mGson;

    /**
     * Cancelled in onPause through closeCountDownTimer when it is non-null.
     */
    CountDownTimer mCountDownTimer;

    private KidSeatConfigManager mKidSeatConfigManager;
    private SeatBleControlManager mSeatBleControlManager;
    private KidSeatPlayListPopupWindow mKidSeatPlayListPopupWindow;
    private KidSeatAutoStopMusicSelectDialog mKidSeatAutoStopMusicSelectDialog;

    private ExitMusicPlayDialog mExitMusicPlayDialog;

    private ImageView albumCover;
    private ImageView exitPlayMode;

    /**
     * Set true only by the pause button and false by play; it decides whether back also stops the
     * seat's music.
     */
    private boolean isMusicPaused = false;

    protected ObjectAnimator objectAnimator;

    private BroadcastReceiver mReceiver;

    private void registerNetworkReceivers(){
        // The receiver object is built once and reused, but every call registers it again with a
        // fresh filter.
        if(mReceiver==null){
            mReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent){
                    AppLog.warn(TAG, "onReceive:getAction=" + intent.getAction());
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        // Once connectivity returns, the music list is fetched again, so a list
                        // missed while offline gets filled in.
                        if(NetworkUtils.isNetworkAvailable(context, AppConfig2.networkCheckType)){
                            getSeatPlayList();
                        }
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }

    private void unRegisterNetworkReceivers(){
        // unregisterReceiver throws when the receiver was never registered, so any failure is
        // swallowed to let onDestroy finish.
        try{
            unregisterReceiver(mReceiver);
        }catch (Throwable e){

        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        unRegisterNetworkReceivers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        registerNetworkReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With a cached list only the seat's current mode is requested; otherwise the HTTP
        // callback is built before the request that uses it, and its success path asks for the
        // mode after storing the list.
        if (mSeatBleControlManager.getMusicList().size()>0){
            getSleepMusicMode();
        }else {
            initGetMusicListCallback();
            getSeatPlayList();
        }

        // Installed on every resume, so countdown replies reach this screen even after another
        // command listener was set during init.
        addTimeUpdateListener();
        // Asks the seat for its remaining countdown; the reply arrives as command "55" in the
        // listener just installed.
        mSeatBleControlManager.getCountDownTimerCommand();
    }

    private void addTimeUpdateListener(){
        mSeatBleControlManager.setCommandListener(new SeatBleControlManager.CommandListener(){
            @Override
            public void onCommandReceived(String command, String result) {
                if (command.equals("55")) {
                    // Otherwise characters 2 to 5 carry the remaining time as four hex digits of
                    // seconds.
                    if (result.equals("000000")){//000000表示当前没有设置倒计时
                        return;
                    }else {//返回的是当前设置的时间还剩下的时间剩余值
                        String time = result.substring(2,6);
                        if (time.equals("0000")){
                            return;
                        }else {
                            // For a time of "00B4" the hex value is 180 seconds, so 180000 ms is
                            // stored. Since 180 is above 30, another query is scheduled 30 seconds
                            // later, and that reply repeats this path. Polling therefore continues
                            // until 30 or fewer seconds remain.
                            int timeResy = Integer.valueOf(KidSeatConvertUtil.convertStringWithNoZero(time),16);
                            mSeatBleControlManager.setSeatCountDownTimer(timeResy*1000);
                            if (timeResy>30){
                                getCountDownTimer();
                            }
                        }
                    }
                } else if (command.equals("56") ) {

                }
            }
        });

    }

    private void init() {
        // The order matters: views exist only after the layout is set, and the handler must exist
        // before initView passes it to the popup window.
        setContentView(R.layout.activity_seat_player_view);
        initManager();
        initView();
        initViewUpdateListener();
        addListeners();

        // Runs after initView so the album cover view is already found.
        initAnimator(albumCover);
    }

    private void initManager(){
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(this);
        mSeatBleControlManager = SeatBleControlManager.getInstance(this);
        mOkHttpUtilsManager = new OkHttpUtilsManager(this);
        mGson = new Gson();
        // The handler is created here, ahead of initView, because the play-list popup is
        // constructed with it.
        initHandler();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // Sizes are read here because measured sizes are zero until layout has run, which has
        // happened by the time the window gains focus.
        resizeView();
    }

    private void resizeView(){
        int tvPlayListHeight = tvPlayList.getMeasuredHeight();
        int tvPlayListWidth = tvPlayList.getMeasuredWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mPlayList.getLayoutParams());
        // The top margin is half the play-list label's height, e.g. a 40 px label gives a 20 px
        // gap. The same params object then goes to both the play-list and timer rows so they line
        // up.
        layoutParams.setMargins(0,tvPlayListHeight/2,0,0);
        mPlayList.setLayoutParams(layoutParams);
        llTimer.setLayoutParams(layoutParams);
        // The timer row is then widened or narrowed to the play-list label's width, keeping its
        // current height.
        ViewUtils.resizeLinearLayoutViewSize(llTimer,tvPlayListWidth,llTimer.getHeight());
    }

    private void initView() {
        root = (LinearLayout) findViewById(R.id.ll_seat_play_view);
        mBack = (ImageView) findViewById(R.id.iv_back_seat_audio_play_view);
        mPlayList = (LinearLayout) findViewById(R.id.ll_player_play_list);
        tvPlayList = (TextView) findViewById(R.id.tv_player_play_list);
        llTimer = (LinearLayout) findViewById(R.id.ll_player_timer);
        tvTimer = (TextView) findViewById(R.id.tv_player_timer);
        albumCover = (ImageView) findViewById(R.id.iv_player_album_cover);
        tvMusicTitle = (TextView) findViewById(R.id.tv_music_title);
        tvMusicDescription = (TextView) findViewById(R.id.tv_music_description);
        play = (ImageView) findViewById(R.id.iv_player_play);
        pause = (ImageView) findViewById(R.id.iv_player_pause);
        previous = (ImageView) findViewById(R.id.iv_player_previous);
        next = (ImageView) findViewById(R.id.iv_player_next);
        exitPlayMode = (ImageView) findViewById(R.id.iv_exit_play_mode);

        // The popup is half the display height tall.
        final int popupHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        mKidSeatPlayListPopupWindow = new KidSeatPlayListPopupWindow(this,handler);
        mKidSeatPlayListPopupWindow.setHeight(popupHeight/2);
        mKidSeatPlayListPopupWindow.setViewFrom(this);

        mExitMusicPlayDialog = new ExitMusicPlayDialog(this,R.style.fullscreen_dialog);
    }



    private void addListeners() {
        mBack.setOnClickListener(this);
        pause.setOnClickListener(this);
        play.setOnClickListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        mPlayList.setOnClickListener(this);
        llTimer.setOnClickListener(this);
        exitPlayMode.setOnClickListener(this);

        addViewUpdateListener();
    }

    private void addViewUpdateListener(){
        // Registers a command listener that ignores every command.
        mSeatBleControlManager.setCommandListener(new SeatBleControlManager.CommandListener(){
            @Override
            public void onCommandReceived(String command, String result){
            }
        });
    }

    private boolean isCanPlay(){
        // Any control except back and exit-play-mode works only when a non-empty list is cached;
        // otherwise a network-error toast is shown.
        if(hasLoadMusiceList()){
            return true;
        }else{
            ToastUtil.showToastById(this, R.string.toast_error_tips_iot_network);
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBack){
            responseBackOperation();
        }else if(v == mPlayList){
            if(isCanPlay()){
                openMusicPlayList();
                StatAgentHelper.onEvent(v.getContext(),"connect_chair_music_list");
            }
        } else if (v == play) {
            if(isCanPlay()){
                // In sleep mode the seat already holds a paused track, so the toggle command
                // resumes it. Otherwise play starts at the manager's current command index.
                if (mSeatBleControlManager.getIsInSleepMode()){
                    pauseResumeMusic();
                    isMusicPaused = false;
                }else {
                    playMusic();
                    isMusicPaused = false;
                }
                StatAgentHelper.onEvent(v.getContext(),"connect_chair_music_play");
            }
        } else if (v == pause) {
            if(isCanPlay()){
                pauseResumeMusic();
                isMusicPaused = true;
                StatAgentHelper.onEvent(v.getContext(),"connect_chair_music_suspend");
            }
        } else if (v == previous) {
            if(isCanPlay()){
                previousMusic();
                StatAgentHelper.onEvent(v.getContext(),"connect_chair_music_last");
            }
        } else if (v == next) {
            if(isCanPlay()){
                nextMusic();
                StatAgentHelper.onEvent(v.getContext(),"connect_chair_music_next");
            }
        } else if (v == llTimer) {
            if(isCanPlay()){
                openAutoCloseMusicDialog();
                StatAgentHelper.onEvent(v.getContext(),"connect_chair_music_countdown");
            }
        } else if (v == exitPlayMode){
            openExitPlayModeDialog();
        }
    }

    private void responseBackOperation(){
        // After a user pause, leaving the screen also stops the seat's music; while playing, the
        // screen closes and the seat keeps playing.
        if (isMusicPaused){
            exitMusic();
        }else {
            finish();
        }
    }

    private void openExitPlayModeDialog(){
        mExitMusicPlayDialog.show();
    }

    public void playMusic(String index){
    }

    private void pauseResumeMusic(){
        mSeatBleControlManager.pauseResumeMusic();
    }

    public void exitMusic(){
        // The play button and stopped cover are shown before the stop command is sent and the
        // screen closes.
        setPlayStatus(false);
        mSeatBleControlManager.stopMusic();
        finish();
    }

    private void playMusic(){
        mSeatBleControlManager.playMusic(mSeatBleControlManager.getCurrentMusicCommandIndex());
    }

    private void previousMusic(){
        mSeatBleControlManager.playPreviousMusic();
    }

    private void nextMusic(){
        mSeatBleControlManager.playNextMusic();
    }

    private void openMusicPlayList(){
        showPlayList();
    }

    private void initAnimator(ImageView albumCover) {
        // One full turn of the cover takes 40 seconds at a constant speed and repeats without end
        // while playing.
        objectAnimator = ObjectAnimator.ofFloat(albumCover, "rotation", 0.0F, 360.0F);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);// 无限循环
        objectAnimator.setDuration(40 * 1000);
    }

    protected void rotateCover(boolean isOpen) {
        if (isOpen) {
            // A paused animator resumes from its current angle instead of restarting at 0 degrees.
            if (!objectAnimator.isRunning()) {
                objectAnimator.start();
            } else if (objectAnimator.isPaused()) {
                objectAnimator.resume();
            }
        } else {
            // Stopping pauses rather than ends the animation, so the cover stays at its angle
            // until play resumes.
            if (objectAnimator.isRunning()) {
                objectAnimator.pause();
            }
        }
    }

    protected void setPlayStatus(boolean isPlaying){
        // Only one of the play and pause buttons is visible at a time: the pause button while
        // playing, the play button otherwise.
        if (isPlaying){
            showPause();
            rotateCover(isPlaying);
        }else {
            showPlay();
            rotateCover(isPlaying);
        }
    }

    private void showPause() {
        pause.setVisibility(View.VISIBLE);
        play.setVisibility(View.GONE);
    }

    private void showPlay() {
        play.setVisibility(View.VISIBLE);
        pause.setVisibility(View.GONE);
    }

    private void openAutoCloseMusicDialog(){
        // A new dialog is built on each timer tap, with this activity passed as both context and
        // owner.
        mKidSeatAutoStopMusicSelectDialog = new KidSeatAutoStopMusicSelectDialog(this,this,
                R.style.fullscreen_dialog);
        mKidSeatAutoStopMusicSelectDialog.show();
    }

    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                switch (msg.what){
                    // The popup, which holds this handler, posts this message to have the activity
                    // dismiss it.
                    case KidSeatConst.CLOSE_POPUP_WINDOW://当前的音频关闭了
                        closeCurrentAudioForPopupWindow();
                        break;
                }
            }
        };
    }

    public void closeCurrentAudioForPopupWindow(){
        // Dismissing is skipped when the popup is missing or already hidden.
        if(mKidSeatPlayListPopupWindow!=null&&mKidSeatPlayListPopupWindow.isShowing()){
            mKidSeatPlayListPopupWindow.dismiss();
        }
    }

    /**
     * 设置背景亮
     */
    public void setBackgroundBrightness(float level){
        WindowManagerUtil.setBackgroundBright(this.getWindow(), level);
    }

    private void showPlayList() {
        mKidSeatPlayListPopupWindow.hideProgressBar(false);
        //展示传入列表数据
        mKidSeatPlayListPopupWindow.setStoryPlayList(mSeatBleControlManager.getMusicList());
        mKidSeatPlayListPopupWindow.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        // The rest of the window is dimmed to 0.2 while the list is open.
        setBackgroundBrightness(0.2f);
    }

    //根据sn号获取音频列表
    private void getSeatPlayList(){
        // The request is keyed by the current seat's serial number, a MAC looked up from that
        // serial, and the configured version.
        String sn = mKidSeatConfigManager.getCurrentSn();
        String macAddress = KidseatCommonUtils.getCameraMac(this,sn);
        mOkHttpUtilsManager.getSeatMusicList(musicListCallback,
                sn,macAddress, mKidSeatConfigManager.getVersion());
    }

    private void getSleepMusicMode(){
        mSeatBleControlManager.getSleepMusicMode();
    }

    private void initGetMusicListCallback() {
        musicListCallback = new KidSmartStringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                // An empty body leaves the cache unchanged and no mode query is sent; errors are
                // ignored the same way.
                if(!TextUtils.isEmpty(body)){
                    fillMusicList(body);
                    getSleepMusicMode();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {}
        };
    }


    private boolean hasLoadMusiceList(){
        try{
            // A null list, an empty list or an exception while reading it all count as not loaded.
            if(mSeatBleControlManager.getMusicList()==null){
                return false;
            }else if(mSeatBleControlManager.getMusicList().size()>0){
                return true;
            }else{
                return false;
            }
        }catch(Throwable thr){
            AppLog.warnWithTrace(TAG, "hasLoadMusiceList", thr);
            return false;
        }
    }

    private void fillMusicList(String json) {
        try{
            Gson gson = new Gson();
            // The body is expected to be a JSON array of music items; on a parse failure the error
            // is logged and the cached list stays as it was.
            ArrayList<KidSeatMusicItem> musicList = gson.fromJson(json,
                    new TypeToken<ArrayList<KidSeatMusicItem>>() {
                    }.getType());
            mSeatBleControlManager.setMusicList(musicList);
        }catch(Throwable thr){
            AppLog.warnWithTrace(TAG, "fillMusicList", thr);
        }
    }

    private void initViewUpdateListener(){
        mSeatBleControlManager.setMusicUpdateListener(new SeatBleControlManager.MusicUpdateListener(){
            @Override
            public void onMusicUpdateReceived(String playStatus, int index) {
                updatePlayView(playStatus,index);
            }
        });
        mSeatBleControlManager.setMusicStatusListener(new SeatBleControlManager.MusicStatusListener(){
            @Override
            public void onMusicStatusReceived(String playMode, int currentMusic ,String playState) {
                // Mode "01" is music play mode and updates title and state. Any other mode shows
                // the stopped state.
                if (playMode.equals("01")){
                    updatePlayView(playState,currentMusic);
                }else {
                    setPlayStatus(false);
                }
            }
        });
        mSeatBleControlManager.setTimeUpdateListener(new SeatBleControlManager.TimeUpdateListener() {
            @Override
            public void onTimeUpdateReceived(int countDownTimer, boolean isSilence) {
                // Silence resets the timer label to its default text and stops the cover.
                if (isSilence){
                    tvTimer.setText(getResources().getText(R.string.seat_play_timer));
                    setPlayStatus(false);
                }else{
                    // A countdown of zero resets the label, and the screen closes only if the seat
                    // has entered standby. A non-zero value is shown as formatted time.
                    if (countDownTimer==0){
                        tvTimer.setText(getResources().getText(R.string.seat_play_timer));
                        if (mSeatBleControlManager.getIsInStandbyMode()){
                            finish();
                        }
                    }else {
                        tvTimer.setText(TimeUtil.getCorrectTimeFormat(countDownTimer));
                    }
                }

            }
        });
    }

    private void updatePlayView(String playState,int index){
        // The seat's index is used directly as a position in the cached list, and nothing changes
        // while the list is empty.
        if (mSeatBleControlManager.getMusicList().size()>0){
            tvMusicTitle.setText(mSeatBleControlManager.getMusicList().get(index).getTitle());
            tvMusicDescription.setText(mSeatBleControlManager.getMusicList().get(index).getDes());
            // The popup marks the current track by title and redraws so the highlight moves.
            mKidSeatPlayListPopupWindow.setCurrentAudio(mSeatBleControlManager.getMusicList().get(index).getTitle());
            mKidSeatPlayListPopupWindow.notifyDataSetChanged();
            // "01" means playing. "00" means stopped, which also closes the screen. Any other
            // state is shown as paused.
            if (playState.equals("01")){
                setPlayStatus(true);
            }else if (playState.equals("00")){
                setPlayStatus(false);
                finish();
            }else {
                setPlayStatus(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first, then the same pause-dependent exit as the back icon.
        super.onBackPressed();
        responseBackOperation();
    }

    private void getCountDownTimer(){
        // The query is posted on the activity's handler so that onPause can remove it. The
        // query's reply comes back through the command listener.
        countDownRunnable = new Runnable(){
            @Override
            public void run() {
                mSeatBleControlManager.getCountDownTimerCommand();
            }
        };
        // Each call replaces the stored runnable, so onPause can remove only the latest one.
        handler.postDelayed(countDownRunnable,1000*30);
    }

    private void closeCountDownTimer(){
        if (mCountDownTimer!=null){
            mCountDownTimer.cancel();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        closeCountDownTimer();
        // Removing the pending query ends the polling loop until onResume starts it again.
        handler.removeCallbacks(countDownRunnable);
    }
}
