/*
 * Drives the favourites on the main screen. Save writes the label, wallet and email for the
 * currently selected coin through DBCommands. Choosing a coin or a favourite starts another
 * activity, whose result ActivityMain applies to its fields. The favourites grid lists the rows
 * sorted by label, each with its own delete button. Every test starts from a fresh app through
 * AppRunner.start, which also drops the static database handle that DBCommands keeps.
 */
package com.l.dan.dpmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private ActivityMain main;

    /**
     * Runs before every test, so each test gets its own ActivityMain.
     */
    @Before
    public void setUp() throws Exception {
        main = AppRunner.start();
    }

    /**
     * Fills the three input fields and presses Save; the coin stored is whichever one CoinState
     * holds as selected, not a parameter.
     */
    private void save(String label, String wallet) {
        AppRunner.type(main, R.id.txtLabel, label);
        AppRunner.type(main, R.id.txtWallet, wallet);
        AppRunner.type(main, R.id.txtEmail, AppRunner.EMAIL);
        main.findViewById(R.id.btnSave).performClick();
    }

    /**
     * The icon is checked by the drawable resource id that Robolectric recorded when the
     * ImageView's drawable was created.
     */
    private void assertMainShows(String coin, int icon, String wallet, String email) {
        assertEquals(coin, AppRunner.text(main, R.id.txtCoin));
        assertEquals(icon, shadowOf(((ImageView) main.findViewById(R.id.imgMainIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(wallet, AppRunner.text(main, R.id.txtWallet));
        assertEquals(email, AppRunner.text(main, R.id.txtEmail));
    }

    @Test
    public void saveAddsARowForTheSelectedCoin() {
        save("Home", AppRunner.ETH_WALLET);

        assertEquals("Home saved to favourites", ShadowToast.getTextOfLatestToast());
        ArrayList<CoinState> saved = DBCommands.getSaved(main);
        assertEquals(1, saved.size());
        assertEquals(Constants.COIN_ETH, saved.get(0).coinID);
        assertEquals("Home", saved.get(0).label);
        assertEquals(AppRunner.ETH_WALLET, saved.get(0).wallet);
        assertEquals(AppRunner.EMAIL, saved.get(0).email);
    }

    @Test
    public void saveWithEmptyWalletSavesNothing() {
        save("Home", "");

        assertEquals("Wallet address cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DBCommands.getSaved(main).size());
    }

    @Test
    public void chosenCoinShowsWithItsLastWallet() throws Exception {
        // Stores the XMR wallet and email as that coin's last ones, so they can be seen restored
        // once XMR is chosen.
        CoinState.saveCoinWalletAndEmail(Constants.COIN_XMR, AppRunner.XMR_WALLET, AppRunner.EMAIL, main);
        main.findViewById(R.id.txtCoin).performClick();
        // The click only records the intent; launching it here keeps the same intent to hand back
        // with the result.
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity select = AppRunner.launch(started);

        select.findViewById(R.id.layoutSelectXMR).performClick();
        // Tapping the XMR entry finishes the selection screen, and returnResult delivers its
        // result code and intent to main.
        assertTrue(select.isFinishing());
        AppRunner.returnResult(main, started, select);

        assertMainShows("Monero (XMR)", R.drawable.xmr_logo, AppRunner.XMR_WALLET, AppRunner.EMAIL);
    }

    /**
     * Finds the "Favourites" action bar item by its text and follows the activity it starts.
     */
    private Activity openFavourites() throws Exception {
        AppRunner.clickText(main, "Favourites");
        return AppRunner.follow(main);
    }

    @Test
    public void favouritesAreSortedByLabelAndATapSelectsOne() throws Exception {
        save("Zeta", AppRunner.ETH_WALLET);
        // Switching the coin between saves stores "Zeta" under ETH and "Alpha" under XMR;
        // switching back to ETH before opening means the final checks pass only if the tapped
        // favourite changes the coin.
        CoinState.saveCoinID(Constants.COIN_XMR, main, true);
        save("Alpha", AppRunner.XMR_WALLET);
        CoinState.saveCoinID(Constants.COIN_ETH, main, true);

        AppRunner.clickText(main, "Favourites");
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity favourites = AppRunner.launch(started);
        GridView grid = favourites.findViewById(R.id.gridViewFavourites);
        // "Alpha" comes first although it was saved second, so the grid is ordered by label, not
        // by insertion.
        assertEquals(2, grid.getChildCount());
        View first = grid.getChildAt(0);
        assertEquals("Alpha", ((TextView) first.findViewById(R.id.txtLabel)).getText().toString());
        assertEquals("Monero (XMR)", ((TextView) first.findViewById(R.id.txtCoin)).getText().toString());
        assertEquals("Zeta", ((TextView) grid.getChildAt(1).findViewById(R.id.txtLabel)).getText().toString());

        // Tapping a tile finishes the favourites screen with that row as its result.
        first.performClick();
        assertTrue(favourites.isFinishing());
        AppRunner.returnResult(main, started, favourites);

        assertMainShows("Monero (XMR)", R.drawable.xmr_logo, AppRunner.XMR_WALLET, AppRunner.EMAIL);
    }

    @Test
    public void deleteRemovesRowsUntilNothingShows() throws Exception {
        save("One", AppRunner.ETH_WALLET);
        save("Two", AppRunner.ETH_WALLET_2);
        Activity favourites = openFavourites();
        GridView grid = favourites.findViewById(R.id.gridViewFavourites);
        View nothing = favourites.findViewById(R.id.layoutNothing);

        grid.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        // getCount reads the adapter, which shrinks at once; the stored rows and the grid's child
        // views are checked only after the main looper idles.
        assertEquals(1, grid.getCount());
        AppRunner.idle();
        assertEquals(1, DBCommands.getSaved(main).size());
        assertEquals(1, grid.getChildCount());
        assertEquals("Two", ((TextView) grid.getChildAt(0).findViewById(R.id.txtLabel)).getText().toString());
        // With one row left the layoutNothing panel stays hidden; it shows only once the last row
        // is deleted.
        assertEquals(View.GONE, nothing.getVisibility());

        grid.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        AppRunner.idle();
        assertEquals(0, DBCommands.getSaved(main).size());
        assertEquals(0, grid.getChildCount());
        assertEquals(View.VISIBLE, nothing.getVisibility());
    }

    @Test
    public void noFavouritesShowsNothing() throws Exception {
        // With no rows saved, the empty-state panel is shown.
        Activity favourites = openFavourites();

        assertEquals(View.VISIBLE, favourites.findViewById(R.id.layoutNothing).getVisibility());
    }
}
