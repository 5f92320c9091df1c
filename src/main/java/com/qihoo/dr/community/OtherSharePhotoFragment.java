/*
 * Specializes the share-photo dialog for another user's photos: it swaps in its own layout and
 * header resources, copies the nickname into the title, and passes a user id on to the inherited
 * adapter.
 */
package com.qihoo.dr.community;

import android.text.TextUtils;
import android.view.View;

public class OtherSharePhotoFragment extends MySharePhotoDialog {

    @Override
    public int getLayoutId() {
        return CommunityRes.CommunityLayoutRes.fragment_other_share_photo;
    }

    @Override
    public int getHeaderLayoutId() {
        return CommunityRes.CommunityLayoutRes.avatar_header_other;
    }

    @Override
    public void setNickname(String nickname) {
        super.setNickname(nickname);
        setTitle(nickname);
    }

    @Override
    public void initViews(View rootContentView) {
        super.initViews(rootContentView);
        if (!TextUtils.isEmpty(currentUserId)) {
            adapter.setUserId(currentUserId);
        }
    }

    public void setUserId(String userId) {
        this.currentUserId = userId;
        // setUserId may run before initViews has created the adapter; the id is then kept in
        // currentUserId, and initViews hands it to the adapter once the adapter exists.
        if (adapter != null) {
            adapter.setUserId(currentUserId);
        }
    }
}
