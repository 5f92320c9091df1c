package com.qihoo.dr.community;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import com.qihoo.dr.appdao.greendao.DaoManager;
import com.qihoo.dr.appdao.greendao.DaoSession;
import com.qihoo.dr.cloud.standin.CloudStandIn;
import com.qihoo.drive.DrAccount;

import org.greenrobot.greendao.database.StandardDatabase;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The app's cloud hosts for tests: the cloud stand-in (CloudStandIn) on a folder of its own, which
 * the app reaches at its own host names. A test writes the replies it needs and awaits requests.
 */
public class LocalApi {
    private static CloudStandIn cloud;
    /** Every request the stand-in answered, as "METHOD host/path?query body" (then " Cookie: ..."). */
    public final List<String> requests = cloud.getRequests();

    /**
     * The stand-in, with no replies and no requests yet. The database, which DrApplication opens on
     * a thread of its own, is open before the test goes on (an earlier test's stays until then).
     */
    public static synchronized LocalApi start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String db = app.getDatabasePath("smarthome_drive_green_dao_db").getPath();
        for (int i = 0; i < 500; i++) {
            DaoSession session = DaoManager.Holder.instance.getDaoSession();
            if (session != null && db.equals(((StandardDatabase) session.getDatabase()).getSQLiteDatabase().getPath())) break;
            Thread.sleep(20);
        }
        setAccountManager(null);
        DrAccount.AccountManager.init(app);
        stopCloud();
        cloud = new CloudStandIn(Files.createTempDirectory("cloud").toFile()).start();
        return new LocalApi();
    }

    /**
     * Stops the stand-in. The account manager and the local broadcast manager are made once per
     * process and keep the Application they were made with; a test's own are dropped after it (call
     * from @After) so that later tests bind theirs.
     */
    public static void stop() throws Exception {
        stopCloud();
        setAccountManager(null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    private static synchronized void stopCloud() throws Exception {
        if (cloud == null) return;
        cloud.close();
        try (Stream<java.nio.file.Path> files = Files.walk(cloud.getFolder().toPath())) {
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        cloud = null;
    }

    private static void setAccountManager(DrAccount.AccountManager manager) throws Exception {
        Field instance = DrAccount.AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, manager);
    }

    /** The reply to host/path ("api.service.example/share/photo"): a file in the stand-in's folder. */
    public void reply(String hostAndPath, String body) throws Exception {
        File file = new File(cloud.getFolder(), hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper (and its clock) until a request starting with methodAndHostPath
     * ("GET api.service.example/...") was answered, and a while after for the answer's handling;
     * returns the request.
     */
    public String await(String methodAndHostPath) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (String r : requests) {
                if (r.startsWith(methodAndHostPath)) {
                    // The reply's handling, posted back to the main thread.
                    for (int j = 0; j < 25; j++) {
                        Thread.sleep(20);
                        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                    }
                    return r;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no request " + methodAndHostPath + " in " + requests);
    }
}
