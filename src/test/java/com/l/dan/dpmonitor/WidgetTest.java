/*
 * Tests the home screen widget. The Widget button stores a label, the selected coin, a wallet and
 * an email in preferences as the setup for the next widget added, but only while the unlock flag
 * is set. A widget added afterwards shows an error text when it is locked or unassigned. Otherwise
 * it shows its own label and the figures fetched from the pool for its own wallet. addWidget plays
 * the launcher's part, so the provider declared in the manifest receives a real update broadcast.
 */
package com.l.dan.dpmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private ActivityMain main;

    /**
     * Fills the label, wallet and email fields and presses the Widget button; the coin comes from
     * the current selection.
     */
    private void assign(String label, String wallet) {
        AppRunner.type(main, R.id.txtLabel, label);
        AppRunner.type(main, R.id.txtWallet, wallet);
        AppRunner.type(main, R.id.txtEmail, AppRunner.EMAIL);
        main.findViewById(R.id.btnWidget).performClick();
    }

    /**
     * Sets the widget unlock flag in preferences without going through billing.
     */
    private void unlock() {
        MyApplication.PutBooleanPref(Constants.UNLOCK_WIDGETS_PRODUCT_ID, true, main);
    }

    @Test
    public void assignWidgetStoresTheConfigurationWhenUnlocked() throws Exception {
        main = AppRunner.start();
        unlock();
        // Selecting XMR first lets the stored coin id prove that the setup takes the selected
        // coin.
        CoinState.saveCoinID(Constants.COIN_XMR, main, true);
        assign("Cellar", AppRunner.XMR_WALLET);

        assertEquals("Next widget setup for this configuration", ShadowToast.getTextOfLatestToast());
        assertEquals(true, MyApplication.GetBooleanPref(Constants.PREF_WIDGET_SETUP, false, main));
        assertEquals("Cellar", MyApplication.GetStringPref(Constants.PREF_WIDGET_SETUP_LABEL, "", main));
        assertEquals(Constants.COIN_XMR, MyApplication.GetIntPref(Constants.PREF_WIDGET_SETUP_COINID, 0, main));
        assertEquals(AppRunner.XMR_WALLET, MyApplication.GetStringPref(Constants.PREF_WIDGET_SETUP_WALLET, "", main));
        assertEquals(AppRunner.EMAIL, MyApplication.GetStringPref(Constants.PREF_WIDGET_SETUP_EMAIL, "", main));
    }

    @Test
    public void assignWidgetWhileLockedGoesToTheUnpaidPurchase() throws Exception {
        // Billing has not answered yet, so the press only shows the billing-not-available toast.
        main = AppRunner.startWithTasksHeld();
        assign("Cellar", AppRunner.ETH_WALLET);
        assertEquals(main.getString(R.string.inapp_billing_not_available), ShadowToast.getTextOfLatestToast());

        // Once billing has run, the same press shows no toast and leaves both the unlock flag and
        // the setup flag false.
        AppRunner.runHeldTasks();
        ShadowToast.reset();
        assign("Cellar", AppRunner.ETH_WALLET);

        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.GetBooleanPref(Constants.UNLOCK_WIDGETS_PRODUCT_ID, false, main));
        assertFalse(MyApplication.GetBooleanPref(Constants.PREF_WIDGET_SETUP, false, main));
    }

    /**
     * Adds a widget the way a launcher does: binds an id to the provider that the manifest
     * declares, then the platform sends that provider APPWIDGET_UPDATE.
     */
    private View addWidget(int id) throws Exception {
        // Takes the package's first receiver that handles APPWIDGET_UPDATE as the provider;
        // GET_META_DATA is needed to read its provider info resource id.
        ActivityInfo receiver = main.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(main.getPackageName()),
                PackageManager.GET_META_DATA).get(0).activityInfo;
        XmlResourceParser info = main.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        info.next();
        info.next();
        // The provider info must name widget_layout as the initial layout.
        assertEquals(R.layout.widget_layout, info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));

        ComponentName provider = new ComponentName(receiver.packageName, receiver.name);
        AppWidgetManager manager = AppWidgetManager.getInstance(main);
        // Allowing binding lets bindAppWidgetIdIfAllowed tie the id to the provider.
        shadowOf(manager).setAllowedToBindAppWidgets(true);
        manager.bindAppWidgetIdIfAllowed(id, provider);
        // The broadcast names only the new id, so the provider updates just that widget.
        main.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // runOneTask delivers only the broadcast, so the widget is seen before its request
        // finishes; the returned view keeps receiving later updates, as the checks after idle
        // show.
        shadowOf(Looper.getMainLooper()).runOneTask();
        return shadowOf(manager).getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int visibility(View widget, int id) {
        return widget.findViewById(id).getVisibility();
    }

    @Test
    public void lockedWidgetSaysSo() throws Exception {
        main = AppRunner.start();
        View widget = addWidget(1);

        // Without the unlock flag the widget shows only the not-unlocked text.
        assertEquals(View.VISIBLE, visibility(widget, R.id.txtError));
        assertEquals(main.getString(R.string.widgets_not_unlocked), text(widget, R.id.txtError));
    }

    @Test
    public void unassignedWidgetAsksForAssignment() throws Exception {
        main = AppRunner.start();
        unlock();
        View widget = addWidget(1);

        assertEquals(View.VISIBLE, visibility(widget, R.id.txtError));
        // Unlocked but with no setup stored, the widget asks to be assigned.
        assertEquals(main.getString(R.string.widget_needs_assignment), text(widget, R.id.txtError));
    }

    @Test
    public void assignedWidgetsShowTheirOwnWalletAndATapRefreshesOne() throws Exception {
        main = AppRunner.start();
        unlock();
        // Each assign overwrites the setup, so it is done just before each addWidget; widget 1
        // keeps the Rigs wallet after Garage is assigned for widget 2.
        assign("Rigs", AppRunner.ETH_WALLET);
        View first = addWidget(1);
        assertEquals("Rigs", text(first, R.id.txtLabel));
        // Right after the update the progress bar shows and the hash rate stays hidden until the
        // reply arrives on idle.
        assertEquals(View.VISIBLE, visibility(first, R.id.pbRequesting));
        assertEquals(View.GONE, visibility(first, R.id.txtHashRate));
        AppRunner.idle();
        assign("Garage", AppRunner.ETH_WALLET_2);
        View second = addWidget(2);
        AppRunner.idle();

        assertEquals(View.GONE, visibility(first, R.id.pbRequesting));
        assertEquals("241.0", text(first, R.id.txtHashRate));
        assertEquals("1.25431", text(first, R.id.txtWalletBalance));
        // ETH_WALLET_2's figures differ from the first widget's, so each widget queried its own
        // wallet.
        assertEquals("31.5", text(second, R.id.txtHashRate));
        assertEquals("0.5", text(second, R.id.txtWalletBalance));

        ((TextView) first.findViewById(R.id.txtHashRate)).setText("");
        ((TextView) second.findViewById(R.id.txtHashRate)).setText("");
        // Tapping widget 1's inner layout refreshes only widget 1: after idle its cleared hash
        // rate is filled again while widget 2's stays empty.
        first.findViewById(R.id.layoutDivisionInner).performClick();
        AppRunner.idle();
        assertEquals("241.0", text(first, R.id.txtHashRate));
        assertEquals("", text(second, R.id.txtHashRate));
    }

    @Test
    public void widgetShowsThePoolError() throws Exception {
        main = AppRunner.start();
        unlock();
        assign("Old rig", AppRunner.ETH_IDLE_WALLET);
        View widget = addWidget(1);
        AppRunner.idle();

        // On a pool error the label is hidden and the error text holds the label, "Error", and the
        // error type on a second line.
        assertEquals(View.GONE, visibility(widget, R.id.txtLabel));
        assertEquals("Old rig: Error\nDwarfpool API", text(widget, R.id.txtError));
    }
}
