package com.qihoo.drive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start, as a phone does it and no more: Robolectric creates the Application that the
 * manifest names and starts the manifest's MAIN/LAUNCHER activity. The screen is printed (its
 * texts and the ids of the views a user can tap); then each view id of -Dtaps=id1,id2,... is
 * tapped in turn and the screen is printed after it. Time passes as on a phone (a few seconds
 * after each step), and an activity that the screen starts is opened.
 * Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final Duration STEP = Duration.ofSeconds(5);

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        Activity screen = open(launch);
        String taps = System.getProperty("taps", "");
        for (String id : taps.split(",")) {
            if (id.trim().isEmpty()) continue;
            int resId = app.getResources().getIdentifier(id.trim(), "id", app.getPackageName());
            View view = resId == 0 ? null : screen.findViewById(resId);
            if (view == null) throw new IllegalStateException("no view with id " + id + " on " + screen.getClass().getName());
            System.out.println("== tap " + id);
            view.performClick();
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
        shadowOf(Looper.getMainLooper()).idleFor(STEP);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("== " + activity.getClass().getName() + " starts " + next.getComponent().getClassName());
            return open(next);
        }
        System.out.println("== screen " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), activity.getResources(), "  ");
        return activity;
    }

    private void print(View view, Resources res, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText()).append('"');
        }
        if (view.isClickable() && view.getId() != View.NO_ID) {
            try {
                line.append(" [tap: ").append(res.getResourceEntryName(view.getId())).append(']');
            } catch (Resources.NotFoundException ignored) {
                // a view without a named id cannot be tapped by name
            }
        }
        if (line.length() > 0) System.out.println(indent + view.getClass().getSimpleName() + " " + line.toString().trim());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), res, indent + "  ");
        }
    }
}
