/*
 * Shows banner pages that each hold up to four channel tiles, an icon and a "#name" caption, on
 * top of ConvenientBanner. setPages copies the items and installs a ChannelPageAdapter, which
 * counts pages of four and hands each page its slice of the list through a ChannelPageHolder. The
 * first page view created computes one image size from the screen width and the first thumbnail's
 * aspect ratio, and every holder reuses that size. Tapping a tile opens ActivityChannel with that
 * channel's name and id.
 */
package com.qihoo.dr.community;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.dr.community.convenientbanner.ConvenientBanner;
import com.qihoo.dr.community.convenientbanner.adapter.PageAdapter;
import com.qihoo.dr.community.convenientbanner.holder.HolderCreator;
import com.qihoo.dr.community.convenientbanner.holder.ViewHolder;
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.ItemSizeUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;

import java.util.List;

public class FindlistRecommendBanner extends ConvenientBanner<FindChannel.Item> {
    /**
     * Computed lazily in getView only while null and never cleared afterwards, so all pages share
     * the first size calculated.
     */
    private ItemSizeUtils.ItemSize imageSize;

    protected int getIncludeViewPagerResid() {
        return R.layout.find_channel_include_viewpager;
    }

    public FindlistRecommendBanner(Context context, boolean canLoop) {
        super(context, canLoop);
    }

    public FindlistRecommendBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The indicator is set again because a new adapter replaces the old one.
     */
    @Override
    public ConvenientBanner setPages(HolderCreator holderCreator, List<FindChannel.Item> items) {
        mDatas.clear();
        mDatas.addAll(items);
        pageAdapter = new ChannelPageAdapter(holderCreator, mDatas);
        pager.setAdapter(pageAdapter, canLoop);
        if (pageIndicatorId != null) {
            setPageIndicator(pageIndicatorId);
        }

        return this;
    }

    public static class ChannelPageHolder implements ViewHolder<List<FindChannel.Item>> {
        public ThumbDraweeView[] thumbViews;
        private TextView[] titleViews;
        private ItemSizeUtils.ItemSize itemSize;

        public void setImageSize(ItemSizeUtils.ItemSize size) {
            this.itemSize = size;
        }

        @Override
        public void updateView(Context context, int position, final List<FindChannel.Item> data) {
            // All four slots are hidden first so unused slots stay blank on a short last page;
            // with six items the second page fills slots 0 and 1 and leaves 2 and 3 hidden. A null
            // item also leaves its slot hidden.
            for (ThumbDraweeView rc : thumbViews) {
                rc.setVisibility(View.INVISIBLE);
            }
            for(TextView tv : titleViews) {
                tv.setVisibility(View.INVISIBLE);
            }
            if (data != null && data.size() > 0) {
                // Indexes the fixed four-slot arrays, so data must hold at most four items and
                // createView must have run first.
                for (int index = 0; index < data.size(); index++) {
                    final FindChannel.Item item = data.get(index);
                    if (item == null) continue;
                    // Requests the image at the shared size when one is known, or at the view's
                    // default otherwise.
                    if (itemSize != null)
                        thumbViews[index].setImageURIWithSize(Uri.parse(item.m_tag_icon), itemSize.itemWidth, itemSize.itemHeight);
                    else
                        thumbViews[index].setImageURI(Uri.parse(item.m_tag_icon));
                    titleViews[index].setText("#" + item.m_tag_name);

                    // Captures this slot's item; a later updateView replaces the listener, so a
                    // reused page opens the channel it currently shows.
                    thumbViews[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Context context = view.getContext();
                            Intent intent = new Intent(context, ActivityChannel.class);
                            intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_NAME", item.m_tag_name);
                            intent.putExtra("ARG_GOTO_SUB_PAGE_CHANNEL_ID", item.tag_id);
                            context.startActivity(intent);
                        }
                    });
                    thumbViews[index].setVisibility(View.VISIBLE);
                    titleViews[index].setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public View createView(Context context) {
            // The arrays hold exactly four slots, and slot order 0 to 3 follows img_channel1 to
            // img_channel4 and text_channel1 to text_channel4.
            View view = LayoutInflater.from(context).inflate(R.layout.find_channel_page, null);
            thumbViews = new ThumbDraweeView[4];
            titleViews = new TextView[4];
            thumbViews[0] = (ThumbDraweeView) view.findViewById(R.id.img_channel1);
            thumbViews[1] = (ThumbDraweeView) view.findViewById(R.id.img_channel2);
            thumbViews[2] = (ThumbDraweeView) view.findViewById(R.id.img_channel3);
            thumbViews[3] = (ThumbDraweeView) view.findViewById(R.id.img_channel4);
            titleViews[0] = (TextView) view.findViewById(R.id.text_channel1);
            titleViews[1] = (TextView) view.findViewById(R.id.text_channel2);
            titleViews[2] = (TextView) view.findViewById(R.id.text_channel3);
            titleViews[3] = (TextView) view.findViewById(R.id.text_channel4);
            return view;
        }
    }

    class ChannelPageAdapter extends PageAdapter<FindChannel.Item> {
        public ChannelPageAdapter(HolderCreator holderCreator, List<FindChannel.Item> items){
            super(holderCreator, items);
        }

        // Each page holds up to four channels.
        @Override
        public int getRealCount() {
            // Ceiling division by four: nine items give (9 + 3) / 4 = 3 pages, four give 1 and
            // zero give 0.
            return (mDatas == null ? 0 : (mDatas.size() + 4 - 1) / 4);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            View view;
            ViewHolder holder;
            if (convertView == null) {
                // The holderCreator must produce ChannelPageHolder instances, since the code below
                // casts to that type.
                holder = (ViewHolder) holderCreator.createHolder();
                view = holder.createView(container.getContext());
                if (imageSize == null) {
                    imageSize = new ItemSizeUtils.ItemSize();
                    DisplayMetrics dp = container.getContext().getResources().getDisplayMetrics();
                    // Half of the screen width less 30dp, truncated: a 1080 px screen at density 3
                    // gives (1080 − 90) / 2 = 495. The height divides that width by the
                    // thumbnail's aspect ratio, so a ratio of 1.5 gives 330.
                    imageSize.itemWidth = (dp.widthPixels - (int)DensityUtils.dp2px(container.getContext(), 30)) / 2;
                    imageSize.itemHeight = (int)(imageSize.itemWidth / ((ChannelPageHolder)holder).thumbViews[0].getAspectRatio());
                }
                ((ChannelPageHolder) holder).setImageSize(imageSize);
                // Stored under cb_item_tag so a recycled convertView hands back the same holder
                // below.
                view.setTag(R.id.cb_item_tag, holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag(R.id.cb_item_tag);
            }
            if (mDatas != null && !mDatas.isEmpty()) {
                // Page p covers items 4p up to but not including min(4p + 4, size); with nine
                // items page 2 receives only index 8.
                int pos0 = position * 4, pos1 = pos0 + 4;
                holder.updateView(container.getContext(), position, mDatas.subList(pos0, pos1 > mDatas.size() ? mDatas.size() : pos1));
            }
            return view;
        }
    }
}
