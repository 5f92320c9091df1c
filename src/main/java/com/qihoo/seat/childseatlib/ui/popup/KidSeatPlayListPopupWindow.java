/*
 * Shows a popup listing the seat's play queue, with a progress view until the list arrives. Each
 * showAtLocation starts a 5-second countdown. If setStoryPlayList has not delivered a list by
 * then, a CLOSE_POPUP_WINDOW message is sent to the handler given to the constructor. Call
 * setCurrentAudio before setStoryPlayList, because the list's current position is found by
 * matching that title. dismiss posts a task to the main looper that restores the host play
 * activity's brightness; setViewFrom must have been called for that to happen.
 */
package com.qihoo.seat.childseatlib.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.parser.playlist.KidSeatMusicItem;
import com.qihoo.seat.childseatlib.ui.activity.KidSeatPlayActivity;
import com.qihoo.seat.childseatlib.ui.adapter.SeatPlayListAdapter;
import com.qihoo.seat.childseatlib.utils.KidSeatConst;
import com.qihoo.seat.kidwidgetlib.base.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class KidSeatPlayListPopupWindow extends BasePopupWindow implements View.OnClickListener {
    /**
     * 5000 ms is the auto-close delay. The timer ticks every 10 ms, but onTick does nothing.
     */
    private static final int AUTO_CLOSE_POPUP_WINDOW_TIME = 5000;
    private View mView;
    private Context mContext;
    private Activity viewFrom;
    private SeatPlayListAdapter adapter;
    private String currentAudio;
    private List<KidSeatMusicItem> mStoryPlayList;
    private TextView title;
    private RelativeLayout close;
    private ListView playList;
    private LinearLayout llProgressView;
    private Handler handler;
    /**
     * Empty box icon...
     */
    private boolean getNew = true;
    private int currentPosition = 0;
    private CountDownTimer mCountDownTimer;
    private boolean isPlaylistShowed = false;
    private Handler mHandlerUI = new Handler(Looper.getMainLooper());

    public KidSeatPlayListPopupWindow(Activity context, Handler handler) {
        super(context);
        this.mContext = context;
        this.handler = handler;
        init();
    }

    /**
     * Order matters here. The position must be found in the new list before anything else uses it,
     * the title shows the new count, and hideProgressBar(true) stops the auto-close countdown.
     * Scrolling to the current item needs a separate setSelction call.
     */
    public void setStoryPlayList(List<KidSeatMusicItem> mStoryPlayList) {
        this.mStoryPlayList = mStoryPlayList;
        getCurrentPosition();
        updateTitle();
        hideProgressBar(true);
        adapter.setStoryPlayList(mStoryPlayList);
    }

    /**
     * Passing false shows the progress view again. It neither restarts the countdown nor clears
     * isPlaylistShowed.
     */
    public void hideProgressBar(boolean flag) {
        if (flag) {
            isPlaylistShowed = true;
            mCountDownTimer.cancel();
            llProgressView.setVisibility(View.GONE);
            playList.setVisibility(View.VISIBLE);
        } else {
            llProgressView.setVisibility(View.VISIBLE);
            playList.setVisibility(View.GONE);
        }
    }

    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.seat_play_list, null);
        setContentView(mView);
        initData();
        initView();
        addListener();
    }

    private void initData() {
        initCountDownTimer();
    }

    private void initCountDownTimer() {
        mCountDownTimer = new CountDownTimer(AUTO_CLOSE_POPUP_WINDOW_TIME, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // A cancelled timer never reaches onFinish, so dismiss() clears the flag set by
                // hideProgressBar(true) before the next showing.
                if (!isPlaylistShowed) {
                    Message msg = new Message();
                    msg.what = KidSeatConst.CLOSE_POPUP_WINDOW;
                    handler.sendMessage(msg);
                }else {
                    isPlaylistShowed = false;
                }
            }
        };
    }

    public void initView() {
        // Starts with an empty list so that updateTitle and getCurrentPosition work before any
        // list is set.
        mStoryPlayList = new ArrayList<KidSeatMusicItem>();
        title = (TextView) mView.findViewById(R.id.tv_playlist_title);
        close = (RelativeLayout) mView.findViewById(R.id.rl_playlist_close);
        playList = (ListView) mView.findViewById(R.id.lv_play_list);
        llProgressView = (LinearLayout) mView.findViewById(R.id.ll_progress_view);
        adapter = new SeatPlayListAdapter(mContext);
        playList.setDividerHeight(1);
        playList.setAdapter(adapter);
    }

    protected void addListener() {
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_playlist_close) {
            dismiss();
        }
    }

    public void setCurrentAudio(String currentAudio) {
        this.currentAudio = currentAudio;
        adapter.setCurrentAudio(this.currentAudio);
    }

    public void setViewFrom(Activity viewFrom) {
        this.viewFrom = viewFrom;
    }

    private void updateTitle() {
        // For a 12-item list the text is the title string, a non-breaking space, the left bracket
        // string, " 12 ", then the right bracket string.
        title.setText(mContext.getResources().getString(R.string.popup_window_title) + "\u00a0" +
                mContext.getResources().getString(R.string.popup_window_title_left_bracket) + " " +
                mStoryPlayList.size() + " " +
                mContext.getResources().getString(R.string.popup_window_title_right_bracket));
    }

    /**
     * Returns the index of the first item whose title equals currentAudio. If currentAudio is null
     * or nothing matches, the previously stored position is kept (0 at first). For example, titles
     * A, B, C with currentAudio "B" give 1.
     */
    public int getCurrentPosition() {
        for (int i = 0; i < mStoryPlayList.size(); i++) {
            if (currentAudio != null) {
                if (currentAudio.equals(mStoryPlayList.get(i).getTitle())) {
                    currentPosition = i;
                    return currentPosition;
                }
            }
        }
        return currentPosition;
    }

    /**
     * Scrolls the list to the position that getCurrentPosition last stored, and redraws the rows
     * so the adapter can mark the current audio.
     */
    public void setSelction() {
        playList.setSelection(currentPosition);
        adapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the flag lets the countdown of the next showing close the popup again if no
        // list arrives.
        isPlaylistShowed = false;
        mHandlerUI.post(new Runnable() {
            @Override
            public void run() {
                restoreWindowBackground();
            }
        });
    }

    private void restoreWindowBackground() {
        // Only a KidSeatPlayActivity host gets its brightness reset to 1f. Any other host, or a
        // null one, is left as it is.
        if (viewFrom instanceof KidSeatPlayActivity) {
            ((KidSeatPlayActivity) viewFrom).setBackgroundBrightness(1f);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Each showing restarts the auto-close countdown.
        mCountDownTimer.start();
    }
}
