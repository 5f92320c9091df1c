/*
 * Builds a screen with a title bar that has no back button, an add-device button that reports to
 * AddDeviceCallback, and an image carousel with a page indicator. init creates the views first,
 * then loadBannerData fills the carousel and sizes the indicator, since that step needs both views
 * to exist. The carousel adapter draws each BannerItem's drawable into its page view, and every
 * page change moves the indicator's selected index.
 */
package com.qihoo.drive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.dr.community.v2.widget.NormalPointIndicator;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.xbanner.XBanner;
import com.xbanner.entity.SimpleBannerInfo;
import com.xbanner.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

public class ViewNoDevice extends LinearLayout {

    private View rootView;
    private XBanner banner;
    private NormalPointIndicator pointIndicator;
    private List<BannerItem> bannerItems;

    /**
     * Read at click time, so it may be set after construction; clicks are ignored while it is
     * null.
     */
    private AddDeviceCallback callback;

    public void setCallback(AddDeviceCallback callback) {
        this.callback = callback;
    }

    public ViewNoDevice(Context context) {
        super(context);
        init();
    }

    public ViewNoDevice(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewNoDevice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initViews();
        loadBannerData();
    }

    private void initViews() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_no_device, this);

        View backButton = findViewById(R.id.btnBack);
        backButton.setVisibility(GONE);

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(R.string.app_name);

        View v = findViewById(R.id.title_bar_bottom_line);
        v.setVisibility(GONE);

        findViewById(R.id.no_device_btn_add_device).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAddDeviceClick();
                }
            }
        });

        banner = (XBanner) findViewById(R.id.no_device_banner);
        banner.setPageTransformer(Transformer.Default);
        // The page view is cast to ThumbDraweeView, so no_device_banner_item must inflate to that
        // type. The model is cast to BannerItem, matching the list passed in loadBannerData.
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                BannerItem item = (BannerItem)model;
                ThumbDraweeView imageView = (ThumbDraweeView)view;
                imageView.setActualImage(item.imageRes);
            }
        });

        pointIndicator = (NormalPointIndicator)findViewById(R.id.no_device_banner_point_indicator);
        banner.setCallback(new XBanner.Callback() {
            @Override
            public void onSelect(int index) {
                pointIndicator.setSelectedIndex(index);
            }
        });
    }

    private void loadBannerData() {
        bannerItems = new ArrayList<>();
        bannerItems.add(new BannerItem(R.drawable.no_device_image_camera));
        bannerItems.add(new BannerItem(R.drawable.no_device_image_kidseat));

        // Autoplay is enabled only with more than one page; with the two items here it is on.
        banner.setAutoPlayAble(bannerItems.size() > 1);
        banner.setBannerData(R.layout.no_device_banner_item, bannerItems);

        if (pointIndicator != null) {
            // The indicator gets one dot per page and starts on the first, agreeing with the
            // carousel before any onSelect arrives.
            pointIndicator.setCount(bannerItems.size());
            pointIndicator.setSelectedIndex(0);
        }
    }

    public interface AddDeviceCallback {

        public void onAddDeviceClick();
    }

    class BannerItem extends SimpleBannerInfo {
        public int imageRes;
        public BannerItem(int imageRes) {
            this.imageRes = imageRes;
        }
        @Override
        public Object getXBannerUrl() {
            // No URL is needed, because pages are filled from imageRes by the adapter set in
            // initViews.
            return null;
        }
    }
}
