/*
 * Moves a content container vertically between two tops, expandedTop (the common space height) and
 * collapsedTop (stick bar plus tab layout height). Touch handling decides whether to take a
 * gesture from children, drags the content, and on release either settles or starts a fling or
 * snap animation. All of these paths share a state field, targetY and the anchor/delta pair, and
 * each step calls updateLayout. updateLayout is the only place that places the content and header
 * views and cross-fades the stick bar parts. Content resting at collapsedTop maps to
 * STATE_EXPANDED and resting at expandedTop maps to STATE_COLLAPSED, and registered StateListeners
 * are told when either state is reached.
 */
package com.qihoo.dr.community.v2.homepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 可产生上下高度拉伸的layout.
 */
public class HomePageCoordinatorLayout extends FrameLayout {

    /**
     * Supplies the scrollable child that shouldIntercept checks. If it is unset or returns null, a
     * downward drag in STATE_EXPANDED is always intercepted.
     */
    private WrapperContract wrapperContract;

    /**
     * 收缩展开状态回调接口，用于通知外部
     */
    public static interface StateListener {
        void onExpanded();

        void onCollapsed();
    }

    public static interface WrapperContract {
        /**
         * May return null, which is treated as a child that cannot scroll.
         */
        View getScrollView();
    }

    private int touchDownY; // 记录Touch_down事件的当前Y坐标值。当touchDownY不为0时，代表手指在屏幕上。
    private int lastY; // 记录Touch事件发生的上一次Y坐标
    private float touchDownX;
    private int touchSlop;
    private boolean intercepting;
    /**
     * Finger displacement since ACTION_DOWN, y minus touchDownY, while dragging.
     */
    private int draggingDeltaY;
    /**
     * Content top at the moment a drag began. The drag position is this anchor plus
     * draggingDeltaY, clamped.
     */
    private int draggingAnchorY;
    private View stickBar;
    private View contentContainer;
    private View commonSpace;
    private View commonSpaceWithoutToolbar;
    private View stickBarBackground;
    private View titlebarInStickbar;
    private View stickBarButton1;
    private View stickBarSign;
    private View stickBarLeftButton;
    private View tabLayout;

    /**
     * 公共区域的高度。
     */
    private int expandedTop;
    /**
     * 吸顶栏与标签栏的高度和。
     */
    private int collapsedTop;

    /**
     * One of the STATE_* values. Besides selecting the updateLayout branch, it decides where a new
     * drag anchors and whether touches are intercepted.
     */
    private int state = STATE_COLLAPSED;

    /**
     * 1 after the finger last moved down by more than 5 dp, -1 after it moved up, and 0 again
     * after each release.
     */
    private int scrollDirection = 0;
    /**
     * Content top used by updateLayout while animating or flinging. The animators write it on
     * every frame.
     */
    private int targetY;
    private ValueAnimator animator;
    /**
     * Time of the previous fling frame, used to turn speed into a per-frame pixel offset.
     */
    private long lastFrameTime;
    /**
     * Start of the current speed sampling window. It is reset to 0 on ACTION_DOWN so that the
     * first event opens a new window.
     */
    private long lastTouchTime;
    /**
     * Finger y at the start of the sampling window. It is compared with the release y to get the
     * fling distance.
     */
    private int lastTouchY;

    private ArrayList<StateListener> stateListeners = new ArrayList<>();

    public void setAnimatorListenerAdapter(AnimatorListenerAdapter adapter) {
        this.animatorListener = adapter;
    }

    /**
     * Called only when an animation that was started with changeState true ends.
     */
    private AnimatorListenerAdapter animatorListener;

    // 状态：收缩、展开、动画、拖动、惯性滑动
    private static final int STATE_COLLAPSED = 0;
    private static final int STATE_EXPANDED = 1;
    private static final int STATE_ANIMATING = 2;
    private static final int STATE_DRAGGING = 3;
    private static final int STATE_FLINGING = 4;

    public HomePageCoordinatorLayout(Context context) {
        this(context, null);
    }

    public HomePageCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The touch slop must be known before the first MOVE, because interception only starts
        // after that distance.
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        AppLog.error("UpCoverLayout", "mTouchSlop:" + touchSlop);
    }

    /**
     * The views are looked up once here. Every later method uses these fields without null checks,
     * so the inflated layout must contain all these ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentContainer = findViewById(AppResources.ViewIds.id_category_fragment_container);
        commonSpace = findViewById(AppResources.ViewIds.common_space);
        commonSpaceWithoutToolbar = findViewById(AppResources.ViewIds.common_space_without_toolbar);
        stickBar = findViewById(AppResources.ViewIds.stick_bar);
        tabLayout = findViewById(AppResources.ViewIds.tab_layout);
        stickBarBackground = findViewById(AppResources.ViewIds.stick_bar_background);
        titlebarInStickbar = findViewById(AppResources.ViewIds.titlebar_in_stickbar);
        stickBarButton1 = findViewById(AppResources.ViewIds.stick_bar_button1);
        stickBarSign = findViewById(AppResources.ViewIds.stick_bar_sign);
        stickBarLeftButton = findViewById(AppResources.ViewIds.stick_bar_left_button);
    }

    /**
     * Content is remeasured after super so it fills exactly the space below the stick bar and tab
     * layout. For example, a 1800 px tall view with a 150 px stick bar and a 120 px tab layout
     * gives collapsedTop 270 and a 1530 px content height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int stickBarHeight = stickBar.getMeasuredHeight();
        expandedTop = commonSpace.getMeasuredHeight();
        collapsedTop = stickBarHeight + tabLayout.getMeasuredHeight();

        int contentHeight = getMeasuredHeight() - collapsedTop;
        // 内容高度为总高减去吸顶栏与标签栏的高度
        contentContainer.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    /**
     * Clamps anchor plus delta into [collapsedTop, expandedTop]. With collapsedTop 270 and
     * expandedTop 600, starting collapsed (anchor 600) and moving the finger up 200 px gives 400.
     * Moving it up 400 px gives 200, which is clamped to 270.
     */
    private int getRedeinedTopWhenDraagging() {
        int redefinedTop = draggingAnchorY + draggingDeltaY;
        if (redefinedTop <= collapsedTop) {
            redefinedTop = collapsedTop;
        } else if (redefinedTop >= expandedTop) {
            redefinedTop = expandedTop;
        }
        return redefinedTop;
    }

    /**
     * Lays content out at expandedTop and the header at 0, then lets updateLayout move them with
     * setY. While flinging, the reset is skipped so the alphas and positions mid-fling are not
     * disturbed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int coordWidth = getMeasuredWidth();

        // 惯性动画进行中时不重新layout
        if (state != STATE_FLINGING) {

            // 更新内容区域的位置和尺寸
            stickBarBackground.setAlpha(0.0f);    // 直接清状态
            titlebarInStickbar.setAlpha(0.0f);
            stickBarButton1.setAlpha(1.0f);
            stickBarSign.setAlpha(1.0f);
            stickBarLeftButton.setAlpha(1.0f);
            int contentTop = expandedTop;
            int contentBottom = contentTop + contentContainer.getMeasuredHeight();
            contentContainer.layout(0, contentTop, coordWidth, contentBottom);
            commonSpaceWithoutToolbar.layout(0, 0, getMeasuredWidth(), commonSpaceWithoutToolbar.getMeasuredHeight());
        }

        // Runs even while flinging, so the current targetY position is reapplied after any layout.
        updateLayout();
    }

    /**
     * 根据实际情况，更新视图状态。
     */
    private void updateLayout() {
        // The tops are recomputed here as well as in onMeasure, so calls from animations use the
        // latest measured sizes.
        int stickbarH = stickBar.getMeasuredHeight();
        expandedTop = commonSpace.getMeasuredHeight();
        collapsedTop = stickbarH + tabLayout.getMeasuredHeight();
        int coordHeight = getMeasuredHeight();
        int coordWidth = getMeasuredWidth();

        // At rest with content at expandedTop, the stick bar background is hidden and the stick
        // bar buttons and sign are fully opaque.
        if (state == STATE_COLLAPSED) {
            stickBarBackground.setAlpha(0.0f);
            stickBarBackground.setVisibility(View.GONE);
            titlebarInStickbar.setAlpha(0.0f);
            stickBarButton1.setAlpha(1.0f);
            stickBarSign.setAlpha(1.0f);
            stickBarLeftButton.setAlpha(1.0f);
            // 更新内容区域的位置
            int contentTop = expandedTop;
            contentContainer.setX(0);
            contentContainer.setY(contentTop);

            commonSpaceWithoutToolbar.setX(0);
            commonSpaceWithoutToolbar.setY(0);
        } else if (state == STATE_EXPANDED) {
            // Content rests at collapsedTop, and the header is shifted up so that its bottom lines
            // up with the stick bar plus tab layout height.
            stickBarBackground.setAlpha(1.0f);
            stickBarBackground.setVisibility(View.VISIBLE);
            titlebarInStickbar.setAlpha(1.0f);
            stickBarButton1.setAlpha(0.0f);
            stickBarSign.setAlpha(0.0f);
            stickBarLeftButton.setAlpha(0.0f);
            // 更新内容区域的位置
            int contentTop = collapsedTop;
            contentContainer.setX(0);
            contentContainer.setY(contentTop);
            int heightRealTop = stickBar.getMeasuredHeight() + tabLayout.getMeasuredHeight() - commonSpaceWithoutToolbar.getMeasuredHeight();
            commonSpaceWithoutToolbar.setX(0);
            commonSpaceWithoutToolbar.setY(heightRealTop);
        } else if (state == STATE_DRAGGING) {
            // The drag position comes from the anchor and finger delta, not from the content's
            // current y.
            int redefinedTop = getRedeinedTopWhenDraagging();
            AppLog.warn("wwwww", "STATE_DRAGGING redefinedTop = " + redefinedTop + " mDraggingAnchorY = " + draggingAnchorY + " mDraggingDeltaY = " + draggingDeltaY);
            // Alpha goes from 0 at expandedTop to 1 at collapsedTop. With tops 600 and 270, a
            // content top of 435 gives (600-435)/330 = 0.5, so the buttons fade to 0.5 too.
            float alo = (expandedTop - redefinedTop) / (float) (expandedTop - collapsedTop);
            alo = 1.0f * alo;
            stickBarBackground.setAlpha(alo);
            if (alo > 0.0f) {
                stickBarBackground.setVisibility(View.VISIBLE);
            } else {
                stickBarBackground.setVisibility(View.GONE);
            }
            titlebarInStickbar.setAlpha(stickBarBackground.getAlpha());
            stickBarButton1.setAlpha(1.0f - stickBarBackground.getAlpha());
            stickBarSign.setAlpha(1.0f - stickBarBackground.getAlpha());
            stickBarLeftButton.setAlpha(1.0f - stickBarBackground.getAlpha());
            // 更新内容区域的位置
            int contentTop = redefinedTop;
            contentContainer.setX(0);
            contentContainer.setY(contentTop);
            // The header moves by the same amount as the content. A content top of 435 with
            // expandedTop 600 puts the header at -165.
            int currentTop = (int) contentContainer.getY() - expandedTop;
            commonSpaceWithoutToolbar.setX(0);
            commonSpaceWithoutToolbar.setY(currentTop);
        } else if (state == STATE_ANIMATING || state == STATE_FLINGING) {
            // Same cross-fade and positioning as dragging, but driven by targetY, which the
            // animators update.
            float alo = (expandedTop - targetY) / (float) (expandedTop - collapsedTop);
            alo = 1.0f * alo;
            stickBarBackground.setAlpha(alo);
            if (alo > 0.0f) {
                stickBarBackground.setVisibility(View.VISIBLE);
            } else {
                stickBarBackground.setVisibility(View.GONE);
            }
            titlebarInStickbar.setAlpha(stickBarBackground.getAlpha());
            stickBarButton1.setAlpha(1.0f - stickBarBackground.getAlpha());
            stickBarSign.setAlpha(1.0f - stickBarBackground.getAlpha());
            stickBarLeftButton.setAlpha(1.0f - stickBarBackground.getAlpha());
            // 更新内容部分
            int contentTop = targetY;
            contentContainer.setX(0);
            contentContainer.setY(contentTop);
            int currentTop = (int) contentContainer.getY() - expandedTop;
            commonSpaceWithoutToolbar.setX(0);
            commonSpaceWithoutToolbar.setY(currentTop);
        }
        // Alpha and visibility changes alone may not repaint, so a redraw is requested.
        invalidate();
    }

    /**
     * True when the content top is within 0.1 px of collapsedTop. Callers treat this as reaching
     * STATE_EXPANDED.
     */
    private boolean isNearCollapsed() {
        float contentTop = contentContainer.getY();
        return nearlyEqual(contentTop, collapsedTop);
    }

    /**
     * True when the content top is within 0.1 px of expandedTop. Callers treat this as reaching
     * STATE_COLLAPSED.
     */
    private boolean isNearExpanded() {
        float contentTop = contentContainer.getY();
        return nearlyEqual(contentTop, expandedTop);
    }

    /**
     * Records the down position for onTouchEvent's delta. It only starts intercepting once a
     * vertical move passes the touch slop and shouldIntercept agrees.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 只处理单点触摸
        int pointIndex = ev.getActionIndex();
        // Any event whose action index is not 0 is intercepted, so secondary pointers never reach
        // the children.
        if (pointIndex != 0) {
            return true;
        }

        boolean ret = false;
        int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = y;
                lastY = y;
                touchDownX = ev.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchDownY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // 纵向滑动超过 touchSlop 后再判断是否拦截
                if (!intercepting) {
                    // The distance is measured from the down point. A slow drag is therefore
                    // judged once its total travel reaches the slop.
                    int dy = y - touchDownY;
                    if (Math.abs(dy) >= touchSlop) {
                        ret = shouldIntercept(dy);
                    }
                }
                break;
        }
        return ret;
    }

    /**
     * While collapsed, children cannot switch off this layout's interception, so an upward drag
     * can still be taken over.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (state != STATE_COLLAPSED) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Direction changes only after the finger moves more than 5 dp from the last reference y,
     * which filters jitter. lastY moves only when that happens.
     */
    private void trackDirection(int y) {
        int deltaY = y - lastY;
        if (Math.abs(deltaY) > DensityUtils.dp2px(getContext(), 5.0f)) {
            if (deltaY > 0) {
                scrollDirection = 1;
            } else if (deltaY < 0) {
                scrollDirection = -1;
            }
            // else no op.
            lastY = y;
        }
    }

    /**
     * Always returns true, so once this layout receives a gesture it consumes every event of it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // 进入拖动状态前，确定拖动的起点
                if (state != STATE_DRAGGING) {
                    // The anchor is the content's resting top for the current state. This lets the
                    // first MOVE continue from where the content actually sits.
                    if (state == STATE_EXPANDED) {
                        draggingAnchorY = collapsedTop;
                    } else if (state == STATE_COLLAPSED) {
                        draggingAnchorY = expandedTop;
                    } else if (state == STATE_ANIMATING) {
                        // 拖动动画
                        if (animator != null && animator.isRunning()) {
                            // A running animation is stopped at its current value, so the drag
                            // picks up from the on-screen position.
                            int animatingValue = (Integer) animator.getAnimatedValue();
                            draggingAnchorY = animatingValue;
                            animator.cancel();
                        } else {
                            // animation already end
                            draggingAnchorY = (int) contentContainer.getY();
                        }
                    } else if (state == STATE_FLINGING) {
                        // 拖动动画
                        if (animator != null && animator.isRunning()) {
                            animator.cancel();
                        }
                        draggingAnchorY = (int) contentContainer.getY();
                    }
                }
                state = STATE_DRAGGING;
                // touchDownY was stored by onInterceptTouchEvent's ACTION_DOWN, so the delta
                // counts the whole gesture, including the slop travelled before interception.
                draggingDeltaY = y - touchDownY;
                trackDirection(y);
                updateLayout();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchDownY = 0;
                // A release exactly at an end position settles at once. Anywhere in between starts
                // a fling from the current position.
                if (isNearCollapsed()) {
                    state = STATE_EXPANDED;
                    notifyExpanded();
                    updateLayout();
                } else if (isNearExpanded()) {
                    state = STATE_COLLAPSED;
                    notifyCollapsed();
                    updateLayout();
                } else {
                    // 执行拖动惯性动画
                    draggingAnchorY = (int) contentContainer.getY();
                    draggingDeltaY = 0;
                    updateLayout();
                    state = STATE_FLINGING;
                    // Speed uses only the last sampling window, up to about 200 ms, rather than
                    // the whole gesture.
                    long duration = SystemClock.elapsedRealtime() - lastTouchTime;
                    int speed = calcFlingSpeed(duration, Math.abs(y - lastTouchY));
                    animateBySpeed(speed);
                }

                // 重置滚动方向标志
                scrollDirection = 0;
                break;
        }
        // Runs after every event type, including the release, and restarts the sampling window
        // once it is older than 200 ms.
        if (SystemClock.elapsedRealtime() - lastTouchTime > 200) {
            lastTouchTime = SystemClock.elapsedRealtime();
            lastTouchY = y;
        }
        return true;
    }

    /**
     * Used per fling frame to stop as soon as an end position is reached. It returns false,
     * leaving the state alone, when the content is between the ends.
     */
    private boolean settle() {
        boolean ret = true;
        if (isNearCollapsed()) {
            state = STATE_EXPANDED;
            notifyExpanded();
            updateLayout();
        } else if (isNearExpanded()) {
            state = STATE_COLLAPSED;
            notifyCollapsed();
            updateLayout();
        } else {
            // 尚未到达收缩或展开位置
            ret = false;
        }
        AppLog.warn("HomePageCoordinatorLayout", "adjustState ret = " + ret);
        return ret;
    }

    /**
     * Returns pixels per second. For example, 30 px travelled in 100 ms gives 1000 / 100 * 30 =
     * 300.
     */
    private int calcFlingSpeed(long duration, int offset) {
        int actual = (int) (1000.0f / duration * offset);
        AppLog.warn("HomePageCoordinatorLayout", "calcSpeed duration = " + duration + " offset = " + offset + " speed = " + actual);
        return actual;
    }

    private void animateBySpeed(int speed) {
        // Duration grows with speed, 2 ms per px/s: 300 px/s gives 600 ms. It is capped at 1500
        // ms.
        long duration = (long) (speed / 500.0f * 1000);
        if (duration > 1500) {
            duration = 1500;
        }
        AppLog.warn("HomePageCoordinatorLayout", "animateBySpeed speed = " + speed + " duration = " + duration);
        // Fast releases above 150 dp/s snap to an end chosen by scrollDirection. Releases below 15
        // dp/s just record the current top. Anything between decelerates in place.
        if (speed > DensityUtils.dp2px(getContext(), 150.0f)) {
            if (scrollDirection > 0) {
                snapByDirection();
            } else {
                snapByDirection();
            }
        } else if (speed < DensityUtils.dp2px(getContext(), 15.0f)) {
            // 速度太小，直接停止
            targetY = (int) contentContainer.getY();
        } else {
            // With changeState false, the external animator listener is not called when this fling
            // ends.
            animateToState(speed, STATE_FLINGING, duration, false);
        }
    }

    /**
     * Animates a speed from its start value down to 0 and moves the content by speed times frame
     * time. This gives a decelerating glide that stops early if an end position is reached.
     */
    private void animateToState(int speed, final int targetState, long duration, final boolean changeState) {
        int signedSpeed = speed;
        // onTouchEvent resets scrollDirection to 0 right after this returns, so the direction is
        // copied into a final local.
        final int direction = scrollDirection;
        animator = ValueAnimator.ofInt(signedSpeed, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long currFrameTime = SystemClock.elapsedRealtime();
                long elapseTime = currFrameTime - lastFrameTime;
                lastFrameTime = currFrameTime;

                int speed = (Integer) animation.getAnimatedValue();
                // A 1000 px/s speed over a 16 ms frame gives a 16 px step. Direction 1 (finger
                // moved down) steps toward expandedTop.
                int offset = (int) (elapseTime / 1000.0f * speed);
                if (direction > 0) {
                    targetY = (int) contentContainer.getY() + offset;
                } else {
                    targetY = (int) contentContainer.getY() - offset;
                }
                // Clamping keeps the content within the two tops, so settle can detect an end
                // position.
                targetY = Math.max(collapsedTop, Math.min(expandedTop, targetY));
                updateLayout();

                // Cancelling a ValueAnimator also calls onAnimationEnd, where the already-settled
                // state makes the listener return early.
                if (settle()) { // 如果已结束，立刻停止吧
                    animation.cancel();
                }

            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // settle has already set the state and notified listeners, so only the animator
                // reference is cleared.
                if (state == STATE_EXPANDED || state == STATE_COLLAPSED) {
                    animator = null;
                    return;
                }
                // From animateBySpeed, targetState is STATE_FLINGING, so a fling that stops
                // mid-way stays in that state and notifies no one.
                state = targetState;
                if (state == STATE_EXPANDED) {
                    notifyExpanded();
                } else if (state == STATE_COLLAPSED) {
                    notifyCollapsed();
                }
                updateLayout();
                animator = null;

                if (changeState && animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
            }
        });
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        // Sets the base time so the first frame's offset is measured from the start.
        lastFrameTime = SystemClock.elapsedRealtime();
        animator.start();
    }

    /**
     * 根据滚动方向，直接切换到另一个状态
     */
    private void snapByDirection() {
        int targetState;
        int towardY;
        // A downward finger moves the content to expandedTop, which ends as STATE_COLLAPSED. An
        // upward finger moves it to collapsedTop, which ends as STATE_EXPANDED.
        if (scrollDirection > 0) { // 向下滚动
            targetState = STATE_COLLAPSED;
            towardY = expandedTop;
        } else if (scrollDirection < 0) {
            targetState = STATE_EXPANDED;
            towardY = collapsedTop;
        } else {
            // With no direction, the content returns to the resting top of the current state, and
            // any state other than STATE_EXPANDED goes to expandedTop.
            targetState = state;
            // 维持当前状态
            if (targetState == STATE_EXPANDED) {
                towardY = collapsedTop;
            } else {
                towardY = expandedTop;
            }
        }
        // A duration of -1 skips setDuration, so the animator keeps its default duration.
        animateToPosition(towardY, targetState, -1, true);
    }

    /**
     * Animates the content top from its current y to targetY through the targetY field. The state
     * is left unchanged until the end, so updateLayout uses the animating/flinging branch only if
     * the caller set one of those states.
     */
    private void animateToPosition(int targetY, final int targetState, long duration, final boolean changeState) {
        int viewY = (int) contentContainer.getY();
        animator = ValueAnimator.ofInt(viewY, targetY);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animationY = (Integer) animation.getAnimatedValue();
                // The field must be qualified because the parameter of the same name shadows it.
                HomePageCoordinatorLayout.this.targetY = animationY;
                updateLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The target state is applied only when the animation ends, including when a new
                // drag cancels it.
                state = targetState;
                if (state == STATE_EXPANDED) {
                    notifyExpanded();
                } else if (state == STATE_COLLAPSED) {
                    notifyCollapsed();
                }
                updateLayout();
                animator = null;

                if (changeState && animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
            }
        });
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        animator.start();
    }

    /**
     * Listeners are called in the order they sit in the list, on the thread that changed the
     * state.
     */
    private void notifyExpanded() {
        for (StateListener listener : stateListeners) {
            listener.onExpanded();
        }
    }

    private void notifyCollapsed() {
        for (StateListener listener : stateListeners) {
            listener.onCollapsed();
        }
    }

    /**
     * Takes the gesture when an upward drag starts from STATE_COLLAPSED, when an animation or
     * fling is running, or when a downward drag in STATE_EXPANDED meets a child that cannot scroll
     * further up.
     */
    private boolean shouldIntercept(int dy) {
        if (state == STATE_COLLAPSED && Math.abs(dy) >= touchSlop && dy < 0) {
            return true;
        }
        // 展开状态下向下滑动时，若内容仍可向上滚动则不拦截
        if (dy > 0 && state == STATE_EXPANDED && Math.abs(dy) >= touchSlop) {
            boolean scrolled = false;
            if (wrapperContract != null && (wrapperContract.getScrollView() != null)) {
                // With dy > 0, -dy is negative, which asks whether the child can still scroll
                // toward its top.
                scrolled = ViewCompat.canScrollVertically(wrapperContract.getScrollView(), -dy);
            }
            return !scrolled;
        }
        if (state == STATE_ANIMATING || state == STATE_FLINGING) {
            return true;
        }
        return false;
    }

    public void setWrapperContract(WrapperContract wrapperContract) {
        this.wrapperContract = wrapperContract;
    }

    /**
     * Uses a 0.1 px tolerance, so positions taken from float view coordinates still match the int
     * tops.
     */
    private boolean nearlyEqual(float a, float b) {
        float delta = Math.abs(a - b);
        return delta < 0.1;
    }

    /**
     * False while dragging, animating or flinging, even if the content is at an end.
     */
    public boolean isExpanded() {
        return state == STATE_EXPANDED;
    }

    /**
     * Moves the content to collapsedTop over 100 ms and ends in STATE_EXPANDED, notifying
     * listeners and the animator listener.
     */
    public void animateToCollapsed() {
        state = STATE_ANIMATING;
        animateToPosition(collapsedTop, STATE_EXPANDED, 100, true);
    }
}
