package com.tv.castingtv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import castingtv.server.CastingServer;

import com.tv.castingtv.Activities.CastingTV;
import com.tv.castingtv.GlobalSharedPref.PrefSingleton;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the app's tests: granted permissions, a device id, no Play services, and the
 * server replacement answering on this machine; plus waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static so that one server and its upload directory outlive a single test; every test class
     * in the same JVM shares them until stopServer() drops them.
     */
    protected static File uploads;
    protected static CastingServer server;

    protected Application app;
    /** The activity that next() built last, to take it through its lifecycle. */
    protected ActivityController<? extends Activity> screen;
    protected String imei;

    @Before
    public void setUpHost() throws Exception {
        // Runs before anything else so the server is already answering when the app's screens
        // start.
        startServer();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        // Binding the advertising-id service fails, as on a device without Play services.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // A fresh id for each test, so server.lastApplication(imei) sees only what the current
        // test sent.
        imei = UUID.randomUUID().toString();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /**
     * Synchronized with a null check, so only the first caller starts a server and later calls
     * reuse it.
     */
    private static synchronized void startServer() throws Exception {
        if (server == null) {
            uploads = Files.createTempDirectory("castingtv-uploads").toFile();
            server = new CastingServer(uploads);
            // Binds the standard HTTP and HTTPS ports; the keystore path and its password come
            // from system properties.
            server.start(80, 443, System.getProperty("server.keystore"), System.getProperty("server.keystorePassword"));
            // No test stops the shared server at the end, so it is stopped when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
    }

    /** Takes the server away; the next test starts a new one. */
    protected static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /** Runs the main looper until the condition holds, letting background threads finish meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before each check so that work posted to the main thread by background threads
            // runs. With a condition that is always true, this drains the main looper exactly
            // once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The pause lets background threads make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's start: the launcher activity the package manager names. */
    protected Activity launch() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Throws ClassCastException if the launcher component is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The main screen, reached from the app's start with a login session open. */
    protected CastingTV openMainScreen() throws ClassNotFoundException {
        // Initialize comes before any write. The session flag and the stored id let the launcher
        // start CastingTV directly, and next() then builds it.
        PrefSingleton.getInstance().Initialize(app);
        PrefSingleton.getInstance().writePreference("manualLoginSession", "1");
        PrefSingleton.getInstance().writePreference("imei", imei);
        launch();
        return next(CastingTV.class);
    }

    protected static String pref(String key) {
        return PrefSingleton.getInstance().readPreference(key);
    }

    /** Builds the activity the app started last, if it is of the given class. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> cls) {
        // Consumes the started intent, so each started activity can be taken only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screen = controller;
        return controller.get();
    }
}
