/*
 * Shows a copy of a Comments list as rows, and routes taps on avatars, nicknames, rows and in-text
 * links to an OnCommentActionListener. Each inflated row holds two view sets, one for other users'
 * comments and one for the logged-in user's own comments, and getView shows one of them per
 * comment. A tap on a like view runs a CommentLikeRequest. On success it sends a broadcast instead
 * of changing the row, and likeSuccessReceiver finds the matching row, marks it liked and
 * refreshes. The constructor registers that receiver, and unregisterLikeReceiver is the matching
 * call that removes it.
 */
package com.qihoo.dr.community.comment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.CommentLikeRequest;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.pojo.JavaBean.Comment;
import com.qihoo.dr.community.pojo.JavaBean.Comments;
import com.qihoo.dr.community.share.UserAgentUtils;
import com.qihoo.dr.community.v2.util.AppContext;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.http.task.AsyncCallback;
import com.qihoo.dr.utils.view.RichText;

import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * -1 means no cap; any other value limits getCount to the smaller of the list size and this
     * value.
     */
    private int maxItemCount = -1;

    private Context context;
    
    /**
     * The like receiver posts its row search and list refreshes here to run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private LayoutInflater inflater;
    private int layoutId;  //列表item的layout
    /**
     * Square size in pixels (33dp, converted in the constructor) forced onto every inline image of
     * both rich message views through their ImageFixListener.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Holds what Comments.copy() returned, not the caller's object, or null; null makes getCount
     * return 0.
     */
    Comments comments;

    /**
     * Optional; while null, onClick and both link handlers call nothing.
     */
    private OnCommentActionListener actionListener;

    /**
     * Shared by both like views of every row. The comment to like is read from the view's tag,
     * which getView rewrites on each bind, so a recycled row likes the comment it currently shows.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            try {
                final Comment comment = (Comment) view.getTag();
                if (comment == null) {
                    return;
                }
                // Built with the application context and configured server URL rather than the
                // row's context.
                CommentLikeRequest likeRequest = new CommentLikeRequest(AppContext.context, Constants2.serverUrl);
                likeRequest.run(new AsyncCallback<JSONObject>() {
                    @Override
                    public void onResult(int code, String message, JSONObject result) {
                        // Success needs both a transport code of 0 and a retcode of 0 in the JSON
                        // body; any other outcome falls through to the toast.
                        if (code == 0 && result != null && result.optInt("retcode") == 0) {
                            // The row is not changed here; the broadcast is what leads
                            // likeSuccessReceiver to mark the comment liked.
                            notifyCommentLiked(view, comment);
                            return;
                        }
                        String msg;
                        if (result != null) {
                            msg = result.optString("errmsg");
                        } else {
                            msg = null;
                        }
                        // The server's errmsg is shown when present; a missing body or empty
                        // errmsg falls back to the generic like error text.
                        msg = TextUtils.isEmpty(msg) ? view.getContext().getString(AppResources.CommunityStringRes.like_error_tips) : msg;
                        ToastUtil.showToast(view.getContext(), msg);
                    }
                }, comment.getId());
            } catch (Throwable e) {
            	// Any exception while building or starting the request is only logged, so the tap
            	// then has no visible effect.
            	AppLog.warnWithTrace("CommentListAdapter", "comment_like setOnClickListener", e);
            }
        }
    };
    
    /**
     * Searches the rows on the main thread and marks only the first comment that isSame() as liked,
     * then posts the refresh to the main thread.
     */
    private BroadcastReceiver likeSuccessReceiver = new BroadcastReceiver() {
    	
    	@Override
    	public void onReceive(Context context, final Intent received) {
    		mainHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (received == null) {
						return;
					}
		    		// The extra is a serialized comment, a separate object from the rows, so
		    		// isSame is used to find the adapter's own instance, and that instance is the
		    		// one updated.
		    		final Comment comment = (Comment) received.getSerializableExtra("ARG_DATA");
		    		AppLog.warn("CommentListAdapter", "mCommentLikeSuccessReceiver comment = " + comment);
		    		if (comment == null) {
		    			return;
		    		}
		    		try {
			    		// Only positions below getCount are searched, so with maxItemCount set, a
			    		// liked comment past the cap is not marked.
			    		for (int i = 0; i < getCount(); i++) {
			    			Comment data = (Comment) getItem(i);
							if (data != null && comment.isSame(data)) {
								data.onLikeSuccess();
								// The refresh is queued behind the current runnable rather than
								// run inside the loop.
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										notifyDataSetChanged();
									}
								});
								break;
							}
						}
		    		} catch (Throwable e) {
		    			AppLog.warnWithTrace("CommentListAdapter", "mCommentLikeSuccessReceiver", e);
		    		}
				}
			});
    	}
    };

    /**
     * Registers the like receiver right away, so the adapter reacts to like broadcasts from
     * construction until unregisterLikeReceiver runs.
     */
    public CommentListAdapter(Context context, int layoutResId) {
        super();
        this.context = context;
        this.imageWidth = (int) DensityUtils.dp2px(context, 33);
        this.imageHeight = imageWidth;
        setLayoutId(layoutResId);
        inflater = LayoutInflater.from(context);
        //注册评论点赞广播
        BroadcastUtils.registerCommentLikeReceiver(context, likeSuccessReceiver);
    }
    
    /**
     * Undoes the constructor's registration; after it, like broadcasts no longer update this
     * adapter's rows.
     */
    public void unregisterLikeReceiver() {
    	BroadcastUtils.unregisterCommentLikeReceiver(AppContext.context, likeSuccessReceiver);
    }

    public void setCommentActionListener(OnCommentActionListener listener) {
        this.actionListener = listener;
    }

    private void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Stores the copy and redraws; passing null empties the list.
     */
    public void setComments(Comments comments) {
        this.comments = copyComments(comments);
        notifyDataSetChanged();
    }

    private Comments copyComments(Comments comments) {
        if (comments != null) {
            return comments.copy();
        }
        return null;
    }

    /**
     * Adds only a log line before the normal refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        AppLog.warn("CommentListAdapter", "notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    /**
     * Broadcasts the liked comment; this adapter's own receiver picks it up like any other
     * registered receiver.
     */
    private void notifyCommentLiked(View view, Comment comment) {
        BroadcastUtils.sendCommentLikeSuccess(view.getContext(), comment);
    }

    /**
     * Binds one row. Views, the holder and listeners are set up only when inflating; a recycled
     * row takes its holder from the tag and only has tags, texts, icons and visibility reset. A
     * position with no item returns convertView unchanged, which may be null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = (Comment) getItem(position);
        AppLog.warn("CommentListAdapter", "getView position = " + position + " comment = " + comment);
        if (comment == null) {
            return convertView;
        }
        // Each bound comment is given the container's positionListView and shareItem before it is
        // drawn.
        Comments comments = this.comments;
        if (comments != null) {
            comment.positionListView = comments.positionListView;
            comment.shareItem = this.comments.shareItem;
        }
        ViewHolder holder;
        // Any id missing from the layout leaves that holder field null, which is why most binding
        // below checks for null first.
        if (convertView == null) {
            convertView = inflater.inflate(this.layoutId, parent, false);

            holder = new ViewHolder();
            holder.rootView = convertView.findViewById(AppResources.ViewIds.rootView);
            if (holder.rootView != null) {
                holder.rootView.setOnClickListener(this);
            }
            View avatarView = convertView.findViewById(AppResources.ViewIds.avatar);
            View vipView = convertView.findViewById(AppResources.ViewIds.vip_icon);
            if (vipView != null) {
                holder.vipIcon = vipView;
            }
            if (avatarView != null) {
                holder.avatar = (SimpleDraweeView) avatarView;
            }
            if (holder.avatar != null) {
                holder.avatar.setOnClickListener(this);
            }

            holder.nickname = (TextView) convertView.findViewById(AppResources.ViewIds.nickname);
            if (holder.nickname != null) {
                holder.nickname.setOnClickListener(this);
            }

            holder.floorHost = (ImageView) convertView.findViewById(AppResources.ViewIds.ic_floorHost);
            holder.otherBg = (LinearLayout) convertView.findViewById(AppResources.ViewIds.photo_detail_comment_item_other_bg);
            holder.richMessage = (RichText) convertView.findViewById(AppResources.ViewIds.rich_message);
            holder.giftTag = convertView.findViewById(AppResources.ViewIds.gift_tag);

            View timeView = convertView.findViewById(AppResources.ViewIds.time);
            if (timeView != null) {
                holder.time = (TextView) timeView;
            }
            holder.rootViewMyself = convertView.findViewById(AppResources.ViewIds.rootView_myself);
            if (holder.rootViewMyself != null) {
                holder.rootViewMyself.setOnClickListener(this);
            }

            View avatarMyselfView = convertView.findViewById(AppResources.ViewIds.avatar_myself);
            View vipMyselfView = convertView.findViewById(AppResources.ViewIds.vip_icon_myself);
            if (avatarMyselfView != null) {
                holder.avatarMyself = (SimpleDraweeView) avatarMyselfView;
            }
            if (vipMyselfView != null) {
                holder.vipIconMyself = vipMyselfView;
            }
            if (holder.avatarMyself != null) {
                holder.avatarMyself.setOnClickListener(this);
            }

            holder.nicknameMyself = (TextView) convertView.findViewById(AppResources.ViewIds.nickname_myself);
            if (holder.nicknameMyself != null) {
                holder.nicknameMyself.setOnClickListener(this);
            }

            holder.floorHostMyself = (ImageView) convertView.findViewById(AppResources.ViewIds.ic_floorHost_myself);
            holder.otherBgMyself = (LinearLayout) convertView.findViewById(AppResources.ViewIds.photo_detail_comment_item_myself_bg);
            holder.richMessageMyself = (RichText) convertView.findViewById(AppResources.ViewIds.rich_message_myself);

            View timeMyselfView = convertView.findViewById(AppResources.ViewIds.time_myself);
            if (timeMyselfView != null) {
                holder.timeMyself = (TextView) timeMyselfView;
            }
            
            holder.likeView = (TextView) convertView.findViewById(AppResources.ViewIds.comment_like);
            
            holder.likeViewMyself = (TextView) convertView.findViewById(AppResources.ViewIds.comment_like_myself);
            
            convertView.setTag(holder);

            // The link handler reads the comment from the view's tag at click time, so it is
            // attached once here and still acts on the right comment after recycling.
            if (holder.richMessage != null) {
                final RichText richText = holder.richMessage;
                richText.setImageFixListener(new RichText.ImageFixListener() {
                    @Override
                    public void fixImage(RichText.ImageEntry entry) {
                        entry.setWidth(CommentListAdapter.this.imageWidth);
                        entry.setHeight(CommentListAdapter.this.imageHeight);
                    }
                });
                richText.setOnClickListener(this);
                richText.setOnURLClickListener(new RichText.OnUrlClickListener() {
                    @Override
                    public boolean onUrlClick(String url) {
                        AppLog.warn("CommentListAdapter", "urlClicked=" + url);
                        if (actionListener != null) {
                            int linkAction = -1;
                            // Only the three link targets written by setReplyContent and
                            // setCommentContent act: "reply", "nickname" and "msg". The hash only
                            // narrows the choice and equals decides, so any other URL leaves
                            // linkAction at -1 and no callback runs.
                            switch (url.hashCode()) {
                                case 108401386:
                                    if (url.equals("reply")) { linkAction = 1; }
                                    break;
                                case 70690926:
                                    if (url.equals("nickname")) { linkAction = 0; }
                                    break;
                                case 108417:
                                    if (url.equals("msg")) { linkAction = 2; }
                                    break;
                            }

                            switch (linkAction) {
                                case 0:
                                    actionListener.onNicknameClick((Comment) richText.getTag());
                                    break;
                                case 1:
                                    actionListener.onReplyClick((Comment) richText.getTag());
                                    break;
                                case 2:
                                    actionListener.onMessageClick((Comment) richText.getTag());
                                    break;
                            }
                        }
                        // Returns true even when no listener is set or the URL matched nothing.
                        return true;
                    }
                });
            }

            // Same wiring as above, for the own-comment message view.
            if (holder.richMessageMyself != null) {
                final RichText richText = holder.richMessageMyself;
                richText.setImageFixListener(new RichText.ImageFixListener() {
                    @Override
                    public void fixImage(RichText.ImageEntry entry) {
                        entry.setWidth(CommentListAdapter.this.imageWidth);
                        entry.setHeight(CommentListAdapter.this.imageHeight);
                    }
                });
                richText.setOnClickListener(this);
                richText.setOnURLClickListener(new RichText.OnUrlClickListener() {
                    @Override
                    public boolean onUrlClick(String url) {
                        AppLog.warn("CommentListAdapter", "urlClicked=" + url);
                        if (actionListener != null) {
                            int linkAction = -1;
                            switch (url.hashCode()) {
                                case 108401386:
                                    if (url.equals("reply")) { linkAction = 1; }
                                    break;
                                case 70690926:
                                    if (url.equals("nickname")) { linkAction = 0; }
                                    break;
                                case 108417:
                                    if (url.equals("msg")) { linkAction = 2; }
                                    break;
                            }

                            switch (linkAction) {
                                case 0:
                                    actionListener.onNicknameClick((Comment) richText.getTag());
                                    break;
                                case 1:
                                    actionListener.onReplyClick((Comment) richText.getTag());
                                    break;
                                case 2:
                                    actionListener.onMessageClick((Comment) richText.getTag());
                                    break;
                            }
                        }
                        return true;
                    }
                });
            }
            
            // Both like views get the shared listener once, at inflation.
            holder.likeView.setOnClickListener(likeClickListener);
            
            holder.likeViewMyself.setOnClickListener(likeClickListener);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // rootView's tag is the holder, not the comment, so onClick reads holder.comment for it;
        // the other clickable views carry the comment directly.
        holder.rootView.setTag(holder);
        holder.comment = comment;

        if (holder.avatar != null) {
            holder.avatar.setTag(comment);
        }

        if (holder.nickname != null) {
            holder.nickname.setTag(comment);
        }
        if (holder.richMessage != null) {
        	holder.richMessage.setTag(comment);
        }


        if (holder.avatar != null) {
            holder.avatar.setImageURI(Uri.parse(comment.getAvatar_url()));
        }
        if (holder.vipIcon != null) {
            // A vip value of 1 shows the badge; otherwise this view set uses INVISIBLE, which
            // keeps its space, while the own-comment badge below uses GONE.
            holder.vipIcon.setVisibility(comment.vip==1?View.VISIBLE:View.INVISIBLE);
        }

        // The newest-page layout shows one combined line built by setReplyContent and does not
        // switch between the two view sets; every other layout does.
        if (this.layoutId == AppResources.CommunityLayoutRes.newest_page_item_comment) {
            setReplyContent(holder.richMessage, CommonUtils.adjustNickname(comment.getNickname()),
                    CommonUtils.adjustNickname(comment.getReply_nickname()),
                    comment.getMessage());
        } else {
            boolean iGiftType = comment.isGiftType();
            boolean isSelfComment = isSelfComment(comment);
            boolean isShareComment = isShareComment(comment);
            // Own comments use the own-comment views unless they are gifts. For example, the
            // logged-in user's plain comment shows in the own-comment set, their gift comment in
            // the other set, and anyone else's comment in the other set.
            if (isSelfComment && !iGiftType) {

                // Both roots are set on every bind because a recycled row may last have shown the
                // other variant.
                holder.rootView.setVisibility(View.GONE);
                holder.rootViewMyself.setVisibility(View.VISIBLE);

                if (holder.otherBgMyself != null) {
                    // A comment whose qid equals the share's qid is by the share's author: its
                    // background is selected and the floor-host mark is shown.
                    if (isShareComment) {
                        holder.otherBgMyself.setSelected(true);
                    } else {
                        holder.otherBgMyself.setSelected(false);
                    }
                }
                if (holder.floorHostMyself != null){
                    if (isShareComment) {
                        holder.floorHostMyself.setVisibility(View.VISIBLE);
                    } else {
                        holder.floorHostMyself.setVisibility(View.GONE);
                    }
                }

                if (holder.rootViewMyself != null) {
                    holder.rootViewMyself.setTag(comment);
                }
                if (holder.avatarMyself != null) {
                    holder.avatarMyself.setTag(comment);
                }
                if (holder.nicknameMyself != null) {
                    holder.nicknameMyself.setTag(comment);
                }
                if (holder.richMessageMyself != null) {
                    holder.richMessageMyself.setTag(comment);
                }

                if (holder.avatarMyself != null) {
                    holder.avatarMyself.setImageURI(Uri.parse(comment.getAvatar_url()));
                }
                if (holder.vipIconMyself != null) {
                    holder.vipIconMyself.setVisibility(comment.vip==1?View.VISIBLE:View.GONE);
                }

                if (holder.nicknameMyself != null) {
                    holder.nicknameMyself.setText(CommonUtils.adjustNickname(comment.getNickname()));
                }
                // Passing false for other makes the replied-to name bold in this view set.
                setCommentContent(holder.richMessageMyself, false, comment.isReply(),
                        CommonUtils.adjustNickname(comment.getReply_nickname()),
                        comment.getHtml_message());
                // Formats the creation time against the system time carried with the comment; both
                // are passed as strings.
                if (holder.timeMyself != null) {
                    holder.timeMyself.setText(UserAgentUtils.formatTime(convertView.getContext(), String.valueOf(comment
                            .getCreate_time
                                    ()), String.valueOf(comment.getSystem_time()), true));
                }
            } else {

                holder.rootView.setVisibility(View.VISIBLE);
                holder.rootViewMyself.setVisibility(View.GONE);

                if (holder.otherBg != null) {
                    if (isShareComment) {
                        holder.otherBg.setSelected(true);
                    } else {
                        holder.otherBg.setSelected(false);
                    }
                }
                if (holder.floorHost != null) {
                    if (isShareComment) {
                        holder.floorHost.setVisibility(View.VISIBLE);
                    } else {
                        holder.floorHost.setVisibility(View.GONE);
                    }
                }

                if (holder.nickname != null) {
                    holder.nickname.setText(CommonUtils.adjustNickname(comment.getNickname()));
                }
                setCommentContent(holder.richMessage, true, comment.isReply(),
                        CommonUtils.adjustNickname(comment.getReply_nickname())
                        , comment.getHtml_message());
            }
            // The gift tag is set in both branches, so a recycled row never keeps a stale gift
            // tag.
            if (holder.giftTag != null) {
                holder.giftTag.setVisibility(iGiftType ? View.VISIBLE : View.GONE);
            }
        }

        // holder.time belongs to the other-user view set but is filled for every layout and
        // variant.
        if (holder.time != null) {
            holder.time.setText(UserAgentUtils.formatTime(convertView.getContext(), String.valueOf(comment
                    .getCreate_time()), String.valueOf(comment.getSystem_time()), true));
        }
        
        // The like view follows the visible variant: own non-gift comments use the myself one.
        if (isSelfComment(comment) && !comment.isGiftType()) {
        	
        	holder.likeViewMyself.setVisibility(View.VISIBLE);
        	
        	holder.likeViewMyself.setTag(comment);
        	
        	// A count of zero or less shows no number; the icon alone then shows the liked state.
        	if (comment.getLike_num() <= 0) {
        		holder.likeViewMyself.setText("");
        	} else {
        		holder.likeViewMyself.setText(CommonUtils.formatLikeCount(holder.likeViewMyself.getContext(), comment.getLike_num()));
        	}
        	
        	// isLike chooses between the done and none drawables, placed on the left of the text.
        	if (comment.isLike()) {
        		holder.likeViewMyself.setCompoundDrawablesWithIntrinsicBounds(AppResources.Drawable2.comment_like_done, 0, 0, 0);
        	} else {
        		holder.likeViewMyself.setCompoundDrawablesWithIntrinsicBounds(AppResources.Drawable2.comment_like_none, 0, 0, 0);
        	}
        	
        } else {
        	
        	holder.likeView.setVisibility(View.VISIBLE);
        	
        	holder.likeView.setTag(comment);
        	
        	if (comment.getLike_num() <= 0) {
        		holder.likeView.setText("");
        	} else {
        		holder.likeView.setText(CommonUtils.formatLikeCount(holder.likeView.getContext(), comment.getLike_num()));
        	}
        	
        	if (comment.isLike()) {
        		holder.likeView.setCompoundDrawablesWithIntrinsicBounds(AppResources.Drawable2.comment_like_done, 0, 0, 0);
        	} else {
        		holder.likeView.setCompoundDrawablesWithIntrinsicBounds(AppResources.Drawable2.comment_like_none, 0, 0, 0);
        	}
        	
        }
        
        
        
        return convertView;
    }

    /**
     * True only when the share qid is non-null and equals the comment's qid.
     */
    private boolean isShareComment(Comment comment) {
        String qid = comment.getShare_qid();
        if (qid != null) {
            return qid.equals(comment.getQid());
        }
        return false;
    }

    /**
     * Returns false when there is no account manager, nobody is logged in, or either qid is empty,
     * so while logged out no comment counts as the user's own.
     */
    private boolean isSelfComment(Comment comment) {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager == null || !accountManager.isLogin()) {
            return false;
        }
        if (TextUtils.isEmpty(accountManager.getQid()) ||
                TextUtils.isEmpty(comment.getQid())) {
            return false;
        }
        return accountManager.getQid().equals(comment.getQid());
    }

    /**
     * 二级回复
     */
    private void setReplyContent(RichText contentView, String nickname, String replyNickname,
                                 String content) {
        // Builds one line of HTML with three link targets: "nickname" for the author, "reply" for
        // the replied-to name and "msg" for the reply word and the text. Names and text are
        // HTML-encoded. For example, A replying to B with "hi" gives A, the reply word, "B:", then
        // "hi". With no reply name, the colon follows A and is itself a nickname link.
        String html = "<a href=\"nickname\"><font color=\"#202020\"><b>" + htmlEncode(nickname) + "</b></font></a>";

        if (!TextUtils.isEmpty(replyNickname)) {
            html += " <a href=\"msg\"><font color=\"#202020\">" + contentView.getResources().getString(
                    AppResources.CommunityStringRes.reply) + " </font></a>" +
                    "<a href=\"reply\"><font color=\"#202020\"><b>" + htmlEncode(replyNickname) + ":</b></font></a>";
        } else {
            html += "<a href=\"nickname\"><font color=\"#202020\"><b>:</b></font></a>";
        }

        html+="  <a href=\"msg\"><font color=\"#202020\">" + htmlEncode(content) + "</font></a>";

        contentView.setRichText(html);

    }

    /**
     * A null view is skipped. A reply gives the reply word, the replied-to name as a "reply" link
     * (bold only when other is false), then ":" and the content, all but the name as "msg" links;
     * a plain comment is just the content as a "msg" link. The name is encoded, but content is
     * inserted as given, and the callers pass getHtml_message().
     */
    private void setCommentContent(RichText contentView, boolean other, boolean isReply, String
            replyNickname, String content) {

        if (contentView == null) {
            return;
        }
        String html = "";

        if (isReply) {

            // A null name becomes empty so the link text is blank instead of the text "null".
            if (replyNickname == null) {
            	replyNickname = "";
            }

            String replyContent = "<a href=\"msg\"><font color=\"#404040\">" + contentView
                    .getResources().getString(AppResources.CommunityStringRes.reply) +
                    "</font></a> ";
            if (other) {
                replyContent += "<a href=\"reply\"><font color=\"#196fae\">" + htmlEncode(replyNickname) + "</font></a>";
            } else {
                replyContent += "<a href=\"reply\"><font color=\"#196fae\"><b>" + htmlEncode(replyNickname) +
                        "</b></font></a>";
            }
            replyContent += "<a href=\"msg\"><font color=\"#404040\">:  " + content + "</font></a>";
            html += replyContent;

        } else {

            html += "<a href=\"msg\"><font color=\"#404040\">" + content + "</font></a>";

        }

        contentView.setRichText(html);

    }

    /**
     * Passes null through instead of encoding it; string concatenation then writes it out as
     * "null".
     */
    private static String htmlEncode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * A negative position, a position at or past getCount (which includes positions beyond
     * maxItemCount) or a null container gives null, and getView then returns convertView as is.
     */
    @Override
    public Object getItem(int position) {

        AppLog.warn("CommentListAdapter", "getItem position = " + position + " mComments = " + comments);

        if (position < 0) {
            return null;
        }
        if (comments == null) {
            return null;
        }

        if (position < getCount()) {
            return comments.getLists().get(position);
        } else {
            return null;
        }
    }

    /**
     * The position is used as the id, so ids shift whenever the list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * For example, 12 comments give 12 rows with maxItemCount at -1 and 5 rows with it at 5; a
     * null container or a null inner list gives 0.
     */
    @Override
    public int getCount() {
        AppLog.warn("CommentListAdapter", "getCount mMaxItemCount = " + maxItemCount + " DEFAULT_MAX_ITEM_COUNT = " + -1);

        if (comments == null) {
            return 0;
        }
        if (comments.getLists() == null) {
            AppLog.warn("CommentListAdapter", "getCount mComments.getLists() == null");
            return 0;
        }
        if (maxItemCount == -1) {
            return comments.getLists().size();
        } else {
            return Math.min(comments.getLists().size(), maxItemCount);
        }
    }

    /**
     * Handles the root, avatar and nickname views of both variants. The rich message views also
     * send their taps here, but their ids match no branch.
     */
    @Override
    public void onClick(View view) {
        if (actionListener == null) {
            return;
        }
        int viewId = view.getId();
        // rootView's tag is the holder while rootView_myself's tag is the comment itself, hence
        // the two different reads.
        if (viewId == AppResources.ViewIds.rootView) {
            actionListener.onMessageClick(((ViewHolder) view.getTag()).comment);
        } else if (viewId == AppResources.ViewIds.rootView_myself) {
                actionListener.onMessageClick((Comment) view.getTag());
        } else if (viewId == AppResources.ViewIds.avatar ||
                viewId == AppResources.ViewIds.avatar_myself) {
            actionListener.onAvatarClick((Comment) view.getTag());
        } else if (viewId == AppResources.ViewIds.nickname ||
                viewId == AppResources.ViewIds.nickname_myself) {
            actionListener.onNicknameClick((Comment) view.getTag());
        }
    }

    /**
     * One per inflated row, kept as the row's tag; a field stays null when the layout lacks that
     * id. comment is the row's current item, read when rootView is tapped.
     */
    private static class ViewHolder {

        View rootView;
        SimpleDraweeView avatar;
        View vipIcon;
        TextView nickname;
        TextView time;
        ImageView floorHost;
        LinearLayout otherBg;
        RichText richMessage;
        View giftTag;

        Comment comment;

        View rootViewMyself;
        SimpleDraweeView avatarMyself;
        View vipIconMyself;
        TextView nicknameMyself;
        TextView timeMyself;
        ImageView floorHostMyself;
        LinearLayout otherBgMyself;
        RichText richMessageMyself;
        
        TextView likeView;
        
        TextView likeViewMyself;
    }

    /**
     * Each callback gets the comment bound to the tapped view at tap time. Nickname callbacks come
     * from the nickname views and "nickname" links, reply callbacks only from "reply" links, and
     * message callbacks from the rows and "msg" links.
     */
    public static interface OnCommentActionListener {
        /**
         * 点击评论内容*
         */
        void onMessageClick(Comment comment);

        /**
         * 点击回复内容*
         */
        void onReplyClick(Comment comment);

        void onAvatarClick(Comment comment);

        void onNicknameClick(Comment comment);
    }
}
