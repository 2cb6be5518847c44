/*
 * Covers the frame of ActivityMain: the two-page ViewPager, the banner, the drawer toggled by the
 * action bar's Menu item, the intents the drawer entries send, the links on the About screen and
 * the order of back presses. It also checks that purchase flags set in preferences before start
 * are reset to false once the held background tasks run, bringing back the banner and the full
 * drawer. Drawer state is read only after settle has drawn enough frames for the slide to finish.
 */
package com.l.dan.dpmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityMain main;

    /**
     * Draws the window frame by frame for a second, as the screen would, so that the drawer's
     * slide runs to its end.
     */
    private void settle() {
        // A 1×1 bitmap suffices because drawing only has to happen and nothing drawn is inspected;
        // 40 steps of 25 ms advance the main looper's clock by one second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            main.getWindow().getDecorView().draw(canvas);
        }
        AppRunner.idle();
    }

    private boolean drawerOpen() {
        return ((DrawerLayout) main.findViewById(R.id.layoutDrawer)).isDrawerOpen(GravityCompat.START);
    }

    private ListView drawer() {
        return main.findViewById(R.id.listViewDrawer);
    }

    /**
     * Looks up a drawer entry by title, clicks its position, lets the drawer close and returns the
     * intent the click started, or null if it started none.
     */
    private Intent clickDrawer(String title) {
        ListAdapter items = drawer().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((DrawerItem) items.getItem(i)).getTitle().equals(title)) {
                drawer().performItemClick(null, i, items.getItemId(i));
                settle();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Reached only when no adapter item carries the title.
        throw new AssertionError("No drawer item " + title);
    }

    @Test
    public void mainScreenHasPagesMenuAndBanner() throws Exception {
        main = AppRunner.start();

        ViewPager pager = main.findViewById(R.id.container);
        ActivityMain.SectionsPagerAdapter pages = (ActivityMain.SectionsPagerAdapter) pager.getAdapter();
        // getRegisteredFragment gives the fragment the adapter created for a position; both pages
        // exist right after start.
        assertTrue(pages.getRegisteredFragment(0) instanceof FragmentMain);
        assertTrue(pages.getRegisteredFragment(1) instanceof FragmentOther);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // adView is read as a TextView, so its shown text can be compared.
        assertEquals("Ad", AppRunner.text(main, R.id.adView));
        // No dialog appears on a first start.
        assertNull(ShadowDialog.getLatestDialog());

        // The same Menu item toggles: the first click opens the drawer, the second closes it.
        AppRunner.clickText(main, "Menu");
        settle();
        assertTrue(drawerOpen());
        AppRunner.clickText(main, "Menu");
        settle();
        assertFalse(drawerOpen());
    }

    @Test
    public void billingClearsPurchasesTheStoreDoesNotConfirm() throws Exception {
        // Both flags are set before start, so the screen is first built as purchased: no banner
        // and four drawer entries instead of six.
        MyApplication.PutBooleanPref(Constants.REMOVE_ADS_PRODUCT_ID, true, AppRunner.context());
        MyApplication.PutBooleanPref(Constants.UNLOCK_WIDGETS_PRODUCT_ID, true, AppRunner.context());
        // The background tasks stay queued, so billing has not answered when these checks run.
        main = AppRunner.startWithTasksHeld();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(4, drawer().getAdapter().getCount());

        // Running the held tasks lets billing finish: both flags become false, the banner shows
        // again and the drawer is back to six entries.
        AppRunner.runHeldTasks();
        assertFalse(MyApplication.GetBooleanPref(Constants.REMOVE_ADS_PRODUCT_ID, true, main));
        assertFalse(MyApplication.GetBooleanPref(Constants.UNLOCK_WIDGETS_PRODUCT_ID, true, main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(6, drawer().getAdapter().getCount());

        // Clicking Remove ads now shows no toast and changes neither the flag nor the banner.
        clickDrawer(main.getString(R.string.remove_ads));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(MyApplication.GetBooleanPref(Constants.REMOVE_ADS_PRODUCT_ID, false, main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void drawerItemsSendTheirIntents() throws Exception {
        main = AppRunner.start();
        // The store link as MyApplication builds it, with the package name appended.
        String store = "https://play.google.com/store/apps/details?id=com.l.dan.dpmonitor";

        AppRunner.clickText(main, "Menu");
        settle();
        Intent about = clickDrawer("About");
        assertEquals(ActivityAbout.class.getName(), about.getComponent().getClassName());
        // Opening About also closes the drawer.
        assertFalse(drawerOpen());

        Intent rate = clickDrawer("Rate this app");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        Intent share = clickDrawer("Share");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the app name followed by the store link, so containing the link is
        // enough.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(store));

        Intent more = clickDrawer("More solutions");
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void aboutEntriesOpenTheirPages() throws Exception {
        main = AppRunner.start();
        PreferenceActivity about = (PreferenceActivity) AppRunner.launch(clickDrawer("About"));
        // The About screen's entries in list order; clicking position i must send a view intent
        // for pages[i].
        String[] pages = {"https://material.io/icons/", "https://github.com/hotchemi/Android-Rate/",
                "https://github.com/anjlab/android-inapp-billing-v3/"};

        for (int i = 0; i < pages.length; i++) {
            // The position doubles as the item id; no view is needed for the PreferenceActivity's
            // list to handle the click.
            about.getListView().performItemClick(null, i, i);
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }
    }

    @Test
    public void backClosesDrawerThenGoesToFirstPageThenLeaves() throws Exception {
        main = AppRunner.start();
        ViewPager pager = main.findViewById(R.id.container);
        // Starting on the second page with the drawer open lets each back press show one step.
        pager.setCurrentItem(1);
        AppRunner.clickText(main, "Menu");
        settle();

        // The first back press only closes the drawer and leaves the page as it was.
        main.onBackPressed();
        settle();
        assertFalse(drawerOpen());
        assertEquals(1, pager.getCurrentItem());

        // The second press returns to page 0 without finishing; the third, on page 0 with the
        // drawer shut, finishes the activity.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
