package com.l.dan.dpmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * Runs the app the way the launcher does: from the package's launch intent, following each
 * activity that the app starts.
 */
public class AppRunner {
    public static Activity splash;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher activity and follows it to the activity it opens (ActivityMain).
     */
    public static ActivityMain start() throws Exception {
        // DBCommands keeps its handle in a static field, which outlives a test's database.
        Field db = DBCommands.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
        // Background tasks run in place, so a test sees their results once the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        splash = launch(launch);
        return (ActivityMain) follow(splash);
    }

    /**
     * Starts the activity that from last asked for, as Android would.
     */
    public static Activity follow(Activity from) throws Exception {
        return launch(shadowOf(from).getNextStartedActivity());
    }

    public static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
