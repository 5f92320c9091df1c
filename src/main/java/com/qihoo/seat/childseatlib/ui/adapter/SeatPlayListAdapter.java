/*
 * Lists a seat's play-list tracks as numbered rows and colours the row whose title equals the
 * current audio title. A tap highlights that row at once and sends a play command to the seat over
 * BLE. The command carries the 1-based track number as hex padded to four upper-case digits, while
 * the manager is told the 0-based position. The serial number is read from the config manager at
 * construction and can be replaced by setSn.
 */
package com.qihoo.seat.childseatlib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.network.http.callback.StringResponseCallback;
import com.qihoo.seat.childseatlib.R;
import com.qihoo.seat.childseatlib.manager.KidSeatConfigManager;
import com.qihoo.seat.childseatlib.manager.SeatBleControlManager;
import com.qihoo.seat.childseatlib.parser.playlist.KidSeatMusicItem;
import com.qihoo.seat.kidutilslib.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class SeatPlayListAdapter extends BaseAdapter {

    private static final String POINT = ". ";
    private LayoutInflater inflater = null;
    private Context mContext;
    private List<KidSeatMusicItem> mStoryPlayList = new ArrayList<>();
    private String sn;
    private KidSeatConfigManager mKidSeatConfigManager;
    private StringResponseCallback playCommandCallBack;
    /**
     * Holds the argument of the last play command, as built by sendPlayCommandToSeat.
     */
    private String currentIndex;
    private SeatBleControlManager mSeatBleControlManager;
    /**
     * Title of the playing track. Rows compare by title, so two tracks with the same title are
     * both highlighted.
     */
    private String currentAudio;

    public SeatPlayListAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        initCallback();
        mKidSeatConfigManager = KidSeatConfigManager.getInstance(mContext);
        sn = mKidSeatConfigManager.getCurrentSn();
        mSeatBleControlManager = SeatBleControlManager.getInstance(mContext);
    }


    /**
     * 发送播放命令之后的回调。
     */
    private void initCallback() {
        playCommandCallBack = new StringResponseCallback() {
            @Override
            public void onSuccess(String result, Call call, Response response) {
            }
        };
    }

    /**
     * Copies the entries into the adapter's own list; null empties it.
     */
    public void setStoryPlayList(List<KidSeatMusicItem> list) {
        mStoryPlayList.clear();
        if (list != null) {
            mStoryPlayList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, not a copy. Changes made through it show only after the
     * adapter is notified.
     */
    public List<KidSeatMusicItem> getStoryPlayList() {
        return mStoryPlayList;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setCurrentAudio(String currentAudio) {
        this.currentAudio = currentAudio;
    }

    @Override
    public int getCount() {
        return mStoryPlayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStoryPlayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.seat_playlist_item_view, null);
            holder = new Holder();
            holder.audioItem = convertView.findViewById(R.id.tv_playlist_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (mStoryPlayList.size() <= 0) {
            return null;
        }
        final KidSeatMusicItem item = mStoryPlayList.get(position);

        // 当前音乐换色
        if (item.getTitle() != null
                && item.getTitle().equals(currentAudio)) {
            holder.audioItem.setTextColor(mContext.getResources().getColor(R.color.red_color));
        } else {
            holder.audioItem.setTextColor(mContext.getResources().getColor(R.color.pop_list_text_color));
        }
        // Numbering starts at 1, so position 0 with title X reads "1. X".
        holder.audioItem.setText((position + 1) + POINT + item.getTitle());

        // The click handler captures this row's position and item on each bind, so a recycled row
        // sends the index of the track now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHighlightAudio(item);
                sendPlayCommandToSeat(position);
            }
        });
        return convertView;

    }

    private void updateHighlightAudio(KidSeatMusicItem item) {
        currentAudio = item.getTitle();
        notifyDataSetChanged();
    }

    /**
     * 发送蓝牙播放命令
     */
    private void sendPlayCommandToSeat(int position) {
        // 将当前song的索引转换为16进制，并且在前面补0
        int index = position + 1;
        // If convertToHex returns unpadded digits, position 9 gives index 10, hex A and command
        // 000A. Position 20 gives index 21, hex 15 and command 0015. Both branches give four
        // digits for indexes up to 255.
        String hexString = NumberUtil.convertToHex(index).toUpperCase();
        if (index > 15) {
            currentIndex = "00" + hexString;
        } else {
            currentIndex = "000" + hexString;
        }
        // The manager gets the 0-based position, while the play command uses the 1-based index.
        SeatBleControlManager.getInstance(mContext).setCurrentMusicIndex(position);
        SeatBleControlManager.getInstance(mContext).playMusic(currentIndex);
    }

    private class Holder {
        public TextView audioItem;
    }
}
