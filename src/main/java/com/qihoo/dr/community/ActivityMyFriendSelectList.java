/*
 * Shows a paged list of the logged-in user's friends, lets the user tick any number of them, and
 * returns the ticked ones to the caller. BaseListActivity drives loading through the adapter:
 * createTask builds a FriendsTask for each page, parseResponse turns each reply into a list sorted
 * by nickname, and FriendViewHolder binds rows and toggles selection. The adapter's
 * selectedFriends list holds the choice. The done button is enabled while that list is non-empty,
 * and on done the list is returned as the RESULT_FRIENDS extra with RESULT_OK.
 */
package com.qihoo.dr.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.qihoo.drive.BaseListActivity;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.dr.adapter.PagingListAdapter;
import com.qihoo.dr.community.task.RsaParamsTask;
import com.qihoo.dr.pojo.JavaBean.FansResult;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.http.task.AbsAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class ActivityMyFriendSelectList extends BaseListActivity {

    private TextView doneButton;
    private FriendSelectAdapter adapter;

    @Override
    public void finish() {
        super.finish();
        // Every close that goes through finish(), whether cancel, done or the default back
        // handling, slides the screen out downward.
        overridePendingTransition(0, AppResources.AnimRes.slide_out_to_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {

        findViewById(AppResources.ViewIds.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tips = (TextView) findViewById(AppResources.ViewIds.title_tips);
        tips.setText(AppResources.CommunityStringRes.activity_my_friend_select_tips);

        doneButton = (TextView) findViewById(AppResources.ViewIds.btnDone);
        doneButton.setText(AppResources.CommunityStringRes.ID_Select);
        // Starts disabled; the row click listener enables it once at least one friend is selected.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The adapter comes from createAdapter. If it was never made, the result still
                // reports RESULT_OK but carries no friends extra.
                if (adapter != null) {
                    intent.putParcelableArrayListExtra("RESULT_FRIENDS", adapter.selectedFriends);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return AppResources.CommunityLayoutRes.activity_my_friend_selected_list;
    }

    @Override
    public int getTitleResId() {
        return AppResources.CommunityStringRes.activity_my_friend_select_title;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public PagingListAdapter createAdapter() {
        adapter = new FriendSelectAdapter(this);
        return adapter;
    }

    @Override
    public int getEmptyMessageId() {
        return AppResources.CommunityStringRes.my_friend_list_no_comment;
    }

    @Override
    public int getCompleteMessageId() {
        return AppResources.CommunityStringRes.my_friend_list_completed;
    }

    public class FriendSelectAdapter extends PagingListAdapter<FansResult.Fans> {

        /**
         * Shared by all rows and pages. bind reads it to restore ticks on recycled views, and the
         * click listener keeps it in step with the check boxes.
         */
        private ArrayList<FansResult.Fans> selectedFriends = new ArrayList<>();

        public FriendSelectAdapter(Activity activity) {
            super(activity);
        }


        @Override
        public ViewHolder createViewHolder() {
            return new FriendViewHolder();
        }

        class FriendViewHolder extends ViewHolder {

            private View checkBox;
            private SimpleDraweeView avatar;
            private TextView nameView;
            private View vipIcon;

            public FriendViewHolder() {
                super(AppResources.CommunityLayoutRes.item_my_friend_select);
                checkBox = itemView.findViewById(AppResources.ViewIds.checkBox);
                avatar = (SimpleDraweeView) itemView.findViewById(AppResources.ViewIds.icon);
                nameView = (TextView) itemView.findViewById(AppResources.ViewIds.name);
                vipIcon = itemView.findViewById(AppResources.ViewIds.vip_icon);
                // Field initializers run before the constructor body, so clickListener is already
                // assigned when it is attached here.
                itemView.setOnClickListener(clickListener);
            }

            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener works on the holder's item field, so a recycled view toggles
                    // the friend it currently shows; remove and contains match by
                    // FansResult.Fans.equals.
                    if (checkBox.isSelected()) {
                        checkBox.setSelected(false);
                        selectedFriends.remove(item);
                    } else {
                        checkBox.setSelected(true);
                        selectedFriends.add(item);
                    }

                    // Done is enabled exactly while at least one friend is selected; for example,
                    // ticking two friends and then unticking one keeps it enabled.
                    if (selectedFriends.size() > 0) {
                        doneButton.setEnabled(true);
                    } else {
                        doneButton.setEnabled(false);
                    }
                }
            };

            @Override
            public void bind(FansResult.Fans fans) {
                super.bind(fans);

                // For a null item the method stops, leaving the row's previous name, avatar and
                // tick in place.
                if (item == null) {
                    return;
                }

                nameView.setText(CommonUtils.keepNickname(fans.getNickname()));
                avatar.setImageURI(Uri.parse(fans.icon));

                // The tick is restored from selectedFriends rather than from view state, because
                // the view may have shown another friend before.
                if (selectedFriends.contains(fans)) {
                    checkBox.setSelected(true);
                } else {
                    checkBox.setSelected(false);
                }

                // Only a vip value of 1 shows the badge; any other value hides it.
                vipIcon.setVisibility( fans.vip == 1 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public AbsAsyncTask createTask() {
            return new FriendsTask(context);
        }


        /**
         * convert the http response to Java object list.
         *
         * @param result the http response
         * @return with specified items, NULL if failed
         */
        @Override
        public List parseResponse(JSONObject result) {

            // The JSON object is turned back into text and parsed with Gson. On any failure, or a
            // reply without data, the method falls through to return null.
            try {
                Gson gson = new Gson();
                String json = result.toString();
                FansResult fansResult = gson.fromJson(json, FansResult.class);

                if (fansResult != null && fansResult.data != null) {
                    // The sort applies only to this reply's list.
                    sortByNickname(fansResult.data.lists);
                    return fansResult.data.lists;
                }
            } catch (Throwable t) {
                AppLog.warnWithTrace("MyFriendSelectListAdapter", "convertTs", t);
            }

            return null;
        }

        class FriendsTask extends RsaParamsTask {

            public FriendsTask(Context context) {
                super(context);
                // The request carries the account cookie when AccountManager is available;
                // otherwise no cookie is set.
                AccountManager acc = AccountManager.getInstance();
                if (acc == null) {
                    return;
                }

                String token = acc.getCookie();
                setCookie(token);
            }

            @Override
            protected String getUrl() {
                return CommonUtils.getHttpsUrl(Constants2.serverUrl, "/sns/friends");
            }

            @Override
            protected TreeMap<String, String> buildParams(String... params) {
                TreeMap<String, String> parMap = new TreeMap<String, String>();

                // qid is taken from AccountManager when it exists; otherwise it is sent as an
                // empty string.
                String qid = "";

                if (TextUtils.isEmpty("")) {
                    AccountManager man = AccountManager.getInstance();
                    if (man != null) {
                        qid = man.getQid();
                    }
                }

                parMap.put("qid", qid);
                // The first task argument is sent as the page number, so the task must be started
                // with at least one argument.
                parMap.put("page", params[0]);

                return parMap;
            }

            @Override
            public Object buildBizparams(String... params) {
                return null;
            }

        }


        /**
         * Sorts by nickname, entries without a nickname last.
         *
         * @param fansList the list to sort in place
         */
        private void sortByNickname(List<FansResult.Fans> fansList) {
            // Null or empty lists are returned untouched.
            if (fansList == null || fansList.size() <= 0) {
                return;
            }

            Collections.sort(fansList, new Comparator<FansResult.Fans>() {

                @Override
                public int compare(FansResult.Fans fansOne, FansResult.Fans fansTwo) {

                    String nicknameOne = fansOne.getNickname();
                    String nicknameTwo = fansTwo.getNickname();

                    // Named entries compare with String.compareTo, which is case-sensitive by
                    // UTF-16 code unit, so "Zed" sorts before "amy". Entries with empty nicknames
                    // tie with each other; for example, ["bob", "", "Amy"] becomes ["Amy", "bob",
                    // ""].
                    if (TextUtils.isEmpty(nicknameOne)) {
                        return TextUtils.isEmpty(nicknameTwo) ? 0 : 1;
                    }

                    if (TextUtils.isEmpty(nicknameTwo)) {
                        return -1;
                    }

                    return nicknameOne.compareTo(nicknameTwo);
                }
            });
        }
    }
}
