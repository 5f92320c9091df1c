/*
 * Binds a list of VideoDataListItem entries to VideoPlaybackItemView rows, each with a check mark
 * that marks the entry for a batch action. getView fills a row from its item: on J501-model
 * devices it shows the name reformatted by formatTime and a loop or emergency title taken from the
 * URI, and on other devices it shows name, length, date and time of day. The thumbnail is the
 * item's bitmap when it has one, otherwise a placeholder picked by resolution and by whether the
 * URI contains "EMERGENCY". Check state lives on the items themselves: the row's click handler,
 * selectAll and deselectAll all change it. The handler and deselectAll also show or hide the
 * shared bottom bar.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;
import com.qihoo.dr.pojo.VideoDataListItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.view2.VideoPlaybackItemView;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
    Context context;

    /**
     * Written only by the check handler, where it takes the toggled row's new checked state, and
     * read only inside that handler.
     */
    private boolean allSelected;
    private LinearLayout bottomBar;
    private LinearLayout selectAllButton;
    /**
     * The constructor replaces this list with the caller's list reference, so later changes the
     * caller makes are seen by getCount and getView without copying.
     */
    private List<VideoDataListItem> videos = new ArrayList<VideoDataListItem>();

    public VideoAdapter(Context context, List<VideoDataListItem> videos,LinearLayout bottombar, LinearLayout selectAllButton) {
        this.context = context;
        this.videos = videos;
        this.bottomBar = bottombar;
        this.selectAllButton = selectAllButton;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {

        //获取当前position 对应的 数据
        VideoDataListItem mCurrentMovieItem = null;
        // A position outside the list, or a null entry, logs an error and returns the passed-in
        // itemView unchanged, which is null when there was no view to recycle.
        if (position >= 0 && position < videos.size()) {
            mCurrentMovieItem = videos.get(position);
        }
        if (mCurrentMovieItem == null) {
            AppLog.error("VideoAdapter","mVideoList.get(position) == null"+position);
            return itemView;
        }

        VideoPlaybackItemView itemViewAlbumVideo;
        CheckViewHolder viewHolder ;

        //创建视图
        if (itemView == null) {
            // A new row gets a CheckViewHolder kept in its tag, so a recycled row can reach its
            // check view without searching for it again.
            itemViewAlbumVideo = new VideoPlaybackItemView(context );
            viewHolder = new CheckViewHolder();
            viewHolder.checkBox = itemViewAlbumVideo.getVideoCheckNew();
            itemViewAlbumVideo.setTag(viewHolder);
        }else {
            viewHolder = (CheckViewHolder) itemView.getTag();
            itemViewAlbumVideo = (VideoPlaybackItemView) itemView;

            viewHolder.checkBox.setChecked(mCurrentMovieItem.isChecked());// 重用视图也要设置一次，
        }

        final CheckedTextView checkBox = viewHolder.checkBox;
        // The check mark image is swapped by hand to match the item's state, and the click handler
        // below swaps it the same way when the user toggles it.
        if (mCurrentMovieItem.isChecked()) {
            checkBox.setCheckMarkDrawable(R.drawable.checkbox_on);
        } else {
            checkBox.setCheckMarkDrawable(R.drawable.checkbox_off);
        }
        checkBox.setChecked(mCurrentMovieItem.isChecked());
        // 设置文本
        if (DrApplication.getInstance().isJ501Model()) {
            // For example, a name starting "12251830" is shown as "12-25    18:30". The bottom
            // margin and text style are set on every bind because a recycled row may have been set
            // up by the other branch.
            itemViewAlbumVideo.setVideoSize(formatTime(mCurrentMovieItem.getName()));
            itemViewAlbumVideo.setVideoSizeBottomMargin((int) DensityUtils.dp2px(context,10));
            itemViewAlbumVideo.resetSizeTextStyle();

            itemViewAlbumVideo.setVideoTime(getMovieTitle(mCurrentMovieItem.getUri()));
        } else {

            // Every field falls back to an empty string when it is null, so a recycled row never
            // keeps text from the item it showed before.
            if (mCurrentMovieItem.getName() != null) {
                itemViewAlbumVideo.setVideoName(mCurrentMovieItem.getName());
            }else{
                itemViewAlbumVideo.setVideoName("");
            }

            itemViewAlbumVideo.setVideoSizeBottomMargin(0);
            if (mCurrentMovieItem.getLength() != null) {
                itemViewAlbumVideo.setVideoSize(mCurrentMovieItem.getLength());
            }else {
                itemViewAlbumVideo.setVideoSize("");
            }
            if (mCurrentMovieItem.getDate() != null) {
                itemViewAlbumVideo.setVideoTime(CommonUtils.formatDate(mCurrentMovieItem.getDate(), "yyyy-MM-dd"));
            }else{
                itemViewAlbumVideo.setVideoTime("");
            }
            if (mCurrentMovieItem.getTimeOfDay() != null) {
                itemViewAlbumVideo.setVideoRecordTimeHourMinSec(mCurrentMovieItem.getTimeOfDay());
            }else {
                itemViewAlbumVideo.setVideoRecordTimeHourMinSec("");
            }
        }

        AppLog.info("ModaLog", "VideoAdapter " + "mItemAlbumVideo position=" + position + " getVideoChecked="
            + mCurrentMovieItem.isChecked());

        if (videos!= null &&videos.size() > position) {

            // A decoded bitmap takes priority, and only items without one fall through to the
            // resolution-based placeholder images.
            if (mCurrentMovieItem.getBitmap() != null) {

                itemViewAlbumVideo.getVideoImage().setImageBitmap(mCurrentMovieItem.getBitmap());

                itemViewAlbumVideo.setEmergencyIco(mCurrentMovieItem.getUri().contains("EMERGENCY"));
            }else {
                if (mCurrentMovieItem.getResolution() != null) {
                    // Only the exact strings "2304x1296" and "1920x1080" get their own loop or
                    // emergency images; any other resolution gets the generic default image.
                    if (mCurrentMovieItem.getResolution().equals("2304x1296")) {
                        if (mCurrentMovieItem.getUri().contains("EMERGENCY")) {
                            itemViewAlbumVideo.getVideoImage().setImageResource(R.drawable.emgc_shd);
                        }else{
                            itemViewAlbumVideo.getVideoImage().setImageResource(R.drawable.loop_logo_shd);
                        }

                    }else if(mCurrentMovieItem.getResolution().equals("1920x1080")){
                        if (mCurrentMovieItem.getUri().contains("EMERGENCY")) {
                            itemViewAlbumVideo.getVideoImage().setImageResource(R.drawable.emergency);
                        }else{
                            itemViewAlbumVideo.getVideoImage().setImageResource(R.drawable.loop_logo);
                        }
                    }else{
                        itemViewAlbumVideo.getVideoImage().setImageResource(R.drawable.video_default);
                    }
                    itemViewAlbumVideo.setEmergencyIco(mCurrentMovieItem.getUri().contains("EMERGENCY"));
                }else{
                    // 没有分辨率和缩略图时使用默认图片
                    itemViewAlbumVideo.getVideoImage().setImageResource(R.drawable.video_default);

                    itemViewAlbumVideo.setEmergencyIco(mCurrentMovieItem.getUri().contains("EMERGENCY"));
                }
            }

        }
        // The listener is attached again on every bind and replaces the one left on a recycled
        // row, so it always captures this call's position and check view.
        itemViewAlbumVideo.getVideoCheckNew().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The list may have shrunk since this row was bound, so a stale position is
                // ignored.
                if (position >= videos.size()) {
                    return;
                }
                ((CheckedTextView) v).toggle();
                // The new state is the opposite of the item's stored state, not of the view's
                // state after toggle.
                boolean isChecked = videos.get(position).isChecked();
                allSelected = !isChecked;
                if (!allSelected) {
                    checkBox.setCheckMarkDrawable(R.drawable.checkbox_off);
                    videos.get(position).setChecked(false);
                    // check内部item是否全部未选中
                    boolean itemSelected = false;
                    // For example, with two items checked, clearing one leaves the bar visible;
                    // clearing the last one finds nothing checked, clicks the select-all button
                    // and hides the bar.
                    for (int i = 0; i < videos.size(); i++) {
                        VideoDataListItem vo = videos.get(i);
                        if (vo.isChecked()) {
                            itemSelected = true;
                            break;
                        }
                    }
                    if (!itemSelected) {
                        selectAllButton.performClick();
                        bottomBar.setVisibility(View.GONE);
                    }
                } else {
                    checkBox.setCheckMarkDrawable(R.drawable.checkbox_on);
                    videos.get(position).setChecked(true);
                    bottomBar.setVisibility(View.VISIBLE);
                }

            }

        });
        return itemViewAlbumVideo;
    }

    /**
     * Held in each row's tag and created only when a new row view is built.
     */
    class CheckViewHolder {

        CheckedTextView checkBox;

    }

    /**
     * Names that are null or shorter than 8 characters give the fixed placeholder "00-00
     * 00:00"; any characters after the eighth are dropped.
     */
    private String formatTime(String name) {
        if (name != null && name.length() >= 8) {
            return name.substring(0, 2) + "-" + name.substring(2, 4) + "    "
                    + name.substring(4, 6) + ":" + name.substring(6, 8);
        }
        return "00-00    00:00";
    }


    /**
     * A null URI gets the same loop title as a URI without "EMERGENCY".
     */
    private String getMovieTitle(String uri) {

        if (uri != null) {
            if (uri.contains("EMERGENCY")) {
                return context.getString(R.string.emergency_movie);
            }else {
                return context.getString(R.string.loop_movie);
            }
        }else {
            return context.getString(R.string.loop_movie);
        }

    }
    /**
     * Checks every item and redraws the list; unlike the row handler, it leaves the bottom bar as
     * it is.
     */
    public void selectAll() {
        AppLog.warn("ModaLog", "VideoAdapter " + "selectAll" + " mVideoList.size():" + videos.size());
        for (int i = 0; i < videos.size(); i++) {
            VideoDataListItem itemInside = (VideoDataListItem) videos.get(i);
            itemInside.setChecked(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every item's check, redraws the list and always hides the bottom bar, even when the
     * list is empty.
     */
    public void deselectAll() {
        AppLog.warn("ModaLog", "VideoAdapter " + "disSelectAll" + " mVideoList.size():" + videos.size());
        for (int i = 0; i < videos.size(); i++) {
            VideoDataListItem itemInside = (VideoDataListItem) videos.get(i);
            itemInside.setChecked(false);
        }
        notifyDataSetChanged();
        bottomBar.setVisibility(View.GONE);
    }

}
