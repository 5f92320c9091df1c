/*
 * Follow and unfollow button for the user set through setQid, hidden when that user is the
 * logged-in account. updateStatus draws one of three display states: 1 for follow, -1 for followed
 * and 0 for mutual. Tapping follow either sends a FollowTask or starts login first and follows
 * once the login broadcast arrives. Tapping followed asks for confirmation and then sends an
 * UnfollowTask. Server r_status values go through applyStatusResult, are copied into the optional
 * fans object and any ShareItem tag, and a FollowResult broadcast is sent on success.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.task.FollowTask;
import com.qihoo.dr.community.task.UnfollowTask;
import com.qihoo.dr.pojo.JavaBean.FansResult;
import com.qihoo.dr.utils.BroadcastUtils;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DialogUtils;
import com.qihoo.dr.utils.ToastUtil;
import com.qihoo.dr.utils.http.task.AsyncCallback;

import org.json.JSONObject;

/**
 * 关注，取消关注按钮
 */
public class BtnFollow extends LinearLayout {
    /**
     * Broadcast payload for follow changes: success is true after a follow and false after an
     * unfollow, and qid names the target user.
     */
    public static class FollowResult implements Parcelable {
        public boolean success;
        public String qid;

        public FollowResult(boolean success, String qid) {
            this.success = success;
            this.qid = qid;
        }

        public static final Parcelable.Creator<FollowResult> CREATOR = new Creator<FollowResult>() {

            public FollowResult readFromParcel(Parcel source) {
                return new FollowResult(source);
            }

            @Override
            public FollowResult createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            @Override
            public FollowResult[] newArray(int size) {
                return createArray(size);
            }

            public FollowResult[] createArray(int size) {
                return new FollowResult[size];
            }
        };

        /**
         * Reads fields in the same order writeToParcel wrote them: a 1/0 byte for the boolean,
         * then the qid string.
         */
        protected FollowResult(Parcel in) {
            this.success = in.readByte() != 0;
            this.qid = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.success ? 1 : 0));
            dest.writeString(this.qid);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Always this view itself; the background is set on it.
     */
    private View container;
    private TextView followText;
    private Activity activity;
    private String qid;
    /**
     * Optional row model that gets the server-scale status; setFansStatus does nothing when it is
     * null.
     */
    private FansResult.Fans fans;
    /**
     * Set before a task starts and cleared first thing in its callback, so a second request in
     * between only shows a busy toast.
     */
    private boolean busy;

    public BtnFollow(Context context) {
        super(context);
        initView();
    }

    public BtnFollow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BtnFollow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        followText = (TextView) LayoutInflater.from(getContext()).inflate(AppResources.CommunityLayoutRes.btn_follow, this)
                .findViewById(AppResources.ViewIds.btn_follow_text);
        container = this;
        // During construction qid is still null, so isSelf returns false and the button starts in
        // the follow state.
        if (isSelf()) {
            setVisibility(GONE);
        } else {
            updateStatus(1);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setFans(FansResult.Fans fans) {
        this.fans = fans;
    }

    /**
     * Returns false when qid is empty, when no one is logged in or when the account's qid is
     * empty.
     */
    private boolean isSelf() {
        if (TextUtils.isEmpty(qid)) {
            return false;
        }
        if (!AccountManager.getInstance().isLoggedIn() || TextUtils.isEmpty(AccountManager.getInstance().getQid())) {
            return false;
        }
        return qid.equals(AccountManager.getInstance().getQid());
    }

    /**
     * 更新关注状态
     */
    public void updateStatus(int r_status) {
        // Visibility is checked on every call because qid and the login state can change after
        // construction.
        if (!isSelf()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            return;
        }
        // A value other than 1, -1 or 0 keeps the current look and listener but is still written
        // to a ShareItem tag.
        if (r_status == 1) {
            container.setBackgroundResource(AppResources.Drawable2.btn_follow_bg);
            followText.setText(AppResources.CommunityStringRes.btn_text_follow);
            followText.setTextColor(this.getResources().getColor(AppResources.ColorRes.btn_follow_text_color));
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFollowClick();
                }
            });
        } else if (r_status == -1) {
            container.setBackgroundResource(AppResources.Drawable2.btn_followed_bg);
            followText.setText(AppResources.CommunityStringRes.btn_text_followed);
            followText.setTextColor(this.getResources().getColor(AppResources.ColorRes.btn_followed_text_color));
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFollowedClick();
                }
            });
        } else if (r_status == 0) {
            container.setBackgroundResource(AppResources.Drawable2.btn_followed_bg);
            followText.setText(AppResources.CommunityStringRes.btn_text_followed_together);
            followText.setTextColor(this.getResources().getColor(AppResources.ColorRes.btn_followed_text_color));
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFollowedClick();
                }
            });
        }
        // Keeps a tagged ShareItem's r_status in step with the button, so a row that is bound
        // again shows the latest state.
        if (getTag() instanceof ShareItem) {
            ShareItem item = (ShareItem) getTag();
            item.r_status = r_status;
        }
    }


    /**
     * 显示取消关注对话框
     */
    private void showCancelDialog() {
        // The positive button dismisses the dialog and calls cancelFollow; the negative button has
        // no listener.
        Dialog dialog = DialogUtils.layoutDialog(getContext(),
                AppResources.CommunityLayoutRes.common_dialog_confirm,
                0,
                AppResources.CommunityStringRes.cannel_follow_tips,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelFollow();
                    }
                },
                null,
                AppResources.CommunityStringRes.cannel_follow_dlg_btn_yes,
                AppResources.CommunityStringRes.cannel_follow_dlg_btn_no);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * 曾关注按钮点击处理
     * 这时要取消关注
     */
    private void onFollowedClick() {
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        showCancelDialog();
    }

    /**
     * Takes server-scale values, not display codes: the callers pass 0 alongside display 1 and 3
     * alongside display -1.
     */
    private void setFansStatus(int r_status) {
        if (fans != null) {
            fans.r_status = r_status;
        }
    }

    /**
     * 取消关注
     */
    private void cancelFollow() {
        if (busy) {
            ToastUtil.showToastById(getContext(), AppResources.CommunityStringRes.ID_is_busy);
            return;
        }
        busy = true;
        // When result and errcode are both 0, the data's r_status drives the display through
        // applyStatusResult and is stored raw in fans. With no data, it shows follow and sets fans
        // to 0. Errcode 9400 gets the same display as the no-data case, but no broadcast is sent.
        new UnfollowTask(getContext()).run(new AsyncCallback<JSONObject>() {
            @Override
            public void onResult(int result, String message, JSONObject res) {
                busy = false;
                if (result == 0 && res != null && res.optInt("errcode") == 0) {
                    JSONObject dataJSON = res.optJSONObject("data");
                    if (dataJSON != null) {
                        int r_status = dataJSON.optInt("r_status");
                        applyStatusResult(r_status);
                        setFansStatus(r_status);
                    } else {
                        updateStatus(1);
                        setFansStatus(0);
                    }
                    BroadcastUtils.sendFollowResult(getContext(), new FollowResult(false, qid)); // 发出取消关注的广播
                } else if (res != null && res.optInt("errcode") == 9400) {
                    updateStatus(1);
                    setFansStatus(0);
                } else {
                    ToastUtil.showToastById(getContext(), AppResources.CommunityStringRes.cancel_follow_failed);
                }
            }
        }, qid);
    }

    /**
     * 关注按钮点击处理
     * 已登录则马上提交关注动作，否则先去登录
     */
    private void onFollowClick() {
        // When not logged in, the receiver is registered before login starts so it can catch the
        // login broadcast and follow afterward.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            follow();
        } else {
            BroadcastUtils.registerLoginReceiver(getContext(), statusReceiver);
            accountManager.login(activity);
        }
    }

    /**
     * Maps server r_status to display codes: 0 or 2 gives follow (1), 1 gives mutual (0), and 3 or
     * 4 gives followed (-1). Any other value leaves the button unchanged.
     */
    public void applyStatusResult(int r_status) {
        if (r_status == 0 || r_status == 2) {
            updateStatus(1);
        } else if (r_status == 1) {
            updateStatus(0);
        } else if (r_status == 3 || r_status == 4) {
            updateStatus(-1);
        }
    }

    /**
     * 关注
     */
    private void follow() {
        if (busy) {
            ToastUtil.showToastById(getContext(), AppResources.CommunityStringRes.ID_is_busy);
            return;
        }
        busy = true;
        new FollowTask(getContext()).run(new AsyncCallback<JSONObject>() {
            @Override
            public void onResult(int result, String message, JSONObject res) {
                busy = false;
                // On success with data, the server r_status is applied; with no data, it shows
                // followed and sets fans to 3. Errcode 9350 gets that same display without a
                // broadcast; any other outcome shows a failure toast.
                if (result == 0 && res != null && res.optInt("errcode") == 0) {
                    JSONObject dataJSON = res.optJSONObject("data");
                    if (dataJSON != null) {
                        int r_status = dataJSON.optInt("r_status");
                        applyStatusResult(r_status);
                        setFansStatus(r_status);
                    } else {
                        updateStatus(-1);
                        setFansStatus(3);
                    }
                    BroadcastUtils.sendFollowResult(getContext(), new FollowResult(true, qid)); // 发出关注的广播
                } else if (res != null && res.optInt("errcode") == 9350) {
                    updateStatus(-1);
                    setFansStatus(3);
                } else {
                    ToastUtil.showToastById(getContext(), AppResources.CommunityStringRes.follow_failed);
                }
            }
        }, qid);
    }

    /**
     * Unregisters itself first so it acts only once, then calls follow after 500 ms through this
     * view's handler.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    follow();
                }
            }, 500);
        }
    };


    /**
     * 注销广播
     */
    public void unregisterReceiver() {
        BroadcastUtils.unregister(getContext(), statusReceiver);
    }

    /**
     * 稍后再注销广播
     */
    public void unregisterReceiverDelayed() {
        // Defers unregistering by 200 ms through this view's handler.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                unregisterReceiver();
            }
        }, 200);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        unregisterReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters when the button leaves the window, so a pending login broadcast no longer
        // triggers follow.
        super.onDetachedFromWindow();
        unregisterReceiver();
    }
}
