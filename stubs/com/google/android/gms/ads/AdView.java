// Stand-in for AdMob's banner view (no ad network here): an empty view that keeps the request it
// was asked to load and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdRequest adRequest;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; AdMob's AdView throws on loadAd when no size was set.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /** Releases the banner: it keeps no request once its screen is gone. */
    public void destroy() {
        adRequest = null;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }
}
