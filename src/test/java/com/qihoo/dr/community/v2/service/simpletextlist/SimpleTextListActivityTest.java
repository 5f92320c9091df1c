/*
 * Opens SimpleTextListActivity with a serialized ProvinceListPresenter and drives it with row taps
 * and a full draw. The first test follows a province tap into a second SimpleTextListActivity
 * built from the intent the first one started. It then taps a city and waits until both activities
 * are finishing. The second test measures, lays out and draws the list at 1080 by 2000. It then
 * reads the private divider drawable of the first item decoration by reflection and compares its
 * bounds with the last row.
 */
package com.qihoo.dr.community.v2.service.simpletextlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.ObjectStore;
import com.qihoo.dr.community.v2.service.citypicker.ListDividerDecoration;
import com.qihoo.dr.community.v2.service.citypicker.selection.provinceList.ProvinceListPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** The car editor's plate-area picker lists the provinces, and a picked city closes the province list too. */
@RunWith(RobolectricTestRunner.class)
public class SimpleTextListActivityTest {

    @Test
    public void pickedCityClosesProvinceList() throws Exception {
        SimpleTextListActivity provinces = openProvinces();
        RecyclerView list = provinces.findViewById(AppResources.id.city_recyclerview);
        // The province list must already be filled when setup returns, with 31 rows.
        assertEquals(31, list.getAdapter().getItemCount());

        tapFirstRow(list);
        // The tap starts a new activity instead of changing the list in place, and building that
        // started intent gives the city list.
        SimpleTextListActivity cities = Robolectric.buildActivity(SimpleTextListActivity.class,
                shadowOf(provinces).getNextStartedActivity()).setup().get();
        tapFirstRow((RecyclerView) cities.findViewById(AppResources.id.city_recyclerview));

        // The province list does not finish at once. The loop allows up to 50 rounds of 20 ms,
        // draining the main looper each round, and stops early once the list is finishing.
        for (int i = 0; i < 50 && !provinces.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(cities.isFinishing());
        assertTrue(provinces.isFinishing());
    }

    /** The picker's rows are parted by a line under each row, across the list. */
    @Test
    public void rowsArePartedByLinesUnderThem() throws Exception {
        SimpleTextListActivity provinces = openProvinces();
        RecyclerView list = provinces.findViewById(AppResources.id.city_recyclerview);
        // Exact specs fix the width at 1080, and the divider must span that width.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        // Drawing runs the item decoration, which sets the divider bounds for each row it draws.
        // After the draw, the bounds hold the values set for the last row.
        list.draw(new Canvas(Bitmap.createBitmap(1080, 2000, Bitmap.Config.ARGB_8888)));

        // The divider is a private field of ListDividerDecoration, so it is read by reflection
        // from the list's first decoration.
        Field divider = ListDividerDecoration.class.getDeclaredField("divider");
        divider.setAccessible(true);
        int lastRowBottom = list.getChildAt(list.getChildCount() - 1).getBottom();
        // Expected bounds: x from 0 to 1080, y from the last row's bottom to 2 pixels below it.
        assertEquals(new Rect(0, lastRowBottom, 1080, lastRowBottom + 2),
                ((Drawable) divider.get(list.getItemDecorationAt(0))).getBounds());
    }

    private static SimpleTextListActivity openProvinces() throws Exception {
        // The presenter travels as a serialized extra under the key presenter. Passing
        // ProvinceListPresenter is what makes the activity list provinces.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleTextListActivity.class)
                .putExtra("presenter", ObjectStore.serialize(new ProvinceListPresenter()));
        return Robolectric.buildActivity(SimpleTextListActivity.class, intent).setup().get();
    }

    private static void tapFirstRow(RecyclerView list) {
        // Measure specs of 0 are UNSPECIFIED, and the layout that follows gives the list its
        // children, so child 0 exists to be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.getChildAt(0).performClick();
    }
}
