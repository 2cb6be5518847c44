package com.l.dan.dpmonitor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: the default SharedPreferences, and the intents that leave the app.
 */
public class MyApplication extends Application {

    private static final String storePage = "https://play.google.com/store/apps/details?id=";
    private static final String developerPage = "https://play.google.com/store/apps/developer?id=L+Dan";
    /**
     * The pattern of the pool's dates, which are given in GMT.
     */
    private static final String gmtPattern = "EEE, dd MMM yyyy HH:mm:ss zzz";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean GetBooleanPref(String key, boolean defValue, Context context) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void PutBooleanPref(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String GetStringPref(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }

    public static void PutStringPref(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int GetIntPref(String key, int defValue, Context context) {
        return prefs(context).getInt(key, defValue);
    }

    public static void PutIntPref(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Callers pass the application context, so the intent starts a new task.
     */
    public static void OpenWebPage(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void OpenRateApp(Context context) {
        OpenWebPage(storePage + context.getPackageName(), context);
    }

    public static void OpenDeveloperPage(Context context) {
        OpenWebPage(developerPage, context);
    }

    public static void ShareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + ": " + storePage + context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Turns a pool date given in GMT into the device's time zone, in the app's timestamp pattern.
     * Text that cannot be parsed is given back unchanged.
     */
    public static String convertTimeFromGMT(String gmtTime) {
        SimpleDateFormat gmtFormat = new SimpleDateFormat(gmtPattern, Locale.US);
        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return new SimpleDateFormat("E d MMM yyyy HH:mm:ss").format(gmtFormat.parse(gmtTime));
        } catch (Exception ex) {
            return gmtTime;
        }
    }
}
