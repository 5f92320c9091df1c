/*
 * Shows a paged list of parking-monitor records for one device and lets the user select and delete
 * them. The activity reads the device serial from its launch intent and finishes at once if it is
 * empty; otherwise the base list screen drives paging through the adapter, which creates the
 * request task and parses each page. A long press or the bottom button switches the adapter into
 * selection mode, after which row taps toggle checks and the button confirms and sends a delete
 * request. The activity, the adapter and its row holders share the presenter's selection state and
 * the single bottom button.
 */
package com.qihoo.drive;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.community.task.IotRequestTask;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.env.SettingsPrefs;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.IotHttpClient;
import com.qihoo.dr.utils.ItemSizeUtils;
import com.qihoo.dr.utils.SettingCommon;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.http.task.AbsAsyncTask;
import com.qihoo.dr.utils.pojo.JavaBean.ParkongMonitorList;
import com.qihoo.dr.utils.pojo.JavaBean.ParkongMonitorList.Data;
import com.qihoo.dr.utils.ui.TextLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class ActivityParkingMonitorList extends BaseListActivity {

    private static String TAG = "ActivityParkingMonitorList";
    /**
     * Device serial from the intent; every page request, delete request and detail launch carries
     * it, and row taps do nothing while it is empty.
     */
    private String sn;
    private boolean is25G;
    private IotErrorHandler errorHandler;
    private TextView doneButton;
    /**
     * Device model from the intent, sent only as the parameter of the analytics events for opening
     * details and entering edit mode.
     */
    private String model = "";

    private void registerFinishReceiver() {
        BroadcastUtils.registerCloseReceiver(this, finishReceiver2);
    }

    private void unregisterFinishReceiver() {
        BroadcastUtils.unregisterCloseReceiver(this, finishReceiver2);
    }

    /**
     * Closes this screen when the shared close broadcast arrives; registered in onCreate only once
     * the serial is known to be present.
     */
    private BroadcastReceiver finishReceiver2 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public int getTitleResId() {
        return R.string.activity_parking_monitor_title;
    }

    @Override
    public int getEmptyMessageId() {
        return R.string.parking_monitor_list_no_data;
    }

    @Override
    public int getCompleteMessageId() {
        return R.string.parking_monitor_list_load_completed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The done button is looked up before the serial check, so it already exists even on the
        // path that finishes immediately.
        super.onCreate(savedInstanceState);
        initDoneButton();
        sn = getIntent().getStringExtra("ARG_SN");
        is25G = getIntent().getBooleanExtra("ARG_IS_25G", false);
        model = getIntent().getStringExtra("ARG_MODEL");
        if (TextUtils.isEmpty(sn)) {
            ToastUtil.showToastById(this, R.string.parking_monitor_list_sn_null);
            finish();
        } else {
            registerFinishReceiver();
            // Header and load state are set up only on the valid-serial path, before the base
            // class starts loading pages.
            setLoadState(R.color.app_bg_f0f0f0);
            initHeader();
        }
    }

    private void initHeader(){
        addHearder(LayoutInflater.from(this).inflate(R.layout.activity_parking_monitor_header,null));
    }

    private boolean is25G(){
        return is25G;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (errorHandler != null) {
            // Closes any error dialogs the handler still shows so they do not outlive the
            // activity.
            errorHandler.dismissAll();
        }
        unregisterFinishReceiver();
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_common;
    }

    /**
     * Builds the request for one page of records; the adapter creates a new one through createTask
     * for each load.
     */
    public static class ParkingMonitorListTask extends IotRequestTask {
        private String sn;

        public ParkingMonitorListTask(Context context, String sn) {
            super(context);
            this.sn = sn;
        }

        @Override
        protected String getUrl() {
            return CommonUtils.getHttpsUrl(AppConfig.iotHost, "/parkingMonitor/getListV2");
        }

        @Override
        protected TreeMap<String, String> buildParams(String... params) {
            // A TreeMap keeps keys sorted (count, page, sn). The first argument is the page and
            // the optional second the page size, which defaults to "10": called with ("2"), it
            // yields count=10, page=2, sn=<serial>.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("sn", sn);
            map.put("page", params[0]);
            if (params != null && params.length > 1) {
                map.put("count", params[1]);
            } else {
                map.put("count", "10");
            }
            return map;
        }
    }

    /**
     * Inner class so rows can reach the activity's serial, model, done button and selection
     * helpers.
     */
    public class ParkingMonitorAdapter extends PagingListAdapter<Data> {
        /**
         * Shared by all row holders and computed on the first bind, so every photo in the list
         * uses the same size.
         */
        private ItemSizeUtils.ItemSize itemSize;

        /**
         * Shows the bottom button only while the list has rows; with zero rows it is hidden, so
         * edit mode cannot be entered on an empty list.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (doneButton!=null) {
                if(getCount() > 0){
                    doneButton.setVisibility(View.VISIBLE);
                }else{
                    doneButton.setVisibility(View.GONE);
                }
            }
        }

        public ParkingMonitorAdapter(Activity context) {
            super(context);
        }

        @Override
        public PagingListAdapter<Data>.ViewHolder createViewHolder() {
            return new ParkingMonitorItemHolder();
        }

        class ParkingMonitorItemHolder extends PagingListAdapter<Data>.ViewHolder {
            private TextView timeView;
            private TextView dateView;
            private TextView typeView;
            private ThumbDraweeView frontPhotoView;
            private ThumbDraweeView backPhotoView;
            private TextView addressView;
            private View addressLayout;
            private View redPoint;
            private CheckBox checkBox;

            public ParkingMonitorItemHolder() {
                super(R.layout.item_parking_monitor);
                timeView = (TextView) itemView.findViewById(R.id.time);
                dateView = (TextView) itemView.findViewById(R.id.date);
                typeView = (TextView) itemView.findViewById(R.id.text_type);
                frontPhotoView = (ThumbDraweeView) itemView.findViewById(R.id.image1);
                backPhotoView = (ThumbDraweeView) itemView.findViewById(R.id.image2);
                redPoint = itemView.findViewById(R.id.red_point);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                // The checkbox is display-only; the row click listener sets it and updates the
                // adapter's checked positions, so the two stay in step.
                checkBox.setClickable(false);
                itemView.setOnClickListener(clickListener);
                itemView.setOnLongClickListener(longClickListener);
                addressView = (TextView) itemView.findViewById(R.id.parking_monitor_addr);
                addressLayout = itemView.findViewById(R.id.layout_parking_monitor_addr);
            }

            // Layout width plus horizontal margins.
            private int getItemWidth(View v) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                return lp.width + getHorizontalMargin(v);
            }

            private int getHorizontalMargin(View v) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                return lp.leftMargin + lp.rightMargin;
            }

            @Override
            public void bind(Data data) {
                super.bind(data);
                // item is set by super.bind; when it is null the row keeps the views it had.
                if (item == null) {
                    return;
                }
                timeView.setText(item.getTimeDisplay());
                dateView.setText(item.getDateDisplay(dateView.getContext()));
                if(is25G()){
                    typeView.setText(R.string.parking_monitor_type);
                }else{
                    typeView.setText(R.string.parking_monitor_type);
                }

                // Sums the time view and red point widths with their margins, both photo margins
                // and the row's left padding, then passes that total with a count of 2 and the
                // front photo's aspect ratio. For example, 60+8, 10+8, 8, 8 and 12 give 114.
                if (itemSize == null) {
                    itemSize = new ItemSizeUtils.ItemSize();
                    int photoWidth = getItemWidth(timeView) + getItemWidth(redPoint)
                            + getHorizontalMargin(frontPhotoView) + getHorizontalMargin(backPhotoView) + itemView.getPaddingLeft();
                    itemSize.computeWidthFromScreen(frontPhotoView.getContext(),
                            photoWidth, 2, frontPhotoView.getAspectRatio());
                    AppLog.warn("ParkongMonitorListAdapter", "setData mItemSize = " + itemSize.toString());
                }
                // Each photo is sized and loaded only when its URL is present; otherwise it is
                // hidden, so a row may show one photo, two or none.
                if (data.photos != null && !TextUtils.isEmpty(data.photos.frontPhoto)) {
                    setViewSize(frontPhotoView, itemSize.itemWidth, itemSize.itemHeight);
                    frontPhotoView.setImageURIWithSize(Uri.parse(data.photos.frontPhoto), itemSize.itemWidth, itemSize.itemHeight);
                    frontPhotoView.setVisibility(View.VISIBLE);
                } else {
                    frontPhotoView.setVisibility(View.GONE);
                }
                if (data.photos != null && !TextUtils.isEmpty(data.photos.backPhoto)) {
                    setViewSize(backPhotoView, itemSize.itemWidth, itemSize.itemHeight);
                    backPhotoView.setImageURIWithSize(Uri.parse(data.photos.backPhoto), itemSize.itemWidth, itemSize.itemHeight);
                    backPhotoView.setVisibility(View.VISIBLE);
                } else {
                    backPhotoView.setVisibility(View.GONE);
                }
                // Checkbox state comes from the adapter's checked positions, not from the recycled
                // view, so reused rows show the right selection.
                if (getSelectionMode()) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(isChecked(position));
                } else {
                    checkBox.setVisibility(View.GONE);
                }

                // The address row and its container are shown or hidden together, depending on
                // whether a non-empty address is present.
                if(data.location != null && !TextUtils.isEmpty(data.location.addr)){
                    addressView.setText(data.location.addr);
                    addressView.setVisibility(View.VISIBLE);
                    addressLayout.setVisibility(View.VISIBLE);
                }else{
                    addressView.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                }

            }

            /**
             * Writes the computed size into the view's existing layout params and reapplies them
             * so the layout takes the new width and height.
             */
            private void setViewSize(View view, int w, int h) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = w;
                lp.height = h;
                view.setLayoutParams(lp);
            }

            /**
             * A long press outside selection mode enters it and checks the pressed row. Returning
             * true consumes the press in either mode, so the click listener does not also run and
             * toggle the row.
             */
            private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (!isSelectionMode()) {
                        setSelectionMode(true);
                        checkPosition(position);
                    }
                    return true;
                }
            };


            private View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignores taps until the row is bound and while there is no serial, since the
                    // detail screen needs both.
                    if (item == null || TextUtils.isEmpty(sn)) {
                        return;
                    }
                    if (getSelectionMode()) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            uncheckPosition(position);
                        } else {
                            checkBox.setChecked(true);
                            checkPosition(position);
                        }
                        // After each toggle the delete button is enabled only while at least one
                        // row is checked.
                        updateDoneButton();
                    } else {
                        StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_Monitor_details", "Model", model);
                        Intent intent = new Intent(ActivityParkingMonitorList.this, ActivityParkingMonitorDetail.class);
                        // Passes the bound record itself to the detail screen along with the
                        // serial; the cast requires the record type to be Parcelable.
                        intent.putExtra("ARG_PARKING_MONITOR_DETAIL", (Parcelable) item);
                        intent.putExtra("ARG_PARKING_MONITOR_SN", sn);
                        startActivity(intent);
                    }
                }
            };
        }

        @Override
        public AbsAsyncTask createTask() {
            return new ParkingMonitorListTask(context, sn);
        }

        @Override
        public List parseResponse(JSONObject response) {
            // Maps the response onto the list type with Gson. On success it stores the reported
            // total under a per-serial settings key and returns this page's records; a missing
            // result or any parse error returns null.
            try {
                Gson gson = new Gson();
                ParkongMonitorList parkongMonitorList = gson.fromJson(response.toString(), ParkongMonitorList.class);
                if (parkongMonitorList != null && parkongMonitorList.result != null) {
                    String key = SettingCommon.buildKey("MY_READED_PARKING_MONITOR_COUNT_", sn);
                    SettingsPrefs.setLong(key, parkongMonitorList.result.total);
                    return parkongMonitorList.result.data;
                }
            } catch (Throwable th) {
                AppLog.warnWithTrace("ParkongMonitorListAdapter", "convertTs", th);
            }
            return null;
        }


        /**
         * Turns checked positions into records in the order the adapter reports them; a position
         * outside the loaded items throws and is skipped, so the result can be shorter than the
         * checked count.
         */
        public List<Data> getSelectedItems() {
            List<Data> selected = new ArrayList<Data>();
            for (int pos : getCheckedPositions()) {
                try {
                    selected.add(items.get(pos));
                } catch (Throwable th) {
                    // ignored.
                }
            }
            return selected;
        }
    }

    @Override
    public void onLayoutReady() {
    }

    @Override
    public PagingListAdapter createAdapter() {
        return new ParkingMonitorAdapter(this);
    }

    @Override
    public void onError(int errorCode) {
        AppLog.warn(TAG, "onLoadError errorCode = " + errorCode);
        // The handler is created once, on the first error, and reused. A fresh session reloads the
        // list from the start, and dismissing the error dialog closes the screen.
        if (errorHandler == null) {
            errorHandler = new IotErrorHandler(this);
            errorHandler.setCallback(new IotErrorHandler.ErrorHandlerCallback() {

                @Override
                public void onSessionReceived(String newSession) {
                    if (presenter != null) {
                        presenter.refresh();
                    }
                }

                @Override
                public void onErrorDismissed() {
                    finish();
                }
            });
        }
        // Loading stops only when the handler reports that it took charge of this code; otherwise
        // the base list shows its own failure text.
        if (errorHandler.handleErrorCode(errorCode)) {
            if (presenter != null) {
                presenter.stopLoading();
            }
        }
    }

    private void initDoneButton() {
        doneButton = (TextView) findViewById(R.id.btnDone);
        // One button serves both modes: outside selection mode a tap enters it, and inside it a
        // tap asks to delete the checked rows.
        doneButton.setText(R.string.ID_Delete);
        doneButton.setTextColor(getResources().getColorStateList(R.color.activity_parking_monitor_list_delete_btn_text_color));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectionMode()) {
                    onDeleteClicked();
                } else {
                    StatAgentHelper.onEventWithParam(v.getContext(), "connect_remote_Monitor_edit", "Model", model);
                    setSelectionMode(true);
                }

            }
        });
    }

    /**
     * Reads the mode from the adapter through the presenter; before either exists it reports
     * false.
     */
    private boolean isSelectionMode() {
        if (presenter != null && presenter.adapter != null) {
            return presenter.adapter.getSelectionMode();
        }
        return false;
    }

    private void setSelectionMode(boolean value) {
        if (presenter != null) {
            presenter.setSelectionMode(value);
        }
        // Entering selection mode starts with nothing checked, so the button is disabled until a
        // row is checked; leaving it re-enables the button so it can start edit mode again.
        if (value) {
            updateDoneButton();
        } else {
            doneButton.setEnabled(true);
        }
    }

    private void updateDoneButton() {
        if (presenter != null && presenter.adapter != null) {
            if (presenter.adapter.getCheckedPositions().size() > 0) {
                doneButton.setEnabled(true);
                return;
            }
        }
        doneButton.setEnabled(false);
    }

    private void onDeleteClicked() {
        showDeleteConfirm();
    }

    private void showDeleteConfirm() {
        if (presenter != null && presenter.adapter != null) {
            // The dialog appears only when at least one record is selected; its text is formatted
            // with the count, e.g. three checked rows give the tip filled with 3.
            List<Data> selected = ((ParkingMonitorAdapter) presenter.adapter).getSelectedItems();
            if (selected != null) {
                int selectedSize = selected.size();
                if (selectedSize > 0) {
                    Dialog dialog = DialogUtils.messageDialogWithButtonIds(this, R.layout.dialog_exit_confirm, "",
                            getString(R.string.parking_monitor_list_delete_tips, selectedSize),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    deleteSelected();
                                }
                            },
                            null, R.string.ID_Delete, 0);
                    dialog.show();
                }
            }
        }
    }

    private void deleteSelected(){
        if (presenter == null || presenter.adapter == null) {
            return;
        }
        // Selection is read again here rather than passed from the dialog, so it reflects the
        // checked rows at the moment of confirming.
        List<Data> selected = ((ParkingMonitorAdapter) presenter.adapter).getSelectedItems();
        final TextLoadingDialog loadingDialog = TextLoadingDialog.createWithResId(this, R.string.ID_Deleting);
        loadingDialog.show();
        AccountManager account = AccountManager.getInstance();
        // The request needs a logged-in account's token; without one the loading dialog is closed
        // and nothing is sent or shown.
        if(account != null && account.isLoggedIn()){
            IotHttpClient.deleteParkingMonitor(this, account.getUserToken(), sn,
                    IotHttpClient.joinAlarmIds(selected),
                    new IotHttpClient.RequestCallback() {
                        @Override
                        public void onSuccess(Object... params) {
                            loadingDialog.dismiss();
                            try {
                                ((ParkingMonitorAdapter) presenter.adapter).removeCheckedItems();
                                doneButton.setEnabled(false);
                            } catch (Throwable th) {
                                AppLog.warnWithTrace(TAG, "doDelete", th);
                            }
                        }

                        @Override
                        public void onFail(int errorCode, String errorTag) {
                            loadingDialog.dismiss();
                            // On failure the rows and their checks are kept, so the user can retry
                            // from the same selection.
                            ToastUtil.showToastById(ActivityParkingMonitorList.this, R.string.drving_track_delete_fail);
                        }
                    });
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public String getMessage(int erroCode) {
        AppLog.warn(TAG, "getNetRequestFailText erroCode = " + erroCode);
        int error = erroCode;
        // The error text also depends on whether the camera session is currently bound.
        return IotErrorHandler.getErrorMessage(this, error, DrApplication.getInstance().getCameraSession().isBound());
    }


    @Override
    public void finish() {
        // While rows are being selected, finishing only leaves selection mode; the activity closes
        // on a call made outside selection mode.
        if (isSelectionMode()) {
            setSelectionMode(false);
        } else {
            super.finish();
        }
    }
}
