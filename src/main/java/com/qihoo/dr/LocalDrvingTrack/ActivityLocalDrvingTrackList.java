/*
 * Shows the locally stored driving tracks as a grid split into dated sections, with a month
 * calendar that drops down over the list. onCreate requires mobile data unless the test flag is
 * set, then builds the views and starts a LocalDrvingTrackFactory load. The load's LDTDParseResult
 * fills the grid adapter, the total label and the calendar range. Picking a calendar day scrolls
 * the grid to that day's first item, and user scrolling moves the selected date and calendar month
 * back in step. The shared dontUpdateOnScroll flag keeps a programmatic jump from being overridden
 * by the scroll event it causes. The activity finishes on camera disconnect, on camera error code
 * "-2", or when the load is aborted.
 */
package com.qihoo.dr.LocalDrvingTrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.TextView;

import com.necer.calendar.BaseCalendar;
import com.necer.enumeration.CalendarState;
import com.necer.enumeration.SelectedModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.listener.OnCalendarSelectListener;
import com.necer.listener.OnCalendarStateChangedListener;
import com.necer.listener.OnNotCustomMarkClickListener;
import com.qihoo.drive.CameraCallback;
import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;
import com.qihoo.dr.DualNetwork.BaseNeedCellularTransportNetActivity;
import com.qihoo.dr.pipeline.PipelineCallback;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.LDTDParseResult;
import com.qihoo.dr.pojo.LDTItem;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils2;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DateUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.ui.TextLoadingDialog;
import com.qihoo.dr.view.Calendar;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class ActivityLocalDrvingTrackList extends BaseNeedCellularTransportNetActivity {
    /**
     * Drives the calendar overlay: a background view fades and the calendar layout slides down
     * from above its own top edge. show makes the container visible at once. hide sets it GONE
     * only when the slide-out animation ends, and only if the layout was visible. The listener is
     * told about both changes straight away, without waiting for any animation.
     */
    public static class CalendarContainer {
        public interface VisibilityListener {
            void onShown();
            void onHidden();
        }
        /**
         * Outer overlay view; its visibility is what toggle tests, so it still counts as open
         * while the slide-out runs.
         */
        private View container;
        /**
         * Dimmed backdrop; tapping it, like tapping calendar_child, closes the overlay.
         */
        private View bgView;
        /**
         * Sliding calendar panel; its visibility is what isShowing reads.
         */
        private View calendarLayout;
        private VisibilityListener listener;

        /**
         * The view passed in is searched for all three ids, and it may itself be the container,
         * since findViewById matches the view it is called on.
         */
        public CalendarContainer(View v) {
            container = v.findViewById(R.id.clendar_container);
            bgView = v.findViewById(R.id.calendar_layout_bg);
            calendarLayout = v.findViewById(R.id.clendar_layout);
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            v.findViewById(R.id.calendar_child).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }

        public void setListener(VisibilityListener l) {
            listener = l;
        }

        /**
         * Starts both animations before making the container visible, so they play from their
         * first frame; with animate false the overlay simply appears.
         */
        public void show(boolean animate) {
            fadeBackground(animate);
            slideCalendar(animate);
            container.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onShown();
            }
        }

        /**
         * The Y offset runs from -1.0 to 0.0 of the panel's own height, so it enters from exactly
         * one panel height above its resting place; any unfinished animation is cleared first.
         */
        private void slideCalendar(boolean animate) {
            calendarLayout.clearAnimation();
            if (animate) {
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(ANIMATION_DURATION);
                calendarLayout.startAnimation(animation);
            }
            calendarLayout.setVisibility(View.VISIBLE);
        }

        private void fadeBackground(boolean animate) {
            bgView.clearAnimation();
            if (animate) {
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(ANIMATION_DURATION);
                bgView.startAnimation(animation);
            }
        }

        /**
         * The onHidden callback runs now, while the panel is still sliding out; the container is
         * removed later, in onAnimationEnd.
         */
        public void hide() {
            fadeOutBackground();
            slideOutIfNeed();
            if (listener != null) {
                listener.onHidden();
            }
        }

        private boolean isShowing() {
            return calendarLayout.getVisibility() == View.VISIBLE;
        }

        /**
         * Mirror of slideCalendar, ending one panel height above. Only the end callback hides the
         * container; without it the transparent-ended overlay would keep covering the list.
         */
        private void slideOutIfNeed() {
            if (!isShowing()) {
                return;
            }
            TranslateAnimation animation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
            animation.setDuration(ANIMATION_DURATION);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    AppLog.warn(TAG, "hideCalendar onAnimationStart");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    AppLog.warn(TAG, "hideCalendar onAnimationEnd");
                    container.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            calendarLayout.clearAnimation();
            calendarLayout.startAnimation(animation);
        }

        /**
         * The fade always animates, and bgView is not hidden directly: it vanishes with the
         * container when the slide-out ends.
         */
        private void fadeOutBackground() {
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(ANIMATION_DURATION);
            bgView.clearAnimation();
            bgView.startAnimation(animation);
        }

        /**
         * Returns true when this call opened the overlay. A call made during a slide-out still
         * sees the container VISIBLE and runs hide again.
         */
        public boolean toggle() {
            boolean show;
            if (container.getVisibility() == View.VISIBLE) {
                hide();
                show = false;

            } else {
                show(true);
                show = true;
            }
            return show;
        }
    }
    
    /**
     * ANIMATION_DURATION below is the 500 ms length of every overlay animation.
     * PERCENTS_VISIBLE_BOUNDARY is the percentage a first grid cell must show before scrolling may
     * change the date.
     */
    private static final String TAG = "ActivityLocalDrvingTrackList";
    private static final String ARG_IS_TEST = "ARG_IS_TEST";
    private static final int ANIMATION_DURATION = 500;
    private static final int PERCENTS_VISIBLE_BOUNDARY = 50;
    private StickyGridHeadersGridView trackListView;
    /**
     * Read from the ARG_IS_TEST extra; it bypasses the mobile-data requirement and is passed to
     * the loader.
     */
    private boolean isTest = false;
    /**
     * Only disconnect and error events act: both store a disconnect message through
     * DrApplication.saveCacheCode and close the screen. Other error codes are only logged.
     */
    private CameraCallback cameraListener = new CameraCallback() {

        @Override
        public void onCameraConnectSuccess(Camera camera) {

        }

        @Override
        public void onCameraDisconnected(boolean reconnect) {
            AppLog.info(TAG, "onCameraDisconnected");
            DrApplication.saveCacheCode(R.string.disconnect_from_server);
            finish();
        }

        @Override
        public void onCameraStatusError(String errorCode) {
            AppLog.info(TAG, "onCameraStatusError errorCode = " + errorCode);
            if ("-2".equals(errorCode)) {
                DrApplication.saveCacheCode(R.string.disconnect_from_server);
                finish();
            }
        }

        @Override
        public void onCameraConnectFail(CameraAP cameraAP) {

        }

        @Override
        public void onCameraNotFind() {

        }

        @Override
        public void onCameraConnecting() {

        }

        @Override
        public void onCameraNeedConform(CameraAP ap) {

        }
    };
    private LocalDrvingTrackGridAdapter adapter;
    private TextView totalText;
    private View noNetworkView;
    private TextView selectMsgDateText;
    private TextView selectMonthText;
    private Calendar calendar;
    private CalendarContainer calendarContainer;
    private View prevMonthButton;

    private View nextMonthButton;

    private LocalDate selectedDate;

    private View weekBar;

    private View trackLayout;

    private LocalDrvingTrackFactory loader;

    private TextLoadingDialog loadingDialog;

    private LDTDParseResult parseResult;

    /**
     * First visible grid position whose cell was last examined while at least half visible;
     * repeated scroll events at that position are skipped.
     */
    private int lastScrollPos = 0;

    /**
     * Set by scrollListTo and cleared by the next non-idle scroll event, which is then ignored.
     */
    private boolean dontUpdateOnScroll = false;

    /**
     * Redraws the grid when the cellular-transport success broadcast arrives, so cells can refresh
     * their content; does nothing once finishing.
     */
    private BroadcastReceiver netSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.warn(TAG, "mCellularTransportNetSuccessReceiver onReceive");
            if (isFinishing()) {
                return;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // The check runs before isTest is tested, so the toast appears even in test mode. On
        // failure the activity finishes before any view exists, and finish copes because adapter
        // and loader are still null.
        if (!checkMobileDataNetwork() && !isTest) {
            finish();
            return;
        }
        setContentView(R.layout.activity_local_drving_track_list);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);
        initTitleBar();
        // Views and the adapter must exist before startLoading, because handleLoadFinish writes
        // straight into them.
        initViews();
        startLoading();
        registerNetSuccessReceiver();
        DrApplication.getInstance().addCameraConnectCallback(cameraListener);
    }

    private void readArguments() {
        if (getIntent() != null) {
            isTest = getIntent().getBooleanExtra(ARG_IS_TEST, false);
        }
    }

    /**
     * 检查手机是否有数据网络
     */
    private boolean checkMobileDataNetwork() {
        boolean result = true;
        if (!DeviceUtils2.isMobileDataEnabled(this)) {
            ToastUtil.showToastById(this, R.string.tips_please_open_mobile_data_network);
            result = false;
        }
        return result;
    }

    @Override
    public void finish() {
        super.finish();
        if (adapter != null) {
            adapter.cancelTasks();
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.cancelTasks();
        }
        if (loader != null) {
            loader.release();
            loader = null;
        }
        unregisterNetSuccessReceiver();
        DrApplication.getInstance().removeCameraConnectCallback(cameraListener);
    }

    private void startLoading() {
        // A single task with a null argument is queued and submitted. Its completion arrives in
        // onAllFinished and its abort in onAborted, and both close the loading dialog.
        loader = new LocalDrvingTrackFactory(isTest);
        loader.setCallback(new PipelineCallback() {

            // The parse result arrives through this callback as the first element of the result set.
            @Override
            public void onAllFinished(Set<Object> results) {
                handleLoadFinish(results);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onAborted() {
                // A failed load leaves nothing to show, so the screen closes.
                finish();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
        loader.addTask(null);
        loader.submitPendingTasks();
        loadingDialog = TextLoadingDialog.createWithResId(this, R.string.ID_Loading);
        loadingDialog.show();
    }

    /**
     * Any failure is caught and turned into the no-data view, such as an empty result set
     * (iterator().next() throws), an element of another type, or a null parse result. parseResult
     * is stored first, and scrollListTo and the calendar marks read it later.
     */
    private void handleLoadFinish(Set<Object> results) {
        try {
            parseResult = (LDTDParseResult) results.iterator().next();
            List<LDTItem> list = parseResult.mLDTList;
            if (AppLog.isLoggable()) {
                AppLog.warn(TAG, "handleLoadFinish list = " + list);
            }
            if (list != null && list.size() > 0) {
                adapter.setItems(list);
                showList();
                updateTotal();
                updateCalendarRange(list);
            } else {
                showNoData();
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "handleLoadFinish", e);
            showNoData();
        }
    }

    private void showList() {
        noNetworkView.setVisibility(View.GONE);
        trackLayout.setVisibility(View.VISIBLE);
    }

    private void showNoData() {
        noNetworkView.setVisibility(View.VISIBLE);
        trackLayout.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        findViewById(R.id.title_layout).setBackgroundColor(getResources().getColor(R.color.app_bg_ffffff));
        findViewById(R.id.title_bar_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.textTitle);
        titleText.setText(R.string.activity_title_local_drving_track_list);
    }

    private void initViews() {
        totalText = (TextView) findViewById(R.id.total);
        noNetworkView = findViewById(R.id.no_network);
        TextView text = (TextView) findViewById(R.id.text_no_network);
        text.setText(R.string.drving_track_list_no_data);
        findViewById(R.id.text_refresh).setVisibility(View.GONE);
        trackLayout = findViewById(R.id.drving_track_layout);
        initListView();
        initSelectViews();
    }

    private void updateTotal() {
        if (adapter != null) {
            totalText.setText(getString(R.string.local_drving_track_list_total, adapter.getCount()));
        }
    }

    /**
     * Takes the first item's date as the newest and the last item's as the oldest, then widens
     * both to whole months. The newest date is also passed as the calendar's third argument and
     * selected. For example, a newest item in one month and an oldest item two months earlier give
     * a range covering all three months. A null end item falls back to the calendar's current
     * bound.
     */
    private void updateCalendarRange(List<LDTItem> list) {
        if (list != null && list.size() > 0) {
            LDTItem itemFirst = list.get(0);
            LocalDate endDate;
            if (itemFirst != null) {
                endDate = itemFirst.getStartLocalDate();
            } else {
                endDate = calendar.getEndDate();
            }

            LDTItem itemLast = list.get(list.size() - 1);
            LocalDate startDate;
            if (itemLast != null) {
                startDate = itemLast.getStartLocalDate();
            } else {
                startDate = calendar.getStartDate();
            }

            calendar.setDateRange(DateUtils.getFirstDayOfMonth(startDate), DateUtils.getLastDayOfMonth(endDate), endDate);
            setSelectDate(endDate);
        }
    }

    /**
     * Returns at once if the date is unchanged, so continuous scrolling does not keep re-selecting
     * the same day. Calendar taps do not write selectedDate, so this compares against the last
     * date set by loading or scrolling.
     */
    public void setSelectDate(LocalDate localDate) {
        if (selectedDate == null || !selectedDate.equals(localDate)) {
            AppLog.warn(TAG, "setSelectDate localDate = " + localDate);
            selectedDate = localDate;
            updateSelectMsgDate(localDate);
            calendar.setSelect(localDate);
        }
    }

    /**
     * Week mode is off and a single date may be selected or unselected; today is selected until
     * the load sets the real range.
     */
    private void initCalendar() {
        calendar = (Calendar) findViewById(R.id.calendar);
        calendar.setCanSwitchWeekCalendar(false);
        calendar.setSelectedMode(SelectedModel.SINGLE_UNSELECTED);
        calendar.setSelect(new LocalDate());
        calendar.setOnCalendarStateChangedListener(new OnCalendarStateChangedListener() {
            @Override
            public void onCalendarStateChange(CalendarState calendarState) {
                if (calendarState == CalendarState.WEEK) {
                    weekBar.setBackgroundResource(R.color.white);
                } else {
                    weekBar.setBackgroundResource(R.drawable.calendar_weekbar_bg);
                }
            }
        });
        calendar.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarChange(BaseCalendar calendarView, int year, int month, LocalDate localDate) {
                AppLog.warn(TAG, "onCalendarChange year = " + year + " month = " + month + " localDate = " + localDate);
                updateMonthText(year, month);
                updateMonthButtons();
                updateCustomMarks(new LocalDate(year, month, 1));
            }
        });
        calendar.setOnCalendarSelectListener(new OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(BaseCalendar calendarView, LocalDate localDate) {
                AppLog.warn(TAG, "onCalendarSelect localDate = " + localDate);
                updateSelectMsgDate(localDate);
                scrollListTo(localDate);
                calendarContainer.hide();
            }
        });
        calendar.setOnNotCustomMarkClickListener(new OnNotCustomMarkClickListener() {
            @Override
            public void onNotCustomMarkClick(LocalDate localdate) {
                ToastUtil.showToastById(calendar.getContext(), R.string.calendar_not_custom_mark_click_tips);
            }
        });
    }

    /**
     * Converts a date to a grid position by counting section headers. The count starts from the
     * grid's own header views and adds one each time the date changes. For example, with 0 header
     * views and items dated A, A, B, a target of B is found at i=2 with headerCount=1, so
     * setSelection(3). The posted 17 dp scroll runs after layout. Only the first item of the
     * target date is used. If none matches, nothing moves and the flag stays clear.
     */
    private void scrollListTo(LocalDate localDate) {
        try {
            int headerCount = trackListView.getHeaderViewCount();
            AppLog.warn(TAG, "scrollListTo headerCount = " + headerCount);
            LDTItem itemFirst = parseResult.mLDTList.get(0);
            LocalDate currentDate = itemFirst.getStartLocalDate();
            for (int i = 0; i < parseResult.mLDTList.size(); i++) {
                LDTItem item = parseResult.mLDTList.get(i);
                // every new date starts a section with its own header row
                if (!item.getStartLocalDate().equals(currentDate)) {
                    currentDate = item.getStartLocalDate();
                    headerCount += 1;
                }
                if (item.getStartLocalDate().equals(localDate)) {
                    AppLog.warn(TAG, "scrollListTo localDate = " + localDate + " i = " + i + " headerCount = "
                            + headerCount);
                    trackListView.setSelection(i + headerCount);
                    trackListView.post(new Runnable() {
                        @Override
                        public void run() {
                            trackListView.scrollListBy((int) DensityUtils.dp2px(trackListView.getContext(), 17f));
                        }
                    });
                    dontUpdateOnScroll = true;
                    break;
                }
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "scrollListTo", e);
        }
    }

    private void updateMonthText(int year, int month) {
        // Zero-pads single-digit months, so month 3 is shown as "-03".
        selectMonthText.setText("" + year + "-" + (month > 9 ? month : ("0" + month)));
    }

    private void updateCustomMarks(LocalDate monthLocalDate) {
        if (monthLocalDate == null) {
            return;
        }
        Set<Object> days = collectMarkDates(monthLocalDate);
        calendar.setCustomMarkDate(days);
    }

    /**
     * Includes the neighbouring months too, so days from the months on either side carry marks.
     * The set removes duplicate days.
     */
    private Set<Object> collectMarkDates(LocalDate monthLocalDate) {
        Set<Object> days = new HashSet<Object>();
        addMonthMarks(monthLocalDate, days);
        addMonthMarks(monthLocalDate.plusMonths(1), days);
        addMonthMarks(monthLocalDate.minusMonths(1), days);
        return days;
    }

    /**
     * Needs parseResult to be loaded; a month with no tracks yields null and adds nothing.
     */
    private void addMonthMarks(LocalDate monthLocalDate, Set<Object> days) {
        Set<LocalDate> markDays = parseResult.getDateOfMonth(monthLocalDate);
        if (markDays != null) {
            days.addAll(markDays);
        }
    }

    /**
     * Arrows are disabled at the ends of the range set by updateCalendarRange.
     */
    private void updateMonthButtons() {
        nextMonthButton.setEnabled(!calendar.isLastMonth());
        prevMonthButton.setEnabled(!calendar.isFirstMonth());
    }

    private void updateSelectMsgDate(LocalDate localDate) {
        // If the formatted text is empty, the previous label is kept rather than blanked.
        String dateFormat = LocalDrvingTrackUtils.formatDate(localDate);
        if (!TextUtils.isEmpty(dateFormat)) {
            selectMsgDateText.setText(dateFormat);
        }
    }

    private void initSelectViews() {
        selectMsgDateText = (TextView) findViewById(R.id.select_msg_date);
        selectMonthText = (TextView) findViewById(R.id.select_month);
        // weekBar must be found before initCalendar, whose state listener changes its background.
        weekBar = findViewById(R.id.calendar_weekbar);
        initCalendar();
        initCalendarContainer();
        prevMonthButton = findViewById(R.id.btn_prev_month);
        prevMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.previousMonth();
            }
        });
        nextMonthButton = findViewById(R.id.btn_next_month);
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.nextMonth();
            }
        });
        findViewById(R.id.select_msg_date_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarContainer.toggle();
            }
        });
    }

    private void initCalendarContainer() {
        // The container view itself is handed over; CalendarContainer finds the same id on it and
        // gets the view back.
        calendarContainer = new CalendarContainer(findViewById(R.id.clendar_container));
        calendarContainer.setListener(new CalendarContainer.VisibilityListener() {
            @Override
            public void onShown() {
                onCalendarShown();
            }

            @Override
            public void onHidden() {
                onCalendarHidden();
            }
        });
    }

    private void onCalendarHidden() {
        setArrowState(selectMsgDateText, false);
    }

    private void onCalendarShown() {
        setArrowState(selectMsgDateText, true);
    }

    /**
     * Open state: up arrow and the checked text colour. Closed state: down arrow and the unchecked
     * colour.
     */
    private void setArrowState(TextView textView, boolean checked) {
        if (checked) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.device_msg_arrow_up, 0);
            textView.setTextColor(getResources().getColor(R.color.device_msg_type_select_text_color_checked));
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.device_msg_arrow_down, 0);
            textView.setTextColor(getResources().getColor(R.color.device_msg_type_select_text_color_unchecked));
        }
    }

    private void addCompleteFooter() {
        // Adds a fixed "completed" footer; initListView calls it before setAdapter.
        View complete = View.inflate(this, R.layout.item_complete_footer, null);
        TextView loadingMsgText = (TextView) complete.findViewById(R.id.loading_msg);
        loadingMsgText.setText(R.string.ID_Completed_common);
        trackListView.addFooterView(complete);
    }

    /**
     * Reads child 0, or child 1 when child 0 is a header filler, and acts only if at least 50% of
     * it is visible. lastScrollPos advances only in that case, so a cell showing 40% is checked
     * again on the next event at the same position. The date comes from the ItemHolder tag. The
     * calendar is then moved to that month so marks and label agree.
     */
    private void updateSelectDateOnScroll(AbsListView view, int firstVisibleItem) {
        if (lastScrollPos == firstVisibleItem) {
            return;
        }
        LDTItem item = null;
        try {
            View itemView = view.getChildAt(0);
            if (itemView instanceof StickyGridHeadersBaseAdapterWrapper.HeaderFillerView) {
                itemView = view.getChildAt(1);
                AppLog.error(TAG, "updateSelctDateIfNeedOnScroll itemView is HeaderFillerView");
            }
            int percents = CommonUtils.getViewVisibilityPercents(itemView);
            AppLog.warn(TAG, "updateSelctDateIfNeedOnScroll itemView = " + itemView + " vPercents = " + percents);
            if (percents >= PERCENTS_VISIBLE_BOUNDARY) {
                lastScrollPos = firstVisibleItem;
                if (itemView.getTag() != null && itemView.getTag() instanceof LocalDrvingTrackGridAdapter.ItemHolder) {
                    item = ((LocalDrvingTrackGridAdapter.ItemHolder) itemView.getTag()).item;
                }
                if (item != null) {
                    LocalDate date = item.getStartLocalDate();
                    setSelectDate(date);
                    jumpCalendarToMonth(date);
                }
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "updateSelctDateIfNeedOnScroll", e);
        }
    }

    private void jumpCalendarToMonth(LocalDate localDate) {
        // A failed month jump is logged and ignored, so scrolling carries on.
        try {
            calendar.jumpToMonth(localDate.getYear(), localDate.getMonthOfYear());
        } catch (Throwable e) {
            AppLog.warnWithTrace(TAG, "calendarJump2Month", e);
        }
    }
    
    private void initListView() {
        trackListView = (StickyGridHeadersGridView) findViewById(R.id.local_drving_track_listView);
        // Section headers scroll away with their items instead of staying pinned.
        trackListView.setAreHeadersSticky(false);
        trackListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int mScrollState;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                AppLog.warn(TAG, "onScroll firstVisibleItem = " + firstVisibleItem + " mDontUpdateWhenScroll = "
                        + dontUpdateOnScroll + " mScrollState = " + mScrollState);
                // Events while idle, such as those raised by layout changes, never change the
                // date; only a user-driven or flinging scroll does.
                if (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // the first scroll after a programmatic jump must not change the selected date
                    if (dontUpdateOnScroll) {
                        dontUpdateOnScroll = false;
                    } else {
                        updateSelectDateOnScroll(view, firstVisibleItem);
                    }
                }
            }
        });
        addCompleteFooter();
        adapter = new LocalDrvingTrackGridAdapter(this, trackListView);
        trackListView.setAdapter(adapter);
    }

    private void registerNetSuccessReceiver() {
        BroadcastUtils2.registerBroadcast(this, "com.qihoo.dr.BROADCAST_CELLULAR_TRANSPORT_NET_SERVICE_SUCCESS",
                netSuccessReceiver);
    }

    private void unregisterNetSuccessReceiver() {
        BroadcastUtils2.unregisterBroadcast(this, netSuccessReceiver);
    }
}
