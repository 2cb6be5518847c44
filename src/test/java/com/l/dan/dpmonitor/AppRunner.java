package com.l.dan.dpmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import pool.PoolServer;

/**
 * Runs the app the way the launcher does: from the package's launch intent, following each
 * activity that the app starts.
 */
public class AppRunner {
    // Accounts of stubs/pool/accounts.txt: ETH_WALLET has two workers, ETH_IDLE_WALLET none.
    public static final String ETH_WALLET = "0xa4c123b1612dd272d1371c17149d439536b3216f";
    public static final String ETH_WALLET_2 = "0xdaeeb975729fae923d5a4fd12aabfe228f219e9c";
    public static final String ETH_IDLE_WALLET = "0xb0eb53f16947ccf25ec84d8dbc74254770f58904";
    public static final String XMR_WALLET = "41EVB8Nf471dAb7Qg25xEgRAhHPfQX88wYWXXL6A7pNpHXvmBa2EaQAmb2qaLix6mwHaQBPrFbbrZNhFgtsqwDtGuSptFDa";
    public static final String EMAIL = "miner@example.org";

    public static Activity splash;
    public static PoolServer pool;
    private static int poolPort = 0;
    private static final List<Runnable> held = new ArrayList<>();

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher activity and follows it to the activity it opens (ActivityMain).
     */
    public static ActivityMain start() throws Exception {
        return start(Runnable::run);
    }

    /**
     * Starts the app with its background tasks held back, so that billing is not ready yet.
     */
    public static ActivityMain startWithTasksHeld() throws Exception {
        held.clear();
        return start(held::add);
    }

    public static void runHeldTasks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable task : held) task.run();
        held.clear();
        idle();
    }

    private static ActivityMain start(Executor background) throws Exception {
        // DBCommands keeps its handle in a static field, which outlives a test's database.
        Field db = DBCommands.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
        if (pool == null) startPool();
        // Background tasks run in place, so a test sees their results once the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(background);

        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        splash = launch(launch);
        return (ActivityMain) follow(splash);
    }

    /**
     * Starts the activity that the activity from asked for last, as Android would.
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

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Hands the result of callee, which caller started with the intent started, back to caller.
     */
    public static void returnResult(Activity caller, Intent started, Activity callee) {
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /**
     * Clicks the view in the activity's window, such as an action bar item, that shows text.
     */
    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("Nothing shows " + text);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Starts the pool stand-in on loopback (again on the same port once it was stopped) and points
     * APIRequest at it.
     */
    public static void startPool() throws Exception {
        pool = new PoolServer(poolPort, Paths.get("stubs/pool/accounts.txt")).start();
        poolPort = pool.getPort();
        System.setProperty("dpmonitor.pool.url", "http://127.0.0.1:" + poolPort + "/");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
