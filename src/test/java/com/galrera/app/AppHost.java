package com.galrera.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.android.controller.ActivityController;
import stubs.server.Servers;

/**
 * The host's part of a run under Robolectric: starts the replacement servers, launches the app's
 * launcher activity as a launcher would, lets the main looper run while the app works and talks to
 * its servers, and starts each activity the app itself asks for. As a test's {@code @Rule} it makes
 * each test a fresh process with fresh servers, and closes the app when the test ends.
 */
public final class AppHost implements TestRule {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private volatile Throwable crash;

    public AppHost() {
        Servers.ensureStarted();
        stubs.device.DeviceKeyStore.install();
    }

    /**
     * Robolectric gives each test a fresh app, but the JVM keeps the app's statics and the servers'
     * state: both begin anew here. The app's crash handler would end the JVM; here an app crash
     * fails the test instead.
     */
    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                freshProcess();
                Thread.setDefaultUncaughtExceptionHandler((t, e) -> { crash = e; e.printStackTrace(); });
                try {
                    test.evaluate();
                } finally {
                    endProcess();
                }
                if (crash != null) throw new AssertionError("the app crashed", crash);
            }
        };
    }

    /**
     * What a new process of the app starts with: the app keeps its Application (AppContext, set once),
     * whether it runs (AppManager), the trade login and the watchlist cache in statics, and FileProvider
     * caches the data folder of the first test.
     */
    private static void freshProcess() throws ReflectiveOperationException {
        stubs.server.api.ApiDispatcher.resetState();
        android.content.Context app = RuntimeEnvironment.getApplication();
        if (com.velvono.app.AppContext.isInitialized() && com.velvono.app.AppContext.getInstance().getContext() != app) {
            com.velvono.app.AppContext.release();
        }
        com.velvono.app.AppContext.init(app);
        // The system creates the service the app binds (MainService: its timers, the broker list); Robolectric hands on only one it is given.
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.dz.app.MainService.class),
                Robolectric.buildService(com.dz.app.MainService.class).create().get().onBind(null));
        com.dz.app.manager.AppManager.INSTANCE.setActive(false);
        com.dz.app.manager.AppManager.INSTANCE.setAppAlive(false);
        com.dz.app.manager.TradeManager.INSTANCE.cancelTradeLogin();
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        com.dz.app.main.optional.presenter.NewOptionalPresenter.Companion.getHelper().replace(java.util.Collections.emptyList());
    }

    /**
     * Pauses, stops and destroys every activity still open, newest first, as the system does when the
     * app's task goes away (MainService's timers stop with it).
     */
    public void closeAll() {
        Activity a;
        while ((a = top()) != null) {
            Activity current = a;
            current.finish();
            try {
                destroy(current);
            } catch (RuntimeException e) {
                System.out.println("closeAll: " + current.getClass().getName() + ": " + e);
                if (!current.isDestroyed()) break;
            }
        }
    }

    /** Pauses, stops and destroys a finished activity, as the system does. */
    public static void destroy(Activity activity) {
        android.app.Instrumentation inst = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        inst.runOnMainSync(() -> {
            inst.callActivityOnPause(activity);
            inst.callActivityOnStop(activity);
            inst.callActivityOnDestroy(activity);
        });
    }

    /**
     * The app's process ends: its activities close, and the HTTP requests it still has in flight are
     * cancelled once its thread pool has handed them over, so no late answer reaches the next start.
     */
    public void endProcess() throws ReflectiveOperationException, InterruptedException {
        closeAll();
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) com.velvono.util.ThreadUtils.getService();
        for (long end = System.currentTimeMillis() + 3000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end; ) Thread.sleep(10);
        java.lang.reflect.Field field = com.velvono.http.VolleyUtils.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        Object queue = field.get(null);
        if (queue == null) return;
        java.lang.reflect.Field inner = queue.getClass().getDeclaredField("queue");
        inner.setAccessible(true);
        ((com.android.volley.RequestQueue) inner.get(queue)).cancelAll(request -> true);
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return start(main);
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top: the last one started that has not finished. */
    public Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    /**
     * Lets the app run for up to {@code millis} of wall time: the main looper runs what the app's
     * threads post, its clock moves on with the wall clock, and every activity the app starts is
     * started. Returns when {@code until} holds for the top activity, or when the time is up.
     */
    public Activity runUntil(long millis, java.util.function.Predicate<Activity> until) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity()) != null) {
                if (next.getComponent() != null) start(next);
            }
            Activity top = top();
            if (top != null && until.test(top)) return top;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return top();
    }

    /** Runs until the top activity is of the given class (or the time is up) and returns it. */
    public <T extends Activity> T runUntilOn(Class<T> type, long millis) {
        Activity a = runUntil(millis, type::isInstance);
        if (!type.isInstance(a)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, got "
                    + (a == null ? "none" : a.getClass().getName()));
        }
        return type.cast(a);
    }

    /** Runs until a showing dialog holds a view with the given id, and returns that dialog. */
    public android.app.Dialog runUntilDialog(int viewId, long millis) {
        android.app.Dialog[] found = new android.app.Dialog[1];
        runUntil(millis, a -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(viewId) != null) found[0] = d;
            return found[0] != null;
        });
        if (found[0] == null) throw new AssertionError("no dialog with view " + viewId + " showed");
        return found[0];
    }

    /** Saves what the activity shows as a PNG (real pixels need Robolectric's NATIVE graphics). */
    public static void saveScreen(Activity activity, File file) throws java.io.IOException {
        saveScreen(activity.getWindow().getDecorView(), file);
    }

    /** Saves what a window's root view shows as a PNG. */
    public static void saveScreen(View root, File file) throws java.io.IOException {
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
