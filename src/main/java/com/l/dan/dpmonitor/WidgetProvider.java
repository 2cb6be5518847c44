/*
 * Runs a home screen widget that shows hashrate and wallet balance for one configured account per
 * widget id. For each id, onUpdate picks one of three outcomes: widgets locked, widget not yet
 * assigned, or a configured widget, which reads its settings from per-id preferences, shows a
 * progress bar and starts a WidgetRequestClient. That task fetches the request URL on a background
 * thread, then in onPostExecute fills the same RemoteViews with either an error line or the
 * figures and pushes them again. Taps broadcast one of three actions back to this provider, and
 * onReceive turns each one into a fresh onUpdate for the tapped id.
 */
package com.l.dan.dpmonitor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WidgetProvider extends AppWidgetProvider {
    /**
     * Actions the widget sends to itself; onReceive compares them only with equals, so their text
     * just has to be distinct.
     */
    private static final String REFRESH = "play_sound";
    private static final String NOT_ASSIGNED = "not_assigned";
    private static final String NOT_UNLOCKED = "not_unlocked";

    private static MediaPlayer mp = null;
    private static boolean mpIsPlaying = false;

    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
        super.onUpdate(context, widgetManager, appWidgetIds);

        // Each id gets a RemoteViews built from scratch, and each branch sets the visibility of
        // every view it uses, since updateAppWidget replaces the whole earlier view set instead of
        // merging into it.
        for(int i=0;i<appWidgetIds.length;i++){
            int appWidgetId = appWidgetIds[i];
            RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            // Two gates: widgets must be unlocked, then the shared setup flag must be set; failing
            // either one leads to an error text, its own tap action and a toast.
            if(MyApplication.GetBooleanPref("unlock_widgets", false, context)) {
                if(MyApplication.GetBooleanPref(Constants.PREF_WIDGET_SETUP, false, context)) {
                    // load config and do request

                    String label = "";
                    int coinid = Constants.COIN_ETH;
                    String wallet = "";
                    String email = "";

                    // On the first update for an id, the shared p_ws_* values are copied into keys
                    // suffixed with that id, and the id is marked as set up. After that, changes
                    // to the shared values no longer reach this widget. The coin id defaults to ETH.
                    boolean setup_done = MyApplication.GetBooleanPref("p_ws_setup_" + appWidgetId, false, context);
                    if (setup_done) {
                        // load from appwidget-specific prefs

                        label = MyApplication.GetStringPref("p_ws_label_" + appWidgetId, "", context);
                        coinid = MyApplication.GetIntPref("p_ws_coinid_" + appWidgetId, Constants.COIN_ETH, context);
                        wallet = MyApplication.GetStringPref("p_ws_wallet_" + appWidgetId, "", context);
                        email = MyApplication.GetStringPref("p_ws_email_" + appWidgetId, "", context);
                    }
                    else {
                        // load from default prefs and copy settings to appwidget-specific prefs

                        label = MyApplication.GetStringPref(Constants.PREF_WIDGET_SETUP_LABEL, "", context);
                        MyApplication.PutStringPref("p_ws_label_" + appWidgetId, label, context);

                        coinid = MyApplication.GetIntPref(Constants.PREF_WIDGET_SETUP_COINID, Constants.COIN_ETH, context);
                        MyApplication.PutIntPref("p_ws_coinid_" + appWidgetId, coinid, context);

                        wallet = MyApplication.GetStringPref(Constants.PREF_WIDGET_SETUP_WALLET, "", context);
                        MyApplication.PutStringPref("p_ws_wallet_" + appWidgetId, wallet, context);

                        email = MyApplication.GetStringPref(Constants.PREF_WIDGET_SETUP_EMAIL, "", context);
                        MyApplication.PutStringPref("p_ws_email_" + appWidgetId, email, context);

                        MyApplication.PutBooleanPref("p_ws_setup_" + appWidgetId, true, context);
                    }

                    // Loading layout: label and progress bar are visible, while the error and
                    // result views stay hidden until the task finishes.
                    updateViews.setViewVisibility(R.id.txtLabel, View.VISIBLE);
                    updateViews.setTextViewText(R.id.txtLabel, label);

                    updateViews.setViewVisibility(R.id.pbRequesting, View.VISIBLE);
                    updateViews.setViewVisibility(R.id.txtError, View.GONE);
                    updateViews.setViewVisibility(R.id.imgIcon, View.GONE);
                    updateViews.setViewVisibility(R.id.txtHashRate, View.GONE);
                    updateViews.setViewVisibility(R.id.txtCompute, View.GONE);
                    updateViews.setViewVisibility(R.id.txtWalletBalance, View.GONE);

                    APIRequest request = new APIRequest();
                    request.setCoinID(coinid);
                    request.setWallet(wallet);
                    request.setEmail(email);

                    // The CoinState carries the label and icon that onPostExecute needs, since the
                    // result is drawn after onUpdate has returned.
                    CoinState cs = new CoinState(context, appWidgetId, coinid, label, wallet, email);

                    WidgetRequestClient rc = new WidgetRequestClient(
                            updateViews,
                            appWidgetId,
                            widgetManager,
                            cs);
                    // onPostExecute runs on the main thread, which is busy with this onUpdate, so
                    // the click intent set on the next line is already in updateViews when the
                    // result is applied.
                    rc.execute(request);

                    // A tap broadcasts REFRESH back to this provider, and onReceive only reruns
                    // onUpdate for this id.
                    updateViews.setOnClickPendingIntent(R.id.layoutDivisionInner, getPendingSelfIntent(context, REFRESH, appWidgetId));
                }
                else {
                    // Not assigned: the error text asks for assignment, and a tap sends
                    // NOT_ASSIGNED so onUpdate can check the preferences again.
                    updateViews.setViewVisibility(R.id.txtError, View.VISIBLE);
                    updateViews.setTextViewText(R.id.txtError, context.getString(R.string.widget_needs_assignment));
                    updateViews.setOnClickPendingIntent(R.id.layoutDivisionInner, getPendingSelfIntent(context, NOT_ASSIGNED, appWidgetId));

                    updateViews.setViewVisibility(R.id.txtLabel, View.GONE);
                    updateViews.setViewVisibility(R.id.pbRequesting, View.GONE);
                    updateViews.setViewVisibility(R.id.imgIcon, View.GONE);
                    updateViews.setViewVisibility(R.id.txtHashRate, View.GONE);
                    updateViews.setViewVisibility(R.id.txtCompute, View.GONE);
                    updateViews.setViewVisibility(R.id.txtWalletBalance, View.GONE);

                    // The long toast appears every time onUpdate reaches this branch, not only
                    // after a tap.
                    MakeToast(context, R.string.widget_toast_assign, Toast.LENGTH_LONG);
                }
            }
            else {
                updateViews.setViewVisibility(R.id.txtError, View.VISIBLE);
                updateViews.setTextViewText(R.id.txtError, context.getString(R.string.widgets_not_unlocked));
                updateViews.setOnClickPendingIntent(R.id.layoutDivisionInner, getPendingSelfIntent(context, NOT_UNLOCKED, appWidgetId));

                updateViews.setViewVisibility(R.id.txtLabel, View.GONE);
                updateViews.setViewVisibility(R.id.pbRequesting, View.GONE);
                updateViews.setViewVisibility(R.id.imgIcon, View.GONE);
                updateViews.setViewVisibility(R.id.txtHashRate, View.GONE);
                updateViews.setViewVisibility(R.id.txtCompute, View.GONE);
                updateViews.setViewVisibility(R.id.txtWalletBalance, View.GONE);

                MakeToast(context, R.string.widget_toast_unlock_widget, Toast.LENGTH_LONG);
            }

            // Pushes the loading or error state now; for a configured widget the task pushes a
            // second update when its result arrives.
            widgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts; only the three custom actions are
        // handled below, and any other action gets nothing more.
        super.onReceive(context, intent);

        // All three actions take the same path: onUpdate reads the preferences again and chooses
        // the branch anew, so after unlocking or assigning, a tap on the error text shows the new
        // state.
        if(REFRESH.equals(intent.getAction())) {
            updateWidget(context, intent);
        }
        else if(NOT_ASSIGNED.equals(intent.getAction())) {
            updateWidget(context, intent);
        }
        else if(NOT_UNLOCKED.equals(intent.getAction())) {
            updateWidget(context, intent);
        }
    }

    /**
     * Reruns onUpdate for the single id taken from the intent; an invalid id only shows a short
     * toast and nothing is redrawn.
     */
    private void updateWidget(Context context, Intent intent){
        int appWidgetId = getWidgetID(intent);
        if (isValidWidgetID(appWidgetId, context)) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, widgetManager, new int[]{appWidgetId});
        }
    }

    /**
     * The intent targets this class explicitly. Using appWidgetId as request code keeps a separate
     * PendingIntent per widget, since intents that differ only in extras would otherwise match and
     * share one id; FLAG_UPDATE_CURRENT rewrites the extras of a matching one that already exists.
     */
    private PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private int getWidgetID(Intent intent) {
        // Without extras the result stays 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID,
        // so a missing bundle and a missing key are both rejected by isValidWidgetID.
        int mAppWidgetId = 0;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        return mAppWidgetId;
    }

    private boolean isValidWidgetID(int widgetId, Context context) {
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            MakeToast(context, R.string.invalid_appwidget_id, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Any exception from building or showing the toast is caught and ignored, so the widget update
     * that follows still runs.
     */
    private static void MakeToast(Context context, int resource_id, int duration)
    {
        try{
            Toast.makeText(context, resource_id, duration).show();
        }
        catch (Exception ex){
        }
    }

    /**
     * One task per request, holding the RemoteViews, id, manager and CoinState captured in
     * onUpdate so the result lands in the same views and the same widget.
     */
    private class WidgetRequestClient extends AsyncTask<APIRequest, Void, APIResponse> {
        private RemoteViews remoteViews = null;
        private int widgetID = 0;
        private AppWidgetManager widgetManager = null;
        private CoinState cs = null;

        public WidgetRequestClient(RemoteViews remoteViews, int widgetID, AppWidgetManager manager, CoinState coinState){
            this.remoteViews = remoteViews;
            this.widgetID = widgetID;
            this.widgetManager = manager;
            this.cs = coinState;
        }

        @Override
        protected APIResponse doInBackground(APIRequest... requests) {
            APIResponse response = null;

            HttpURLConnection urlConnection = null;
            try {
                // Only the first request passed to execute is used.
                APIRequest req = requests[0];

                String requestURL = req.getRequestURL();
                URL url = new URL(requestURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(req.getRequestMethod());
                urlConnection.setDoOutput(false);

                // getResponseCode sends the request and blocks this background thread until the
                // status line arrives.
                int responseCode = urlConnection.getResponseCode();

                StringBuilder responseText = new StringBuilder();
                BufferedReader in_br = null;

                // For status 400 and above, HttpURLConnection.getInputStream throws, so the body
                // has to be read from the error stream, which is null when there is no body.
                InputStream errorStream = urlConnection.getErrorStream();
                if (responseCode >= 400) {
                    in_br = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0])));
                } else
                    in_br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line = null;
                // readLine strips line breaks and the lines are joined without separators, so a
                // body over several lines becomes a single string.
                while ((line = in_br.readLine()) != null) {
                    responseText.append(line);
                }
                in_br.close();

                // The timestamp is passed as null here; the status code and body text go into the
                // APIResponse constructor.
                response = new APIResponse(responseCode, responseText.toString(), null);
            }
            catch (Exception ex)
            {
                // Any failure, such as a malformed URL, a connection error or a read error,
                // becomes code -1 with the exception message as text, and that message may be
                // null.
                response = new APIResponse(-1, ex.getMessage(), null);
            }
            finally {
                // Runs on success and on failure alike, so the connection is released either way.
                if(urlConnection!=null)
                    urlConnection.disconnect();
            }

            return response;
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            // Runs on the main thread. A positive errorType selects the error layout and anything
            // else the figures; an errorType that matches no case leaves the type text empty.
            if (result.errorType > 0) {
                String error_type_text = "";

                switch (result.errorType) {
                    case APIResponse.ERRORTYPE_CLIENT:
                        error_type_text = "Client";
                        break;
                    case APIResponse.ERRORTYPE_SERVER:
                        error_type_text = "Server";
                        break;
                    case APIResponse.ERRORTYPE_API:
                        error_type_text = "Dwarfpool API";
                        break;
                    case APIResponse.ERRORTYPE_EXCEPTION:
                        error_type_text = "Network (check internet connection)";
                        break;
                }

                remoteViews.setViewVisibility(R.id.pbRequesting, View.GONE);

                // The label view is hidden because the label goes into the error text, e.g. label
                // "Rig A" with a server error shows "Rig A: Error" and "Server" on the next line.
                remoteViews.setViewVisibility(R.id.txtLabel, View.GONE);
                remoteViews.setViewVisibility(R.id.txtError, View.VISIBLE);
                remoteViews.setTextViewText(R.id.txtError, cs.label + ": Error\n" + error_type_text);

            } else {
                // The figures are shown exactly as received, without unit suffixes; txtCompute is
                // made visible but set to empty text.
                remoteViews.setViewVisibility(R.id.pbRequesting, View.GONE);

                remoteViews.setViewVisibility(R.id.imgIcon, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.imgIcon, cs.iconID);

                remoteViews.setViewVisibility(R.id.txtHashRate, View.VISIBLE);
                remoteViews.setTextViewText(R.id.txtHashRate, result.total_hashrate);

                remoteViews.setViewVisibility(R.id.txtCompute, View.VISIBLE);
                remoteViews.setTextViewText(R.id.txtCompute, "");

                remoteViews.setViewVisibility(R.id.txtWalletBalance, View.VISIBLE);
                remoteViews.setTextViewText(R.id.txtWalletBalance, result.wallet_balance);
            }

            // Replaces the loading layout pushed in onUpdate with the final state for this widget
            // id.
            widgetManager.updateAppWidget(widgetID, remoteViews);
        }
    }
}
