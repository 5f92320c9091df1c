/*
 * Pages through the reward records of one share. PagingListAdapter runs GiftListTask, which sends
 * the page, a fixed length of 20, the share id and startId. Each JSON response is parsed by Gson
 * into a RewardRecord, and its list becomes the next page. startId is taken from the first
 * response after a reset and sent unchanged with later pages until resetPage sets it back to "0".
 * Each row shows an avatar, a rich-text note, a time and an amount coloured by sign. Tapping the
 * row, the note or a link in the note opens the giver's profile.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.qihoo.dr.community.ActivityNewProfile;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.pojo.JavaBean.RewardRecord;
import com.qihoo.dr.community.task.RsaParamsTask;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.http.task.AbsAsyncTask;
import com.qihoo.dr.utils.view.RichText;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class RewardRecordAdapter extends PagingListAdapter<RewardRecord.Item> {
    private String shareId;
    /**
     * Inline note images are 33dp; imageSize is used as their width and maxImageWidth, which
     * equals it, as their height.
     */
    private int imageSize = (int) DensityUtils.dp2px(context, 33.0F);
    private int maxImageWidth = imageSize;
    /**
     * "0" means no start id has been received since the last reset; see parseRecord.
     */
    private String startId = "0";

    public RewardRecordAdapter(Context context, String shareId) {
        super(context);
        this.shareId = shareId;
    }

    @Override
    public AbsAsyncTask createTask() {
        return new GiftListTask(context);
    }

    @Override
    public List parseResponse(JSONObject responseJson) {
        // The whole response is turned back into a string and mapped onto RewardRecord by Gson.
        RewardRecord record = new Gson().fromJson(responseJson.toString(), RewardRecord.class);
        return parseRecord(record);
    }

    @Override
    public PagingListAdapter<RewardRecord.Item>.ViewHolder createViewHolder() {
        return new RewardRecordHolder();
    }

    class RewardRecordHolder extends PagingListAdapter<RewardRecord.Item>.ViewHolder {
        private SimpleDraweeView avatarView;
        private RichText noteView;
        private TextView timeView;
        private TextView amountView;
        private View topLineView;

        public RewardRecordHolder() {
            super(AppResources.CommunityLayoutRes.item_reward_record);
            avatarView = (SimpleDraweeView) itemView.findViewById(AppResources.ViewIds.icon);
            noteView = (RichText) itemView.findViewById(AppResources.ViewIds.title);
            timeView = (TextView) itemView.findViewById(AppResources.ViewIds.timestamp);
            amountView = (TextView) itemView.findViewById(AppResources.ViewIds.count);
            topLineView = itemView.findViewById(AppResources.ViewIds.line_top);

            // Every inline image in the note is forced to the same fixed size.
            noteView.setImageFixListener(new RichText.ImageFixListener() {
                @Override
                public void fixImage(RichText.ImageEntry imageEntry) {
                    imageEntry.setWidth(imageSize);
                    imageEntry.setHeight(maxImageWidth);
                }
            });

            // A link tap is reported as handled and sent to the same profile handler as a row tap.
            noteView.setOnURLClickListener(new RichText.OnUrlClickListener() {
                @Override
                public boolean onUrlClick(String url) {
                    itemClickListener.onClick(noteView);
                    return true;
                }
            });
            // itemClickListener's field initializer runs before this constructor body, so it is
            // already set here.
            noteView.setOnClickListener(itemClickListener);
            itemView.setOnClickListener(itemClickListener);
        }

        private void updateNoteLayout(RewardRecord.Item i) {
            // Every bind sets the note's top margin to 10dp.
            int top = (int) DensityUtils.dp2px(context, 10.0F);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) noteView.getLayoutParams();
            lp.topMargin = top;
            noteView.setLayoutParams(lp);
        }

        private void updateAmount(RewardRecord.Item i) {
            amountView.setText(i.amount);

            try {
                // Amounts starting with "-" are grey and all others use the count colour. Any
                // exception, such as from a null amount, is only logged and leaves the previous
                // colour.
                if (i.amount.startsWith("-")) {
                    amountView.setTextColor(context.getResources().getColor(AppResources.ColorRes.gray_adadad));
                } else {
                    amountView.setTextColor(context.getResources().getColor(AppResources.ColorRes.cherry_account_item_count));
                }
            } catch (Exception e) {
                AppLog.warnWithTrace("RewardRecordLIstAdapter", "updateCount", e);
            }
        }

        @Override
        public void bind(RewardRecord.Item i) {
            super.bind(i);
            // super.bind stores the item; a null item leaves the row's views as they were.
            if (item == null) {
                return;
            }
            noteView.setRichText(i.note);

            updateNoteLayout(i);

            timeView.setText(i.create_time);

            updateAmount(i);

            avatarView.setImageURI(Uri.parse(i.avatar_url));

            // Only the first row shows the top divider.
            if (position == 0) {
                topLineView.setVisibility(View.VISIBLE);
            } else {
                topLineView.setVisibility(View.GONE);
            }
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that CommonUtils flags as double clicks are ignored, and items without a
                // qid open nothing.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                if (item == null || TextUtils.isEmpty(item.qid)) {
                    return;
                }
                Intent intent = new Intent(context, ActivityNewProfile.class);
                intent.putExtra("ARG_QID", item.qid);
                intent.putExtra("ARG_AVATAR_URL", item.avatar_url);
                intent.putExtra("ARG_NICKNAME", item.nickName);
                context.startActivity(intent);
            }
        };

    }

    /**
     * A null record gives null, and a missing or empty list gives an empty list. startId is taken
     * from the response only while it holds "0".
     */
    private List parseRecord(RewardRecord result) {
        if (result == null) {
            return null;
        }
        // startId changes only while it is "0". For example, if the first page brings "57", later
        // requests keep sending "57" whatever their responses hold.
        if (result.data != null && "0".equals(startId)) {
            startId = result.data.startid;
        }
        List<RewardRecord.Item> items = new ArrayList<>();
        // A non-empty parsed list is returned as it is; otherwise a new empty list is returned.
        if (result.data != null && result.data.lists != null && result.data.lists.size() > 0) {
            items = result.data.lists;
        }
        return items;
    }

    public void resetStartId() {
        startId = "0";
    }

    class GiftListTask extends RsaParamsTask {
        public GiftListTask(Context context) {
            super(context);
        }

        @Override
        protected String getUrl() {
            return CommonUtils.getHttpsUrl(Constants2.serverUrl, "/share_publics/get_share_gift");
        }

        @Override
        protected TreeMap<String, String> buildParams(String... strings) {
            // The TreeMap keeps the parameters sorted by key; strings[0] must hold the page value.
            TreeMap<String, String> params = new TreeMap<>();
            params.put("length", "20");
            params.put("page", strings[0]);
            params.put("share_id", shareId);
            params.put("startid", startId);
            return params;
        }

        @Override
        public Object buildBizparams(String... strings) {
            return null;
        }
    }

    @Override
    public void resetPage() {
        super.resetPage();
        resetStartId();
    }

}
