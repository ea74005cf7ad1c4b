/*
 * Shows saved history entries from HisBookHelper.getHistory in reversed order, lets the menu's
 * clear action empty them, and loads a banner and an interstitial ad when ads are allowed.
 * onCreate applies the status bar style, sets the layout, builds the list, stores the activity
 * field and, if isOnline holds, runs AdMobConsent. That gate needs REMOVE_ADS false; it then loads
 * ads directly for non-EEA users or for EEA users with ADS_CONSENT_SET, and otherwise hands off to
 * Eu_Consent_Dailog. clearHistory uses the dbHelper, lists and adapter fields that initView sets.
 */
package com.welmetro.clipindia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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

public class SuryaHistoryActivity extends AppCompatActivity {
    private ListView lvHistory;
    private HisBookHelper dbHelper;
    /**
     * Entries shown by the adapter; clearHistory empties this list before notifying the adapter.
     */
    private ArrayList<URLItem> lists;
    private ListViewHisBookAdapter adapter;

    LinearLayout linearAdsBanner;
    AdView mAdView;
    InterstitialAd interstitialAd;
    /**
     * Built fresh on every showFullScreenAds call, with or without the npa extras.
     */
    AdRequest interstitial_adRequest;
    /**
     * Set to this in onCreate; it is only read when passed to the consent dialog.
     */
    private Activity activity;
    /**
     * Loader shown while the interstitial loads; the ad listener cancels it and onDestroy
     * dismisses it.
     */
    private Dialog dialogloader;

    /**
     * Returns a new bundle with "npa" set to "1", attached through AdMobAdapter when
     * SHOW_NON_PERSONALIZE_ADS is true to ask for non-personalized ads.
     */
    private Bundle getNonPersonalizedAdsBundle() {

        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Returns true when the active network is connected or connecting, and false when there is
     * none or the lookup throws.
     */
    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            return netInfo != null && netInfo.isConnectedOrConnecting();

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds and loads a smart banner only when the linearAds container has no children, so calling
     * it again adds no second banner.
     */
    void addBannnerAds() {


        boolean adsNonPersonalized = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        linearAdsBanner = findViewById(R.id.linearAds);


        if (isOnline()) {

            if (linearAdsBanner.getChildCount() <= 0) {

                mAdView = new AdView(this);

                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(SuryaHelper.ADS_ADMOB_BANNER_ID);

                if(adsNonPersonalized){

                    AdRequest adRequestNonPersonalize = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                            .build();

                    // In both branches the view is attached before loadAd; the requests differ
                    // only by the npa extras.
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
     * Shows a transparent, untitled loader dialog on the given context, then builds an
     * interstitial on this activity and loads it with or without the npa extras.
     */
    private void showFullScreenAds(final Context activity) {

        dialogloader = new Dialog(activity);
        // Window setup and show failures are only printed; the ad request below still goes out.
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

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(SuryaHelper.ADS_ADMOB_FULLSCREEN_ID);
        interstitialAd.loadAd(interstitial_adRequest);
        // The listener closes the loader on load, on failure and on close, and only onAdLoaded
        // shows the ad.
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
     * each flag reads as false when unset.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (isOnline()) {

                // Example: EEA_USER true with ADS_CONSENT_SET false opens the consent dialog and
                // loads no ads here, while EEA_USER false loads both ad kinds directly.
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {


                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                        addBannnerAds();
                        showFullScreenAds(this);

                    } else {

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

        SuryaMainActivity.setStatusBarGradiant(this);
        
        // Must precede initView and the ad code, which look up views with findViewById.
        setContentView(R.layout.activity_history);

        initActionBar();
        initView();

        // Assigned before AdMobConsent, which passes it to the consent dialog.
        activity = this;

        //LOAD ADS HERE
        if (isOnline()) {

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
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen and the clear action wipes the history; in both cases the call
        // still falls through to super for the return value.
        if (item.getItemId() == android.R.id.home)
            finish();
        else if (item.getItemId() == R.id.action_clear) {
            clearHistory();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes every history row in the database first, then empties the in-memory list and
     * notifies the adapter, so the view shows no rows without a reload.
     */
    private void clearHistory() {
        dbHelper.deleteAllHistory();
        lists.clear();
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        lvHistory = findViewById(R.id.lv_history);
        dbHelper = HisBookHelper.getInstance(this);
        lists = dbHelper.getHistory();
        // Reverses in place, so the adapter shows the rows in the opposite order to the one
        // getHistory returned.
        Collections.reverse(lists);

        adapter = new ListViewHisBookAdapter(this, lists);
        lvHistory.setAdapter(adapter);
    }
}
