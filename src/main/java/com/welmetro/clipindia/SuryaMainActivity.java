/*
 * Serves as the launcher screen. It starts in-app billing setup, shows a banner ad once the
 * consent rules allow it, and sends the two main buttons to other screens after storage permission
 * is in place. Each button stores a code in pendingAction before asking for permission, so the
 * permission callback can resume the right screen. A REMOVE_ADS flag kept in FastSave lasts across
 * launches: it hides the ad-free button and blocks the ad path in AdMobConsent. It is set after a
 * purchase flow reports success or response code 7. Pressing back opens a rate-or-exit dialog
 * instead of closing the screen.
 */
package com.welmetro.clipindia;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.welmetro.clipindia.activity.SuryaDownloadActivity;
import com.welmetro.clipindia.activity.SuryaHomePageActivity;
import com.welmetro.clipindia.activity.SuryaSettingsActivity;
import com.welmetro.clipindia.eu_class.Eu_Consent_Dailog;
import com.welmetro.clipindia.inapp.IabHelper;
import com.welmetro.clipindia.inapp.IabResult;
import com.welmetro.clipindia.inapp.Purchase;

import java.util.List;

public class SuryaMainActivity extends AppCompatActivity {

    /**
     * The same code goes to launchPurchaseFlow, so the purchase result comes back through
     * onActivityResult.
     */
    protected static final int BUY_REQUEST_CODE = 10001;
    LinearLayout btn_start,btn_download;
    /**
     * A value of 1 opens the home page and 2 opens downloads; permissionlistener reads it after a
     * grant. Any other value, including the initial 0, makes a grant open nothing.
     */
    int  pendingAction;
    boolean is_eea_user = false;
    Activity activity;
    ImageView img_settings;
    private RelativeLayout ll_ads_free;
    AdRequest interstitial_adRequest;


    /**
     * Created in onCreate before any click listener is set, so InappProductProcess and
     * onActivityResult can use it. The setup result is only logged; nothing here waits for it or
     * stores it.
     */
    private IabHelper buyHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the layout is inflated, so the window background and bar colors are in
        // place from the first draw.
        setStatusBarGradiant(SuryaMainActivity.this);
        setContentView(R.layout.activity_main);
        activity = SuryaMainActivity.this;

        buyHelper = new IabHelper(activity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        buyHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {


            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    Log.e("InApp","In-app set up OK");
                    return;
                }else {
                    Log.e("InApp","Failed: " + result);
                }

            }
        });

        // Ad consent and banner loading run only with a network. Any exception from that path is
        // caught and printed, so the rest of onCreate still wires up the buttons.
        if (SuryaHelper.isOnline(SuryaMainActivity.this)){
            try {
                AdMobConsent(SuryaMainActivity.this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        btn_start = findViewById(R.id.btn_start);
        btn_download = findViewById(R.id.btn_download);
        img_settings = findViewById(R.id.img_settings);
        ll_ads_free = findViewById(R.id.rel_adsfree);

        img_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuryaMainActivity.this,SuryaSettingsActivity.class));
            }
        });

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is recorded before the permission check, because the grant callback
                // only sees this field.
                pendingAction = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M on, storage permissions are checked at run time. If either
                    // one is missing, the click goes through PermissionDialog; older versions open
                    // the screen directly.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        PermissionDialog();
                    } else {
                        StartClick();
                    }
                } else {
                    StartClick();
                }
            }
        });


        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same permission path as btn_start, with code 2 selecting the
                // download screen.
                pendingAction = 2;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        PermissionDialog();
                    } else {
                        DownloadClick();
                    }
                } else {
                    DownloadClick();
                }
            }
        });


        ll_ads_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InappProductProcess(SuryaHelper.remove_ads_sku);
            }
        });


        // The default of false means a fresh install shows the ad-free entry until a purchase
        // stores true.
        if (FastSave.getInstance().getBoolean("REMOVE_ADS",false)==false){
            ll_ads_free.setVisibility(View.VISIBLE);
        }else {
            ll_ads_free.setVisibility(View.GONE);
        }


    }



    private void DownloadClick() {
        startActivity(new Intent(SuryaMainActivity.this, SuryaDownloadActivity.class));

    }

    private void StartClick() {
        startActivity(new Intent(SuryaMainActivity.this, SuryaHomePageActivity.class));

    }


    /**
     * Adds npa="1" as an AdMob network extra, the request flag for non-personalized ads.
     */
    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        return extras;
    }

    //add banner ads
    LinearLayout linearAdsBanner;
    AdView mAdView;

    /**
     * Builds a SMART_BANNER in the linearAds container. The child-count check stops repeated calls
     * from stacking a second banner. SHOW_NON_PERSONALIZE_ADS, false by default, picks whether the
     * request carries the npa extras bundle. Both branches add the view before loading it.
     */
    void addBannnerAds() {
        boolean show_non_personalized_ads = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false);
        linearAdsBanner = findViewById(R.id.linearAds);
        if (SuryaHelper.isOnline(SuryaMainActivity.this)) {
            if (linearAdsBanner.getChildCount() <= 0) {
                mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(SuryaHelper.ADS_ADMOB_BANNER_ID);

                if (show_non_personalized_ads == true) {
                    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle()).build();
                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequest);
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequest);
                }


            }
        }

    }




    InterstitialAd interstitialAd;

    @Override
    protected void onDestroy() {
        // mAdView stays null when addBannnerAds never ran or found the network down, hence the
        // check.
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only the dialog's negative button calls finish.
        exitDialog();
    }

    void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SuryaMainActivity.this);
        builder.setMessage("If you enjoy using this app,would you mind taking a moment to rate it?It won't take more than minute.Thank you for your support!")
                .setCancelable(true)
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Rate Now dismisses the dialog after RateApps and leaves the activity
                        // open.
                        Eu_Consent_Dailog.RateApps(SuryaMainActivity.this);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("No,Thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This is the only exit path from the back press.
                        finish();
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }


    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

            // Resumes the action chosen before the request. An unset pendingAction (0) matches no
            // case, so no screen opens.
            switch (pendingAction) {
                case 1:
                    StartClick();
                    break;
                case 2:
                    DownloadClick();
                    break;

            }

        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            // The denied permission names are added to the toast text through List.toString.
            Toast.makeText(SuryaMainActivity.this, "You Can't save your work without permission.\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
        }
    };

    private void PermissionDialog() {

        // Asks for both storage permissions together. Results arrive in permissionlistener, not in
        // onRequestPermissionsResult.
        TedPermission.with(SuryaMainActivity.this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();

    }

    private boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs only on Lollipop and later, where setStatusBarColor and setNavigationBarColor exist.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for those colors to apply, and the transparent
     * bars let the app_bar window background show behind them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarGradiant(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.drawable.app_bar);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }


    /**
     * Shows nothing when REMOVE_ADS is set or there is no network. For a user flagged EEA_USER,
     * the banner loads only once ADS_CONSENT_SET is stored; otherwise
     * Eu_Consent_Dailog.DoConsentProcess starts instead. Other users get the banner directly. All
     * three flags default to false when absent.
     */
    private void AdMobConsent(Activity activity) {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS",false)==false){
            if (SuryaHelper.isOnline(activity) == true) {
                if (FastSave.getInstance().getBoolean("EEA_USER",false) == true) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false) == true) {

                        addBannnerAds();

                    } else {
                        Eu_Consent_Dailog.DoConsentProcess(SuryaMainActivity.this,activity);
                    }
                } else {

                    addBannnerAds();

                }
            }
        }
    }

    /**
     * Starts the purchase for the given SKU with BUY_REQUEST_CODE and an empty payload string. The
     * outcome comes back through onActivityResult, which hands it to buyHelper.
     */
    private void InappProductProcess(String productionItemId) {
        buyHelper.launchPurchaseFlow(SuryaMainActivity.this, productionItemId, BUY_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                try {
                    // On success the flag is saved before any UI change, so the ad-free state
                    // persists even if a later step throws inside the try.
                    if (result.isSuccess()) {

                        Eu_Consent_Dailog.ShowSuccessToast(SuryaMainActivity.this, "Ads removed successfully.");

                        FastSave.getInstance().saveBoolean("REMOVE_ADS",true);
                        InAppPurchase();

                        // The view is looked up again because linearAdsBanner is only assigned
                        // inside addBannnerAds, which may not have run.
                        linearAdsBanner = (LinearLayout) findViewById(R.id.linearAds);
                        linearAdsBanner.setVisibility(View.GONE);
                        ll_ads_free.setVisibility(View.GONE);
                    } else if (result.getResponse() == 7) {
                        Eu_Consent_Dailog.ShowSuccessToast(SuryaMainActivity.this, "Item already purchased.");

                        FastSave.getInstance().saveBoolean("REMOVE_ADS",true);
                        linearAdsBanner = (LinearLayout) findViewById(R.id.linearAds);
                        linearAdsBanner.setVisibility(View.GONE);
                        ll_ads_free.setVisibility(View.GONE);
                        InAppPurchase();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("IN-APP", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // buyHelper is null only before onCreate assigns it. Results it does not claim fall back
        // to the default handling.
        if (buyHelper == null) return;
        if (!buyHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("IN-APP", "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Restart relaunches the app's launch intent with CLEAR_TOP and NEW_TASK, so the launcher
     * screen reloads with REMOVE_ADS set and AdMobConsent skips the ads. Cancelling the dialog
     * keeps the current screen, whose banner container is already hidden.
     */
    public void InAppPurchase() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SuryaMainActivity.this);
        alertDialog.setMessage("Thank you for purchased,Let's Restart app to start ad free app.");
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("Restart", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FastSave.getInstance().saveBoolean("REMOVE_ADS",true);
                Intent i = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                dialog.cancel();
            }
        });


        android.app.AlertDialog alert11 = alertDialog.create();
        alert11.show();
    }

}
