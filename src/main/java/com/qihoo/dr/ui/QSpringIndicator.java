/*
 * Draws a spring-like indicator behind a row of image tabs and drives it from a ViewPager's scroll
 * events. The constructor reads colors, images and radii from XML attributes, and setViewPager
 * then adds an IndicatorView, adds a tab container above it with one tab per adapter page, and
 * installs a page listener. During a swipe the listener stretches the indicator from the current
 * tab toward the next one: a head point moves ahead of a foot point and the two trade radius. The
 * listener can also seek a color animation by swipe progress, and it forwards every page event to
 * an optional outside listener.
 */
package com.qihoo.dr.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.drive.R;
import com.qihoo.drive.AppResources;

import spring.indicator.view.IndicatorView;
import spring.indicator.view.OnTabClickListener;

import java.util.ArrayList;
import java.util.List;

public class QSpringIndicator extends FrameLayout {
	private IndicatorView indicatorView;
	private LinearLayout tabContainer;
	private ViewPager viewPager;
	private List<LinearLayout> tabs;
	private List<ImageView> tabImages;

	private ViewPager.OnPageChangeListener pageChangeListener;
	private OnTabClickListener tabClickListener;
	private int bgColorRes;
	private int colorsArrayRes;
	private int[] colors;
	private ObjectAnimator colorAnimator;
	private int normalImageRes;
	private int selectedImageRes;
	private float radiusMax;
	private float radiusMin;
	private float radiusDelta;


	/**
	 * Steepness of the arctangent easing used for x movement; the curve is normalized, so it still
	 * runs from 0 to 1 whatever this value is.
	 */
	private float springFactor = 0.5f;
	/**
	 * Share of a swipe over which the head point travels to the next tab; past offset 0.6 it stays
	 * there.
	 */
	private float springThreshold = 0.6f;
	/**
	 * The foot point starts moving only past offset 0.4 (1 - 0.6), so both points are in motion
	 * between 0.4 and 0.6 and both end on the next tab at offset 1.
	 */
	private float tailThreshold = 1 - springThreshold;


    public QSpringIndicator(Context context) {
        this(context,null);
    }

    /**
     * Only attributes are read here; no child views exist until setViewPager runs.
     */
    public QSpringIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
        initAttributes(attrs);
    }


    /**
     * Resource defaults are loaded first so that attributes missing from XML fall back to them; a
     * zero colors id leaves colors null and turns off color animation, and zero image ids leave
     * the tab images unset.
     */
    private void initAttributes(AttributeSet attrs){
		bgColorRes = R.color.qsi_default_indicator_bg;
		radiusMax = getResources().getDimension(R.dimen.qsi_default_radius_max);
		radiusMin = getResources().getDimension(R.dimen.qsi_default_radius_min);

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.QSpringIndicator);
		bgColorRes = typedArray.getResourceId(R.styleable.QSpringIndicator_qsi_b_indicator_bg, bgColorRes);
		colorsArrayRes = typedArray.getResourceId(R.styleable.QSpringIndicator_qsi_c_indicator_colors,0);
		normalImageRes = typedArray.getResourceId(R.styleable.QSpringIndicator_qsi_a_normal_image,0);
		selectedImageRes = typedArray.getResourceId(R.styleable.QSpringIndicator_qsi_f_selected_image,0);
		radiusMax = typedArray.getDimension(R.styleable.QSpringIndicator_qsi_d_radius_max, radiusMax);
		radiusMin = typedArray.getDimension(R.styleable.QSpringIndicator_qsi_e_radius_min, radiusMin);
		typedArray.recycle();

		if(colorsArrayRes != 0){
			colors = getResources().getIntArray(colorsArrayRes);
		}
		// Computed after the attribute overrides so it spans the radii actually in use; max 20 and
		// min 10 give 10.
		radiusDelta = radiusMax - radiusMin;
	}
	/**
	 * @param viewPager 绑定的ViewPager
	 */
	public void setViewPager(ViewPager viewPager) {
		// The pager must already have its adapter, because the tab count is read from it here;
		// later adapter changes do not rebuild the tabs.
		this.viewPager = viewPager;
		initViews();
		bindPageListener();
	}

	private void initViews() {
        addIndicatorView();
        addTabContainer();
        addTabs();
    }

	/**
	 * Added before the tab container, so the FrameLayout draws it underneath the tabs.
	 */
	private void addIndicatorView(){
		indicatorView = new IndicatorView(getContext());
		indicatorView.setIndicatorColor(getResources().getColor(bgColorRes));
		addView(indicatorView);
	}
	private void addTabContainer(){
		tabContainer = new LinearLayout(getContext());
		LinearLayout.LayoutParams tabContainerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		tabContainer.setLayoutParams(tabContainerParams);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setGravity(Gravity.CENTER);
		addView(tabContainer);
	}

	private void addTabs() {
		LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		LinearLayout.LayoutParams tabImageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		tabs = new ArrayList<LinearLayout>();
		tabImages = new ArrayList<>();
		// One tab per page, all with weight 1, so they share the row's width.
		for(int i = 0; i < viewPager.getAdapter().getCount(); i++){
            LinearLayout tab = new LinearLayout(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setLayoutParams(tabLayoutParams);

			ImageView imageView = new ImageView(getContext());
			if (normalImageRes != 0)
            imageView.setImageResource(normalImageRes);
            imageView.setLayoutParams(tabImageLayoutParams);
			tab.addView(imageView);


            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click listener returning false vetoes the page change; with no listener,
                    // every click switches pages.
                    if(tabClickListener == null || tabClickListener.onTabClick(position)) {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            tabs.add(tab);
			tabImages.add(imageView);
			tabContainer.addView(tab);
		}
	}


	/**
	 * Collapses both points onto the center of the current tab, which is only known once layout
	 * has set tab positions.
	 */
	private void updateIndicatorPosition(){
		View tab = tabs.get(viewPager.getCurrentItem());
		indicatorView.getHeadPoint().setX(tab.getX() + tab.getWidth() / 2);
		indicatorView.getHeadPoint().setY(tab.getY() + tab.getHeight() / 2);
		indicatorView.getFootPoint().setX(tab.getX() + tab.getWidth() / 2);
		indicatorView.getFootPoint().setY(tab.getY() + tab.getHeight() / 2);
		indicatorView.refresh();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs only when bounds change, because tab x and width are zero before layout; viewPager
		// must already be set by this pass.
		if(changed){
			updateIndicatorPosition();
			setSelectedImageResource(viewPager.getCurrentItem());
		}
	}

	private void bindPageListener() {
		// This replaces any listener already on the pager, so outside code should register through
		// this class's setOnPageChangeListener to keep receiving events.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				setSelectedImageResource(position);
				if(pageChangeListener != null){
					pageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the left page of the visible pair; the last page has no next tab, so
				// both points sit at its center at full size. Otherwise the head radius grows
				// linearly from radiusMin to radiusMax over offsets 0.5 to 1, and the foot radius
				// shrinks from radiusMax to radiusMin over 0 to 0.5. With max 20 and min 10,
				// offset 0.75 gives head 10 + 10*0.25/0.5 = 15 and foot 10.
				if(position < tabs.size() - 1){

					/*
					头部圆点半径变化逻辑
					Logic for radius changes of the head round point . */
					if(positionOffset < 0.5f)
						indicatorView.getHeadPoint().setRadius(radiusMin);
					else
						indicatorView.getHeadPoint().setRadius(radiusMin + radiusDelta * (positionOffset - 0.5f) / 0.5f);


					/*
					足部圆点半径变化逻辑
					Logic for the radius variation of the tail round point. */
					if(positionOffset < 0.5f)
						indicatorView.getFootPoint().setRadius(radiusMin + radiusDelta * (1 - positionOffset / 0.5f));
					else
						indicatorView.getFootPoint().setRadius(radiusMin);


					/*
					顶部圆点X坐标变化逻辑
					The x-coordinate change logic of the top round dot. */
					float headFactor;
					// headFactor eases from 0 at offset 0 to 1 at springThreshold; at offset 0.3
					// the atan argument is 0.3/0.6*1 - 0.5 = 0, giving atan(0.5)/(2*atan(0.5)) =
					// 0.5.
					if(positionOffset < springThreshold)
						headFactor = (float)((Math.atan(positionOffset / springThreshold * springFactor * 2 - springFactor) + Math.atan(springFactor)) / (2 * Math.atan(springFactor)));
					else
						headFactor = 1.0f;
					// getTabGap is this tab's x minus the next tab's x, so subtracting factor
					// times it moves the point toward the next tab; with tabs at x 0 and 100 and
					// width 100, factor 0.5 puts the head at 50 + 50 = 100.
					indicatorView.getHeadPoint().setX(getTabCenterX(position) - headFactor * (getTabGap(position)));


					/*
					底边圆点X坐标变化逻辑
					X coordinate change logic for bottom round dot. */
					float footFactor;
					// Same curve shifted onto offsets 0.4 to 1, so the foot lags the head.
					if(positionOffset > tailThreshold)
						footFactor = (float)((Math.atan((positionOffset - tailThreshold) / (1 - tailThreshold) * springFactor * 2 - springFactor) + Math.atan(springFactor)) / (2 * Math.atan(springFactor)));
					else
						footFactor = 0.0f;
					indicatorView.getFootPoint().setX(getTabCenterX(position) - footFactor * (getTabGap(position)));


					// At rest on a page both points are drawn at full size, overriding the rules
					// above, which would give the head radiusMin and the foot radiusMax at offset
					// 0.
					if(positionOffset == 0.0f){
						indicatorView.getHeadPoint().setRadius(radiusMax);
						indicatorView.getFootPoint().setRadius(radiusMax);
					}
				}
				else{
					indicatorView.getHeadPoint().setX(getTabCenterX(position));
					indicatorView.getFootPoint().setX(getTabCenterX(position));
					indicatorView.getHeadPoint().setRadius(radiusMax);
					indicatorView.getFootPoint().setRadius(radiusMax);
				}


				if(colorsArrayRes != 0){
					// Maps overall swipe progress onto the 3000 ms animation; with 4 pages,
					// position 1 at offset 0.5 gives 1.5/4*3000 = 1125 ms.
					int playTime = (int)((position + positionOffset) / viewPager.getAdapter().getCount() * 3000);
					seekColorAnimation(playTime);
				}

				indicatorView.postInvalidate();//刷新 move
				if(pageChangeListener != null){
					pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
				if(pageChangeListener != null){
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}


	private float getTabGap(int position){
		float x = tabs.get(position + 1).getX();
		return tabs.get(position).getX() - x;
	}

	private float getTabCenterX(int position){
		return tabs.get(position).getX() + tabs.get(position).getWidth() / 2;
	}

	/**
	 * Resets every tab to the normal image and then marks position; nothing changes unless a
	 * normal image is configured.
	 */
	private void setSelectedImageResource(int position) {
		if (normalImageRes != 0) {
            for (ImageView tab : tabImages) {
                tab.setImageResource(normalImageRes);

            }

			if (selectedImageRes != 0) {
				tabImages.get(position).setImageResource(selectedImageRes);
			}
		}
	}

	private void initColorAnimator(){
		// Through the property name, the animator calls IndicatorView.setIndicatorColor with
		// ARGB-interpolated values from colors; the 3000 ms duration must match the scale used in
		// onPageScrolled.
		colorAnimator = ObjectAnimator.ofInt(indicatorView, "indicatorColor", colors);
		colorAnimator.setEvaluator(new ArgbEvaluator());
		colorAnimator.setDuration(3000);
	}

	/**
	 * Built lazily on the first seek, so colors is only needed when a colors array was given; the
	 * animator is never started, only positioned.
	 */
	private void seekColorAnimation(long playTime){
		if(colorAnimator == null){
			initColorAnimator();
		}
		colorAnimator.setCurrentPlayTime(playTime);
	}

	/**
	 * Null until setViewPager has run.
	 */
	public List<LinearLayout> getTabs() {
		return tabs;
	}

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setOnTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }
}
