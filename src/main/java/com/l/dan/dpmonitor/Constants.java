/*
 * Holds the shared preference keys, action and state codes, and per-coin data used across the app.
 * CoinState and FragmentMain pass these keys to MyApplication's pref helpers. Each coin has an
 * integer ID plus name, abbreviation, compute unit and icon-name strings, and CoinState's switch
 * statements map the ID to that group. The action codes route button presses through
 * FragmentMain.ValidateInputs.
 */
package com.l.dan.dpmonitor;

public class Constants {

    public static final String PREF_LAST_RESPONSE_CODE = "pref_last_response_code";
    public static final String PREF_LAST_RESPONSE_TEXT = "pref_last_response_text";
    public static final String PREF_LAST_RESPONSE_TIMESTAMP = "pref_last_response_timestamp";

    /**
     * Each coin has one email key here and one wallet key below. CoinState reads them in
     * CompileCoinInfo and writes them in saveCoinWalletAndEmail, so a new coin needs both keys and
     * a case in both switches.
     */
    public static final String PREF_LAST_EMAIL_ETH = "pref_last_email_eth";
    public static final String PREF_LAST_EMAIL_ZEC = "pref_last_email_zec";
    public static final String PREF_LAST_EMAIL_XMR = "pref_last_email_xmr";
    public static final String PREF_LAST_EMAIL_EXP = "pref_last_email_exp";
    public static final String PREF_LAST_EMAIL_GRS = "pref_last_email_grs";

    public static final String PREF_LAST_WALLET_ETH = "pref_last_wallet_eth";
    public static final String PREF_LAST_WALLET_ZEC = "pref_last_wallet_zec";
    public static final String PREF_LAST_WALLET_XMR = "pref_last_wallet_xmr";
    public static final String PREF_LAST_WALLET_EXP = "pref_last_wallet_exp";
    public static final String PREF_LAST_WALLET_GRS = "pref_last_wallet_grs";

    public static final String PREF_WIDGET_SETUP = "p_ws_setup";
    public static final String PREF_WIDGET_SETUP_LABEL = "p_ws_label";
    public static final String PREF_WIDGET_SETUP_COINID= "p_ws_coinid";
    public static final String PREF_WIDGET_SETUP_WALLET = "p_ws_wallet";
    public static final String PREF_WIDGET_SETUP_EMAIL = "p_ws_email";

    /**
     * Two separate keys: FragmentMain shows and validates against the selected coin, while
     * CreateRequest records the requested one.
     */
    public static final String INSTANCESTATE_LAST_COIN_SELECTED = "instancestate_last_coin_s";
    public static final String INSTANCESTATE_LAST_COIN_REQUESTED = "instancestate_last_coin_r";
    /**
     * Equals COIN_ETH, so a fresh install shows that coin until one is chosen.
     */
    public static final int INSTANCESTATE_LAST_COIN_DEFAULT = 1;

    public final static int STATE_REQUESTING = 1;
    public final static int STATE_RESULT_NOERROR = 2;
    public final static int STATE_RESULT_ERROR = 3;

    /**
     * Passed from FragmentMain's button listeners to the switch in ValidateInputs, so these values
     * must stay distinct.
     */
    public final static int ACTION_REQUEST = 1;
    public final static int ACTION_SAVE = 2;
    public final static int ACTION_OPEN = 3;
    public final static int ACTION_WIDGET = 4;

    public final static String REMOVE_ADS_PRODUCT_ID = "remove_ads";
    public final static String UNLOCK_WIDGETS_PRODUCT_ID = "unlock_widgets";


    /**
     * Coin IDs are case labels in CoinState and are also stored in prefs and in the Saved.CoinID
     * column, so changing a number changes the meaning of data already stored.
     */
    public final static int COIN_ETH = 1;
    public final static String COIN_ETH_NAME = "Ethereum";
    public final static String COIN_ETH_ABB = "ETH";
    public final static String COIN_ETH_COMPUTE = "MH/s";
    /**
     * Looked up at run time as a drawable resource name through getIdentifier, so it must match a
     * drawable file name exactly or the icon ID becomes 0.
     */
    public final static String COIN_ETH_ICON = "eth_logo";

    public final static int COIN_ZEC = 2;
    public final static String COIN_ZEC_NAME = "Zcash";
    public final static String COIN_ZEC_ABB = "ZEC";
    public final static String COIN_ZEC_COMPUTE = "sol/s";
    public final static String COIN_ZEC_ICON = "zec_logo";

    public final static int COIN_XMR = 3;
    public final static String COIN_XMR_NAME = "Monero";
    public final static String COIN_XMR_ABB = "XMR";
    public final static String COIN_XMR_COMPUTE = "kH/s";
    public final static String COIN_XMR_ICON = "xmr_logo";

    public final static int COIN_EXP = 4;
    public final static String COIN_EXP_NAME = "Expanse";
    public final static String COIN_EXP_ABB = "EXP";
    public final static String COIN_EXP_COMPUTE = "MH/s";
    public final static String COIN_EXP_ICON = "exp_logo";

    public final static int COIN_GRS = 5;
    public final static String COIN_GRS_NAME = "GroestlCoin";
    public final static String COIN_GRS_ABB = "GRS";
    public final static String COIN_GRS_COMPUTE = "MH/s";
    public final static String COIN_GRS_ICON = "grs_logo";

    public final static int DRAWER_ITEM_ABOUT = 1;
    public final static int DRAWER_ITEM_REMOVE_ADS = 2;
    public final static int DRAWER_ITEM_UNLOCK_WIDGETS = 3;
    public final static int DRAWER_ITEM_RATE_APP = 4;
    public final static int DRAWER_ITEM_SHARE = 5;
    public final static int DRAWER_ITEM_MORE = 6;

    public final static int GRIDVIEW_FAVOURITES_COLUMNS_PORTRAIT = 1;
    public final static int GRIDVIEW_FAVOURITES_COLUMNS_LANDSCAPE = 1;

    /**
     * Request codes for the activities this app starts for a result; the two values must differ so
     * their results can be told apart.
     */
    public final static int FAVOURITES_ACTIVITY_REQUEST_CODE = 56;
    public final static int COINSELECT_ACTIVITY_REQUEST_CODE = 57;

    public final static int doublePaneDPThreshold = 900;
}
