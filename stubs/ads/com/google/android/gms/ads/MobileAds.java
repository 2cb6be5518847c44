// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served): only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
