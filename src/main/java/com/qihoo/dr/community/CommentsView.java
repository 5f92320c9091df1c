/*
 * Shows up to three comment rows inside a LinearLayout; each row is a CommentItemHolder that is
 * inflated, added as a child and hidden once at construction, then revealed when setData binds a
 * Comment to it. setData walks the first three list entries, binding present ones and hiding
 * missing ones, and stamps each comment with the ShareItem and its list position. Taps go three
 * ways. A tapped row reports the ShareItem and row index to the OnItemClickListener. Link taps in
 * the rich text are routed by href to the OnCommentActionListener. The like button sends a
 * CommentLikeRequest whose success broadcasts an open-comment event.
 */
package com.qihoo.dr.community;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.dr.community.comment.CommentListAdapter;
import com.qihoo.dr.community.pojo.JavaBean.Comment;
import com.qihoo.dr.community.pojo.JavaBean.Comments;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.StringUtil;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.http.task.AsyncCallback;
import com.qihoo.dr.utils.view.RichText;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommentsView extends LinearLayout implements View.OnClickListener {
    /**
     * Filled with exactly three holders by initViews; setData indexes rows 0 to 2 into it, so its
     * size must match the loop bound there.
     */
    private ArrayList<CommentItemHolder> itemHolders = new ArrayList<>();
    /**
     * Read by each bind, so changing it affects rows only once setData binds them again.
     */
    private boolean showLike = false;
    private int iconWidth;
    private int iconHeight;
    /**
     * Receiver for message, avatar, nickname and reply taps; onClick and the rich-text URL handler
     * do nothing while it is null.
     */
    private CommentListAdapter.OnCommentActionListener callback;

    public boolean isShowLike() {
        return showLike;
    }

    public void setShowLike(boolean showLike) {
        this.showLike = showLike;
    }

    public CommentsView(Context context) {
        super(context);
        initViews();
    }

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public CommentsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Which tag type is cast depends on the view id: a view with the rootView id must carry a
     * CommentItemHolder tag, as the holder constructor sets, and the other handled ids must carry
     * a Comment, or the cast throws. Ids not listed are ignored.
     */
    public void onClick(View view) {
        if (this.callback == null) {
            return;
        }
        int i = view.getId();
        if (i == R.id.rootView) {
            CommentsView.CommentItemHolder holder = (CommentsView.CommentItemHolder)view.getTag();
            this.callback.onMessageClick(holder.comment);
        } else if (i == R.id.rootView_myself) {
            this.callback.onMessageClick((Comment)view.getTag());
        } else if ((i == R.id.avatar) || (i == R.id.avatar_myself)) {
            this.callback.onAvatarClick((Comment)view.getTag());
        } else if ((i == R.id.nickname) || (i == R.id.nickname_myself)) {
            this.callback.onNicknameClick((Comment)view.getTag());
        }
    }

    public void setCallback(CommentListAdapter.OnCommentActionListener callback) {
        this.callback = callback;
    }

    /**
     * Reached only from a like request that succeeded.
     */
    private void openCommentDetail(View view, Comment comment) {
        BroadcastUtils.sendOpenCommentBroadcast(view.getContext(), comment);
    }

    /**
     * Builds HTML whose href values "nickname", "msg" and "reply" are exactly the keys onUrlClick
     * switches on. With no reply name the result reads "nickname: message"; with reply name "Bob"
     * it reads "nickname reply Bob: message", where the reply word comes from R.string.reply.
     * String.valueOf turns a null nickname into the text "null".
     */
    private void setRichCommentText(RichText richText, String nickname, String second_cn, String comment){
        String nickname_paragraph = "<a href=\"nickname\"><font color=\"#5f5f5f\"><b>" + TextUtils.htmlEncode(String.valueOf(nickname)) + "</b></font></a>";
        String second_paragraph;
        if (!TextUtils.isEmpty(second_cn)) {
            second_paragraph = nickname_paragraph + " <a href=\"msg\"><font color=\"#5b5b5b\">" + richText.getResources().getString(R.string.reply) + " </font></a>";
            second_paragraph = second_paragraph + "<a href=\"reply\"><font color=\"#5f5f5f\"><b>" + TextUtils.htmlEncode(second_cn) + ":</b></font></a>";
        } else {
            second_paragraph = nickname_paragraph + "<a href=\"nickname\"><font color=\"#5f5f5f\"><b>:</b></font></a>";
        }
        String comment_paragraph = second_paragraph + "  <a href=\"msg\"><font color=\"#5b5b5b\">" + comment + "</font></a>";
        richText.setRichText(comment_paragraph);
    }

    /**
     * Runs from every constructor, so each instance always owns three row children. The 33dp icon
     * size becomes, at density 2.0, a 66 by 66 pixel box that fixImage forces onto inline images.
     */
    private void initViews() {
        for (int i = 0; i < 3; i++) {
            itemHolders.add(new CommentItemHolder(this));
        }
        iconHeight = (int)DensityUtils.dp2px(getContext(), 33.0f);
        iconWidth = iconHeight;
    }

    /**
     * shareItem is stored before the empty check because row taps report it even after rows are
     * hidden. A null, missing or empty list hides all three rows. A non-empty list dereferences
     * shareItem, so it must be non-null then.
     */
    public void setData(Comments comments, ShareItem shareItem) {
        this.shareItem = shareItem;
        if (comments == null || comments.getLists() == null || comments.getLists().size() <= 0) {
            resetHolders();
            return;
        }
        for (int i = 0; i < 3; i++) {
            Comment comment = null;
            // Reading past the end of the list throws and is caught, which leaves comment null and
            // hides that row; with two comments, rows 0 and 1 are bound and row 2 is hidden. A
            // null element is hidden the same way.
            try {
                comment = comments.getLists().get(i);
            } catch (Throwable e) {
                AppLog.debug("CommentsView", "setData i = " + i + " e = " + e);
            }
            if (comment == null) {
                itemHolders.get(i).hide();
            } else {
                comment.positionListView = shareItem.positionListView;
                comment.shareItem = shareItem;
                itemHolders.get(i).bind(comment, i);
            }
        }
    }

    private void resetHolders() {
        for (CommentItemHolder holder : itemHolders) {
            holder.hide();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ShareItem shareItem, View view, int position);
    }

    /**
     * Shared by all three rows; the holder comes from the rootView tag set in its constructor, and
     * position is the index from its last bind.
     */
    private View.OnClickListener holderClickListener =  new OnClickListener() {
        public void onClick(View view) {
            if (itemClickListener != null) {
                CommentItemHolder holder = (CommentItemHolder)view.getTag();
                itemClickListener.onItemClick(shareItem, holder.rootView, holder.position);
            }
        }
    };

    class CommentItemHolder {
        public Comment comment;
        public View rootView;
        public RichText richText;
        public TextView timeView;
        public TextView likeView;
        public int position;

        /**
         * The row is inflated without a parent and then attached by addView, so it joins this
         * layout at construction whether or not it is ever bound.
         */
        public CommentItemHolder(ViewGroup parent) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newest_page_item_comment, null);
            richText = (RichText)rootView.findViewById(R.id.rich_message);
            timeView = (TextView)rootView.findViewById(R.id.time);
            likeView = (TextView)rootView.findViewById(R.id.comment_like);
            hide();
            rootView.setTag(this);
            parent.addView(rootView);
            rootView.setOnClickListener(holderClickListener);
            // The Comment tag is set only when bind shows the like view, so an untagged button
            // returns early. Any exception thrown while building or starting the request is logged
            // rather than propagated.
            likeView.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    try {
                        Comment comment = (Comment)view.getTag();
                        if (comment == null) {
                            return;
                        }
                        CommentLikeRequest likeRequest = new CommentLikeRequest(AppContext.context, Constants2.serverUrl);
                        likeRequest.run(new AsyncCallback<JSONObject>() {
                            public void onResult(int code, String message, JSONObject result) {
                                // Success needs transport code 0, a body and retcode 0; every
                                // other outcome shows the server errmsg, or the default
                                // like_error_tips text when errmsg is empty or absent.
                                if ((code == 0) && (result != null) && (result.optInt("retcode") == 0)) {
                                    CommentsView.this.openCommentDetail(view, comment);
                                    return;
                                }
                                String errorMessage = null;
                                if (result != null) {
                                    errorMessage = result.optString("errmsg");
                                }
                                String toastText = TextUtils.isEmpty(errorMessage)
                                        ? view.getContext().getString(R.string.like_error_tips)
                                        : errorMessage;
                                ToastUtil.showToast(view.getContext(), toastText);
                            }
                        }, comment
                                .getId());
                        return;
                    } catch (Throwable e) {
                        AppLog.warnWithTrace("CommentsView", "mLikeView setOnClickListener", e);
                    }
                }
            });
        }

        public void hide() {
            rootView.setVisibility(View.GONE);
        }

        public void show() {
            rootView.setVisibility(View.VISIBLE);
        }

        /**
         * All listeners are re-registered on every bind, so the handlers always read the current
         * comment through richText's tag.
         */
        public void bind(Comment comment, int position) {
            this.comment = comment;
            this.position = position;
            if (richText != null) {
                richText.setImageFixListener(new RichText.ImageFixListener() {
                    public void fixImage(RichText.ImageEntry imageEntry) {
                        imageEntry.setWidth(iconWidth);
                        imageEntry.setHeight(iconHeight);
                    }
                });
                richText.setOnClickListener(CommentsView.this);
                richText.setOnURLClickListener(new RichText.OnUrlClickListener() {
                    public boolean onUrlClick(String urlClicked) {
                        AppLog.warn("CommentsView", "urlClicked=" + urlClicked);
                        // The href values come from setRichCommentText; any other value is
                        // ignored. Returning true reports the click as handled even without a
                        // callback.
                        if (callback != null)
                            switch (urlClicked) {
                                case "reply":
                                    callback.onReplyClick((Comment)richText.getTag());
                                    break;
                                case "msg":
                                    callback.onMessageClick((Comment)richText.getTag());
                                    break;
                                case "nickname":
                                    callback.onNicknameClick((Comment)richText.getTag());
                                    break;
                            }
                        return true;
                    }
                });
            }
            // onUrlClick casts this tag back to a Comment, so it must be set before any link can
            // be tapped.
            richText.setTag(comment);
            setRichCommentText(richText,
                    CommonUtils.adjustNickname(comment.getNickname()),
                    CommonUtils.adjustNickname(comment.getReply_nickname()),
                    StringUtil.truncateString(comment.getMessage(), 40));
            if (isShowLike()) {
                likeView.setVisibility(VISIBLE);
                likeView.setTag(comment);
                // Zero or negative counts show no text, leaving only the like icon.
                int likeCount = comment.getLike_num();
                if (likeCount <= 0)
                    likeView.setText("");
                else
                    likeView.setText(CommonUtils.formatLikeCount(likeView.getContext(), likeCount));
                if (comment.isLike())
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_like_done, 0, 0, 0);
                else
                    likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.comment_like_none, 0, 0, 0);
            }
            else
                likeView.setVisibility(GONE);
            // Shown last, so a row becomes visible only after its text and like state are filled.
            show();
        }
    }

    private OnItemClickListener itemClickListener;
    /**
     * Assigned by setData and read by holderClickListener.
     */
    private ShareItem shareItem;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
