package com.qihoo.drive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;
import com.facebook.imagepipeline.nativecode.ImagePipelineNativeLoader;
import com.google.zxing.client.android.CaptureActivity;
import com.qihoo.dr.cloud.standin.CloudStandIn;
import com.qihoo.dr.connector.standin.DashCamStandIn;
import com.qihoo.seat.standin.SeatStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The start, as a phone does it and no more: Robolectric creates the Application that the
 * manifest names and starts the manifest's MAIN/LAUNCHER activity on a phone-sized screen, with
 * storage, the manifest's permissions and a location (its GPS gives a fix each second). Each
 * screen is printed (its texts and the views a user can tap, and the dialogs and popup windows
 * over it); then each step of -Dtaps=step1,step2,... is done in turn and the screen printed after
 * it: a view id is tapped (a tappable view without an id, or a list row, by its number on the
 * screen: #1, #2, ...), swipe:id turns a pager to its next page, drag:id=dx:dy drags a finger on
 * a view by dx, dy pixels, type:id=text types into a field
 * and back presses Back, all on the top-most window; restart leaves the app and opens it again
 * from its icon, scan:TEXT hands a read QR code to the scanner screen. Time passes as on a phone (a few seconds
 * after each step, with its frames drawn), activities that the screen starts are opened and
 * finished ones closed, and a toast is printed when it shows, as are a map's markers and lines
 * (marker:N taps one), the address a web view loads, what the app puts on the clipboard and what
 * the stand-ins receive. -Dcamera=FOLDER starts the camera
 * stand-in and its Wi-Fi, -Dcloud=FOLDER the cloud hosts' stand-in, -Dpick=FILE is the picture
 * the phone's picker hands back, -Dshots=DIR draws each
 * printed screen into DIR. Run by the README's start command.
 *
 * <p>A tap is a finger's touch at the view's centre; step@seconds names the time that passes after
 * a step (the phone has been on for hours); -Dlink=URI starts the app from a link; push delivers
 * the -Dpush message, a posted notification is printed and notification:n taps it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi", shadows = {Launcher.PhoneConnectivity.class, Launcher.PhoneWifi.class, Launcher.PhoneMediaReader.class,
        Launcher.PhoneMemoryClass.class, Launcher.PhoneImageNativeLoader.class, Launcher.PhoneMemoryChunk.class, Launcher.PhoneWebView.class,
        Launcher.PhoneSettings.class, Launcher.PhoneBroadcasts.class})
public class Launcher {
    private static final Duration STEP = Duration.ofSeconds(5);
    private static final Duration TICK = Duration.ofMillis(100);
    /** 127.0.0.1 as Android keeps an IPv4 address in an int (first byte lowest). */
    private static final int LOOPBACK = 0x0100007f;
    /** The camera's Wi-Fi, when -Dcamera names a folder; read by the phone's network requests. */
    private static CameraWifi cameraWifi;

    /** The open activities, the top-most last, each with the request code it was started for. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The tappable views without an id on the screen printed last, tapped as #1, #2, ... */
    private final List<View> unnamed = new ArrayList<>();
    /** The views with an id on the screen printed last, the top-most window's first. */
    private final Map<String, View> named = new HashMap<>();
    /** The taps on the map markers of the screen printed last, marker:1, marker:2, ... */
    private final List<Runnable> markerTaps = new ArrayList<>();
    private Application app;
    private CloudStandIn cloudStandIn;
    private DashCamStandIn cameraStandIn;
    private int cloudRequestsShown;
    private int cameraCommandsShown;
    private ShadowLocationManager location;
    private Bitmap frame;
    private int toastsShown;
    private File shots;
    private int screens;
    /** How long passes after the step being done: STEP, or the seconds it names (back@1). */
    private Duration after = STEP;
    /** The notifications printed, in the order they were posted; the shade shows those still active. */
    private final List<Notification> shade = new ArrayList<>();

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // a phone that has been on for hours
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        phoneState();
        frames();
        clipboard();
        String camera = System.getProperty("camera", "");
        if (!camera.isEmpty()) {
            cameraStandIn = new DashCamStandIn(new File(camera)).start();
            cameraWifi = new CameraWifi(new File(camera, "wifi.json"));
        }
        String cloud = System.getProperty("cloud", "");
        if (!cloud.isEmpty()) cloudStandIn = new CloudStandIn(new File(cloud)).start();
        String seat = System.getProperty("seat", "");
        if (!seat.isEmpty()) new PhoneBluetooth(new SeatStandIn(new File(seat)));
        String shotsDir = System.getProperty("shots", "");
        if (!shotsDir.isEmpty()) {
            shots = new File(shotsDir);
            shots.mkdirs();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) launch = link(link);
        open(launch, -1, null);
        settle();
        for (String step : System.getProperty("taps", "").split(",")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            if (stack.isEmpty() && !step.startsWith("restart")) throw new IllegalStateException("the app is closed: no screen for " + step);
            System.out.println("== " + step);
            act(timed(step));
            settle();
        }
    }

    /** Storage with free space, mobile data on, Bluetooth (LE) on, the manifest's permissions granted, location on with a position. */
    private void phoneState() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4 KB blocks: 64 GB, half of it free
        ShadowStatFs.registerStats("/", 16_000_000, 8_000_000, 8_000_000);
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) shadowOf(app).grantPermissions(permissions);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDataEnabled(true);
        PhoneBluetooth.on(app);
        location = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
        location.setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            location.setProviderEnabled(provider, true);
            location.setLastKnownLocation(provider, position(provider));
        }
        // online on mobile data, as the phone tells it: the connectivity broadcast is sticky, so a
        // receiver hears the current network when it registers (or at once, if it already has)
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, online)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, online.getType()));
        radios();
        mediaStore();
        // the app's own services are created and bound as the manifest declares them
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** The clipboard: what the app puts there is printed, as the user could paste it. */
    private void clipboard() {
        final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(ClipboardManager.class);
        clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                ClipData clip = clipboard.getPrimaryClip();
                CharSequence text = clip == null || clip.getItemCount() == 0 ? "" : clip.getItemAt(0).coerceToText(app);
                System.out.println("== clipboard \"" + text + "\"");
            }
        });
    }

    /**
     * Frames come as a phone's do: at most one per 16 ms of the phone's clock, each when the clock
     * gets there, so a screen that asks for a new layout on every layout pass waits for its next frame.
     */
    private static void frames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    private static Location position(String provider) {
        Location here = new Location(provider);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return here;
    }

    /**
     * The radios a phone has about it: a cell tower (China Mobile, LTE) that it is registered on,
     * and a home Wi-Fi network in its Wi-Fi scans (Wi-Fi on, not joined), as the location SDK
     * reads them.
     */
    private void radios() {
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setNetworkOperator("46000");
        shadowOf(phone).setAllCellInfo(Collections.<CellInfo>singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("00").setTac(4369).setCi(26_000_001).build())
                .build()));
        WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<>(Collections.singletonList(
                ShadowScanResult.newInstance("HomeWiFi", "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -55, 2462))));
    }

    /** The phone's media store, with its scanner: each file the app hands to the scanner is scanned into it. */
    private void mediaStore() {
        final PhoneMediaStore store = Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme(ContentResolver.SCHEME_FILE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                store.scan(new File(intent.getData().getPath()));
            }
        }, scan, Context.RECEIVER_EXPORTED);
    }

    /**
     * As the system hands a started activity the scene transition it was started with (the shared
     * elements of the screen that started it), so that its enter transition runs to its end.
     */
    private static void enterTransition(Activity activity, Bundle options) {
        if (options == null) return;
        ReflectionHelpers.setField(activity, "mSceneTransitionInfo", ActivityOptions.fromBundle(options).getSceneTransitionInfo());
    }

    private void act(String step) throws Exception {
        if (step.equals("restart")) {
            restart();
            return;
        }
        if (step.startsWith("scan:")) {
            scan(step.substring("scan:".length()));
            return;
        }
        if (step.equals("push")) {
            push();
            return;
        }
        if (step.startsWith("notification:")) {
            tapNotification(Integer.parseInt(step.substring("notification:".length())));
            return;
        }
        if (step.equals("back")) {
            View top = windows().get(windows().size() - 1);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        if (step.startsWith("marker:")) {
            if (find(step) == null) throw new IllegalStateException("no " + step + " on the screen");
            markerTaps.get(Integer.parseInt(step.substring("marker:".length())) - 1).run();
            return;
        }
        String kind = step.startsWith("swipe:") ? "swipe" : step.startsWith("type:") ? "type" : step.startsWith("drag:") ? "drag" : "tap";
        String id = kind.equals("tap") ? step : step.substring(kind.length() + 1);
        String text = null;
        if (kind.equals("type") || kind.equals("drag")) {
            int eq = id.indexOf('=');
            if (eq < 0) throw new IllegalStateException(step + ": " + kind + ":ID=" + (kind.equals("type") ? "text" : "DX:DY"));
            text = id.substring(eq + 1);
            id = id.substring(0, eq);
        }
        View view = find(id);
        if (view == null) {
            List<View> windows = windows();
            throw new IllegalStateException("no view " + id + " on " + owner(windows.get(windows.size() - 1)));
        }
        if (kind.equals("swipe")) {
            if (!(view instanceof ViewPager)) view = innerPager(view);
            if (view == null) throw new IllegalStateException(id + " is no pager and holds none");
            ((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + 1);
        } else if (kind.equals("type")) {
            if (!(view instanceof TextView)) throw new IllegalStateException(id + " is no text field");
            view.requestFocus();
            ((TextView) view).setText(text);
        } else if (kind.equals("drag")) {
            String[] by = text.split(":");
            touch(view, Float.parseFloat(by[0]), Float.parseFloat(by[1]));
        } else {
            touch(view, 0, 0);
        }
    }

    /** The step without the time it names after an '@' (back@1: one second passes after it). */
    private String timed(String step) {
        int at = step.lastIndexOf('@');
        after = STEP;
        if (at < 0 || !step.substring(at + 1).matches("\\d+(\\.\\d+)?")) return step;
        after = Duration.ofMillis((long) (Double.parseDouble(step.substring(at + 1)) * 1000));
        return step.substring(0, at);
    }

    /**
     * A finger's tap: a press and a release at the centre of the view's part on the screen,
     * dispatched through its window (a list row is clicked by its list; a view the app disabled
     * takes the touch and does nothing). A view beyond the visible part is first scrolled into it,
     * as a user does. A drag (dx, dy not both 0) moves the finger from there by dx, dy pixels
     * in five moves, one frame (16 ms) apart, before it lifts.
     */
    private void touch(View view, float dx, float dy) {
        Rect seen = new Rect();
        if (!view.getGlobalVisibleRect(seen) || seen.width() < view.getWidth() || seen.height() < view.getHeight()) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            seen.setEmpty();
            view.getGlobalVisibleRect(seen);
        }
        if (seen.isEmpty()) throw new IllegalStateException(view + " is not on the screen");
        long now = SystemClock.uptimeMillis();
        int moves = dx == 0 && dy == 0 ? 0 : 5;
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float part = moves == 0 ? 0 : Math.min(i, moves) / (float) moves;
            if (i > 0 && moves > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action,
                    seen.exactCenterX() + dx * part, seen.exactCenterY() + dy * part, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A link tapped in another app: a browsable VIEW intent, which the phone hands to the app that takes it. */
    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The push service delivers the message of -Dpush (the JSON, or a file holding it) to the app. */
    private void push() throws IOException {
        String message = System.getProperty("push", "").trim();
        if (message.isEmpty()) throw new IllegalStateException("push: no -Dpush message");
        if (!message.startsWith("{")) message = new String(Files.readAllBytes(new File(message).toPath()), StandardCharsets.UTF_8);
        app.sendBroadcast(new Intent("com.qihoo.psdk.app.msg").setPackage(app.getPackageName()).putExtra("payload", message));
    }

    /** The notifications in the shade, in the order they were posted (those not printed yet last). */
    private List<StatusBarNotification> inShade() {
        List<StatusBarNotification> active = new ArrayList<>();
        for (StatusBarNotification posted : ((NotificationManager) app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            active.add(posted);
        }
        active.sort((a, b) -> Integer.compare(posted(a), posted(b)));
        return active;
    }

    private int posted(StatusBarNotification posted) {
        int at = shade.indexOf(posted.getNotification());
        return at < 0 ? Integer.MAX_VALUE : at;
    }

    /** Prints each notification the app has posted since the last look, with its number in the shade. */
    private void printNotifications() {
        List<StatusBarNotification> active = inShade();
        for (int i = 0; i < active.size(); i++) {
            Notification notification = active.get(i).getNotification();
            if (shade.contains(notification)) continue;
            shade.add(notification);
            System.out.println("== notification " + (i + 1) + " \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\" \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        }
    }

    /** A tap on the n-th notification in the shade: its content intent is sent, and an auto-cancel one goes. */
    private void tapNotification(int n) throws PendingIntent.CanceledException {
        List<StatusBarNotification> active = inShade();
        if (n < 1 || n > active.size()) throw new IllegalStateException("no notification " + n + " in the shade");
        StatusBarNotification posted = active.get(n - 1);
        Notification notification = posted.getNotification();
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            ((NotificationManager) app.getSystemService(NotificationManager.class)).cancel(posted.getTag(), posted.getId());
        }
        if (notification.contentIntent != null) notification.contentIntent.send();
    }

    /** The app's task as the phone's activity manager reports it: the open activities, bottom to top. */
    private void reportTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = top().getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(tasks);
    }

    /**
     * The view of that id (or #n) as the screen printed last shows it, the top-most window's
     * first; none when a window above it takes the touches (a popup that takes no focus lets
     * them pass).
     */
    private View find(String id) {
        View view = named.get(id);
        if (id.startsWith("#")) {
            int n = Integer.parseInt(id.substring(1));
            view = n >= 1 && n <= unnamed.size() ? unnamed.get(n - 1) : null;
        }
        if (view == null) return null;
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0 && windows.get(i) != view.getRootView(); i--) {
            int flags = ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags;
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) == 0) return null;
        }
        return view;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The first pager that lies inside a view (the one shown), or null. */
    private static ViewPager innerPager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (!(view instanceof ViewGroup) || view.getVisibility() != View.VISIBLE) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager pager = innerPager(((ViewGroup) view).getChildAt(i));
            if (pager != null) return pager;
        }
        return null;
    }

    /** The id of the nearest view with an id that a view lies in, or null. */
    private static String namedHolder(View view, Resources res) {
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (((View) parent).getId() == View.NO_ID) continue;
            try {
                return res.getResourceEntryName(((View) parent).getId());
            } catch (Resources.NotFoundException ignored) {
                // an id without a name: look further out
            }
        }
        return null;
    }

    /**
     * The user leaves the app and opens it again from its icon: each open screen closes with the
     * windows it opened, as when the user backs out of the app; the process and the app's data
     * (preferences, files) stay, as Android keeps them; then the home screen starts the app's
     * MAIN/LAUNCHER activity again.
     */
    private void restart() throws Exception {
        if (!stack.isEmpty()) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                activity.finish();
                if (i == stack.size() - 1) stack.get(i).pause().stop();
                WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
                for (String name : wm.getViewRootNames()) {
                    View root = wm.getRootView(name);
                    if (root != null && root != activity.getWindow().getDecorView() && activityOf(root.getContext()) == activity) {
                        wm.removeView(root, true);
                    }
                }
                stack.get(i).destroy();
            }
            stack.clear();
            requestCodes.clear();
            System.out.println("== the app is closed");
        }
        System.out.println("== the home screen opens the app");
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1, null);
    }

    /** The phone's camera, on the scanner screen, reads a QR code holding text and hands it to the scanner. */
    private void scan(String text) {
        if (!(top() instanceof CaptureActivity)) throw new IllegalStateException("no scanner on " + top().getClass().getName());
        System.out.println("== the camera reads \"" + text + "\"");
        ((CaptureActivity) top()).handleDecode(text);
    }

    /**
     * The phone's picker: asked for a picture (-Dpick=FILE names it), it shows a moment and hands
     * FILE back to the screen that asked, as the picture the user picked.
     */
    private boolean answerPick(Intent intent, int requestCode) {
        final String pick = System.getProperty("pick", "");
        boolean asks = Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction());
        if (pick.isEmpty() || !asks || requestCode < 0 || stack.isEmpty()) return false;
        final ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
        final int code = requestCode;
        System.out.println("== the phone's picker opens: " + intent);
        caller.pause().stop();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                System.out.println("== the picker hands back " + pick);
                caller.restart();
                shadowOf(caller.get()).callOnActivityResult(code, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pick))));
                caller.resume();
            }
        });
        return true;
    }

    /** The windows on the screen, bottom first: the top activity's and those opened over it. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root == null || root.getVisibility() != View.VISIBLE) continue;
            boolean below = false;
            for (int i = 0; i < stack.size() - 1; i++) {
                Activity under = stack.get(i).get();
                below |= under.getWindow().getDecorView() == root || activityOf(root.getContext()) == under;
            }
            if (!below) windows.add(root);
        }
        View decor = top().getWindow().getDecorView();
        windows.remove(decor);
        windows.add(0, decor);
        return windows;
    }

    /** The activity a window belongs to (a dialog's or popup's is the one that opened it), or null. */
    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private void open(Intent intent, int requestCode, Bundle options) throws Exception {
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                if (answerPick(intent, requestCode)) return;
                System.out.println("== opens outside the app: " + intent.toInsecureString());
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            System.out.println("== " + top().getClass().getName() + " starts " + type.getName());
            stack.get(stack.size() - 1).pause();
        }
        // a singleTask activity already open comes to the front with the intent, the screens above it closing
        int open = stack.size() - 1;
        while (open >= 0 && stack.get(open).get().getClass() != type) open--;
        if (open >= 0 && app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            System.out.println("== " + type.getName() + " comes to the front");
            ActivityController<? extends Activity> front = stack.get(open).newIntent(intent);
            if (open < stack.size() - 1) {
                front.restart();
                stack.get(stack.size() - 1).stop();
            }
            front.resume();
            while (stack.size() > open + 1) {
                stack.remove(stack.size() - 1).destroy();
                requestCodes.remove(stack.size());
            }
            return;
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent, options);
        enterTransition(next.get(), options);
        next.setup();
        // with a scene transition, the screen beneath stops once the transition has run, as on a phone
        if (options != null) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
        stack.add(next);
        requestCodes.add(requestCode);
    }

    /** Opens the activities that the screen started and closes the finished ones. */
    private void follow() throws Exception {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            started.add(next);
        }
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult next : started) open(next.intent, next.requestCode, next.options);
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (!activity.isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            if (wasTop) stack.get(i).pause().stop();
            stack.get(i).destroy();
            stack.remove(i);
            int requestCode = requestCodes.remove(i);
            if (stack.isEmpty()) {
                System.out.println("== the app is closed");
                return;
            }
            if (wasTop) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                System.out.println("== back to " + below.get().getClass().getName());
                below.restart();
                ShadowActivity finished = shadowOf(activity);
                if (requestCode >= 0) {
                    shadowOf(below.get()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
                }
                below.resume();
            }
        }
    }

    /**
     * Lets time pass, in small steps with a little real time between them, so that work the
     * screen started on other threads can post its results while the clock runs; each step draws
     * a frame of every window (drawers and scrollers move as they are drawn). Then the screen is
     * printed.
     */
    private void settle() throws Exception {
        for (Duration t = Duration.ZERO; t.compareTo(after) < 0 && !stack.isEmpty(); t = t.plus(TICK)) {
            Thread.sleep(50);
            // the GPS gives a fix each second to whoever listens
            if (t.toMillis() % 1000 == 0) location.simulateLocation(position(LocationManager.GPS_PROVIDER));
            shadowOf(Looper.getMainLooper()).idleFor(TICK);
            follow();
            reportTask();
            if (stack.isEmpty()) return;
            turn();
            for (View window : windows()) draw(window, null);
            printToasts();
            printNotifications();
            printRequests();
        }
        if (stack.isEmpty()) return;
        System.out.println("== screen " + top().getClass().getName());
        unnamed.clear();
        named.clear();
        markerTaps.clear();
        Resources res = app.getResources();
        List<View> windows = windows();
        for (int i = 0; i < windows.size(); i++) {
            if (i > 0) System.out.println("== window " + owner(windows.get(i)));
            print(windows.get(i), res, "  ");
        }
        if (shots != null) shoot(windows);
    }

    /**
     * The screen turns as the top screen asks, the phone held upright otherwise: landscape
     * (2160x1080) for a landscape orientation, portrait for any other; the screen gets the new
     * configuration as its manifest entry says (onConfigurationChanged for the changes it handles
     * itself, else it is created again), and the dialogs and popup windows open over it are laid
     * out again at the new size.
     */
    private void turn() {
        int wanted = top().getRequestedOrientation();
        // an activity that asks for none has the orientation its manifest entry gives
        if (wanted == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            try {
                wanted = top().getPackageManager().getActivityInfo(top().getComponentName(), 0).screenOrientation;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                // not in the manifest: none
            }
        }
        boolean land = ActivityInfo.isFixedOrientationLandscape(wanted);
        if (land == (app.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)) return;
        System.out.println("== the screen turns " + (land ? "to landscape" : "upright"));
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        stack.get(stack.size() - 1).configurationChange();
        // as a phone's window manager does, every window (the dialogs and popups too) is laid out again at the new size
        for (View window : windows()) {
            ReflectionHelpers.callInstanceMethod(window.getParent(), "updateConfiguration", ReflectionHelpers.ClassParameter.from(int.class, -1));
        }
    }

    /** What opened a window: a dialog (its class) or a popup window (its class). */
    private static String owner(View window) {
        Object owner = window;
        if (window instanceof com.android.internal.policy.DecorView) {
            owner = ((android.view.Window) ReflectionHelpers.getField(window, "mWindow")).getCallback();
        } else if (window.getClass().getEnclosingClass() == android.widget.PopupWindow.class) {
            owner = ReflectionHelpers.getField(window, "this$0");
        }
        return owner.getClass().getName();
    }

    /** Draws a window as a frame (on its own), or onto the screen's picture at its place. */
    private void draw(View window, Canvas screen) {
        // as a phone's frame does, a window that asked for a new layout is measured and laid out before it is drawn
        if (window.isLayoutRequested() && window.getParent() != null) ReflectionHelpers.callInstanceMethod(window.getParent(), "doTraversal");
        if (window.getWidth() <= 0 || window.getHeight() <= 0) return;
        // a frame is drawn at the phone's time, which runs the views' animations (a fade-in)
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        if (attachInfo != null) ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
        if (screen == null) {
            if (frame == null || frame.getWidth() < window.getWidth() || frame.getHeight() < window.getHeight()) {
                frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            }
            window.draw(new Canvas(frame));
            return;
        }
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            screen.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
        }
        Rect place = new Rect();
        Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(),
                new Rect(0, 0, screen.getWidth(), screen.getHeight()), lp.x, lp.y, place, View.LAYOUT_DIRECTION_LTR);
        int saved = screen.save();
        screen.clipRect(place);
        screen.translate(place.left, place.top);
        window.draw(screen);
        screen.restoreToCount(saved);
    }

    /** The screen as a user sees it, into the shots folder as a PNG numbered by screen. */
    private void shoot(List<View> windows) throws Exception {
        android.util.DisplayMetrics display = app.getResources().getDisplayMetrics();
        Bitmap picture = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas screen = new Canvas(picture);
        screen.drawColor(Color.BLACK);
        for (View window : windows) draw(window, screen);
        File file = new File(shots, String.format("%02d.png", screens++));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== drawn " + file);
    }

    private void printToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Toast toast = toasts.get(toastsShown);
            Object text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            System.out.println("== toast " + (text != null ? "\"" + text + "\"" : ""));
            if (toast.getView() != null) print(toast.getView(), app.getResources(), "  ");
        }
    }

    /**
     * A map's markers and lines (where each is, and a marker's title), as the user sees them drawn;
     * a marker is tapped as marker:N, handed to the app's listener as the map does on a tap.
     */
    private void printMap(final View view, String indent) {
        // a map the app has set up holds its drawing view
        if (view instanceof com.norbelix.mobile.lbs.map.MapView && ((ViewGroup) view).getChildCount() > 0) {
            final com.norbelix.mobile.lbs.map.MapCtrl map = ((com.norbelix.mobile.lbs.map.MapView) view).getMap();
            Map<Integer, com.norbelix.mobile.lbs.map.Overlay> overlays = new java.util.TreeMap<>(
                    ReflectionHelpers.<Map<Integer, com.norbelix.mobile.lbs.map.Overlay>>getField(map, "mOverlays"));
            for (final Map.Entry<Integer, com.norbelix.mobile.lbs.map.Overlay> overlay : overlays.entrySet()) {
                if (overlay.getValue() instanceof com.norbelix.mobile.lbs.map.Marker) {
                    com.norbelix.mobile.lbs.map.Marker marker = (com.norbelix.mobile.lbs.map.Marker) overlay.getValue();
                    printMarker(view, indent, marker.getPosLat(), marker.getPosLng(), marker.getTitle(), new Runnable() {
                        @Override
                        public void run() {
                            ReflectionHelpers.callInstanceMethod(map, "onOverlayClick",
                                    ReflectionHelpers.ClassParameter.from(int.class, overlay.getKey()));
                        }
                    });
                } else if (overlay.getValue() instanceof com.norbelix.mobile.lbs.map.Polyline) {
                    // longitude, latitude pairs
                    float[] points = ((com.norbelix.mobile.lbs.map.Polyline) overlay.getValue()).getPoints();
                    int n = points == null ? 0 : points.length / 2;
                    if (n > 0) printLine(indent, n, points[1], points[0], points[2 * n - 1], points[2 * n - 2]);
                }
            }
        }
        if (!(top() instanceof android.support.v4.app.FragmentActivity)) return;
        for (android.support.v4.app.Fragment fragment : ((android.support.v4.app.FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (!(fragment instanceof com.google.android.gms.maps.SupportMapFragment) || fragment.getView() != view) continue;
            final com.google.android.gms.maps.GoogleMap map = ReflectionHelpers.getField(fragment, "map");
            for (final com.google.android.gms.maps.model.Marker marker
                    : ReflectionHelpers.<List<com.google.android.gms.maps.model.Marker>>getField(map, "markers")) {
                printMarker(view, indent, marker.getPosition().latitude, marker.getPosition().longitude, null, new Runnable() {
                    @Override
                    public void run() {
                        com.google.android.gms.maps.GoogleMap.OnMarkerClickListener listener = ReflectionHelpers.getField(map, "markerClickListener");
                        if (listener != null) listener.onMarkerClick(marker);
                    }
                });
            }
            for (com.google.android.gms.maps.model.Polyline line
                    : ReflectionHelpers.<List<com.google.android.gms.maps.model.Polyline>>getField(map, "polylines")) {
                List<com.google.android.gms.maps.model.LatLng> points = line.getPoints();
                if (!points.isEmpty()) {
                    printLine(indent, points.size(), points.get(0).latitude, points.get(0).longitude,
                            points.get(points.size() - 1).latitude, points.get(points.size() - 1).longitude);
                }
            }
        }
    }

    private void printMarker(View map, String indent, double lat, double lng, String title, Runnable tap) {
        markerTaps.add(tap);
        named.put("marker:" + markerTaps.size(), map);
        System.out.println(indent + String.format(java.util.Locale.US, "Marker %.6f,%.6f", lat, lng)
                + (title == null || title.isEmpty() ? "" : " \"" + title + "\"") + " [tap: marker:" + markerTaps.size() + "]");
    }

    private static void printLine(String indent, int points, double fromLat, double fromLng, double toLat, double toLng) {
        System.out.println(indent + String.format(java.util.Locale.US, "Line of %d points from %.6f,%.6f to %.6f,%.6f",
                points, fromLat, fromLng, toLat, toLng));
    }

    /** What the stand-ins received since the last look: the cloud's requests and the camera's commands. */
    private void printRequests() {
        List<String> requests = cloudStandIn == null ? Collections.<String>emptyList() : cloudStandIn.getRequests();
        for (; cloudRequestsShown < requests.size(); cloudRequestsShown++) {
            System.out.println("== cloud " + requests.get(cloudRequestsShown));
        }
        List<String> commands = cameraStandIn == null ? Collections.<String>emptyList() : cameraStandIn.getCommands();
        for (; cameraCommandsShown < commands.size(); cameraCommandsShown++) {
            System.out.println("== camera " + commands.get(cameraCommandsShown));
        }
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
        boolean row = view.getParent() instanceof AdapterView
                && ((AdapterView<?>) view.getParent()).getOnItemClickListener() != null;
        if (name != null && (!named.containsKey(name) || named.get(name).getRootView() != view.getRootView())) {
            named.put(name, view);
        }
        if ((view.isClickable() || row) && !view.isEnabled()) {
            line.append(" [disabled").append(name != null && !row ? ": " + name : "").append(']');
        } else if (view.isClickable() || row) {
            if (name == null || row) unnamed.add(view);
            line.append(" [tap: ").append(name != null && !row ? name : "#" + unnamed.size()).append(']');
        }
        if (view instanceof TextView && view.onCheckIsTextEditor() && name != null) line.append(" [type: ").append(name).append(']');
        if (view instanceof ViewPager && name != null) line.append(" [swipe: ").append(name).append(']');
        // a pager without an id is turned by the id of the view it lies in
        if (view instanceof ViewPager && name == null && namedHolder(view, res) != null) {
            line.append(" [swipe: ").append(namedHolder(view, res)).append(']');
        }
        if (line.length() > 0) System.out.println(indent + view.getClass().getSimpleName() + " " + line.toString().trim());
        printMap(view, indent + "  ");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // a pager shows one page
                if (group instanceof ViewPager && (child.getRight() <= group.getScrollX()
                        || child.getLeft() >= group.getScrollX() + group.getWidth())) continue;
                print(child, res, indent + "  ");
            }
        }
    }

    /**
     * The camera's Wi-Fi: its access point in the phone's scan results, and the phone joining it
     * (gateway 127.0.0.1, where the camera stand-in listens) when the app asks for it by its SSID
     * and password. wifi.json in the camera folder names them: {"ssid": ..., "password": ...};
     * without a password the access point is open.
     */
    static class CameraWifi {
        final String ssid;
        final String password;
        boolean joined;

        CameraWifi(File file) throws Exception {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            ssid = json.getString("ssid");
            password = json.optString("password", "");
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
            wifi.setWifiEnabled(true);
            List<ScanResult> seen = new ArrayList<>(wifi.getScanResults());
            seen.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01",
                    password.isEmpty() ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -40, 2437));
            shadowOf(wifi).setScanResults(seen);
        }

        /** As the system answers a request: joins on the right SSID and password, else it fails. */
        void answer(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            if (!request.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return;
            if (request.getNetworkSpecifier() instanceof WifiNetworkSpecifier) {
                WifiNetworkSpecifier asked = (WifiNetworkSpecifier) request.getNetworkSpecifier();
                String key = asked.wifiConfiguration.preSharedKey;
                key = key == null ? "" : key.replaceAll("^\"|\"$", "");
                if (!ssid.equals(asked.ssidPatternMatcher.getPath()) || !password.equals(key)) {
                    System.out.println("== Wi-Fi: " + asked.ssidPatternMatcher.getPath() + " refuses the handshake");
                    callback.onUnavailable();
                    return;
                }
                join();
            }
            if (joined) callback.onAvailable(wifiNetwork());
        }

        private void join() {
            if (joined) return;
            Application app = RuntimeEnvironment.getApplication();
            WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
            WifiInfo info = ShadowWifiInfo.newInstance();
            ShadowWifiInfo shadowInfo = shadowOf(info);
            shadowInfo.setSSID(ssid);
            shadowInfo.setBSSID("02:00:00:00:00:01");
            shadowInfo.setRssi(-40);
            shadowInfo.setFrequency(2437);
            shadowInfo.setNetworkId(1);
            shadowInfo.setSupplicantState(SupplicantState.COMPLETED);
            shadowInfo.setInetAddress(InetAddress.getLoopbackAddress());
            shadowOf(wifi).setConnectionInfo(info);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.ipAddress = LOOPBACK;
            dhcp.gateway = LOOPBACK;
            dhcp.serverAddress = LOOPBACK;
            dhcp.netmask = 0x00ffffff;
            shadowOf(wifi).setDhcpInfo(dhcp);
            NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(connected).setExtraInfo("\"" + ssid + "\"");
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, connected);
            shadowOf(cm).addNetwork(wifiNetwork(), connected);
            joined = true;
            System.out.println("== Wi-Fi: joined " + ssid + ", gateway 127.0.0.1");
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        }

        /** As the phone leaves a network it is told to: the camera's Wi-Fi goes, mobile data stays. */
        void leave() {
            if (!joined) return;
            Application app = RuntimeEnvironment.getApplication();
            WifiInfo none = ShadowWifiInfo.newInstance();
            shadowOf(none).setSupplicantState(SupplicantState.DISCONNECTED);
            shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(none);
            NetworkInfo gone = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, gone);
            shadowOf(cm).removeNetwork(wifiNetwork());
            joined = false;
            System.out.println("== Wi-Fi: left " + ssid);
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, gone));
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, gone)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        }

        private Network wifiNetwork() {
            return org.robolectric.shadows.ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI);
        }
    }

    /** The phone's Wi-Fi: told to disconnect while on the camera's network, it leaves it. */
    @Implements(WifiManager.class)
    public static class PhoneWifi extends ShadowWifiManager {
        @Implementation
        protected boolean disconnect() {
            if (cameraWifi != null) cameraWifi.leave();
            return true;
        }
    }

    /**
     * The phone's media reader: a local file's length is read from its MP4 movie header; it decodes
     * no pictures, so each frame of such a file is a plain grey one.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class PhoneMediaReader extends ShadowMediaMetadataRetriever {
        private boolean movie;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            long ms = mp4Duration(new File(path));
            movie = ms >= 0;
            if (movie) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            super.setDataSource(path);
        }

        /** A video on the network (the camera's): its length is read from the movie header it serves. */
        @Implementation
        @Override
        protected void setDataSource(String uri, Map<String, String> headers) {
            long ms = -1;
            try {
                URLConnection connection = new URL(uri).openConnection();
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
                }
                try (InputStream in = connection.getInputStream()) {
                    ms = mp4Duration(in, connection.getContentLengthLong());
                }
            } catch (IOException e) {
                // unreadable: no length
            }
            movie = ms >= 0;
            if (movie) addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            super.setDataSource(uri, headers);
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap frame = super.getFrameAtTime(timeUs, option);
            if (frame != null || !movie) return frame;
            frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            return frame;
        }
    }

    /** The phone's web view: it has no web engine, so the address each page loads is printed. */
    @Implements(WebView.class)
    public static class PhoneWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url != null && !url.startsWith("javascript:")) System.out.println("== web " + url);
            super.loadUrl(url, headers);
        }
    }

    /** The duration (ms) in an MP4 file's movie header (moov/mvhd), or -1. */
    static long mp4Duration(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return mp4Duration(in, file.length());
        } catch (IOException e) {
            return -1;
        }
    }

    /** The duration (ms) in the movie header of an MP4 stream of that length (-1: unknown), or -1. */
    static long mp4Duration(InputStream stream, long length) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(stream))) {
            long at = 0, end = length < 0 ? Long.MAX_VALUE : length;
            while (at + 8 <= end) {
                long size = in.readInt() & 0xffffffffL;
                byte[] type = new byte[4];
                in.readFully(type);
                String box = new String(type, StandardCharsets.US_ASCII);
                if (box.equals("moov")) {
                    end = at + size;
                    at += 8;
                } else if (box.equals("mvhd")) {
                    int version = in.readUnsignedByte();
                    in.readFully(new byte[3 + (version == 1 ? 16 : 8)]);
                    long scale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale == 0 ? -1 : duration * 1000 / scale;
                } else {
                    if (size < 8) return -1;
                    for (long left = size - 8; left > 0; ) {
                        long skipped = in.skip(left);
                        if (skipped <= 0) return -1;
                        left -= skipped;
                    }
                    at += size;
                }
            }
        } catch (IOException e) {
            // not an MP4 file: no length
        }
        return -1;
    }

    /** The phone's memory class, as a phone of this screen reports it: 256 MB for each app (the image cache is sized by it). */
    @Implements(ActivityManager.class)
    public static class PhoneMemoryClass extends ShadowActivityManager {
        @Implementation
        @Override
        protected int getMemoryClass() {
            return 256;
        }
    }

    /** The image library's native part (libimagepipeline.so, from its AAR) is on the phone: loading it is done. */
    @Implements(ImagePipelineNativeLoader.class)
    public static class PhoneImageNativeLoader {
        @Implementation
        protected static void load() {
        }
    }

    /** The system settings: a location provider is on as the phone's location service has it. */
    @Implements(Settings.Secure.class)
    public static class PhoneSettings extends ShadowSettings.ShadowSecure {
        @Implementation
        protected static boolean isLocationProviderEnabled(ContentResolver resolver, String provider) {
            return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class).isProviderEnabled(provider);
        }
    }

    /**
     * The image library's native memory, as its native part keeps it: each chunk is a block of
     * bytes at an address of its own, read, written and copied by address.
     */
    @Implements(NativeMemoryChunk.class)
    public static class PhoneMemoryChunk {
        private static final TreeMap<Long, byte[]> MEMORY = new TreeMap<>();
        private static long next = 0x10000;

        @Implementation
        protected static synchronized long nativeAllocate(int size) {
            long at = next;
            next += size + 0x10000L;
            MEMORY.put(at, new byte[size]);
            return at;
        }

        @Implementation
        protected static synchronized void nativeFree(long address) {
            MEMORY.remove(address);
        }

        @Implementation
        protected static synchronized void nativeCopyToByteArray(long address, byte[] to, int offset, int count) {
            Map.Entry<Long, byte[]> block = MEMORY.floorEntry(address);
            System.arraycopy(block.getValue(), (int) (address - block.getKey()), to, offset, count);
        }

        @Implementation
        protected static synchronized void nativeCopyFromByteArray(long address, byte[] from, int offset, int count) {
            Map.Entry<Long, byte[]> block = MEMORY.floorEntry(address);
            System.arraycopy(from, offset, block.getValue(), (int) (address - block.getKey()), count);
        }

        @Implementation
        protected static synchronized void nativeMemcpy(long to, long from, int count) {
            Map.Entry<Long, byte[]> source = MEMORY.floorEntry(from);
            Map.Entry<Long, byte[]> target = MEMORY.floorEntry(to);
            System.arraycopy(source.getValue(), (int) (from - source.getKey()), target.getValue(), (int) (to - target.getKey()), count);
        }

        @Implementation
        protected static synchronized byte nativeReadByte(long address) {
            Map.Entry<Long, byte[]> block = MEMORY.floorEntry(address);
            return block.getValue()[(int) (address - block.getKey())];
        }
    }

    /**
     * The phone's media store ("media"): a file handed to its scanner is in it while it is on the
     * storage, an image or a video by its name. A query or delete works on the rows of the
     * collection (images, video, files) or item its address names that the selection matches; a
     * delete removes their files too, and one that matches nothing deletes nothing and returns 0.
     */
    public static class PhoneMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT, mime_type TEXT, media_type INTEGER)");
            return true;
        }

        /** As the scanner does: a file on the storage is added once, one gone is dropped. */
        void scan(File file) {
            if (!file.isFile()) {
                db.delete("files", "_data = ?", new String[]{file.getPath()});
                return;
            }
            String name = file.getName().toLowerCase(java.util.Locale.ROOT);
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", file.getName());
            row.put("media_type", name.matches(".*\\.(jpe?g|png|gif|webp)") ? 1 : name.matches(".*\\.(mp4|3gp|mov|mkv)") ? 3 : 0);
            db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_IGNORE);
        }

        /** The rows an address names: a collection (images 1, video 3, all files) or one item of it. */
        private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
            List<String> path = uri.getPathSegments();
            String where = path.contains("images") ? "media_type = 1" : path.contains("video") ? "media_type = 3" : "1 = 1";
            String last = uri.getLastPathSegment();
            if (last != null && last.matches("\\d+")) {
                where += " AND _id = ?";
                args.add(last);
            }
            if (selection != null && !selection.isEmpty()) where += " AND (" + selection + ")";
            if (selectionArgs != null) Collections.addAll(args, selectionArgs);
            return where;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> args = new ArrayList<>();
            String where = where(uri, selection, selectionArgs, args);
            return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<String> path = uri.getPathSegments();
            ContentValues row = new ContentValues();
            row.put("_display_name", values.getAsString("_display_name"));
            row.put("mime_type", values.getAsString("mime_type"));
            row.put("media_type", path.contains("images") ? 1 : path.contains("video") ? 3 : 0);
            String data = values.getAsString("_data");
            row.put("_data", data != null ? data : new File(Environment.getExternalStoragePublicDirectory(path.contains("video")
                    ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), values.getAsString("_display_name")).getPath());
            long id = db.insert("files", null, row);
            return id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            String where = where(uri, selection, selectionArgs, args);
            int deleted = 0;
            try (Cursor rows = db.query("files", new String[]{"_id", "_data"}, where, args.toArray(new String[0]), null, null, null)) {
                while (rows.moveToNext()) {
                    new File(rows.getString(1)).delete();
                    deleted += db.delete("files", "_id = ?", new String[]{rows.getString(0)});
                }
            }
            return deleted;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            List<String> args = new ArrayList<>();
            return db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * The phone's broadcasts: a sticky broadcast that a newly registered receiver matches is
     * returned by registerReceiver and handed to the receiver afterwards, on its handler (else the
     * main thread), as a phone does (Robolectric hands it over inside registerReceiver).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class PhoneBroadcasts extends ShadowContextImpl {
        @RealObject
        private Context realContext;

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            return registerReceiver(receiver, filter, null, null, 0);
        }

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
            return registerReceiver(receiver, filter, null, null, flags);
        }

        @Implementation
        @Override
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler) {
            return registerReceiver(receiver, filter, permission, scheduler, 0);
        }

        @Implementation
        @Override
        protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler, int flags) {
            // the sticky broadcasts it matches, looked up without a receiver
            final List<Intent> sticky = new ArrayList<>();
            for (Iterator<String> actions = filter.actionsIterator(); actions != null && actions.hasNext(); ) {
                Intent intent = super.registerReceiver(null, new IntentFilter(actions.next()), permission, scheduler, flags);
                if (intent != null) sticky.add(intent);
            }
            if (receiver == null || sticky.isEmpty()) return super.registerReceiver(receiver, filter, permission, scheduler, flags);
            // registered under a filter that matches none of them, then under its own
            IntentFilter none = new IntentFilter();
            super.registerReceiver(receiver, none, permission, scheduler, flags);
            for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (registered.intentFilter == none) registered.intentFilter = filter;
            }
            // handed to the context that registered it, as a phone does
            final Context context = ReflectionHelpers.callInstanceMethod(realContext, "getOuterContext");
            new Handler(scheduler != null ? scheduler.getLooper() : Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (Intent intent : sticky) {
                        // a receiver unregistered meanwhile gets nothing
                        if (shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent).contains(receiver)) receiver.onReceive(context, intent);
                    }
                }
            });
            return sticky.get(0);
        }
    }

    /** The phone's network requests: answered a moment later, as the system does. */
    @Implements(ConnectivityManager.class)
    public static class PhoneConnectivity extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(final NetworkRequest request, final ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!getNetworkCallbacks().contains(callback)) return;
                    // mobile data is on: a request for a mobile network gets it
                    if (request.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        System.out.println("== mobile data: handed to the app's request for a mobile network");
                        callback.onAvailable(org.robolectric.shadows.ShadowNetwork.newInstance(ConnectivityManager.TYPE_MOBILE));
                    } else if (cameraWifi != null) {
                        cameraWifi.answer(request, callback);
                    }
                }
            }, 2000);
        }

        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback, int timeoutMs) {
            requestNetwork(request, callback);
        }
    }
}
