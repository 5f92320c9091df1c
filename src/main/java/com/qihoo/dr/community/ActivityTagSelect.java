/*
 * Lets the user pick topic tags from a two-column grid and returns the new picks as "RESULT_TAGS"
 * when Done is pressed. Tags the caller already chose arrive as "ARG_HAS_SELECTED_TAGS"; they show
 * as disabled and use up part of a budget of two. The tag list comes from the static
 * NewestFragment2.channels cache when it is filled, and otherwise from a ChannelRepository fetch
 * that also fills the cache. TagAdapter holds the new picks in order and drops the oldest one when
 * the budget is exceeded.
 */
package com.qihoo.dr.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo.dr.community.share.ChannelRepository;
import com.qihoo.dr.community.share.ChannelRepositoryBuilder;
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.StatusBarCompat;
import com.qihoo.dr.utils.ui.KeepScreenActivity;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 标签选择 Activity
 */
public class ActivityTagSelect extends KeepScreenActivity {
    /**
     * Caller's tags keyed by tag_id. It stays null when none were passed, and updateEnabled checks
     * for that.
     */
    public Map<String, FindChannel.Item> selectedTagMap;
    private GridView gridView;
    /**
     * How many new tags may still be picked. initData lowers it by the number of distinct
     * preselected tags, so one preselected tag leaves 1 and two leave 0.
     */
    private int maxSelectCount = 2;
    private ChannelRepository channelRequest;
    private TagAdapter adapter;

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that every exit, whether Cancel, Done or the self-finish,
        // slides out to the bottom.
        overridePendingTransition(0, AppResources.Anim.slide_out_to_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.CommunityLayoutRes.activity_tag_select);
        StatusBarCompat.setStatusBarColor2(this, getResources().getColor(AppResources.ColorRes.status_bar_color));

        // Back is replaced by Cancel, which finishes without calling setResult, so the caller gets
        // RESULT_CANCELED.
        findViewById(AppResources.ViewIds.btnBack).setVisibility(View.GONE);
        View btnCancel = findViewById(AppResources.ViewIds.btnCancel);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textTitle = (TextView) findViewById(AppResources.ViewIds.textTitle);
        textTitle.setText(AppResources.CommunityStringRes.activity_tag_select_title);

        // initViews must run first because showTags, called from initData or from the fetch
        // callback, uses gridView.
        initViews();

        initData();
    }

    private TextView doneButton;

    private void initViews() {
        gridView = (GridView) findViewById(AppResources.ViewIds.tag_gridview);
        doneButton = (TextView) findViewById(AppResources.ViewIds.btnDone);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(AppResources.CommunityStringRes.ID_Done);
        // Starts disabled; toggleSelection enables it only while at least one new tag is picked,
        // so adapter exists whenever this is clicked.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only the newly picked tags are returned, not the preselected ones passed in.
                intent.putParcelableArrayListExtra("RESULT_TAGS", adapter.selectedItems);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void showTags(List<FindChannel.Item> tags) {
        // A fresh adapter is made on each call, so any picks made before are discarded.
        adapter = new TagAdapter(this);
        adapter.setTagList(tags);
        gridView.setAdapter(adapter);
    }

    private void initData() {
        if (getIntent() != null) {
            ArrayList<FindChannel.Item> tags = getIntent().getParcelableArrayListExtra("ARG_HAS_SELECTED_TAGS");
            // Duplicates in the passed list share a tag_id key and are counted once when the
            // budget is reduced.
            if (tags != null && tags.size() > 0) {
                selectedTagMap = new HashMap<>();
                for (FindChannel.Item tag : tags) {
                    selectedTagMap.put(tag.tag_id, tag);
                }
                maxSelectCount -= selectedTagMap.size();
            }
        }
        // The shared static list is reused when it is non-empty, which avoids a network fetch.
        if (NewestFragment2.channels != null && NewestFragment2.channels.size() > 0) {
            showTags(NewestFragment2.channels);
        } else {
            loadChannelData();
        }
    }

    /**
     * Grid adapter that binds each tag cell, restores its selected and enabled state, and enforces
     * the pick budget on taps.
     */
    class TagAdapter extends BaseAdapter {
        private List<FindChannel.Item> tagList = new ArrayList<>();
        /**
         * Kept in pick order; index 0 is the oldest pick and is the one evicted when the budget is
         * exceeded.
         */
        public ArrayList<FindChannel.Item> selectedItems = new ArrayList<>();
        private Context context;
        private int itemWidth;

        public TagAdapter(Context context) {
            this.context = context;
        }

        public void setTagList(List<FindChannel.Item> tagList) {
            this.tagList = tagList;
        }

        @Override
        public int getCount() {
            return tagList.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        /**
         * An out-of-range position is logged and returns null, and bind then leaves the cell
         * alone.
         */
        public FindChannel.Item getItemAt(int position) {
            try {
                return tagList.get(position);
            } catch (Throwable e) {
                AppLog.warnWithTrace("ContentValues", "getItem", e);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagViewHolder viewHolder;
            View view;
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(AppResources.CommunityLayoutRes.tag_select_item, null);
                viewHolder = new TagViewHolder(view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (TagViewHolder) view.getTag();
            }
            // The cell width is computed once: screen width minus both grid paddings and one
            // horizontal gap, halved for two columns. For example, 1080 px wide with 30 px
            // paddings and a 20 px gap gives (1080-30-30-20)/2 = 500 px.
            if (itemWidth <= 0) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int w = dm.widthPixels - gridView.getPaddingLeft() - gridView.getPaddingRight()
                        - context.getResources().getDimensionPixelSize(AppResources.Dimen.tag_select_gridview_horizontalSpacing);

                itemWidth = (int) (w / 2.0f);
            }
            viewHolder.bind(view, getItemAt(position));
            return view;
        }

        class TagViewHolder {
            public TextView tagName;
            FindChannel.Item item;

            public TagViewHolder(View view) {
                tagName = (TextView) view.findViewById(AppResources.ViewIds.tag_name);
            }

            public void bind(final View itemView, final FindChannel.Item item) {
                // A null item returns early without changing text, width or listener.
                if (item == null) {
                    return;
                }
                // Storing the item on the holder, which is the view's tag, lets getItemOfView find
                // it when the cell is clicked.
                this.item = item;
                tagName.setText("#" + item.m_tag_name);
                ViewGroup.LayoutParams params = tagName.getLayoutParams();
                params.width = itemWidth;
                tagName.setLayoutParams(params);

                // Views are recycled, so the selected state is always restored from selectedItems
                // rather than from the view.
                if (selectedItems.contains(item)) {
                    itemView.setSelected(true);
                } else {
                    itemView.setSelected(false);
                }
                // Tags the caller already chose are disabled so they cannot be picked a second
                // time.
                updateEnabled(itemView, item);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelection(v);
                    }
                });
            }

            private void updateEnabled(View itemView, FindChannel.Item item) {
                if (selectedTagMap != null && selectedTagMap.size() > 0 && selectedTagMap.containsKey(item.tag_id)) {
                    itemView.setEnabled(false);
                } else {
                    itemView.setEnabled(true);
                }
            }
        }

        private void toggleSelection(View view) {
            // With no budget left, because every slot was taken by preselected tags, taps change
            // nothing.
            if (maxSelectCount <= 0) {
                return;
            }
            FindChannel.Item item = getItemOfView(view);
            if (item == null) {
                return;
            }
            // The view's own selected flag decides whether this tap adds or removes the item.
            if (view.isSelected()) {
                view.setSelected(false);
                selectedItems.remove(item);
            } else {
                view.setSelected(true);
                selectedItems.add(item);
                // If the budget is exceeded, the oldest pick is evicted. With a budget of 2,
                // picking A, B and then C gives [A,B,C]; A is removed and its cell is deselected
                // if it is on screen. An off-screen cell gets the right state from bind later.
                if (selectedItems.size() > maxSelectCount) {
                    View mayInvisibleView = findVisibleViewOf(selectedItems.remove(0));
                    if (mayInvisibleView != null) {
                        mayInvisibleView.setSelected(false);
                    }
                }
            }
            // Done is usable only while at least one new pick exists.
            if (selectedItems.size() > 0) {
                doneButton.setEnabled(true);
            } else {
                doneButton.setEnabled(false);
            }
        }

        private FindChannel.Item getItemOfView(View view) {
            TagViewHolder holder = (TagViewHolder) view.getTag();
            if (holder == null) {
                return null;
            }
            return holder.item;
        }

        /**
         * Searches only the cells on screen and returns null when the item has scrolled out of
         * view.
         */
        private View findVisibleViewOf(FindChannel.Item item) {
            int start = gridView.getFirstVisiblePosition();
            for (int i = start; i <= gridView.getLastVisiblePosition(); i++) {
                // child views are indexed from the first visible position
                View view = gridView.getChildAt(i - start);
                if (view != null) {
                    FindChannel.Item viewItem = getItemOfView(view);
                    if (viewItem != null && viewItem.equals(item)) {
                        return view;
                    }
                }
            }
            return null;
        }
    }


    /**
     * Builds the repository on first use. The subscription is dropped when the activity pauses,
     * the fetch runs on the io scheduler and the results are delivered on the main thread.
     */
    private void loadChannelData() {
        AppLog.warn("ContentValues", "getChannelData");
        if (channelRequest == null) {
            channelRequest = new ChannelRepositoryBuilder(getApplicationContext()).build();
        }
        channelRequest.fetchChannels()
                .compose(this.<FindChannel>bindUntilEvent(ActivityEvent.PAUSE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the grid stays empty.
                        AppLog.warnWithTrace("ContentValues", "getChannelData ", e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleChannel((FindChannel) o);
                    }

                    public void handleChannel(FindChannel channel) {
                        if (channel != null && channel.data != null) {
                            // Filling the static cache lets later opens of this screen skip the
                            // fetch.
                            NewestFragment2.channels = channel.data.tags;
                            showTags(channel.data.tags);
                        }
                    }
                });
    }
}
