/*
 * Shows a paged list of entries fetched from /sns/at_me_list, where each row shows a sender name,
 * avatar, rich message, time and thumbnail. PagingListAdapter drives the loading: createTask
 * builds an AtMeTask carrying the account token, and parseResponse maps the JSON onto AtMe items
 * with Gson. advancePage then stores the at_id of the last item as the cursor for the next
 * request. The cursor starts at -1, which buildParams reads as the first page, so it leaves min_id
 * out. Taps on a row open the photo detail for its share_id, and taps on the avatar open the
 * sender's profile.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.qihoo.drive.DrApplication;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.R;
import com.qihoo.dr.community.ActivityNewProfile;
import com.qihoo.dr.community.PhotoDetailActivity;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.pojo.JavaBean.AtMeListResult;
import com.qihoo.dr.pojo.JavaBean.AtMeListResult.AtMe;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.StatReporter;
import com.qihoo.dr.utils.http.task.AbsAsyncTask;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.view.RichText;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class AtMeListAdapter extends PagingListAdapter<AtMe>{
    /**
     * Pixel size of the inline images in the rich message, a 33dp square; the fixImage listener
     * applies it to every image entry.
     */
    private int imageWidth;
    private int imageHeight;
    private String source;
    public AtMeListAdapter(Context context, String source) {
        super(context);
        // Set after super() because the base constructor has already copied its default firstPage
        // of 1 into currentPage; AtMeTask reads "-1" as no cursor.
        firstPage = -1;
        currentPage = firstPage;
        imageWidth = (int) DensityUtils.dp2px(context, 33);
        imageHeight = imageWidth;
        this.source = source;
    }

    @Override
    public void advancePage(List<AtMe> items) {
        // Cursor paging: the last item's at_id becomes min_id for the next request. For example, a
        // page ending at at_id 812 makes the next request send min_id=812. onPageResult calls this
        // only with a non-empty list.
        currentPage = items.get(items.size() - 1).at_id;
    }

    @Override
    public PagingListAdapter<AtMe>.ViewHolder createViewHolder() {
        return new AtMeViewHolder();
    }

    @Override
    public AbsAsyncTask createTask() {
        return new AtMeTask(context);
    }

    @Override
    public List parseResponse(JSONObject response) {
        try {
            Gson mGson = new Gson();
            AtMeListResult result = mGson.fromJson(response.toString(), AtMeListResult.class);
            if (result != null && result.data != null && result.data.list != null) {
                result.data.list.size();
            }
            // If result or result.data is null this throws, and the catch below returns null,
            // which onPageResult treats as an empty page.
            return result.data.list;
        } catch(Throwable ex){
            AppLog.warnWithTrace("AtMeListAdapter","convertTs",ex);
            return null;
        }
    }

    class AtMeViewHolder extends PagingListAdapter<AtMe>.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private RichText contentView;
        private TextView timeView;
        private ThumbDraweeView thumbView;
        private View vipIcon;

        /**
         * The row, the message text and any link in it share this listener, so each of these taps
         * opens the photo detail for the bound item; only the avatar differs.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }
                Intent intent = new Intent(context, PhotoDetailActivity.class);
                intent.putExtra("share_id", String.valueOf(item.share_id));
                context.startActivity(intent);
            }
        };

        public AtMeViewHolder() {
            super(R.layout.item_at_me);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.title);
            contentView = (RichText) itemView.findViewById(R.id.content);
            // Forces every inline image in the message to the fixed square size instead of its own
            // size.
            contentView.setImageFixListener(new RichText.ImageFixListener() {
                @Override
                public void fixImage(RichText.ImageEntry entry) {
                    entry.setWidth(imageWidth);
                    entry.setHeight(imageHeight);
                }
            });
            timeView = (TextView) itemView.findViewById(R.id.timestamp);
            thumbView = (ThumbDraweeView) itemView.findViewById(R.id.iv_thumb);
            vipIcon = itemView.findViewById(R.id.vip_icon);
            itemView.setOnClickListener(clickListener);
            contentView.setOnClickListener(clickListener);
            // Link taps are routed to the same photo-detail click, and the link string itself is
            // not used.
            contentView.setOnURLClickListener(new RichText.OnUrlClickListener() {
                @Override
                public boolean onUrlClick(String s) {
                    clickListener.onClick(contentView);
                    return true;
                }
            });
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A profile needs a qid, so avatar taps on rows without one do nothing.
                    if (item == null || TextUtils.isEmpty(item.qid)) {
                        return;
                    }
                    Intent intent = new Intent(context, ActivityNewProfile.class);
                    intent.putExtra("ARG_QID", item.qid);
                    intent.putExtra("ARG_AVATAR_URL", item.icon);
                    intent.putExtra("ARG_NICKNAME", item.nick_name);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public void bind(AtMe item) {
            // super.bind stores the item, so the click listeners, which read item at tap time, act
            // on the row's current data after view reuse.
            super.bind(item);
            if (item == null) {
                return;
            }
            // Falls back to user_name when nick_name is empty, then passes the name through
            // CommonUtils.keepNickname.
            nameView.setText(CommonUtils.keepNickname(TextUtils.isEmpty(item.nick_name) ? item.user_name : item.nick_name));
            // The generated rich text is cached on the item, so later binds of the same item skip
            // building it again.
            if (TextUtils.isEmpty(item.rich_message)) {
                item.rich_message = CommonUtils.genRichShareText(item.message, item.at_friends_info, item.at_topics_info, false);
            }

            contentView.setRichText(item.rich_message);

            timeView.setText(item.time);
            avatarView.setImageURI(Uri.parse(item.icon));
            thumbView.setImageURI(Uri.parse(item.thumb_url));
            // Only vip == 1 shows the badge; any other value hides it.
            vipIcon.setVisibility(item.vip == 1 ? View.VISIBLE : View.GONE);
        }
    }

    class AtMeTask extends StatReporter {
        public AtMeTask(Context context) {
            super(context);
            // The account token is sent as the cookie when an AccountManager exists; otherwise the
            // request goes without one.
            AccountManager accountManager = DrApplication.getInstance().getAccountManager();
            if (accountManager != null) {
                setCookie(accountManager.getToken());
            }
        }

        @Override
        protected String getUrl() {
            return CommonUtils.getHttpsUrl(AppConfig.apiHost,"/sns/at_me_list");
        }

        @Override
        protected TreeMap<String, String> buildParams(String... strings) {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("platform", "2");
            // strings[0] is the cursor that PagingListAdapter.loadData passes as a string. For
            // example, "-1" gives only platform=2, while "812" gives platform=2 and min_id=812.
            if (!strings[0].equals("-1")) {
                params.put("min_id", strings[0]);
            }
            return params;
        }
    }
}
