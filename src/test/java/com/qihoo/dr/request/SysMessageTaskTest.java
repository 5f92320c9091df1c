package com.qihoo.dr.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The system message list asks for one page, with a page size only when one is given. */
@RunWith(RobolectricTestRunner.class)
public class SysMessageTaskTest {

    @Test
    public void asksForThePageAndAnOptionalSize() {
        SysMessageTask task = new SysMessageTask(RuntimeEnvironment.getApplication());
        assertEquals("{page=3, platform=2}", task.buildParams("3").toString());
        assertEquals("{limit=20, page=3, platform=2}", task.buildParams("3", "20").toString());
    }
}
