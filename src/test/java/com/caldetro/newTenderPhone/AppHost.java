package com.caldetro.newTenderPhone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.TenderServer;

/** Runs the app in Robolectric as a user meets it: the server stand-in, screens, clicks and waits. */
public final class AppHost {
    /**
     * Relative to the working directory the tests run in.
     */
    public static final File SAMPLE_DATA = new File("stubs/server/data/tenders.json");

    private AppHost() {
    }

    /** Starts the server stand-in on the port that the app's BaseUrl names. */
    public static TenderServer startServer(File data) throws Exception {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.BaseUrl);
        // The port comes from BaseUrl, so the app's own requests reach this server. Uri.getPort
        // gives -1 when BaseUrl names no port.
        return TenderServer.start(Uri.parse(baseUrl).getPort(), data);
    }

    /** Idles the main looper until the condition holds, while background threads (AsyncTask, Volley) work. */
    public static void waitUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // Wall-clock time, because the background threads run in real time, not on the looper's
        // clock.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline on every round, so one last check
            // always happens.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets delayed main-thread work run (the splash waits 2 s). */
    public static void advance(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    public static void click(View view) {
        view.performClick();
        // Runs what the click posted to the main thread.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the given one started last, set up as the system would, or null if it started none. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so a second call returns the one after it,
        // or null.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false for a hidden view or one under a hidden parent, so the whole branch is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
