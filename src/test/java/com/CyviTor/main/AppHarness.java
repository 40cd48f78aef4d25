package com.CyviTor.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.TextView;

import com.CyviTor.apistub.ApiServer;
import com.CyviTor.main.activities.FNSplashActivity;
import com.CyviTor.main.activities.FNTabActivity;
import com.CyviTor.main.utils.PhoneUtil;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: runs the app in Robolectric against the API stand-in. The app keeps its
 * state in static fields, which outlive one test in Robolectric's class loader, so each test starts
 * from the values they had when first loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.DeviceSpinner.class)
public abstract class AppHarness {
    /** Spinners select as on a device, after layout, not at once as Robolectric's shadow does. */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends org.robolectric.shadows.ShadowAdapterView {
    }

    protected static String api;
    private static Map<Field, Object> initial;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = ApiServer.start();
        if (initial == null) initial = snapshot();
        for (Map.Entry<Field, Object> e : initial.entrySet()) {
            Object now = e.getKey().get(null);
            if (now instanceof Application) continue;
            Object was = e.getValue();
            if (was instanceof Map) ((Map<?, ?>) was).clear();
            if (was instanceof Collection) ((Collection<?>) was).clear();
            e.getKey().set(null, was);
        }
        Const.server = api;
    }

    private static Map<Field, Object> snapshot() throws Exception {
        Path root = new File(Const.class.getResource("Const.class").toURI()).toPath().getParent().getParent().getParent().getParent();
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.walk(root)) { s.filter(p -> p.toString().endsWith(".class")).forEach(files::add); }
        Map<Field, Object> res = new HashMap<>();
        for (Path p : files) {
            String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            if (name.startsWith("com.CyviTor.apistub") || name.matches(".*\\.R(\\$.*)?")) continue;
            Class<?> c = Class.forName(name, false, AppHarness.class.getClassLoader());
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                Object v = f.get(null);
                res.put(f, v instanceof Application ? null : v);
            }
        }
        return res;
    }

    /** Logs the app in as the stand-in's seeded customer, as a finished registration leaves it. */
    protected static void signIn() {
        Const.saveUser(Const.makeMD5Digest("seed-code-1"), "+12025550101", "US", "1");
    }

    /** Starts the app from its launcher intent (with extras, if any) and goes on to the tabs screen. */
    protected FNTabActivity openTabs(Intent extras) {
        signIn();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) launch.putExtras(extras);
        start(FNSplashActivity.class, launch);
        FNTabActivity tabs = follow(FNTabActivity.class);
        waitFor("settings", () -> Const.generalSettings != null && PhoneUtil.gContactList != null);
        return tabs;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Pauses what a test left running and drops its unanswered requests, so that none reaches the next test. */
    @After
    public void pauseActivities() throws Exception {
        Field instance = Interaction.class.getDeclaredField("instance"), queue = Interaction.class.getDeclaredField("queue");
        instance.setAccessible(true);
        queue.setAccessible(true);
        if (instance.get(null) != null) {
            RequestQueue q = (RequestQueue) queue.get(instance.get(null));
            q.cancelAll(r -> true);
            q.stop();
        }
        for (ActivityController<?> c : started) {
            try {
                if (!c.get().isFinishing()) c.pause();
            } catch (RuntimeException ignored) {
            }
        }
        started.clear();
    }

    /** Ends a finished activity as the system would. */
    protected static void leave(Activity a) {
        for (ActivityController<?> c : started)
            if (c.get() == a) c.pause().stop().destroy();
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent);
        started.add(ctl);
        return ctl.setup().get();
    }

    /** Starts the activity that the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Class<T> expected) {
        Intent[] i = new Intent[1];
        waitFor("start of " + expected.getSimpleName(), () -> (i[0] = peekStarted(expected)) != null);
        return start(expected, i[0]);
    }

    private Intent peekStarted(Class<?> c) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null)
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
        return null;
    }

    /** Every text the screen shows, in view order. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}
