/*
 * Checks that FansListAdapter.onFollowChanged finds the fan whose qid matches and updates that
 * fan's r_status. An earlier fan in the list has no qid at all.
 */
package com.qihoo.dr.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.qihoo.dr.community.BtnFollow;
import com.qihoo.dr.pojo.JavaBean.FansResult.Fans;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A follow result updates the matching fan's row, also when the list holds a fan without a qid. */
@RunWith(RobolectricTestRunner.class)
public class FansListAdapterTest {

    @Test
    public void followResultSkipsFanWithoutQid() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FansListAdapter adapter = new FansListAdapter(activity, 1, "1");
        adapter.setListener(new PagingListAdapter.PagingListener() {
            @Override public void onEmptyChanged(boolean empty) { }
            @Override public void onError(int code) { }
            @Override public void onLoadingStart() { }
        });
        // Fan A has no qid and comes first; fan B has qid "42". Both start with r_status 0.
        adapter.onPageResult(adapter.parseResponse(new JSONObject("{\"data\":{\"total\":2,\"lists\":["
                + "{\"nick_name\":\"A\",\"r_status\":0},{\"qid\":\"42\",\"nick_name\":\"B\",\"r_status\":0}]}}")), 0);

        // A follow result for qid "42" has to pass fan A's missing qid before it reaches fan B.
        adapter.onFollowChanged(new BtnFollow.FollowResult(true, "42"));
        // Item 1 is fan B, now holding r_status 3.
        assertEquals(3, ((Fans) adapter.getItem(1)).r_status);
    }
}
