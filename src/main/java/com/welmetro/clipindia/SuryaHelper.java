/*
 * Holds static text and identifiers for the ad-consent dialog, the AdMob setup and the remove-ads
 * purchase, plus a connectivity check that several screens share.
 */
package com.welmetro.clipindia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Values the screens share: the app name shown in the consent dialog, its description text, the
 * AdMob ids, the remove-ads product and the consent policy page.
 */
public class SuryaHelper {

    /**
     * Mutable and starts empty; the consent dialog takes its title from R.string.app_name, not
     * from this field.
     */
    public static String appName = "";

    public static String desc_data = "We and our partners use device identifiers and other data to show you ads "
            + "that match your interests. You can change your choice at any time in the app settings, "
            + "or remove ads completely with a one-time purchase.";

    public static final String ADS_ADMOB_PUB_ID = "pub-0000000000000000";
    public static final String ADS_ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String ADS_ADMOB_FULLSCREEN_ID = "ca-app-pub-0000000000000000/0000000001";

    public static final String remove_ads_sku = "remove_ads";

    public static final String Consent_Policy_url = "https://policies.google.com/technologies/partner-sites";

    /**
     * A connecting network counts as online. Any exception, such as a missing connectivity
     * service, counts as offline.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, and that counts as
            // offline without calling isConnectedOrConnecting.
            return netInfo != null && netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }
}
