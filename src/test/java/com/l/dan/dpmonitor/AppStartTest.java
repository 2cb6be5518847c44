/*
 * Checks a cold start from the launch intent: the splash activity finishes once it has opened
 * ActivityMain, the "Requests" database holds its Saved table, and the main screen comes up
 * resumed with Ethereum as the coin and six drawer entries.
 */
package com.l.dan.dpmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensDatabaseAndMainScreen() throws Exception {
        ActivityMain main = AppRunner.start();
        assertTrue(AppRunner.splash instanceof ActivitySplash);
        assertTrue(AppRunner.splash.isFinishing());

        // Mode 0 reopens the file the app created, and the sqlite_master query by name yields one
        // row only if the Saved table exists.
        SQLiteDatabase db = AppRunner.context().openOrCreateDatabase("Requests", 0, null);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = 'Saved'", null);
        assertEquals(1, c.getCount());
        c.close();

        assertEquals(Lifecycle.State.RESUMED, main.getLifecycle().getCurrentState());
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals("Ethereum (ETH)", ((TextView) main.findViewById(R.id.txtCoin)).getText().toString());
        // Six entries is the count with no purchase flag set; MainScreenTest sees four while both
        // flags are set.
        assertEquals(6, ((ListView) main.findViewById(R.id.listViewDrawer)).getAdapter().getCount());
    }
}
