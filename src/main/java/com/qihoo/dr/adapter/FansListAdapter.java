/*
 * Pages through a user's follow lists and shows each entry with avatar, nickname, VIP icon and a
 * BtnFollow; followType selects which list. FansDataLoader picks the endpoint from the login state
 * and followType. It sends the qid, a page size of 20 and the page value. parseResponse pulls the
 * list and total out of a FansResult. onFollowChanged lets callers feed back a follow result, so
 * the matching row's r_status and button update without a reload. Tapping a row opens that user's
 * profile.
 */
package com.qihoo.dr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.community.ActivityNewProfile;
import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.BtnFollow;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.task.RsaParamsTask;
import com.qihoo.dr.pojo.JavaBean.FansResult;
import com.qihoo.dr.pojo.JavaBean.FansResult.Fans;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.http.task.AbsAsyncTask;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class FansListAdapter extends PagingListAdapter<Fans> {
    private Activity activity;
    private String userQid;

    /**
     * Total from the last successful parse; it stays -1 until then.
     */
    public int fansTotal = -1;
    /**
     * getUrl maps this to an endpoint: 3 and 1 have paths both logged in and out, and 5 only when
     * logged in.
     */
    public int followType;

    /**
     * qid may be empty; buildParams then falls back to the signed-in account's qid.
     */
    public FansListAdapter(Activity activity, int followType, String qid) {
        super(activity);

        this.activity = activity;
        this.followType = followType;
        this.userQid = qid;
    }

    @Override
    public ViewHolder createViewHolder() {
        return new FansViewHolder();
    }

    @Override
    public AbsAsyncTask createTask() {
        return new FansDataLoader(context);
    }

    @Override
    public List parseResponse(JSONObject response) {
        // A parse failure is logged and returns null, and so does a response without data;
        // fansTotal keeps its old value in both cases.
        try {
            Gson gson = new Gson();
            FansResult ts = gson.fromJson(response.toString(), FansResult.class);
            if (ts != null && ts.data != null) {
                fansTotal = ts.data.total;
                return ts.data.lists;
            }
        } catch (Throwable e) {
            AppLog.warnWithTrace("MyFansListAdapter", "convertTs", e);
        }
        return null;
    }

    /**
     * Applies a follow result to the item with that qid and then redraws. Success moves r_status 0
     * to 3 and 2 to 1, and failure moves 3 to 0 and 1 to 2; other values stay as they are. For
     * example, success on 2 gives 1, and a later failure returns it to 2. An empty list or an
     * unknown qid changes nothing.
     */
    public void onFollowChanged(BtnFollow.FollowResult result) {
        if (getCount() <= 0) {
            return;
        }
        Fans fans = findFansByQid(result.qid);
        if (fans == null) {
            return;
        }
        if (result.success) {
            if (fans.r_status == 0) {
                fans.r_status = 3;
            } else if (fans.r_status == 2) {
                fans.r_status = 1;
            }
        } else {
            if (fans.r_status == 3) {
                fans.r_status = 0;
            } else if (fans.r_status == 1) {
                fans.r_status = 2;
            }
        }
        notifyDataSetChanged();
    }

    private Fans findFansByQid(String qid) {
        if (TextUtils.isEmpty(qid)) {
            return null;
        }
        // Linear scan in which the first match wins and null entries are skipped.
        for (Fans item : items) {
            if (item == null) {
                continue;
            }
            if (qid.equals(item.qid)) {
                return item;
            }
        }
        return null;
    }

    class FansViewHolder extends ViewHolder {
        private SimpleDraweeView avatarView = null;
        private TextView titleView = null;
        private BtnFollow followButton = null;
        private View vipIconView = null;

        private View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }

                if (!TextUtils.isEmpty(item.qid)) {
                    Intent intent = new Intent(context, ActivityNewProfile.class);
                    intent.putExtra("ARG_QID", item.qid);
                    intent.putExtra("ARG_AVATAR_URL", item.icon);
                    intent.putExtra("ARG_NICKNAME", item.getNickname());
                    context.startActivity(intent);
                }
            }
        };

        public FansViewHolder() {
            super(AppResources.CommunityLayoutRes.item_fans);

            avatarView = (SimpleDraweeView)itemView.findViewById(AppResources.ViewIds.icon);
            titleView = (TextView)itemView.findViewById(AppResources.ViewIds.title);
            followButton = (BtnFollow)itemView.findViewById(AppResources.ViewIds.btn_follow);
            // The button needs the hosting activity, which is why the adapter keeps one.
            followButton.setActivity(activity);
            vipIconView = itemView.findViewById(AppResources.ViewIds.vip_icon);

            itemView.setOnClickListener(profileClickListener);
        }

        @Override
        public void bind(Fans item) {
            super.bind(item);

            if (this.item == null)
                return;

            titleView.setText(CommonUtils.keepNickname(item.getNickname()));
            avatarView.setImageURI(Uri.parse(item.icon));
            // Qid, entry and status are set together so the button reflects the current r_status,
            // including changes made by onFollowChanged.
            followButton.setQid(item.qid);
            followButton.setFans(item);
            followButton.applyStatusResult(item.r_status);
            vipIconView.setVisibility(item.vip == 1 ? View.VISIBLE : View.GONE);
        }
    }

    class FansDataLoader extends RsaParamsTask {
        public FansDataLoader(Context context) {
            super(context);

            AccountManager mgr = AccountManager.getInstance();
            if (mgr != null) {
                setCookie(mgr.getAuthToken());
            }
        }

        @Override
        protected String getUrl() {
            String path = null;
            // Logged-in users get the "/sns" endpoints and others the "/share_publics" ones, which
            // have no friends path.
            boolean loggedIn = AccountManager.getInstance().isLoggedIn();
            if (loggedIn) {
                if (followType == 3) {
                    path = "/sns/following";
                } else if (followType == 1) {
                    path = "/sns/follower";
                } else if (followType == 5) {
                    path = "/sns/friends";
                }
            } else {
                if (followType == 3) {
                    path = "/share_publics/following";
                } else if (followType == 1) {
                    path = "/share_publics/follower";
                }
            }
            return CommonUtils.getHttpsUrl(Constants2.serverUrl, path);
        }

        @Override
        protected TreeMap<String, String> buildParams(String... query) {
            // The qid given to the constructor takes priority over the signed-in account's qid.
            String qid = userQid;
            if (TextUtils.isEmpty(qid)) {
                AccountManager mgr = AccountManager.getInstance();
                if (mgr != null) {
                    qid = mgr.getQid();
                }
            }
            final TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("qid", qid);
            // Page size is fixed at 20, and query[0] is passed through unchanged as the page.
            params.put("length", "20");
            params.put("page", query[0]);
            return params;
        }

        @Override
        public Object buildBizparams(String... query) {
            // No bizparams: buildParams sends the list parameters in plain form.
            return null;
        }
    }
}
