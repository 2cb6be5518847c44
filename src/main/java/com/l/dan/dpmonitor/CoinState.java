/*
 * Builds the display record for one coin from an integer coin ID, and stores which coin was last
 * picked and the last wallet and email used for each coin. Both constructors set coinID first and
 * then call CompileCoinInfo, which fills name, abbreviation, compute unit and icon from the
 * matching Constants group. The preference constructor takes wallet and email from that coin's
 * per-coin prefs. The saved-row constructor, used by DBCommands.getSaved, keeps the values it is
 * given. The static helpers read and write the same MyApplication pref keys that CompileCoinInfo
 * reads.
 */
package com.l.dan.dpmonitor;

import android.content.Context;
import android.content.res.Resources;

public class CoinState {
    /**
     * Row ID in the Saved table for objects built from a row; -1 for objects built from prefs.
     */
    public int id;
    public int coinID;
    public String name;
    public String abbrievation;
    public String compute;
    /**
     * Resolved with Resources.getIdentifier from a drawable name, so it is 0 if no drawable of
     * that name exists in the package.
     */
    public int iconID;
    public String label;
    public String wallet;
    public String email;

    /**
     * Uses the coin stored under the key that selectedCoin picks. Wallet and email come from
     * that coin's last-used prefs. id is -1 because this entry is not a Saved row.
     */
    public CoinState(Context context, boolean selectedCoin) {
        id = -1;
        // coinID must be set before CompileCoinInfo runs, because its switch reads this field.
        coinID = getLastCoinID(context, selectedCoin);
        label = "";
        CompileCoinInfo(context, false);
    }

    /**
     * Builds the object for one Saved row; hasDetails is true so CompileCoinInfo keeps the wallet
     * and email passed in.
     */
    public CoinState(Context context, int _id, int _coinID, String _label, String _wallet, String _email) {
        id = _id;
        coinID = _coinID;
        label = _label;
        wallet = _wallet;
        email = _email;
        CompileCoinInfo(context, true);
    }

    /**
     * Maps coinID to its Constants group; when hasDetails is false it also loads wallet and email
     * from that coin's last-used prefs, defaulting each to "" if never stored.
     */
    private void CompileCoinInfo(Context context, boolean hasDetails) {
        Resources res = context.getResources();
        String package_name = context.getPackageName();

        switch (coinID) {
            case Constants.COIN_ETH:
                name = Constants.COIN_ETH_NAME;
                abbrievation = Constants.COIN_ETH_ABB;
                compute = Constants.COIN_ETH_COMPUTE;
                iconID = res.getIdentifier(Constants.COIN_ETH_ICON, "drawable", package_name);
                if (!hasDetails) {
                    wallet = MyApplication.GetStringPref(Constants.PREF_LAST_WALLET_ETH, "", context);
                    email = MyApplication.GetStringPref(Constants.PREF_LAST_EMAIL_ETH, "", context);
                }
                break;
            case Constants.COIN_ZEC:
                name = Constants.COIN_ZEC_NAME;
                abbrievation = Constants.COIN_ZEC_ABB;
                compute = Constants.COIN_ZEC_COMPUTE;
                iconID = res.getIdentifier(Constants.COIN_ZEC_ICON, "drawable", package_name);
                if (!hasDetails) {
                    wallet = MyApplication.GetStringPref(Constants.PREF_LAST_WALLET_ZEC, "", context);
                    email = MyApplication.GetStringPref(Constants.PREF_LAST_EMAIL_ZEC, "", context);
                }
                break;
            case Constants.COIN_XMR:
                name = Constants.COIN_XMR_NAME;
                abbrievation = Constants.COIN_XMR_ABB;
                compute = Constants.COIN_XMR_COMPUTE;
                iconID = res.getIdentifier(Constants.COIN_XMR_ICON, "drawable", package_name);
                if (!hasDetails) {
                    wallet = MyApplication.GetStringPref(Constants.PREF_LAST_WALLET_XMR, "", context);
                    email = MyApplication.GetStringPref(Constants.PREF_LAST_EMAIL_XMR, "", context);
                }
                break;
            case Constants.COIN_EXP:
                name = Constants.COIN_EXP_NAME;
                abbrievation = Constants.COIN_EXP_ABB;
                compute = Constants.COIN_EXP_COMPUTE;
                iconID = res.getIdentifier(Constants.COIN_EXP_ICON, "drawable", package_name);
                if (!hasDetails) {
                    wallet = MyApplication.GetStringPref(Constants.PREF_LAST_WALLET_EXP, "", context);
                    email = MyApplication.GetStringPref(Constants.PREF_LAST_EMAIL_EXP, "", context);
                }
                break;
            case Constants.COIN_GRS:
                name = Constants.COIN_GRS_NAME;
                abbrievation = Constants.COIN_GRS_ABB;
                compute = Constants.COIN_GRS_COMPUTE;
                iconID = res.getIdentifier(Constants.COIN_GRS_ICON, "drawable", package_name);
                if (!hasDetails) {
                    wallet = MyApplication.GetStringPref(Constants.PREF_LAST_WALLET_GRS, "", context);
                    email = MyApplication.GetStringPref(Constants.PREF_LAST_EMAIL_GRS, "", context);
                }
                break;
            // Unknown IDs, such as 9, get empty text, so getCoinDescriptor returns " ()" and the
            // icon falls back to the COIN_ETH drawable.
            default:
                name = "";
                abbrievation = "";
                compute = "";
                iconID = res.getIdentifier(Constants.COIN_ETH_ICON, "drawable", package_name);
                if (!hasDetails) {
                    wallet = "";
                    email = "";
                }
                break;

        }
    }

    // STATIC METHODS

    public static int getLastCoinID(Context context, boolean selectedCoin) {
        int coinID;
        if (selectedCoin) {
            coinID = MyApplication.GetIntPref(Constants.INSTANCESTATE_LAST_COIN_SELECTED, Constants.INSTANCESTATE_LAST_COIN_DEFAULT, context);
        }
        else {
            coinID = MyApplication.GetIntPref(Constants.INSTANCESTATE_LAST_COIN_REQUESTED, Constants.INSTANCESTATE_LAST_COIN_DEFAULT, context);
        }
        return coinID;
    }

    public static void saveCoinID(int coinID, Context context, boolean selectedCoin) {
        if (selectedCoin) {
            MyApplication.PutIntPref(Constants.INSTANCESTATE_LAST_COIN_SELECTED, coinID, context);
        } else {
            MyApplication.PutIntPref(Constants.INSTANCESTATE_LAST_COIN_REQUESTED, coinID, context);
        }
    }

    /**
     * Overwrites the wallet and email pair for one coin together; an ID outside the five cases
     * writes nothing.
     */
    public static void saveCoinWalletAndEmail(int coinID, String wallet, String email, Context context) {
        switch (coinID) {
            case Constants.COIN_ETH:
                MyApplication.PutStringPref(Constants.PREF_LAST_WALLET_ETH, wallet, context);
                MyApplication.PutStringPref(Constants.PREF_LAST_EMAIL_ETH, email, context);
                break;
            case Constants.COIN_ZEC:
                MyApplication.PutStringPref(Constants.PREF_LAST_WALLET_ZEC, wallet, context);
                MyApplication.PutStringPref(Constants.PREF_LAST_EMAIL_ZEC, email, context);
                break;
            case Constants.COIN_XMR:
                MyApplication.PutStringPref(Constants.PREF_LAST_WALLET_XMR, wallet, context);
                MyApplication.PutStringPref(Constants.PREF_LAST_EMAIL_XMR, email, context);
                break;
            case Constants.COIN_EXP:
                MyApplication.PutStringPref(Constants.PREF_LAST_WALLET_EXP, wallet, context);
                MyApplication.PutStringPref(Constants.PREF_LAST_EMAIL_EXP, email, context);
                break;
            case Constants.COIN_GRS:
                MyApplication.PutStringPref(Constants.PREF_LAST_WALLET_GRS, wallet, context);
                MyApplication.PutStringPref(Constants.PREF_LAST_EMAIL_GRS, email, context);
                break;
        }
    }

    // OTHER PUBLIC METHODS

    public String getCoinDescriptor() {
        // With the COIN_ZEC constants this joins COIN_ZEC_NAME and COIN_ZEC_ABB as "name
        // (abbreviation)"; unknown coins give " ()".
        return name + " (" + abbrievation + ")";
    }
}
