package com.qihoo.drive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, as a phone does it and no more: Robolectric creates the Application that the
 * manifest names and starts the manifest's MAIN/LAUNCHER activity. The screen is printed (its
 * texts and the ids of the views a user can tap); then each view id of -Dtaps=id1,id2,... is
 * tapped in turn and the screen is printed after it. A tappable view without an id is tapped by
 * its number on the screen (#1, #2, ...), and swipe:id turns a pager to its next page. Time passes as on a phone (a few seconds
 * after each step), and an activity that the screen starts is opened.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final Duration STEP = Duration.ofSeconds(5);
    private static final Duration TICK = Duration.ofMillis(100);
    /** The tappable views without an id on the screen printed last, tapped as #1, #2, ... */
    private final List<View> unnamed = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        Activity screen = open(launch);
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            String id = tap.trim();
            if (id.isEmpty()) continue;
            boolean swipe = id.startsWith("swipe:");
            if (swipe) id = id.substring("swipe:".length());
            View view;
            if (id.startsWith("#")) {
                int n = Integer.parseInt(id.substring(1));
                view = n >= 1 && n <= unnamed.size() ? unnamed.get(n - 1) : null;
            } else {
                int resId = app.getResources().getIdentifier(id, "id", app.getPackageName());
                view = resId == 0 ? null : screen.findViewById(resId);
            }
            if (view == null) throw new IllegalStateException("no view " + id + " on " + screen.getClass().getName());
            if (swipe) {
                if (!(view instanceof ViewPager)) throw new IllegalStateException(id + " is no pager");
                System.out.println("== swipe " + id);
                ((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + 1);
            } else {
                System.out.println("== tap " + id);
                view.performClick();
            }
            screen = settle(screen);
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return settle(activity);
    }

    /** Lets time pass; follows an activity the screen starts, else prints the screen. */
    private Activity settle(Activity activity) throws Exception {
        // In small steps with a little real time between them, so that work the screen started
        // on other threads can post its results while the clock runs.
        for (Duration t = Duration.ZERO; t.compareTo(STEP) < 0; t = t.plus(TICK)) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(TICK);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("== " + activity.getClass().getName() + " starts " + next.getComponent().getClassName());
            return open(next);
        }
        System.out.println("== screen " + activity.getClass().getName());
        unnamed.clear();
        print(activity.getWindow().getDecorView(), activity.getResources(), "  ");
        return activity;
    }

    private void print(View view, Resources res, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText()).append('"');
        }
        String name = null;
        if (view.getId() != View.NO_ID) {
            try {
                name = res.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
                // a view without a named id is tapped by its number
            }
        }
        if (view.isClickable()) {
            if (name == null) unnamed.add(view);
            line.append(" [tap: ").append(name != null ? name : "#" + unnamed.size()).append(']');
        }
        if (view instanceof ViewPager && name != null) line.append(" [swipe: ").append(name).append(']');
        if (line.length() > 0) System.out.println(indent + view.getClass().getSimpleName() + " " + line.toString().trim());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), res, indent + "  ");
        }
    }
}
