/*
 * Robolectric tests that host FragmentRecommend in a bare FragmentActivity, serve it feed replies
 * written through LocalApi, and check what the page shows or asks for. Each test follows the same
 * order. It starts LocalApi and writes the replies first, so the page's first load finds them. It
 * then adds the page with commitNow, idles the main looper and marks the page user-visible, and
 * only after that awaits the feed request. tearDown stops LocalApi and clears the static tags, so
 * the next test starts without them. The shows helper searches a view tree for visible text, and
 * other test classes reuse it.
 */
package com.qihoo.dr.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.dr.community.pojo.JavaBean.Comment;
import com.qihoo.dr.community.pojo.JavaBean.Tags;
import com.qihoo.dr.community.pojo.ShareItem;
import com.qihoo.dr.utils.BroadcastUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The COMMUNITY page loads the recommend feed from the community server and lists it. */
@RunWith(RobolectricTestRunner.class)
public class FragmentRecommendTest {

    /**
     * Runs after every test, also a failed one, so each test starts LocalApi afresh.
     */
    @After
    public void tearDown() throws Exception {
        LocalApi.stop();
        // The tags are static, so the list set by pickedSubTagOpensItsParentsPage would otherwise
        // reach later tests in the same JVM.
        FragmentRecommend.setTags(null);
    }

    /**
     * Depth-first search for a visible TextView whose text equals the given text. A view that is
     * not VISIBLE returns false before its children are visited, so a hidden parent hides its
     * whole subtree. contentEquals compares the CharSequence itself, so styled (spanned) text
     * still matches.
     */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        // Only an exact match counts: "Road" does not match a view showing "Road Runner".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void communityPageListsRecommendFeed() throws Exception {
        LocalApi api = LocalApi.start();
        // Written before the page exists, because the page's first request must find this file.
        api.reply("api.service.example/share_publics/channel_selected", "{\"errcode\":0,\"data\":{\"max_id\":\"7\","
                + "\"lists\":[{\"id\":\"7\",\"qid\":\"42\",\"nickName\":\"Road Runner\",\"photo\":\"p/7.jpg\"}]}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As FragmentMain adds the page, and shows it when its tab is tapped.
        FragmentRecommend page = new FragmentRecommend();
        // commitNow adds the fragment synchronously, so its views are in the activity before the
        // looper is idled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        // The page is shown as when its tab is tapped. The feed request is awaited only after this
        // call.
        page.setUserVisibleHint(true);

        // await returns once the request has been answered and the main looper has run for a while
        // after it. The next idle flushes anything the reply's handling posted.
        api.await("GET api.service.example/share_publics/channel_selected");
        ShadowLooper.idleMainLooper();
        // The search starts at the decor view, so it covers the whole window and not just the
        // fragment.
        assertTrue(shows(activity.getWindow().getDecorView(), "Road Runner"));
    }

    /** A six-letter name that starts with 360U has no middle to mask and shows as it is. */
    @Test
    public void shortMaskedNameShowsAsItIs() throws Exception {
        LocalApi api = LocalApi.start();
        api.reply("api.service.example/share_publics/channel_selected", "{\"errcode\":0,\"data\":{\"max_id\":\"7\","
                + "\"lists\":[{\"id\":\"7\",\"qid\":\"42\",\"nickName\":\"360U12\",\"photo\":\"p/7.jpg\"}]}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentRecommend page = new FragmentRecommend();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        page.setUserVisibleHint(true);

        api.await("GET api.service.example/share_publics/channel_selected");
        ShadowLooper.idleMainLooper();
        // "360U12" must appear unchanged, that is, with no part of the name replaced.
        assertTrue(shows(activity.getWindow().getDecorView(), "360U12"));
    }

    /** Later pages go on from the first page's max_id, with the page number counting up. */
    @Test
    public void feedPagesOnFromFirstMaxId() throws Exception {
        LocalApi api = LocalApi.start();
        api.reply("api.service.example/share_publics/channel_selected", "{\"errcode\":0,\"data\":{\"max_id\":\"7\","
                + "\"lists\":[{\"id\":\"7\",\"nickName\":\"A\"}]}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentRecommend page = new FragmentRecommend();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        page.setUserVisibleHint(true);
        // The first page asks with max_id=0 and page=1 because no earlier page exists yet.
        String first = api.await("GET api.service.example/share_publics/channel_selected");
        assertTrue(first, first.contains("max_id=0&page=1"));

        // Finds the feed list among the page's child fragments. If several match, the last one
        // wins.
        CategoryFragment feed = null;
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof CategoryFragment) feed = (CategoryFragment) child;
        }
        // Overwrites the reply file, so later requests get this second page with max_id 5.
        api.reply("api.service.example/share_publics/channel_selected", "{\"errcode\":0,\"data\":{\"max_id\":\"5\","
                + "\"lists\":[{\"id\":\"5\",\"nickName\":\"B\"}]}}");
        // await matches by prefix, so without clearing it would return the first request again
        // straight away.
        api.requests.clear();
        feed.loadMore();
        String second = api.await("GET api.service.example/share_publics/channel_selected");
        // The second page carries max_id 7, taken from the first reply.
        assertTrue(second, second.contains("max_id=7&page=2"));
        api.requests.clear();
        feed.loadMore();
        String third = api.await("GET api.service.example/share_publics/channel_selected");
        // The third page still carries 7, not the 5 from the second reply, while the page number
        // goes on to 3.
        assertTrue(third, third.contains("max_id=7&page=3"));
        // One post came from the first page and one from each of the two later pages, which gives
        // 3. The adapter is unwrapped from HeaderViewListAdapter so that header rows are not
        // counted.
        assertEquals(3, ((HeaderViewListAdapter) feed.getListView().getAdapter()).getWrappedAdapter().getCount());
    }

    /** A comment sent or a gift given on a post's page reaches the post in the feed. */
    @Test
    public void commentAndGiftChangesReachFeed() throws Exception {
        LocalApi api = LocalApi.start();
        api.reply("api.service.example/share_publics/channel_selected", "{\"errcode\":0,\"data\":{\"max_id\":\"7\","
                + "\"lists\":[{\"id\":\"7\",\"nickName\":\"A\"}]}}");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentRecommend page = new FragmentRecommend();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        page.setUserVisibleHint(true);
        api.await("GET api.service.example/share_publics/channel_selected");

        // As PhotoDetailFragment and the gift popups send them.
        Comment comment = new Comment();
        // The share id matches the id of the post in the feed, which is how the broadcast finds
        // its post.
        comment.setShare_id("7");
        BroadcastUtils.sendBroadcast(activity, new Intent("COMMENT_CHANGE")
                .putExtra("action_comment", "action_add_comment").putExtra("action_extra_comment", comment));
        // Same action name as the comment, but a different action_comment value. The value 5 is
        // the gift's worth.
        BroadcastUtils.sendBroadcast(activity, new Intent("COMMENT_CHANGE")
                .putExtra("action_comment", "action_add_model").putExtra("action_extra_id", "7")
                .putExtra("action_extra_value", 5));
        // Delivers both broadcasts before the post is read.
        ShadowLooper.idleMainLooper();

        ListView feed = activity.findViewById(AppResources.ViewIds.community_photo_list_view);
        ShareItem post = (ShareItem) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getItem(0);
        // The post came without a comment count, so the one added comment gives 1.
        assertEquals(1, post.getCommentsCount());
        assertEquals(5, post.getReward_value());
    }

    /** A sub tag picked in the tag popup opens its parent's page, also past a tag that has no page. */
    @Test
    public void pickedSubTagOpensItsParentsPage() throws Exception {
        // The returned LocalApi is not needed, because this test makes no requests. start is still
        // called for its database wait and account setup.
        LocalApi.start();
        // "On the way" with a sub type that is not a recommend type gets no page: News is page 1.
        // With isFirst 0 and the sub tag already shown, no thread saves the tags after the test.
        FragmentRecommend.setTags(new Gson().<List<Tags>>fromJson("["
                + "{\"name\":\"On the way\",\"code\":\"onway\",\"show\":1,\"defaultCode\":\"o1\",\"subItems\":[{\"code\":\"o1\",\"name\":\"Road\",\"type\":\"3\"}]},"
                + "{\"name\":\"Videos\",\"code\":\"feed_videos\",\"show\":1,\"isFirst\":0,\"defaultCode\":\"v1\",\"subItems\":[{\"code\":\"v1\",\"name\":\"Fast\"}]},"
                + "{\"name\":\"News\",\"code\":\"feed_h5\",\"show\":1,\"isFirst\":0,\"defaultCode\":\"n1\",\"subItems\":[{\"code\":\"n1\",\"name\":\"Cars\",\"url\":\"https://wap.service.example/n1\"}]},"
                + "{\"name\":\"Forum\",\"code\":\"community_h5\",\"show\":1,\"defaultCode\":\"f1\",\"subItems\":[{\"code\":\"f1\",\"name\":\"Chat\",\"url\":\"https://wap.service.example/f1\"}]}]",
                new TypeToken<List<Tags>>() {}.getType()));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentRecommend page = new FragmentRecommend();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        page.setUserVisibleHint(true);
        // A second idle lets the pages built from the tags settle before the popup is opened.
        ShadowLooper.idleMainLooper();

        // Opens the tag popup.
        activity.findViewById(R.id.tag_more).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<View> cars = new ArrayList<>();
        // Finds the "Cars" label in the most recent popup. The tap goes to the label's parent row,
        // not to the text view itself.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(cars, "Cars", View.FIND_VIEWS_WITH_TEXT);
        ((View) cars.get(0).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        // Cars is a sub tag of News, so the pager must now be on News's page.
        assertEquals(1, ((ViewPager) activity.findViewById(AppResources.ViewIds.id_category_fragment_container)).getCurrentItem());
    }
}
