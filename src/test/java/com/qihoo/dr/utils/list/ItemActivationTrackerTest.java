package com.qihoo.dr.utils.list;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.qihoo.dr.utils.visibility.item.VisibleItem;
import com.qihoo.dr.utils.visibility.listview.ListAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemActivationTrackerTest {

    /** An item whose visibility is set by the test; it records what happens to it. */
    static class Item implements VisibleItem {
        int percents;
        final List<String> log;
        final String name;

        Item(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public void setActive(View view, int position) {
            log.add("on " + name + "@" + position);
        }

        @Override
        public void deactivate(View view, int position) {
            log.add("off " + name + "@" + position);
        }

        @Override
        public int getVisibilityPercents(View view) {
            return percents;
        }
    }

    @Test
    public void mostVisibleRowIsActiveAndTheOldOneIsDeactivated() {
        final View[] rows = {new View(RuntimeEnvironment.getApplication()), new View(RuntimeEnvironment.getApplication())};
        ListAccessor list = new ListAccessor() {
            public View getChildViewAt(int index) { return rows[index]; }
            public int getChildIndex(View view) { return Arrays.asList(rows).indexOf(view); }
            public int getChildCount() { return rows.length; }
            public int getHeaderViewsCount() { return 1; }
            public int getLastVisiblePosition() { return 2; }
            public int getFirstVisiblePosition() { return 1; }
        };
        List<String> log = new ArrayList<>();
        Item a = new Item("a", log);
        Item b = new Item("b", log);
        ItemActivationTracker<VisibleItem> tracker = new ItemActivationTracker<>(new ItemActivator(), Arrays.asList(a, b));

        a.percents = 80;
        b.percents = 20;
        tracker.update(list);
        tracker.update(list);
        assertEquals(Arrays.asList("on a@1"), log);

        b.percents = 90;
        tracker.update(list);
        assertEquals(Arrays.asList("on a@1", "off a@1", "on b@2"), log);
    }
}
