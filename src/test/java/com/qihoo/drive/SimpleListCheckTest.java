package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A8: a settings switch row flips on each tap and tells its listener the new state. */
@RunWith(RobolectricTestRunner.class)
public class SimpleListCheckTest {

    @Test
    public void tapFlipsAndReports() {
        SimpleListCheck row = new SimpleListCheck(RuntimeEnvironment.getApplication());
        final List<Boolean> reported = new ArrayList<>();
        row.setOnChangeListener(new SimpleListCheck.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean checked) {
                reported.add(checked);
            }
        });

        row.performClick();
        assertTrue(row.getChecked());
        row.performClick();
        assertFalse(row.getChecked());
        assertEquals(2, reported.size());
        assertTrue(reported.get(0));
        assertFalse(reported.get(1));
    }
}
