/*
 * Builds a four-page image pager when the view is created, using image paths chosen by screen
 * width, and attaches a spring indicator that stays hidden. Every page is scaled by one factor,
 * computed from the first image's width, so the images fill the screen width. Only the last page
 * is clickable, and a tap there calls the listener set through setOnWizardPageListenter.
 */
package com.qihoo.drive;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.dr.adapter.ImagePagerAdapter;
import com.qihoo.dr.ui.QSpringIndicator;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.fresco.FrescoImageView;

public class WizardPage extends RelativeLayout {

    interface OnWizardPageListener {
        void onWizardPage();
    }

    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private QSpringIndicator indicator;
    /**
     * Starts at -1, and no method in this class changes it.
     */
    private int pageIndex = -1;
    private OnWizardPageListener listener;

    public WizardPage(Context context) {
        this(context, null);
    }

    public WizardPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain to this one, and the four-argument one calls init itself, so
     * init runs once per instance whichever constructor is used.
     */
    public WizardPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public WizardPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_wizard, this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ImagePagerAdapter();
        indicator = (QSpringIndicator) findViewById(R.id.viewpager_indicator);
        indicator.setVisibility(View.GONE);
        // This listener's methods do nothing; it is registered on both the pager and the
        // indicator.
        android.support.v4.view.ViewPager.OnPageChangeListener listener = new android.support.v4.view.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.setOnPageChangeListener(listener);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float f = 1.0f;
        // Indices 0 to 3 map to wizard_page1.jpg through wizard_page4.jpg.
        for (int i = 0; i < 4; i++) {
            String path = getPagePath(i);
            FrescoImageView imageView = new FrescoImageView(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            // The scale is measured only on the first image and reused for all four pages, so
            // every image is assumed to share that width. For example, a 720-pixel screen uses the
            // 1080x1920 folder; with a 1080-wide first image, f = 720 / 1080 ≈ 0.667.
            if (i == 0) {
                int imageWidth = ImageUtil.getImageWidth(getContext(), path);
                f = (float) screenWidth / (float) imageWidth;
            }
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            // The path is stored only as the view's tag; this method sets no image source.
            imageView.setTag(path);

            Matrix matrix = imageView.getImageMatrix();
            if (matrix != null) {
                matrix.setScale(f, f);
                imageView.setImageMatrix(matrix);
            }

            adapter.addView(imageView);

            // Only the fourth page, index 3, gets a click listener.
            if (i == 3) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (WizardPage.this.listener != null) {
                            WizardPage.this.listener.onWizardPage();
                        }
                    }
                });
            }
        }
        // The adapter is set only after all four views have been added; the indicator is then
        // bound to the pager.
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(listener);
        viewPager.setCurrentItem(0);
    }

    /**
     * Screens narrower than 720 pixels use the 480x854 folder, and all others use the 1080x1920
     * folder. For example, index 2 on a 1080-wide screen gives wizard/1080x1920/wizard_page3.jpg.
     */
    private String getPagePath(int index) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        String imageDir = "";
        if (screenWidth < 720) {
            imageDir += "wizard/480x854/wizard_page";
        } else {
            imageDir += "wizard/1080x1920/wizard_page";
        }

        String imagePath = imageDir + String.valueOf(index + 1) + ".jpg";

        return imagePath;
    }

    /**
     * Replaces any earlier listener; passing null makes taps on the last page do nothing.
     */
    public void setOnWizardPageListenter(OnWizardPageListener listener) {
        this.listener = listener;
    }
}
