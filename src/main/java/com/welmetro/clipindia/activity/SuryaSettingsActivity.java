/*
 * Lets the user edit three browser settings: a home page URL, which page opens at startup, and
 * whether history is saved. It also offers clearing all history and a way into the downloads
 * screen. The values live in fields that loadSettings fills from the "video_downloader_settings"
 * preferences in onPostResume. The dialogs and the switch change only those fields and their
 * labels, and saveSettings writes them back on pause, on destroy and when the history row is
 * tapped. When online and ads are not removed, onCreate runs a consent check that either shows a
 * consent dialog or adds a banner and loads an interstitial behind a loader dialog.
 */
package com.welmetro.clipindia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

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
import com.welmetro.clipindia.controller.database.HisBookHelper;
import com.welmetro.clipindia.controller.util.URLUtils;
import com.welmetro.clipindia.eu_class.Eu_Consent_Dailog;

public class SuryaSettingsActivity extends AppCompatActivity {
    private TextView tvHomePageUrl;
    private LinearLayout llHomePageUrl;
    private LinearLayout llStartUpPage;
    private TextView tvStartUpPage;
    private LinearLayout llSaveHistory;
    private Switch swSaveHistory;
    private LinearLayout llClearHistory;
    private LinearLayout llDownloads;
    /**
     * 1 means history is saved and 0 means it is not, mirroring the switch; the default matches
     * the one loadSettings uses when nothing is stored.
     */
    private int isSaveHistory = 1;
    private Activity setting_activity;
    /**
     * 0 shows the blank-page label, 1 the home page and 2 the last visited page; the startup
     * dialog only ever sets 1 or 2, so 0 can come only from the stored default.
     */
    private int startUpPage = 0;
    /**
     * "about:blank" marks that no home page is set, and the label then shows the enter-home-page
     * prompt instead of the URL.
     */
    private String strHomePageUrl = "about:blank";

    LinearLayout linearAdsBanner;
    AdView mAdView; 
    /**
     * Loader shown while the interstitial loads; the ad listener cancels it, and onDestroy
     * dismisses it if it is still open.
     */
    private Dialog dialogloader;
    InterstitialAd interstitialAd;
    AdRequest interstitial_adRequest;

    /**
     * AdMob reads the "npa" extra set to "1" as a request for non-personalized ads; both ad
     * methods attach it when the stored flag asks for it.
     */
    private Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Adds a banner only when online and only when the container is still empty, so a second call
     * does not stack another banner. The stored SHOW_NON_PERSONALIZE_ADS flag picks which of the
     * two requests is built, and in both branches the view is added before loading.
     */
    void addBannnerAds() {

        boolean non_personalise_ad = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        linearAdsBanner = findViewById(R.id.linearAds);

        if (SuryaHelper.isOnline(this) ) {
            if(linearAdsBanner.getChildCount() <= 0){
                mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(SuryaHelper.ADS_ADMOB_BANNER_ID);

                if(non_personalise_ad){
                    AdRequest  adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                            .build();

                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequest);
                }else{
                    AdRequest  adRequest = new AdRequest.Builder()
                            .build();

                    linearAdsBanner.addView(mAdView);
                    mAdView.loadAd(adRequest);
                }
            }
        }
    }



    /**
     * Shows a loader dialog that back cannot cancel, then builds a request with the same
     * non-personalized choice as the banner and loads the interstitial. Each outcome the listener
     * handles (loaded, failed, closed) cancels the loader. Any exception from setting up the
     * dialog is only logged, so the ad request still goes out.
     */
    private void showFullScreenAds(Context mContext){

        dialogloader = new Dialog(mContext);
        try {
            dialogloader.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogloader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogloader.setContentView(R.layout.fb_int);
            dialogloader.setCancelable(false);
            dialogloader.setCanceledOnTouchOutside(true);
            dialogloader.show();
            dialogloader.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }catch (Exception e){
            e.printStackTrace();
        }

        boolean non_personalise_ad = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if(non_personalise_ad){
            interstitial_adRequest  = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                    .build();
        }else{
            interstitial_adRequest  = new AdRequest.Builder()
                    .build();
        }

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(SuryaHelper.ADS_ADMOB_FULLSCREEN_ID);
        interstitialAd.loadAd(interstitial_adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The loader is closed as soon as the ad is ready, before the interstitial is
                // shown.
                dialogloader.cancel();
                interstitialAd.show();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Any exception from cancelling is logged so it does not escape the ad callback.
                try {
                    dialogloader.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override public void onAdOpened() {

                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                try {
                    dialogloader.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Decides whether ads appear. If REMOVE_ADS is true, or the device is offline, nothing
     * happens. If EEA_USER is true and ADS_CONSENT_SET is false, the consent dialog runs instead
     * of any ad. Otherwise, for an EEA user with consent or any non-EEA user, both the banner and
     * the interstitial start.
     */
    private void AdMobConsent() {
        boolean remove_ad_status = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!remove_ad_status) {
            if (SuryaHelper.isOnline(this)) {
                boolean eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (eea_user) {
                    boolean consentSet = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (!consentSet) {
                        //Consent not available
                        Eu_Consent_Dailog.DoConsentProcess(SuryaSettingsActivity.this, setting_activity);
                    } else {
                        addBannnerAds();
                        showFullScreenAds(this);
                    }
                } else {
                    addBannnerAds();
                    showFullScreenAds(this);
                }
            }
        }
    }


    /**
     * The layout must be set before initView looks up its views. setting_activity must be assigned
     * before AdMobConsent, which hands it to the consent dialog. Ad setup errors are caught so the
     * screen still opens. Setting values are not loaded here; onPostResume does that.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SuryaMainActivity.setStatusBarGradiant(this);
        setContentView(R.layout.activity_settings);
        initActionBar();
        initView();
        setting_activity = this;


        if (SuryaHelper.isOnline(this)) {
            try {
                AdMobConsent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The on-screen back arrow behaves the same as the system back button.
        ImageView img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * getSupportActionBar returns null when the theme has no action bar, so the up arrow is only
     * enabled when there is one; onOptionsItemSelected handles its tap.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Binds the rows and wires each row to its dialog or action. None of these handlers saves
     * except the history row; the rest rely on saveSettings in onPause.
     */
    private void initView() {
        llHomePageUrl = findViewById(R.id.ll_home_page_url);
        tvHomePageUrl = findViewById(R.id.tv_home_page_url);
        llStartUpPage = findViewById(R.id.ll_start_up_page);
        tvStartUpPage = findViewById(R.id.tv_start_up_page);
        llSaveHistory = findViewById(R.id.ll_save_history);
        swSaveHistory = findViewById(R.id.sw_save_history);

        // Keeps isSaveHistory in step with the switch, whether the user flips it directly or
        // allowSaveHistory or loadSettings calls setChecked. It does not save by itself.
        swSaveHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    swSaveHistory.setChecked(true);
                    isSaveHistory = 1;
                } else {
                    swSaveHistory.setChecked(false);
                    isSaveHistory = 0;
                }
            }
        });
        llClearHistory = findViewById(R.id.ll_clear_history);
        llDownloads = findViewById(R.id.ll_downloads);

        llHomePageUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSetHomePage();
            }
        });

        llStartUpPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogStartUpPage();
            }
        });

        // Tapping the row flips the switch and then saves at once, so this one setting is stored
        // immediately rather than on pause.
        llSaveHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allowSaveHistory();
                saveSettings();
            }
        });

        llClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogClearHistory();
            }
        });

        llDownloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SuryaSettingsActivity.this, SuryaDownloadActivity.class));
            }
        });

    }

    /**
     * Opens a one-line text field pre-filled with the current home page value, which is
     * "about:blank" when none is set. Cancel leaves the field unchanged.
     */
    private void dialogSetHomePage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.set_home_page_url));

        LinearLayout llEditText = new LinearLayout(this);
        llEditText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        final EditText editText = new EditText(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(60, 0, 60, 0);
        editText.setLayoutParams(params);
        editText.setSingleLine(true);
        editText.setText(strHomePageUrl);
        llEditText.addView(editText);

        builder.setView(llEditText);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Blank or whitespace-only input resets to "about:blank" and the prompt label. Any
                // other input goes through URLUtils.stdUrl, and the returned form is both stored
                // and shown. The value is persisted later by saveSettings.
                if (editText.getText().toString().trim().equals("")) {
                    strHomePageUrl = "about:blank";
                    tvHomePageUrl.setText(getResources().getString(R.string.enter_home_page));
                } else {
                    strHomePageUrl = URLUtils.stdUrl(editText.getText().toString());
                    tvHomePageUrl.setText(strHomePageUrl);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Offers only two choices. The pre-check puts home page on when startUpPage is 1 and last
     * visited page on for anything else, so a value of 0 opens with last visited selected.
     * Pressing OK then turns 0 into 2.
     */
    private void dialogStartUpPage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.choose_startup_type));

        LinearLayout llRadioButton = new LinearLayout(this);
        llRadioButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        final RadioGroup radioGroup = new RadioGroup(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(60, 0, 60, 0);
        radioGroup.setLayoutParams(params);

        final RadioButton radioButtonHome = new RadioButton(this);
        radioButtonHome.setText(getResources().getString(R.string.home_page));
        radioButtonHome.setPadding(30, 30, 30, 30);
        radioGroup.addView(radioButtonHome);

        final RadioButton radioButtonLastVisited = new RadioButton(this);
        radioButtonLastVisited.setText(getResources().getString(R.string.last_visited_page));
        radioButtonLastVisited.setPadding(30, 30, 30, 30);
        radioGroup.addView(radioButtonLastVisited);

        if (startUpPage == 1)
            radioButtonHome.setChecked(true);
        else
            radioButtonLastVisited.setChecked(true);

        llRadioButton.addView(radioGroup);
        builder.setView(llRadioButton);

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the checked button to 1 (home page) or 2 (last visited) and updates the
                // label to match.
                if (radioButtonHome.isChecked()) {
                    startUpPage = 1;
                    tvStartUpPage.setText(getResources().getString(R.string.home_page));
                } else {
                    startUpPage = 2;
                    tvStartUpPage.setText(getResources().getString(R.string.last_visited_page));
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Flips the switch; the else-if tests the exact opposite of the first condition, so exactly
     * one branch runs. The switch listener sets the same field value, so the two assignments
     * agree.
     */
    private void allowSaveHistory() {
        if (swSaveHistory.isChecked()) {
            swSaveHistory.setChecked(false);
            isSaveHistory = 0;
        } else if (!swSaveHistory.isChecked()) {
            swSaveHistory.setChecked(true);
            isSaveHistory = 1;
        }
    }

    /**
     * Asks for confirmation first; only OK calls deleteAllHistory, and cancel leaves history
     * untouched.
     */
    private void dialogClearHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.ask_clear_history));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HisBookHelper.getInstance(SuryaSettingsActivity.this).deleteAllHistory();
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Reloads from preferences each time the screen comes to the front, which is after onCreate
     * has bound the views that loadSettings writes to.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        loadSettings();
    }

    /**
     * The defaults here match the field initializers, so a fresh install shows the enter-home-page
     * prompt, the blank-page label and saving turned on.
     */
    private void loadSettings() {
        SharedPreferences sharedPref = getSharedPreferences("video_downloader_settings", Context.MODE_PRIVATE);
        strHomePageUrl = sharedPref.getString("settings_home_page_url", "about:blank");
        startUpPage = sharedPref.getInt("settings_start_up_page", 0);
        isSaveHistory = sharedPref.getInt("settings_save_history", 1);

        if (strHomePageUrl.equals("about:blank"))
            tvHomePageUrl.setText(getResources().getString(R.string.enter_home_page));
        else
            tvHomePageUrl.setText(strHomePageUrl);

        if (startUpPage == 0)
            tvStartUpPage.setText(getResources().getString(R.string.blank_page));
        else if (startUpPage == 1)
            tvStartUpPage.setText(getResources().getString(R.string.home_page));
        else
            tvStartUpPage.setText(getResources().getString(R.string.last_visited_page));

        // A stored value other than 0 or 1 leaves the switch as it is. The setChecked calls fire
        // the switch listener, which writes the same value back into isSaveHistory.
        if (isSaveHistory == 1) {
            swSaveHistory.setChecked(true);
        } else if (isSaveHistory == 0) {
            swSaveHistory.setChecked(false);
        }
    }

    @Override
    public void onDestroy() {
        // The interstitial may still be loading: its loader and the banner go with this screen.
        if (dialogloader != null) dialogloader.dismiss();
        // mAdView stays null when no banner was created, for example offline, with ads removed or
        // while consent is pending.
        if (mAdView != null) mAdView.destroy();
        super.onDestroy();
        saveSettings();
    }

    /**
     * Saves every time the screen leaves the foreground, including when it opens the downloads
     * screen. This is how dialog edits become persistent without a separate save action.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveSettings();
    }

    /**
     * Writes only these three keys, so other keys kept in "video_downloader_settings", such as the
     * home page's last visited URL, stay.
     */
    private void saveSettings() {
        SharedPreferences sharedPreferences = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("settings_home_page_url", strHomePageUrl);
        editor.putInt("settings_start_up_page", startUpPage);
        editor.putInt("settings_save_history", isSaveHistory);

        // commit writes to disk synchronously and returns whether it succeeded; that result is
        // ignored here.
        editor.commit();
    }

    /**
     * The action-bar up arrow closes the screen, and the event is still passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
