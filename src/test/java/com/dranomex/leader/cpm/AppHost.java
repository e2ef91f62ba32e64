/*
 * The part of Android that Robolectric leaves to a test: it starts the activities and services the
 * app asks for (a started service keeps its instance until it stops itself, as on a device), runs
 * the main looper while the app's background threads work, and points the app at the stand-in
 * backend through its api_host setting.
 */
package com.dranomex.leader.cpm;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.dranomex.leader.cpm.utils.AuxManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubBackend;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StubBackend backend;
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private int mStartId;
    private final AtomicInteger mPendingTasks = new AtomicInteger();

    public AppHost() throws Exception {
        // Each test is a fresh process: AuxManager must not keep the last test's settings, nor
        // FileProvider the roots it found in the last test's directories. The UserProfile
        // singleton is reloaded from the preferences by every activity.
        setStatic(AuxManager.class, "sInstance", null);
        setStatic(android.support.v4.content.FileProvider.class, "sCache", new HashMap<>());
        // The system creates the manifest's content providers when the app starts (Picasso's
        // gives Picasso.get() its context); Robolectric leaves them to the test.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }
        // AsyncTasks run one after another as on a device, counted so a test can wait for them
        Executor serial = AsyncTask.SERIAL_EXECUTOR;
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            mPendingTasks.incrementAndGet();
            serial.execute(() -> {
                try {
                    task.run();
                } finally {
                    mPendingTasks.decrementAndGet();
                }
            });
        });
        backend = StubBackend.start(0);
        AuxManager.getInstance(app).saveApiHost("http://127.0.0.1:" + backend.port());
    }

    public void stop() {
        backend.stop();
    }

    /** Starts the launcher activity and returns the screen it opens. */
    public Activity launch() {
        Robolectric.buildActivity(StartActivity.class).setup();
        return next();
    }

    /** Starts the activity the app asked for last and returns it once it is up. */
    public Activity next() {
        Intent intent = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Robolectric hands back the newest first
            if (intent == null) {
                intent = i;
            }
        }
        if (intent == null) {
            throw new AssertionError("the app started no activity");
        }
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            runServices();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the services the app started their start commands, as the system would. */
    @SuppressWarnings("unchecked")
    public void runServices() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName component = intent.getComponent();
            ServiceController<? extends Service> controller = mServices.get(component.getClassName());
            // stopSelfResult stops the service only when no newer start id was delivered
            if (controller == null || (shadowOf(controller.get()).isStoppedBySelf()
                    && shadowOf(controller.get()).getStopSelfResultId() == mStartId)) {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
                    controller = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                mServices.put(component.getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++mStartId);
        }
    }

    /** Runs the main looper and the app's started services until the condition holds. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Signs in on the login screen and returns the meetings screen once its first sync ended. */
    public Activity signIn(String login, String password) {
        Activity screen = launch();
        ((android.widget.TextView) screen.findViewById(R.id.view_username)).setText(login);
        ((android.widget.TextView) screen.findViewById(R.id.view_password)).setText(password);
        screen.findViewById(R.id.view_submit).performClick();
        waitFor("the sign-in", screen::isFinishing);
        Activity meets = next();
        waitFor("the first sync", () -> !android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("ServiceDranomexApi.inProgress", true));
        // the sync's last broadcast went out before the flag was cleared: let the screen take it
        // and load the list
        waitForTasks();
        return meets;
    }

    /** Runs the main looper until the app's AsyncTasks are done and their results delivered. */
    public void waitForTasks() {
        waitFor("the app's background tasks", () -> mPendingTasks.get() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
