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
import com.qihoo.dr.pojo.JavaBean.FindChannel;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.ItemSizeUtils;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;

import java.util.List;

public class FindlistRecommendBanner extends ConvenientBanner<FindChannel.Item> {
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

    @Override
    public ConvenientBanner a(com.qihoo.dr.community.convenientbanner.b.b_2 holderCreator, List<FindChannel.Item> items) {
        a.clear();
        a.addAll(items);
        c = new ChannelPageAdapter(holderCreator, a);
        d.a(c, e);
        if (b != null) {
            a(b);
        }

        return this;
    }

    public static class ChannelPageHolder implements com.qihoo.dr.community.convenientbanner.b.c_2<List<FindChannel.Item>> {
        public ThumbDraweeView[] thumbViews;
        private TextView[] titleViews;
        private ItemSizeUtils.ItemSize itemSize;

        public void setImageSize(ItemSizeUtils.ItemSize size) {
            this.itemSize = size;
        }

        @Override
        public void a(Context context, int position, final List<FindChannel.Item> data) {
            for (ThumbDraweeView rc : thumbViews) {
                rc.setVisibility(View.INVISIBLE);
            }
            for(TextView tv : titleViews) {
                tv.setVisibility(View.INVISIBLE);
            }
            if (data != null && data.size() > 0) {
                for (int index = 0; index < data.size(); index++) {
                    final FindChannel.Item item = data.get(index);
                    if (item == null) continue;
                    if (itemSize != null)
                        thumbViews[index].setImageURIWithSize(Uri.parse(item.m_tag_icon), itemSize.itemWidth, itemSize.itemHeight);
                    else
                        thumbViews[index].setImageURI(Uri.parse(item.m_tag_icon));
                    titleViews[index].setText("#" + item.m_tag_name);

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
        public View a(Context context) {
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

    class ChannelPageAdapter extends com.qihoo.dr.community.convenientbanner.a.a_2<FindChannel.Item> {
        public ChannelPageAdapter(com.qihoo.dr.community.convenientbanner.b.b_2 holderCreator, List<FindChannel.Item> items){
            super(holderCreator, items);
        }

        // Each page holds up to four channels.
        @Override
        public int a() {
            return (b == null ? 0 : (b.size() + 4 - 1) / 4);
        }

        @Override
        public View a(int position, View convertView, ViewGroup container) {
            View view;
            com.qihoo.dr.community.convenientbanner.b.c_2 holder;
            if (convertView == null) {
                holder = (com.qihoo.dr.community.convenientbanner.b.c_2) c.b();
                view = holder.a(container.getContext());
                if (imageSize == null) {
                    imageSize = new ItemSizeUtils.ItemSize();
                    DisplayMetrics dp = container.getContext().getResources().getDisplayMetrics();
                    imageSize.itemWidth = (dp.widthPixels - (int)DensityUtils.dipToPx(container.getContext(), 30)) / 2;
                    imageSize.itemHeight = (int)(imageSize.itemWidth / ((ChannelPageHolder)holder).thumbViews[0].getAspectRatio());
                }
                ((ChannelPageHolder) holder).setImageSize(imageSize);
                view.setTag(R.id.cb_item_tag, holder);
            } else {
                view = convertView;
                holder = (com.qihoo.dr.community.convenientbanner.b.c_2) view.getTag(R.id.cb_item_tag);
            }
            if (b != null && !b.isEmpty()) {
                int pos0 = position * 4, pos1 = pos0 + 4;
                holder.a(container.getContext(), position, b.subList(pos0, pos1 > b.size() ? b.size() : pos1));
            }
            return view;
        }
    }
}
