package com.qihoo.dr.community.v2.service.simpletextlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.ObjectStore;
import com.qihoo.dr.community.v2.service.citypicker.selection.provinceList.ProvinceListPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The car editor's plate-area picker lists the provinces, and a picked city closes the province list too. */
@RunWith(RobolectricTestRunner.class)
public class SimpleTextListActivityTest {

    @Test
    public void pickedCityClosesProvinceList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleTextListActivity.class)
                .putExtra("presenter", ObjectStore.serialize(new ProvinceListPresenter()));
        SimpleTextListActivity provinces = Robolectric.buildActivity(SimpleTextListActivity.class, intent).setup().get();
        RecyclerView list = provinces.findViewById(AppResources.id.city_recyclerview);
        assertEquals(31, list.getAdapter().getItemCount());

        tapFirstRow(list);
        SimpleTextListActivity cities = Robolectric.buildActivity(SimpleTextListActivity.class,
                shadowOf(provinces).getNextStartedActivity()).setup().get();
        tapFirstRow((RecyclerView) cities.findViewById(AppResources.id.city_recyclerview));

        for (int i = 0; i < 50 && !provinces.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(cities.isFinishing());
        assertTrue(provinces.isFinishing());
    }

    private static void tapFirstRow(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        list.getChildAt(0).performClick();
    }
}
