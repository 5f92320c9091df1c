/*
 * Pages through comments fetched from the "/share/my_comments" endpoint and shows each one as a
 * row with avatar, nickname, rich or plain text, time, thumbnail and VIP icon. CommentDataLoader
 * builds each request with the account auth token as cookie and the constructor's commentType.
 * parseResponse turns the JSON into CommentSummary items sorted by descending id, with readable
 * times. advancePage then takes the last, and so smallest, id as the cursor for the next request.
 * Tapping a row opens the photo detail for its share_id, and tapping the avatar opens the author's
 * profile.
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
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.DrApplication;
import com.qihoo.drive.R;
import com.qihoo.dr.community.ActivityNewProfile;
import com.qihoo.dr.community.PhotoDetailActivity;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.pojo.JavaBean.CommentSummary;
import com.qihoo.dr.pojo.JavaBean.CommentSummaryList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.StatReporter;
import com.qihoo.dr.utils.http.task.AbsAsyncTask;
import com.qihoo.dr.utils.fresco.ThumbDraweeView;
import com.qihoo.dr.utils.view.RichText;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class CommentListAdapter extends PagingListAdapter<CommentSummary> {
    /**
     * Pixel size applied to every image embedded in the RichText content; the constructor sets it
     * to a 33dp square.
     */
    private int imageWidth, imageHeight;

    private String commentType;

    /**
     * Total reported by the last parsed response; it stays -1 until a response has been parsed.
     */
    public int commentTotal = -1;

    public CommentListAdapter(Context context, String commentType) {
        super(context);

        // The cursor starts at -1, and buildParams sends no startid when the query value is "-1".
        firstPage = -1;
        currentPage = firstPage;

        imageWidth = (int)DensityUtils.dp2px(this.context, 33.0f);
        imageHeight = imageWidth;

        this.commentType = commentType;
    }

    @Override
    public void advancePage(List<CommentSummary> list) {
        // The cursor is an item id, not a page number: parseResponse sorts ids in descending
        // order, so the last item carries the smallest id. For example, ids 15, 12 and 9 make the
        // next cursor 9. An empty list would throw here, because get(size - 1) needs at least one
        // item.
        currentPage = list.get(list.size() - 1).id;
    }

    @Override
    public ViewHolder createViewHolder() {
        return new CommentViewHolder();
    }

    @Override
    public AbsAsyncTask createTask() {
        return new CommentDataLoader(context);
    }

    @Override
    public List parseResponse(JSONObject response) {
        Gson gson = new Gson();
        CommentSummaryList list = gson.fromJson(response.toString(), CommentSummaryList.class);
        commentTotal = list.total;

        if (list.data != null && list.data.size() > 0) {
            // Sorting by descending id keeps the end of the list in line with the cursor that
            // advancePage reads.
            Collections.sort(list.data, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareById((CommentSummary) lhs, (CommentSummary) rhs);
                }

                public int compareById(CommentSummary lhs, CommentSummary rhs) {
                    // Returns -1 when the left id is larger, so larger ids come first;
                    // Collections.sort is stable, so entries with equal ids keep their received
                    // order.
                    if (lhs.id > rhs.id)
                        return -1;
                    else if (lhs.id < rhs.id)
                        return 1;
                    else
                        return 0;
                }
            });
            // Only non-empty data is converted; each create_time is replaced in place, so the
            // displayed text is the formatted one.
            formatCreateTime(list.data);
        }
        return list.data;
    }

    private void formatCreateTime(List<CommentSummary> commentList) {
        if (null != commentList && commentList.size() > 0) {
            // One formatter per call, used only by this loop; it formats in the device's default
            // time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (CommentSummary list : commentList) {
                try {
                    // create_time arrives as epoch seconds in text form, and multiplying by 1000
                    // gives the milliseconds that Date expects, e.g. "1000" becomes 1000000 ms.
                    // Non-numeric text throws and is logged, that item keeps its raw value, and
                    // the loop continues with the next item.
                    String formatDate = String
                            .valueOf(sdf.format(new Date(Long.parseLong(list.create_time) * 1000)));
                    list.create_time = formatDate;
                } catch (Exception e) {
                    AppLog.warnWithTrace("MyCommentListAdapter", "formatData", e);
                }
            }
        }
    }

    class CommentViewHolder extends ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView titleView;
        private ThumbDraweeView thumbView;
        private RichText contentView;
        private TextView timeView;
        private View vipIconView;

        /**
         * One listener serves both the row and the content view, so a tap on the rich text opens
         * the same photo detail as a tap elsewhere on the row. item is null until bind supplies an
         * entry.
         */
        private View.OnClickListener shareClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (item == null)
                    return;

                Intent i = new Intent(context, PhotoDetailActivity.class);
                i.putExtra("share_id", String.valueOf(item.share_id));
                context.startActivity(i);
            }
        };

        public CommentViewHolder() {
            super(R.layout.item_comment);

            avatarView = (SimpleDraweeView)itemView.findViewById(R.id.icon);
            titleView = (TextView)itemView.findViewById(R.id.title);
            contentView = (RichText)itemView.findViewById(R.id.content);
            timeView = (TextView)itemView.findViewById(R.id.timestamp);
            thumbView = (ThumbDraweeView)itemView.findViewById(R.id.iv_thumb);
            vipIconView = itemView.findViewById(R.id.vip_icon);

            // Every image in the rich text is resized to imageWidth by imageHeight.
            contentView.setImageFixListener(new RichText.ImageFixListener() {
                @Override
                public void fixImage(RichText.ImageEntry entry) {
                    entry.setWidth(imageWidth);
                    entry.setHeight(imageHeight);
                }
            });

            itemView.setOnClickListener(shareClickListener);
            contentView.setOnClickListener(shareClickListener);
            // The profile opens only when the comment has a qid, and it receives the avatar URL
            // and nickname as extras.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) {
                        return;
                    }

                    if (!TextUtils.isEmpty(item.qid)) {
                        Intent intent = new Intent(context, ActivityNewProfile.class);
                        intent.putExtra("ARG_QID", item.qid);
                        intent.putExtra("ARG_AVATAR_URL", item.avatar_url);
                        intent.putExtra("ARG_NICKNAME", item.nickname);
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public void bind(CommentSummary item) {
            super.bind(item);

            // On a null item the views are left unchanged, so they still show whatever was bound
            // before.
            if (this.item == null)
                return;

            titleView.setText(CommonUtils.adjustNickname(item.nickname));

            // The HTML form is used when present; otherwise the plain message is shown.
            if (!TextUtils.isEmpty(item.html_message)) {
                contentView.setRichText(item.html_message);
            } else {
                contentView.setText(item.message);
            }
            timeView.setText(item.create_time);

            avatarView.setImageURI(Uri.parse(item.avatar_url));
            thumbView.setImageURI(Uri.parse(item.thumb_url));
            // Only a vip value of 1 shows the icon; any other value hides it without keeping its
            // space.
            vipIconView.setVisibility(item.vip == 1 ? View.VISIBLE : View.GONE);
        }
    }

    class CommentDataLoader extends StatReporter {
        public CommentDataLoader(Context context) {
            super(context);

            // The auth cookie is set only when an account manager exists; otherwise the request
            // goes without it.
            AccountManager mgr = DrApplication.getInstance().getAccountManager();
            if (mgr != null) {
                setCookie(mgr.getAuthToken());
            }
        }

        @Override
        protected String getUrl() {
            return CommonUtils.getHttpsUrl(AppConfig.apiHost, "/share/my_comments");
        }

        @Override
        protected TreeMap<String, String> buildParams(String... query) {
            final TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("platform", "2");
            // query[0] must not be null; "-1" matches firstPage and omits startid, and any other
            // value is sent as startid.
            if (!query[0].equals("-1")) {
                params.put("startid", query[0]);
            }
            // The platform is fixed at "2", and the type comes from the constructor.
            params.put("type", commentType);

            return params;
        }
    }
}
