/*
 * Splash screen that decides on each launch whether an interstitial ad is shown before
 * SuryaMainActivity opens. setView starts in-app billing setup and then branches on flags stored
 * in FastSave. A paid ad removal skips ads. An online user with no stored consent goes through the
 * consent SDK and possibly a dialog. Everyone else loads an ad. Every path ends in HomeScreen,
 * HomeScreenWithoutFinish or ExitApp, and the Ad_Show flag, shared by the ad listener and the
 * delayed runnables, lets only the first of them navigate.
 */
package com.welmetro.clipindia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.welmetro.clipindia.eu_class.Eu_Consent_Dailog;
import com.welmetro.clipindia.inapp.IabHelper;
import com.welmetro.clipindia.inapp.IabResult;
import com.welmetro.clipindia.inapp.Purchase;

public class SuryaSplashActivity extends Activity {

    String TAG = "SuryaSplashActivity :";

    // ################# Admob Consent  ##################
    AdRequest interstitial_adRequest;
    /**
     * Set true by LoadAd and cleared by whichever path navigates first. The 15-second timer, the
     * failure timer and onAdLoaded each check it, so a later callback does nothing once navigation
     * has happened.
     */
    boolean Ad_Show = false;
    /**
     * Created fresh on every LoadAd call. Its listener finishes this activity when the user closes
     * the ad.
     */
    private InterstitialAd interstitialAd;

    // ################# IN APP ##################
    protected static final int BUY_REQUEST_CODE = 10001;
    /**
     * Created in setView and used by InappProductProcess and onActivityResult. onActivityResult
     * returns early while it is still null.
     */
    private IabHelper buyHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so both calls come before
        // setContentView. This gives the splash no title bar and a full-screen window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_splash);
        // setView drives the rest of the splash. Its work finishes in callbacks and delayed
        // runnables, so onCreate returns at once.
        setView();


    }

    private void setView() {

        // app name shown in the consent dialog
        SuryaHelper.appName = getApplicationContext().getString(R.string.app_name);

        // ################# Inapp Purchase ##################

        buyHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // Setup runs asynchronously and its result is only logged. The consent and ad branches
        // below start without waiting for it.
        buyHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    Log.e(TAG, "In-MyApp setup Failed: " + result);
                } else {
                    Log.e(TAG, "In-app setup OK");
                }
            }
        });


        // ################# AdMob Consent ##################
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            // With REMOVE_ADS false, an online device that has never stored ADS_CONSENT_SET asks
            // the consent SDK. An offline device, or one with stored consent, loads an ad
            // directly.
            if (Eu_Consent_Dailog.isOnline(SuryaSplashActivity.this)) {

                // ADS_CONSENT_SET is written true only after a PERSONALIZED or NON_PERSONALIZED
                // choice. A user outside the EEA therefore reaches DoConsentProcess again on every
                // online launch.
                if (!FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {

                    DoConsentProcess();

                } else {

                    ContinueAdsProcess();
                }

            } else {
                ContinueAdsProcess();
            }

        } else {

            ContinueWithoutAdsProcess();
        }


    }

    private void DoConsentProcess() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(SuryaSplashActivity.this);

        // The consent SDK is queried with the single publisher id held in SuryaHelper.
        String[] publisherIds = {SuryaHelper.ADS_ADMOB_PUB_ID};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                ConsentInformation consentInformation = ConsentInformation.getInstance(SuryaSplashActivity.this);

                // Outside the EEA the returned status is ignored, and ads load with whatever
                // SHOW_NON_PERSONALIZE_ADS already holds, false by default. Inside the EEA or at
                // an unknown location, the returned status picks the branch.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {

                    Log.e(TAG, "User is from EEA!");

                    // EEA_USER is written only here and in the non-EEA branch. This class never
                    // reads it.
                    FastSave.getInstance().saveBoolean("EEA_USER", true);

                    if (consentStatus == ConsentStatus.PERSONALIZED) {

                        Log.e("Consent Status :", "User approve PERSONALIZED Ads!");

                        // Writing the status back and saving the three flags matches what the
                        // dialog's continue button does. A status the SDK already knows is treated
                        // the same as a fresh choice in the dialog.
                        ConsentInformation.getInstance(SuryaSplashActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);

                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);

                        ContinueAdsProcess();

                    } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {

                        Log.e(TAG, "User approve NON_PERSONALIZED Ads!");

                        ConsentInformation.getInstance(SuryaSplashActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

                        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                        // SHOW_NON_PERSONALIZE_ADS is the flag LoadAd reads to decide whether to
                        // attach the npa extra.
                        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);

                        ContinueAdsProcess();

                    } else if (consentStatus == ConsentStatus.UNKNOWN) {

                        Log.e(TAG, "User has neither granted nor declined consent!");
                        // Passing false makes the dialog non-cancelable, so the user must pick one
                        // of its buttons to leave it. The learn-more link does not close it.
                        ShowAdMobConsentDialog(false);
                    }

                } else {

                    Log.e(TAG, "User is not from EEA!");

                    FastSave.getInstance().saveBoolean("EEA_USER", false);
                    ContinueAdsProcess();

                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

                // On failure the stored REMOVE_ADS decides the path. It was already false to reach
                // DoConsentProcess, so this normally continues with ads.
                Log.e("Consent Status :", "Status Failed :" + errorDescription);

                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                    ContinueAdsProcess();
                } else {
                    ContinueWithoutAdsProcess();
                }
            }
        });
    }

    public void ShowAdMobConsentDialog(final boolean cancelable) {

        // The dialog is built from the consent layout on each call. All text and listeners are
        // wired before show is called at the end.
        final Dialog eu_consent_dialog = new Dialog(this, R.style.TransparentBackground);
        eu_consent_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eu_consent_dialog.setContentView(R.layout.consent);
        eu_consent_dialog.setCancelable(cancelable);

        TextView txt_appname = eu_consent_dialog.findViewById(R.id.eudialog_txt_appname);
        TextView txt_care = eu_consent_dialog.findViewById(R.id.eudialog_txt_care);
        TextView txt_askcontinue = eu_consent_dialog.findViewById(R.id.eudialog_txt_askcontinue);
        TextView txt_desc = eu_consent_dialog.findViewById(R.id.eudialog_txt_desc);
        TextView txt_tags_learnmore = eu_consent_dialog.findViewById(R.id.eudialog_lbl_learnmore);
        RelativeLayout rel_btn_continue = eu_consent_dialog.findViewById(R.id.eudialog_rel_continue);
        RelativeLayout rel_btn_irrelevant = eu_consent_dialog.findViewById(R.id.eudialog_rel_irrelevant);
        RelativeLayout rel_btn_removeads = eu_consent_dialog.findViewById(R.id.eudialog_rel_removeads);
        RelativeLayout rel_btn_exit = eu_consent_dialog.findViewById(R.id.eudialog_rel_exit);

        txt_appname.setText(SuryaHelper.appName);

        txt_care.setText("We care about your privacy & data security.We keep this app free by showing ads.");
        txt_askcontinue.setText("Can we continue to use your data to tailor ads for you?");
        txt_desc.setText(SuryaHelper.desc_data);
        rel_btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each button cancels the dialog first, so it is gone before the next screen,
                // purchase flow or exit.
                eu_consent_dialog.cancel();

                Eu_Consent_Dailog.ShowSuccessToast(SuryaSplashActivity.this, getString(R.string.thank_you));

                ConsentInformation.getInstance(SuryaSplashActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);

                FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", false);
                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);

                ContinueAdsProcess();

            }
        });

        rel_btn_irrelevant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                eu_consent_dialog.cancel();

                Eu_Consent_Dailog.ShowSuccessToast(SuryaSplashActivity.this, getString(R.string.thank_you));

                ConsentInformation.getInstance(SuryaSplashActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

                FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", true);
                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);

                ContinueAdsProcess();

            }
        });

        rel_btn_removeads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                eu_consent_dialog.cancel();
                // Once the dialog is closed there is no way back to it. The purchase listener
                // either continues without ads or exits the app.
                InappProductProcess(SuryaHelper.remove_ads_sku);
            }
        });

        rel_btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                eu_consent_dialog.cancel();
                ExitApp();

            }
        });

        txt_tags_learnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the policy URL in any app that handles ACTION_VIEW. The dialog is not
                // cancelled, so the user returns to it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SuryaHelper.Consent_Policy_url));
                startActivity(intent);

            }
        });

        eu_consent_dialog.show();
    }


    // ######## IN APP ################

    private void InappProductProcess(String sku) {

        // An empty developer payload is passed. The listener never reads the returned Purchase.
        String payload = "";
        buyHelper.launchPurchaseFlow(this, sku, BUY_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {


                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {

                        try {
                            // Success and response 7 both store REMOVE_ADS true and continue
                            // without ads, and any other failure exits the app. An exception
                            // thrown while handling the result is printed and swallowed, which
                            // leaves the splash on screen with no pending navigation.
                            if (result.isSuccess()) {

                                Eu_Consent_Dailog.ShowSuccessToast(SuryaSplashActivity.this, "Ads removed successfully!");

                                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                ContinueWithoutAdsProcess();


                            } else if (result.getResponse() == 7) {
                                // billing response: item already owned

                                Eu_Consent_Dailog.ShowSuccessToast(SuryaSplashActivity.this, "Item already purchased.");

                                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                ContinueWithoutAdsProcess();

                            } else if (result.isFailure()) {

                                Log.e(TAG, "In-MyApp purchase failed!");
                                ExitApp();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, payload);

    }

    /**
     * handleActivityResult passes a billing result to the purchase listener. A false return means
     * the result was not one it handles.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (buyHelper == null)
            return;

        if (!buyHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    // ##################### ADMOB #######################
    private void ContinueAdsProcess() {

        // #### if ads not loaded or not show in 15 sec then continue without ads
        Handler handler_interstitial = new Handler();
        // Timeout guard that fires after 15 seconds. Example: the load starts at 0s and onAdLoaded
        // at 4s clears Ad_Show, so the timer at 15s does nothing. If no callback has navigated by
        // then, the flag is still true and HomeScreen runs.
        handler_interstitial.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Ad_Show) {
                    HomeScreen();
                }
            }
        }, 15000);


        // The timer is posted before LoadAd sets Ad_Show true, but it only reads the flag 15
        // seconds later.
        LoadAd();

    }

    private void ContinueWithoutAdsProcess() {

        Handler handler_interstitial = new Handler();
        // A fixed 3-second pause with no flag check, used when ads are removed or disabled.
        handler_interstitial.postDelayed(new Runnable() {

            @Override
            public void run() {
                HomeScreen();
            }
        }, 3000);

    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void LoadAd() {

        Bundle extras = new Bundle();
        // The extra is built every time but attached only when the user chose non-personalized
        // ads.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            // request non-personalized ads
            interstitial_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();


        } else {

            interstitial_adRequest = new AdRequest.Builder()
                    .build();
        }


        interstitialAd = new InterstitialAd(SuryaSplashActivity.this);
        interstitialAd.setAdUnitId(SuryaHelper.ADS_ADMOB_FULLSCREEN_ID);
        interstitialAd.loadAd(interstitial_adRequest);

        // Marks an ad as pending. The first of onAdLoaded, the failure timer or the 15-second
        // timer to see it true clears it and navigates.
        Ad_Show = true;

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                // The main activity starts and the splash finishes before show, so the ad appears
                // over the main screen. overridePendingTransition(0, 0) removes the transition
                // animation. Closing the ad later calls finish on this already-finishing activity.
                if (interstitialAd.isLoaded() && Ad_Show) {

                    HomeScreenWithoutFinish();

                    Ad_Show = false;

                    interstitialAd.show();

                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {

                // After a failed load, waits 3 more seconds and then navigates only if nothing
                // else has cleared Ad_Show.
                Handler handler_interstitial = new Handler();
                handler_interstitial.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (Ad_Show) {
                            HomeScreen();
                        }
                    }
                }, 3000);

            }

            @Override
            public void onAdClosed() {

                finish();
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
     * Same body as HomeScreen, kept separate for the ad-loaded path, where the main screen must
     * open beneath the interstitial.
     */
    private void HomeScreenWithoutFinish() {

        Ad_Show = false;
        startActivity(new Intent(SuryaSplashActivity.this, SuryaMainActivity.class));
        finish();

    }

    private void HomeScreen() {

        // Clearing the flag first makes any still-pending timer skip its own navigation.
        Ad_Show = false;
        startActivity(new Intent(SuryaSplashActivity.this, SuryaMainActivity.class));
        finish();

    }

    @Override
    public void onBackPressed() {
        // The super call finishes the activity, and ExitApp then ends the process, so pending
        // timers and ad callbacks never run.
        super.onBackPressed();

        ExitApp();
    }

    private void ExitApp() {

        // Sends the task to the background, finishes the activity and kills this process.
        // System.exit is reached only if the kill does not end execution first.
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }

}
