package com.qihoo.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The manifest and the resources that the code names: every layout inflates. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Layouts holding a view whose class is still left out of the build; shrinks as the parts land. */
    static final Set<String> LAYOUTS_WITH_VIEWS_NOT_YET_BUILT = new HashSet<>(Arrays.asList(
            // its fragment needs ActivityMain as the host (StartTest opens it there)
            "activity_main"
    ));

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> broken = new ArrayList<>();
        int inflated = 0;
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            if (LAYOUTS_WITH_VIEWS_NOT_YET_BUILT.contains(name)) continue;
            try {
                // a host of its own each: layouts holding the same fragment id may not share one
                AppCompatActivity context = Robolectric.buildActivity(ThemedActivity.class).setup().get();
                LayoutInflater inflater = context.getLayoutInflater();
                int id = R.layout.class.getField(name).getInt(null);
                assertNotNull(inflater.inflate(id, new FrameLayout(context), false));
                inflated++;
            } catch (Throwable e) {
                Throwable c = e;
                while (c.getCause() != null) c = c.getCause();
                broken.add(name + ": " + c);
            }
        }
        assertEquals("layouts that do not inflate", "", String.join("\n", broken));
        assertTrue(inflated > 150);
    }

    /** A host as the app's screens are: an AppCompat activity with the app's theme (inflates fragments). */
    public static class ThemedActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }
}
