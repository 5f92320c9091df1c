/*
 * Loads a user's profile feed page by page on top of SharePhotoAdapter2, sending queryKey and
 * queryTag with every request. When the network check fails, loadData posts an empty result with
 * code -1 and a no-network toast; otherwise it asks the loader for page pageCount after lastId.
 * Each result goes to onPhotosResult, then with its profile to the optional ProfileListener, and
 * moves pageCount on only when the page held items. reset and clearAndReload set pageCount back to
 * zero after the parent's own reset.
 */
package com.qihoo.dr.community.comment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.Constants2;
import com.qihoo.dr.community.item.ItemSharePhotoView;
import com.qihoo.dr.community.pojo.JavaBean.ProfileList;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.community.share.FeedSource;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.ToastUtil;

import java.util.List;

public class ProfilePhotoAdapter extends SharePhotoAdapter2 {

    public String queryKey;

    private String queryTag;

    private int pageCount;

    private ProfileListener profileListener;

    public void setProfileListener(ProfileListener profileListener) {
        this.profileListener = profileListener;
    }

    public ProfilePhotoAdapter(FeedSource dataManager, Activity context, SharePhotoAdapter2.OnSharePhotoListener listener, ItemSharePhotoView.TagClickListener tagClickListener, ItemSharePhotoView.GiftClickListener giftClickListener, View doubleTapIcon) {
        super(dataManager, context, listener, tagClickListener, giftClickListener, doubleTapIcon);
    }

    public void setQueryKey(String query_key) {
        queryKey = query_key;
    }

    public void setQueryTag(String query_tag) {
        queryTag = query_tag;
    }


    @Override
    public void loadData() {
        if (!NetworkUtils.isNetworkAvailable(context, Constants2.hostList)) {
            // The failure takes the same onPhotosResult path as a load result, with a null list
            // and -1 as its code, and is posted rather than run inside loadData.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onPhotosResult("", null, -1);
                    ToastUtil.showToast(context, context.getString(AppResources.CommunityStringRes.network_error_message_no_network));
                }
            });
        } else {
            // pageCount and lastId together choose the page, so both must be reset before a fresh
            // first-page load.
            loader.loadProfileAsync(pageCount, lastId, 0, 0, queryKey, queryTag);
        }
    }


    @Override
    public void onProfileListResult(String origin, List<ShareItem> items, int total, Object obj) {
        onPhotosResult(origin, items, loader.getRetcode());
        if (profileListener != null) {
            profileListener.onProfileLoaded(total, (ProfileList.Profile) obj);
        }

        // Only a non-empty page advances the counter, so after an empty or failed page the next
        // load asks for the same pageCount again.
        if (items != null && !items.isEmpty()) {
            pageCount++;
        }
    }

    @Override
    protected void updateLastId(List<ShareItem> items) {
        if (items != null) {
            if (items.size() > 0) {
                // Walks back from the end and takes the id of the last item whose source is empty,
                // so items carrying a source never become the cursor. For [A with empty source, B
                // with source "x"], lastId becomes A's id; if no item qualifies, lastId keeps its
                // old value.
                for (int i = items.size() - 1; i >= 0; i--) {
                    ShareItem item = items.get(i);
                    if (item != null && TextUtils.isEmpty(item.source)) {
                        lastId = item.id;
                        break;
                    }
                }
            }
        }
    }


    public void resetPageCount() {
        pageCount = 0;
    }

    @Override
    public void clearAndReload() {
        super.clearAndReload();
        resetPageCount();
    }

    @Override
    public void reset() {
        super.reset();
        resetPageCount();
    }

    public interface ProfileListener {
        void onProfileLoaded(int total, ProfileList.Profile profile);
    }
}
