/*
 * Full-screen dimmed popup that loads the user's gift list and balance when it is constructed and
 * appears only after a successful response. The network callback parses the JSON into giftData,
 * then posts UI work to handler, which updates the horizontal list and balance and shows the popup
 * at the bottom. Tapping an item records its id and numeric value. The give button dismisses the
 * popup and passes that pair to the listener. giftCall tracks the request in flight, and
 * dismissAndCancel cancels it and drops the handler so that later responses post nothing.
 */
package com.qihoo.dr.community;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.pojo.JavaBean.GiftList;
import com.qihoo.dr.community.api.RsaUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class GiftPopupDlg extends PopupWindow {
    /**
     * Black with alpha 0x66 (102 of 255, about 40 percent opacity), drawn behind the content as
     * the popup background.
     */
    public static final int DIM_COLOR = Color.argb(0x66, 0, 0, 0);
    private View anchorView;
    private Context context;
    /**
     * Created on the constructing thread. Response handling is posted back to it, and null means
     * dismissAndCancel has run.
     */
    private Handler handler = new Handler();

    private RecyclerView giftList;
    private GiftAdapter adapter;
    private TextView moneyView;

    private OnGiftSelectedListener listener;
    /**
     * Stays null until the user taps an item, and the give button refuses to proceed while it is
     * empty.
     */
    private String selectedGiftId;
    /**
     * Keeps its previous value, initially 0, when the tapped item's value fails to parse.
     */
    private int selectedGiftValue;//礼物价值
    private GiftList giftData;


    /**
     * Non-null only while the gift request is pending. It is cleared on the handler thread once a
     * result is handled, or when dismissAndCancel cancels it.
     */
    private Call giftCall;


    public GiftPopupDlg(View anchorView, Context context, OnGiftSelectedListener listener) {
        // The inflated layout fills the screen, and the popup is focusable.
        super(LayoutInflater.from(context).inflate(AppResources.CommunityLayoutRes.fragment_gift_popup_dlg, null, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.anchorView = anchorView;
        this.context = context;
        this.listener = listener;

        initViews();
        CommonUtils.fitPopupWindowOverStatusBar(this, true);
    }

    private Context getContext() {
        return context;
    }

    protected void initViews() {
        View view = getContentView();
        setBackgroundDrawable(new ColorDrawable(DIM_COLOR));
        setTouchable(true);
        // Any touch that reaches the root view is consumed, and lifting the finger dismisses the
        // popup, so tapping the dim area closes it.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                return true;
            }
        });
        giftList = (RecyclerView) view.findViewById(AppResources.ViewIds.gift_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftList.setLayoutManager(layoutManager);
        giftList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 14.3 dp gap after each gift item, converted to pixels for the current
                // screen density.
                outRect.set(0, 0, (int) DensityUtils.dp2px(getContext(), 14.3f), 0);
            }
        });
        adapter = new GiftAdapter();
        giftList.setAdapter(adapter);

        moneyView = (TextView) view.findViewById(AppResources.ViewIds.textView_mymoney);

        RsaUtils rsaUtils = new RsaUtils();

        view.findViewById(AppResources.ViewIds.button_give).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no gift chosen, a toast is shown and the popup stays open.
                        if (TextUtils.isEmpty(selectedGiftId)) {
                            ToastUtil.showToast(getContext(), getContext().getString(AppResources.CommunityStringRes.select_gift_toast));
                            return;
                        }
                        // Dismissed before the listener runs, so the listener sees a closed popup.
                        dismiss();
                        listener.onGiftSelected(selectedGiftId, selectedGiftValue);
                    }
                }
        );


        // The request starts during construction. Nothing is shown until the success branch below
        // calls showAtLocation.
        giftCall = rsaUtils.postRequest(getContext(), AccountManager.getInstance().getUsid(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                AppLog.warnWithTrace("GiftPopupDlg", "onFailure", e);
                handleFailure();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read and parsed on the callback's thread. Only view changes are
                // posted to handler.
                String jsonStr = response.body().string();
                AppLog.warn("GiftPopupDlg", jsonStr);
                try {
                    Gson gson = new Gson();
                    giftData = gson.fromJson(jsonStr, GiftList.class);
                    // Falls through to handleFailure when the server reports failure or the
                    // handler is already null. In the null case handleFailure also posts nothing.
                    if (giftData.isSuccess() && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the update when there is no anchor or no context to show
                                // against.
                                if (anchorView == null) {
                                    return;
                                }
                                if (anchorView.getContext() == null) {
                                    return;
                                }
                                // Clears the finished call so that a later dismissAndCancel does
                                // not try to cancel it.
                                giftCall = null;
                                adapter.notifyDataSetChanged();
                                giftList.getLayoutManager().requestLayout();
                                moneyView.setText(String.valueOf(giftData.getData().getAmount()));
                                // The popup first becomes visible here, at the bottom of the
                                // anchor's window.
                                showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
                            }
                        });
                        // Returns early so that a successful response does not also run
                        // handleFailure.
                        return;
                    }
                } catch (Exception e) {
                    AppLog.warnWithTrace("GiftPopupDlg", "onResponse", e);
                }
                // Reached when parsing throws, when the response is not a success, or when the
                // handler was null.
                handleFailure();
            }

            // Shows a network-error toast and dismisses the popup on the handler thread, unless
            // dismissAndCancel has already nulled the handler.
            private void handleFailure() {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            giftCall = null;
                            ToastUtil.showToast(getContext(), getContext().getString(AppResources.CommunityStringRes.network_error_message_no_network));
                            dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Nulling the handler stops any further posts from the callback. Runnables that were already
     * posted still run.
     */
    public void dismissAndCancel() {
        dismiss();
        if (giftCall != null) {
            giftCall.cancel();
            giftCall = null;
        }
        handler = null;
    }

    /**
     * Reads the outer giftData, so it shows no items until a response has been parsed. It also
     * keeps a single selected view.
     */
    private class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> implements View.OnClickListener {

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int position) {
            bindGift(holder, position);
        }

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public GiftViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new GiftViewHolder(LayoutInflater.from(getContext()).inflate(AppResources.CommunityLayoutRes.gift_list_item, parent, false));
        }

        public void bindGift(GiftViewHolder holder, int position) {
            // The position indexes straight into the parsed gift list, which getItemCount sizes
            // through giftData.getDataCount().
            GiftList.DataEntity.GiftListEntity giftItem = giftData.getData().getGift_list().get(position);
            holder.giftImage.setImageURI(Uri.parse(giftItem.getIcon()));
            holder.giftDesc.setText(giftItem.getName());
            holder.giftValue.setText(giftItem.getValue());
            // The value text is filled in but hidden, so only the icon and name show.
            holder.giftValue.setVisibility(View.GONE);
            // Every item shares the adapter as its click listener. The holder is recovered from
            // the tag set in GiftViewHolder's constructor.
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            if (giftData == null) {
                return 0;
            }
            return giftData.getDataCount();
        }

        @Override
        public void onClick(View v) {
            // The tag is the GiftViewHolder stored by itemView.setTag(this).
            GiftViewHolder holder = (GiftViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            selectedGiftId = giftData.getData().getGift_list().get(position).getId();
            try {
                // A value of "10" gives 10. A non-numeric value is logged and leaves
                // selectedGiftValue unchanged.
                selectedGiftValue = Integer.parseInt(giftData.getData().getGift_list().get(position).getValue());
            } catch (Throwable t) {
                AppLog.warnWithTrace("GiftPopupDlg", "parseInt mSelectGiftValue", t);
            }
            // Only one item stays selected: the previous item view is cleared before the new one
            // is marked.
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            v.setSelected(true);
            selectedView = v;
        }

        /**
         * The item view marked selected most recently, or null before the first tap.
         */
        private View selectedView;

        class GiftViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView giftImage;
            TextView giftDesc;
            TextView giftValue;

            public GiftViewHolder(View itemView) {
                super(itemView);
                giftImage = (SimpleDraweeView) itemView.findViewById(AppResources.ViewIds.gift_image);
                giftDesc = (TextView) itemView.findViewById(AppResources.ViewIds.gift_desc);
                giftValue = (TextView) itemView.findViewById(AppResources.ViewIds.gift_value);
                itemView.setTag(this);
            }
        }

    }


    /**
     * Receives the chosen gift's id and the integer parsed from its value.
     */
    public interface OnGiftSelectedListener {
        void onGiftSelected(String id, int money);
    }
}
