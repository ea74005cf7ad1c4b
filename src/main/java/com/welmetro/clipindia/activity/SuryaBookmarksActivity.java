/*
 * Shows the saved bookmarks in a list and, when ads are allowed, adds a banner and an interstitial
 * ad. onCreate sets the layout and action bar, fills the list from HisBookHelper.getBookmarks in
 * reversed order and stores the activity field. It then calls AdMobConsent, but only when
 * SuryaHelper.isOnline is true. AdMobConsent reads FastSave flags: with REMOVE_ADS false and
 * either EEA_USER false or ADS_CONSENT_SET true, it runs addBannnerAds and showFullScreenAds; an
 * EEA user without stored consent goes to Eu_Consent_Dailog instead. Both ad paths read
 * SHOW_NON_PERSONALIZE_ADS to decide whether the request carries the "npa" extra, and onDestroy
 * tears down the loader dialog and the banner.
 */
package com.welmetro.clipindia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.welmetro.clipindia.R;
import com.welmetro.clipindia.SuryaHelper;
import com.welmetro.clipindia.SuryaMainActivity;
import com.welmetro.clipindia.controller.adapter.ListViewHisBookAdapter;
import com.welmetro.clipindia.controller.database.HisBookHelper;
import com.welmetro.clipindia.eu_class.Eu_Consent_Dailog;
import com.welmetro.clipindia.model.URLItem;

import java.util.ArrayList;
import java.util.Collections;

public class SuryaBookmarksActivity extends AppCompatActivity {
    private ListView lvBookmarks;
    private HisBookHelper dbHelper;
    /**
     * Bookmarks handed to the adapter, already reversed in place by initView.
     */
    private ArrayList<URLItem> lists;
    private ListViewHisBookAdapter adapter;    

    LinearLayout linearAdsBanner;
    AdView mAdView;
    InterstitialAd interstitialAd;
    /**
     * Built fresh on every showFullScreenAds call, with or without the npa extras according to the
     * stored flag.
     */
    AdRequest interstitial_adRequest;
    /**
     * Set to this in onCreate; it is only read when passed to the consent dialog.
     */
    private Activity activity;
    /**
     * Loader shown while the interstitial loads; the ad listener cancels it and onDestroy
     * dismisses it, so it stays null until an interstitial has been requested.
     */
    private Dialog dialogloader;


    /**
     * Returns a new bundle with "npa" set to "1"; the ad methods attach it through AdMobAdapter
     * when SHOW_NON_PERSONALIZE_ADS is true, asking for non-personalized ads.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Adds and loads a smart banner only when the linearAds container has no children, so a repeat
     * call adds no second banner.
     */
    void addBannnerAds() {


        // Defaults to false, so without a stored value the banner request is personalized.
        boolean adsNonPersonalized = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        linearAdsBanner = findViewById(R.id.linearAds);


        if (SuryaHelper.isOnline(this)) {

            if (linearAdsBanner.getChildCount() <= 0) {

                mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(SuryaHelper.ADS_ADMOB_BANNER_ID);

                if(adsNonPersonalized){

                    AdRequest adRequestNonPersonalize = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                            .build();

                    // In both branches the view is attached before loadAd, and the two requests
                    // differ only by the npa extras.
                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequestNonPersonalize);

                }else {


                    AdRequest adRequest = new AdRequest.Builder()
                            .build();

                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequest);
                }

            }

        }
    }


    /**
     * Shows a transparent loader dialog, then requests an interstitial. The non-personalized extra
     * is sent only when SHOW_NON_PERSONALIZE_ADS is true; otherwise a plain request goes out. The
     * dialog uses the passed context and the ad uses this activity.
     */
    public void showFullScreenAds(final Context activity) {

        dialogloader = new Dialog(activity);
        // Window setup and show failures are only printed; the interstitial request below still
        // goes out, just without a visible loader.
        try {
            dialogloader.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogloader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogloader.setContentView(R.layout.fb_int);
            dialogloader.setCancelable(false);
            dialogloader.setCanceledOnTouchOutside(true);
            dialogloader.show();
            dialogloader.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean adsNonPersonalized = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);

        if (adsNonPersonalized) {

            interstitial_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                    .build();

        } else {

            // Regular ad request for default ads
            interstitial_adRequest = new AdRequest.Builder()
                    .build();
        }

        // Built on this activity even when a different context was passed in for the dialog.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(SuryaHelper.ADS_ADMOB_FULLSCREEN_ID);
        interstitialAd.loadAd(interstitial_adRequest);
        // The listener closes the loader on each outcome it handles (load, failure and close), and
        // only onAdLoaded shows the ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                dialogloader.cancel();
                interstitialAd.show();

                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Errors from cancel are only printed, so a failed load does not end the screen.
                try {
                    dialogloader.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdClosed() {

                try {
                    dialogloader.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });


    }


    /**
     * Gate for all ad loading: nothing loads when REMOVE_ADS is true or the device is offline, and
     * each FastSave flag reads as false when unset.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (SuryaHelper.isOnline(this)) {

                // Example: EEA_USER true with ADS_CONSENT_SET false goes to the consent dialog and
                // loads no ads here, while EEA_USER false loads both ad kinds directly.
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {


                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                        addBannnerAds();
                        showFullScreenAds(this);

                    } else {

                        // Receives the activity field, so onCreate must assign it before calling
                        // this method.
                        Eu_Consent_Dailog.DoConsentProcess(this, activity);
                    }

                } else {

                    //Load ads like normal
                    addBannnerAds();
                    showFullScreenAds(this);

                }

            }
        }

    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView and the ad code, which look up views with findViewById.
        setContentView(R.layout.activity_bookmarks);

        SuryaMainActivity.setStatusBarGradiant(this);

        initActionBar();
        initView();

        activity = this;

        //LOAD ADS HERE
        if (SuryaHelper.isOnline(this)) {

            // Any exception from the ad setup is only printed, so the back button below is still
            // wired.
            try {
                AdMobConsent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        ImageView backImg = findViewById(R.id.img_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * The interstitial may still be loading: its loader and the banner go with this screen.
     */
    @Override
    protected void onDestroy() {
        if (dialogloader != null) dialogloader.dismiss();
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen; the call still falls through to super for the return value.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        lvBookmarks = findViewById(R.id.lv_bookmarks);
        dbHelper = HisBookHelper.getInstance(this);
        lists = dbHelper.getBookmarks();
        // Reverses in place, so the adapter shows the rows in the opposite order to the one
        // getBookmarks returned.
        Collections.reverse(lists);

        // The adapter receives the reversed list, and the list view draws its rows from it.
        adapter = new ListViewHisBookAdapter(this, lists);
        lvBookmarks.setAdapter(adapter);


    }
}
