/*
 * Checks CherryDetailListAdapter's paging. parseResponse turns a JSON response's sections into one
 * item list, and onPageResult adds that list to the adapter. currentPage holds the id of the last
 * item shown, which the next request pages from. resetPage makes the next result replace the list
 * instead of adding to it.
 */
package com.qihoo.dr.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The cherry flow pages by item id, newest first, each item under its section's header. */
@RunWith(RobolectricTestRunner.class)
public class CherryDetailListAdapterTest {

    @Test
    public void pagesByLastIdNewestFirst() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CherryDetailListAdapter adapter = new CherryDetailListAdapter(activity, 0, activity);
        // Does-nothing listener callbacks, so paging events have a receiver.
        adapter.setListener(new PagingListAdapter.PagingListener() {
            @Override public void onEmptyChanged(boolean empty) { }
            @Override public void onError(int code) { }
            @Override public void onLoadingStart() { }
        });
        // -1 before any page has arrived.
        assertEquals(-1, adapter.currentPage);

        // The sections give ids 80 and 90 (May), 95 (June) and none (empty), so 3 items.
        List page = adapter.parseResponse(new JSONObject("{\"errcode\":0,\"data\":{\"list\":["
                + "{\"section_name\":\"May\",\"section_list\":[{\"id\":80,\"amount\":\"+1\"},{\"id\":90,\"amount\":\"+2\"}]},"
                + "{\"section_name\":\"June\",\"section_list\":[{\"id\":95,\"amount\":\"-3\"}]},"
                + "{\"section_name\":\"empty\",\"section_list\":[]}]}}"));
        adapter.onPageResult(page, 0);
        assertEquals(3, adapter.getCount());
        // Ordered by id descending, 95, 90, 80, not by section order, so the June item comes
        // first.
        assertEquals(95, item(adapter, 0).id);
        assertEquals(80, item(adapter, 2).id);
        // Items of one section share one header.
        assertEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        // The next request starts after the last item shown.
        assertEquals(80, adapter.currentPage);

        // This response has no errcode and is still parsed. Its one item, id 70, is added after
        // 80.
        adapter.onPageResult(adapter.parseResponse(new JSONObject("{\"data\":{\"list\":["
                + "{\"section_name\":\"May\",\"section_list\":[{\"id\":70,\"amount\":\"+1\"}]}]}}")), 0);
        assertEquals(4, adapter.getCount());
        assertEquals(70, adapter.currentPage);

        // A refresh starts over from the first page and replaces the list.
        adapter.resetPage();
        // After resetPage, this single-item page replaces the three items instead of being
        // appended.
        adapter.onPageResult(adapter.parseResponse(new JSONObject("{\"data\":{\"list\":["
                + "{\"section_name\":\"July\",\"section_list\":[{\"id\":99,\"amount\":\"+1\"}]}]}}")), 0);
        assertEquals(1, adapter.getCount());
        assertEquals(99, adapter.currentPage);
    }

    /**
     * Casts the adapter's item at position to the cherry detail item type so its id can be read.
     */
    private static com.qihoo.dr.pojo.JavaBean.CherryAccountDetailResult.CherryAccountDetailItem item(
            CherryDetailListAdapter adapter, int position) {
        return (com.qihoo.dr.pojo.JavaBean.CherryAccountDetailResult.CherryAccountDetailItem) adapter.getItem(position);
    }
}
