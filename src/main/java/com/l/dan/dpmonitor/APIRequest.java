/*
 * Builds the two pool URLs for one wallet: the JSON stats request and the web page for the same
 * address. Callers set coin, wallet and e-mail first, and getCoinURI turns the coin constant into
 * the path segment both URLs share.
 */
package com.l.dan.dpmonitor;

import java.net.URLEncoder;

public class APIRequest {

    // The system property points the app at another server, such as the pool stand-in.
    private static final String baseURL = System.getProperty("dpmonitor.pool.url", "http://dwarfpool.com/");
    private static final String baseURL_API = "/api";
    private static final String baseURL_OpenInNew = "/address";
    private static final String method = "GET";
    private static final String defaultEmail = "mail@example.com";

    private int coinID;
    private String wallet;
    private String email;

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    /**
     * The argument must be non-null, since equals is called on it; the stored value is what
     * getRequestURL encodes.
     */
    public void setEmail(String email) {
        // an empty e-mail is replaced by a default address
        if (email.equals("")) {
            this.email = defaultEmail;
        } else {
            this.email = email;
        }
    }

    public void setCoinID(int coinID) {
        this.coinID = coinID;
    }

    public String getWallet() {
        return wallet;
    }

    public String getRequestURL() {
        return baseURL + getCoinURI() + baseURL_API + "?wallet=" + wallet + "&email=" + URLEncoder.encode(email);
    }

    public String getOpenInNewURL() {
        return baseURL + getCoinURI() + baseURL_OpenInNew + "?wallet=" + wallet;
    }

    /**
     * A coin ID outside the five constants matches no case and yields an empty segment.
     */
    private String getCoinURI() {
        String result = "";
        switch (coinID) {
            case Constants.COIN_ETH:
                result = "eth";
                break;
            case Constants.COIN_ZEC:
                result = "zec";
                break;
            case Constants.COIN_XMR:
                result = "xmr";
                break;
            case Constants.COIN_EXP:
                result = "exp";
                break;
            case Constants.COIN_GRS:
                result = "grs";
                break;
        }
        return result;
    }

    public String getRequestMethod() {
        return method;
    }

}
