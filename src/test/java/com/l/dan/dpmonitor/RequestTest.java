/*
 * Exercises the request flow against the pool server that AppRunner runs on loopback, with
 * accounts from stubs/pool/accounts.txt. Request reads the wallet and email and sends them for the
 * selected coin; a good reply switches to the second page and fills the response panel, and a
 * failed one fills the error panel with a code and an error type. Each reply's wallet, email, code
 * and body are kept in preferences, which lets Refresh repeat the last request and a recreated
 * screen show the reply without asking again.
 */
package com.l.dan.dpmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        main = AppRunner.start();
    }

    /**
     * Idling the main looper after the click lets the background request and its reply handling
     * finish before any check.
     */
    private void request(String wallet, String email) {
        AppRunner.type(main, R.id.txtWallet, wallet);
        AppRunner.type(main, R.id.txtEmail, email);
        main.findViewById(R.id.btnRequest).performClick();
        AppRunner.idle();
    }

    /**
     * ETH_WALLET's account figures; the two worker rows match its two workers.
     */
    private void assertShowsFirstEthAccount() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutResponse).getVisibility());
        assertEquals(AppRunner.ETH_WALLET, AppRunner.text(main, R.id.txtHeaderAddress));
        assertEquals("241.0 MH/s", AppRunner.text(main, R.id.total_hashrate));
        assertEquals("181.0 MH/s", AppRunner.text(main, R.id.total_hashrate_calculated));
        assertEquals("1.25431 ETH", AppRunner.text(main, R.id.wallet_balance));
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.layoutWorkers)).getChildCount());
    }

    @Test
    public void requestShowsTheReplyOnTheOtherPage() {
        request(AppRunner.ETH_WALLET, AppRunner.EMAIL);

        assertShowsFirstEthAccount();
        assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.container)).getCurrentItem());
        assertEquals("0.1872 ETH", AppRunner.text(main, R.id.earning_24_hours));
        // The date passes through convertTimeFromGMT, so only its pattern is checked, since the
        // hour depends on the device time zone.
        assertTrue(AppRunner.text(main, R.id.last_share_date).matches("\\w+ \\d+ \\w+ \\d{4} \\d\\d:\\d\\d:\\d\\d"));
        LinearLayout workers = main.findViewById(R.id.layoutWorkers);
        assertEquals("rig1", ((TextView) workers.getChildAt(0).findViewById(R.id.worker)).getText().toString());
        assertEquals("152.3 MH/s", ((TextView) workers.getChildAt(0).findViewById(R.id.hashrate)).getText().toString());
        assertEquals("false", ((TextView) workers.getChildAt(1).findViewById(R.id.alive)).getText().toString());

        // A successful request stores the wallet and email under the ETH keys, plus the HTTP code
        // and the reply body.
        assertEquals(AppRunner.ETH_WALLET, MyApplication.GetStringPref(Constants.PREF_LAST_WALLET_ETH, "", main));
        assertEquals(AppRunner.EMAIL, MyApplication.GetStringPref(Constants.PREF_LAST_EMAIL_ETH, "", main));
        assertEquals(200, MyApplication.GetIntPref(Constants.PREF_LAST_RESPONSE_CODE, -1, main));
        assertTrue(MyApplication.GetStringPref(Constants.PREF_LAST_RESPONSE_TEXT, "", main).contains(AppRunner.ETH_WALLET));
    }

    @Test
    public void emptyWalletSendsNothing() {
        // A wallet of blanks counts as empty, so nothing is sent and the code preference stays
        // unset, reading back as the default -2.
        request("  ", AppRunner.EMAIL);

        assertEquals("Wallet address cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(-2, MyApplication.GetIntPref(Constants.PREF_LAST_RESPONSE_CODE, -2, main));
    }

    @Test
    public void apiErrorsShowTheErrorPanel() {
        // Each case holds a wallet, an email and the expected error text; the pool answers all of
        // them with HTTP 200, so the error is taken from the reply body.
        String[][] cases = {
                {"0x1234", AppRunner.EMAIL, "Bad wallet in request"},
                {AppRunner.ETH_WALLET, "not-an-address", "Bad email in request"},
                {AppRunner.ETH_IDLE_WALLET, AppRunner.EMAIL, "No statistics for wallet - either new wallet or no active workers in the last day"},
        };
        for (String[] c : cases) {
            request(c[0], c[1]);
            assertEquals(View.VISIBLE, main.findViewById(R.id.layoutError).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.layoutResponse).getVisibility());
            assertEquals("200", AppRunner.text(main, R.id.txtResponseCode));
            assertEquals("Dwarfpool API", AppRunner.text(main, R.id.txtErrorType));
            assertEquals(c[2], AppRunner.text(main, R.id.error_description));
        }
    }

    @Test
    public void stoppedPoolShowsTheNetworkError() throws Exception {
        // Stopping the pool makes the connection fail; the finally block restarts it on the same
        // port even if the request throws, so later tests still reach it.
        AppRunner.pool.stop();
        try {
            request(AppRunner.ETH_WALLET, AppRunner.EMAIL);
        } finally {
            AppRunner.startPool();
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutError).getVisibility());
        // A connection failure is shown with code -1 and the network error type.
        assertEquals("-1", AppRunner.text(main, R.id.txtResponseCode));
        assertEquals("Network (check internet connection)", AppRunner.text(main, R.id.txtErrorType));
    }

    @Test
    public void refreshRepeatsTheLastRequest() {
        request(AppRunner.ETH_WALLET, AppRunner.EMAIL);
        // Clearing the stored body and a shown figure, then typing another wallet, means the
        // checks below can only pass through a new request for the stored wallet.
        MyApplication.PutStringPref(Constants.PREF_LAST_RESPONSE_TEXT, "", main);
        AppRunner.type(main, R.id.total_hashrate, "");
        AppRunner.type(main, R.id.txtWallet, AppRunner.ETH_WALLET_2);

        // Refresh repeats the request with the last stored wallet and ignores the typed
        // ETH_WALLET_2.
        main.findViewById(R.id.btnRefresh).performClick();
        AppRunner.idle();

        assertShowsFirstEthAccount();
        assertTrue(MyApplication.GetStringPref(Constants.PREF_LAST_RESPONSE_TEXT, "", main).contains(AppRunner.ETH_WALLET));
    }

    @Test
    public void recreatedScreenShowsTheStoredReplyWithoutRequest() throws Exception {
        request(AppRunner.ETH_WALLET, AppRunner.EMAIL);
        String timestamp = AppRunner.text(main, R.id.txtResponseTimestamp);
        // With the pool stopped, a new ActivityMain can only show figures read from the stored
        // reply, and the unchanged timestamp shows no new request was made.
        AppRunner.pool.stop();
        try {
            main = (ActivityMain) AppRunner.launch(new Intent(main, ActivityMain.class));
        } finally {
            AppRunner.startPool();
        }
        assertShowsFirstEthAccount();
        assertEquals(timestamp, AppRunner.text(main, R.id.txtResponseTimestamp));
    }

    @Test
    public void openInBrowserViewsTheAddressPage() {
        AppRunner.type(main, R.id.txtWallet, AppRunner.ETH_WALLET);
        main.findViewById(R.id.btnOpenInNew).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link is the base URL from the dpmonitor.pool.url property, then eth/address?wallet=
        // and the typed wallet.
        assertEquals(System.getProperty("dpmonitor.pool.url") + "eth/address?wallet=" + AppRunner.ETH_WALLET, intent.getDataString());
    }

    @Test
    public void poolDatesAreShownInTheDeviceTimeZone() {
        TimeZone zone = TimeZone.getDefault();
        // At GMT+09:00, 10:30 GMT becomes 19:30 on the same Thursday; text that fails to parse,
        // such as "yesterday", comes back unchanged. Restoring the zone in finally keeps the
        // change away from other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        try {
            assertEquals("Thu 17 Dec 2026 19:30:00", MyApplication.convertTimeFromGMT("Thu, 17 Dec 2026 10:30:00 GMT"));
            assertEquals("yesterday", MyApplication.convertTimeFromGMT("yesterday"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
