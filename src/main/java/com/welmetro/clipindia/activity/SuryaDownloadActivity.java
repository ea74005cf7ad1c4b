/*
 * Lists downloaded mp4 videos, newest first, and shows a banner and an interstitial ad when ads
 * are allowed. onCreate wires the action bar, back button and list view and, when isOnline is
 * true, runs AdMobConsent. AdMobConsent checks REMOVE_ADS, EEA_USER and ADS_CONSENT_SET before
 * loading ads or handing over to Eu_Consent_Dailog. The list is rebuilt on every onPostResume:
 * initView starts a LoadAsync whose doInBackground scans FileUtils.getListVideo into listItems on
 * a worker thread, and whose onPostExecute installs the adapter on the UI thread. loadAsync holds
 * the latest task so that initView and onDestroy can dismiss its progress dialog.
 */
package com.welmetro.clipindia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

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
import com.welmetro.clipindia.controller.adapter.ListViewDownloadAdapter;
import com.welmetro.clipindia.controller.util.FileUtils;
import com.welmetro.clipindia.controller.util.VideoControl;
import com.welmetro.clipindia.eu_class.Eu_Consent_Dailog;
import com.welmetro.clipindia.model.VideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class SuryaDownloadActivity extends AppCompatActivity {
    private ListView lvDownloaded;
    /**
     * Written by the worker thread in doInBackground and read in onPostExecute on the UI thread;
     * AsyncTask runs these two in that order.
     */
    private ArrayList<VideoFile> listItems;
    private ListViewDownloadAdapter adapter;
    /**
     * Latest scan started by initView; it stays set after the task finishes.
     */
    private LoadAsync loadAsync;

    LinearLayout linearAdsBanner;
    AdView mAdView;
    /**
     * Replaced by a new instance on every showFullScreenAds call.
     */
    InterstitialAd interstitialAd;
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
     * Returns true when the active network is connected or still connecting, and false when there
     * is no active network or when the lookup throws, for example on a null ConnectivityManager.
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


        // Defaults to false, so without a stored value the banner request is personalized.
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

                    // In both branches the view is attached before loadAd; the two requests differ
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
     * interstitial on this activity and loads it with or without the npa extras, according to
     * SHOW_NON_PERSONALIZE_ADS.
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

                        // Receives the activity field, so onCreate assigns it before any call to
                        // AdMobConsent.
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede every findViewById below and in the ad code.
        setContentView(R.layout.activity_download);

        SuryaMainActivity.setStatusBarGradiant(this);

        initActionBar();

        activity = this;

        //LOAD ADS HERE
        if (isOnline()) {

            // Any exception from the ad setup is only printed, so the back button and list view
            // lookup below still run.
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


        // Only looked up here; its adapter is set later by LoadAsync.onPostExecute, after
        // onPostResume has started a scan.
        lvDownloaded = findViewById(R.id.lv_downloaded);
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

    @Override
    public void onPostResume() {
        super.onPostResume();
        initView();
    }

    private void initView() {
        // A scan still running from before keeps going, under the new scan's dialog.
        if (loadAsync != null) loadAsync.dialog.dismiss();
        // execute runs onPreExecute on this thread before it returns, so loadAsync.dialog is set
        // whenever loadAsync is non-null.
        loadAsync = new LoadAsync();
        loadAsync.execute();
    }

    /**
     * The scan and the interstitial may still be loading: their dialogs and the banner go with
     * this screen.
     */
    @Override
    protected void onDestroy() {
        if (loadAsync != null) loadAsync.dialog.dismiss();
        if (dialogloader != null) dialogloader.dismiss();
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }

    private class LoadAsync extends AsyncTask<Void, Void, String> {
        /**
         * Progress dialog that initView or onDestroy may dismiss before onPostExecute runs.
         */
        private ProgressDialog dialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(SuryaDownloadActivity.this);
            dialog.setMessage(getString(R.string.loading));
            dialog.show();
        }

        @Override
        public String doInBackground(Void... arg0) {
            // Runs on the worker thread, as do the per-file duration reads below.
            File[] listFile = FileUtils.getInstance(SuryaDownloadActivity.this).getListVideo();

            // Newest files first
            Arrays.sort(listFile, new Comparator() {
                public int compare(Object o1, Object o2) {

                    if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                        return -1;
                    } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }
            });

            // "OK" is returned only when no files at all were found; onPostExecute then shows the
            // toast and keeps whatever adapter was set before.
            if (listFile.length <= 0) {
                return "OK";
            } else {
                // A fresh list for each scan; if the scan finds only directories or non-mp4 files,
                // the list stays empty and null is still returned, so an empty adapter is set
                // instead of the toast.
                listItems = new ArrayList<>();
                for (File aListFile : listFile) {
                    if (aListFile.isDirectory()) {
                        Log.d("myLog", "Is directory");
                    } else {
                        String fileName = aListFile.getName();
                        String fileType = FileUtils.getFileType(fileName);
                        // Compared in lower case, so an extension reported as "MP4" is accepted
                        // too.
                        if (fileType.toLowerCase().equals("mp4")) {
                            fileName = FileUtils.getFileName(fileName);
                            String path = aListFile.getPath();
                            // Duration and date are read for each file on this thread and passed
                            // as strings to VideoFile.
                            String dur = VideoControl.getDuration(SuryaDownloadActivity.this, Uri.fromFile(new File(path)));
                            String date = FileUtils.getFileLastModified(path);
                            VideoFile videoFile = new VideoFile(fileName, fileType, path, dur, date);
                            listItems.add(videoFile);
                        } else {
                            Log.d("myLog", "Do not add");
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String res) {
            super.onPostExecute(res);
            // Checks isShowing because initView or onDestroy may already have dismissed this
            // dialog.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A null result means a scan ran over at least one file, so the adapter is rebuilt
            // from listItems and replaces any earlier one.
            if (res == null) {
                adapter = new ListViewDownloadAdapter(SuryaDownloadActivity.this, listItems);
                lvDownloaded.setAdapter(adapter);
            } else {
                Toast.makeText(SuryaDownloadActivity.this, "You do not have any video!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
