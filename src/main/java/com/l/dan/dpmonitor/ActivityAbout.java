/*
 * Shows the about screen from a preference XML resource and makes three of its entries open web
 * pages. Each entry is looked up by key and skipped if absent, so the XML can drop one without a
 * crash. A click hands the address and the application context to MyApplication.OpenWebPage and
 * returns true to mark the click as handled.
 */
package com.l.dan.dpmonitor;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;

public class ActivityAbout extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The entries are loaded first; the following line then removes the space around the list
        // by zeroing its parent's padding.
        addPreferencesFromResource(R.xml.about);
        ((ViewGroup)getListView().getParent()).setPadding(0, 0, 0, 0);

        // The three blocks differ only in preference key and page address.
        Preference googleIconsPreference = findPreference("googleicons");
        if (googleIconsPreference != null) {
            googleIconsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MyApplication.OpenWebPage("https://material.io/icons/", getApplicationContext());
                    return true;
                }
            });
        }

        Preference androidRatePreference = findPreference("androidrate");
        if (androidRatePreference != null) {
            androidRatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MyApplication.OpenWebPage("https://github.com/hotchemi/Android-Rate/", getApplicationContext());
                    return true;
                }
            });
        }

        Preference iabPreference = findPreference("iab");
        if (iabPreference != null) {
            iabPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    MyApplication.OpenWebPage("https://github.com/anjlab/android-inapp-billing-v3/", getApplicationContext());
                    return true;
                }
            });
        }

    }

}
