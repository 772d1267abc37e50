/*
 * Downloads a JSON ad configuration from the first reachable of several comma-separated addresses,
 * then drives banners, interstitials and native ads from AdMob, Yandex (RSYA) and Appodeal. The
 * constructor starts the download. Only a successful response calls init, which builds each
 * network's views and loaders and stores them back into the parsed configuration under keys such
 * as mAdView or yInterstitialAd. The show, hide and height methods later read those objects from
 * there. The show methods do nothing until init has run, and the banner paths add views to
 * adContainer, so setAdContainer must come first. The banner and interstitial flags, the pending
 * InterstitialRun and the retry counter are shared by all networks, so a banner or interstitial
 * that one network marks as showing stops the others' show calls.
 */
package ru.dalnoto.fastpuzzle_landscape.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.Native;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.NativeMediaView;
import com.appodeal.ads.native_ad.views.NativeAdViewAppWall;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;
import com.yandex.mobile.ads.nativeads.template.NativeBannerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Ads {

    /**
     * Log tag for this class's messages; the Appodeal interstitial callbacks log under their own
     * tag instead.
     */
    static final String CLASS_NAME = "ADS";
    /**
     * Each network has a default id, used when its config section lacks the key, and a test id
     * that replaces the chosen id when isTestMode is true at the moment init runs; setting test
     * mode later does not change views that are already built.
     */
    private static final String ADMOB_DEFAULT_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    private static final String ADMOB_DEFAULT_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    private static final String ADMOB_TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String ADMOB_TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String RSYA_DEFAULT_BANNER_ID = "YOUR_RSYA_BANNER_ID";
    private static final String RSYA_DEFAULT_INTERSTITIAL_ID = "YOUR_RSYA_INTERSTITIAL_ID";
    private static final String RSYA_TEST_BANNER_ID = "R-M-DEMO-320x50";
    private static final String RSYA_TEST_INTERSTITIAL_ID = "R-M-DEMO-320x480";
    private static final String RSYA_DEFAULT_METRIKA_KEY = "YOUR_METRIKA_API_KEY";
    private static final String RSYA_DEFAULT_NATIVE_ID = "YOUR_RSYA_NATIVE_ID";
    private static final String RSYA_TEST_NATIVE_ID = "R-M-DEMO-native-c";
    private static final String APPODEAL_DEFAULT_APP_KEY = "YOUR_APPODEAL_APP_KEY";
    /**
     * Activity used as the context for every SDK call, for the Volley queue and for runOnUiThread.
     */
    private Activity _ctx;
    private String configUrl = "";
    /**
     * Starts as an empty object and is replaced by the downloaded JSON. init then writes the
     * created ad views, interstitials and loaders into the per-network sections, so later calls
     * can fetch them with opt and a cast.
     */
    private JSONObject cfg;
    /**
     * Set by init; the banner and interstitial show methods return at once while it is false, and
     * showNativeAd checks it too.
     */
    private boolean isInitialised = false;
    private boolean isTestMode = false;
    /**
     * Read when a config response arrives: if true, showAds runs right after init with the page
     * name OnLoad.
     */
    private boolean isShowAdsOnConfigLoad = true;
    /**
     * One-shot request to show an interstitial as soon as one finishes loading; the AdMob or RSYA
     * load callback that first sees it true shows its ad and clears it.
     */
    private boolean isShowInterstitialOnLoad = false;
    /**
     * Shared by all three banner networks: AdMob and RSYA set it when their banner loads, every
     * hide method clears it, and every show method skips its network while it is true.
     */
    private boolean isBannerShowed = false;
    /**
     * Shared interstitial-in-progress flag, set when AdMob or RSYA shows one and cleared by their
     * close handlers; the Appodeal path reads it but never sets it.
     */
    private boolean isInterstitialShowed = false;
    /**
     * Continuation for the end of the interstitial flow; every path that runs it sets it to null
     * afterwards, so a stored runnable is not run again by a later path.
     */
    private Runnable InterstitialRun;
    private ViewGroup adContainer;
    /**
     * Latest RSYA native ad delivered by the loader; each new load replaces it, and showRsyaNative
     * binds whatever is here.
     */
    private NativeGenericAd rsyaNativeAd;
    /**
     * Appodeal native ads collected by onNativeLoaded; showAppodealNative picks one of them at
     * random.
     */
    private ArrayList<NativeAd> appodealNativeAd;
    /**
     * Interstitial failure counter shared by the AdMob and RSYA listeners, so failures from both
     * networks count toward the same limit of two immediate reloads.
     */
    private int retries = 0;
    /**
     * Remaining fallback config addresses, consumed front to back by the load error handler.
     */
    private ArrayList<String> configsList;

    /**
     * Starts the config download at once, so anything the response handler reads, such as
     * isShowAdsOnConfigLoad, InterstitialRun and adContainer, has to be set before the response is
     * delivered to affect the automatic OnLoad show. For example "A, B" is split into two trimmed
     * entries; A is requested and removed, leaving only B as a fallback.
     */
    public Ads(Activity activity, String configUrl) {
        this._ctx = activity;
        this.configUrl = configUrl;
        this.cfg = new JSONObject();
        this.appodealNativeAd = new ArrayList<>();
        this.configsList = new ArrayList<>();

        //Загружаем конфигурационный файл с удаленного сервера, если первый не отвечает, тогда итерируем по переданному списку
        for (String configUrlItem : configUrl.split(",")) {
            // Trimming removes spaces around the commas. A string with no comma yields one entry,
            // and an empty string yields one empty entry, so the list always has an element for
            // the first load.
            this.configsList.add(configUrlItem.trim());
        }
        //Загружаем первый конфигурационный файл, остальные файлы загрузятся при неудаче первой загрузки
        loadExternalConfig(this.configsList.get(0));
        //Удаляем первый конфигурационный файл из списка
        this.configsList.remove(0);
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public void setConfigUrl(String configUrl) {
        this.configUrl = configUrl;
    }

    public JSONObject getCfg() {
        return cfg;
    }

    public void setCfg(JSONObject cfg) {
        this.cfg = cfg;
    }

    public boolean isInitialised() {
        return isInitialised;
    }

    public void setInitialised(boolean initialised) {
        isInitialised = initialised;
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    public void setTestMode(boolean testMode) {
        isTestMode = testMode;
    }

    public boolean isShowAdsOnConfigLoad() {
        return isShowAdsOnConfigLoad;
    }

    public void setShowAdsOnConfigLoad(boolean showAdsOnConfigLoad) {
        isShowAdsOnConfigLoad = showAdsOnConfigLoad;
    }

    public boolean isShowInterstitialOnLoad() {
        return isShowInterstitialOnLoad;
    }

    public void setShowInterstitialOnLoad(boolean showInterstitialOnLoad) {
        isShowInterstitialOnLoad = showInterstitialOnLoad;
    }

    public void setInterstitialRun(Runnable run) {
        this.InterstitialRun = run;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    /**
     * Resumes the Appodeal banner only when the config has an appodeal section whose enabled value
     * is absent or positive; before any config arrives cfg is the empty object and nothing
     * happens.
     */
    public void onResume(){
        Log.d(CLASS_NAME,"onResume");
        if (cfg != null) {
            JSONObject appodeal_cfg = cfg.optJSONObject("appodeal");
            if(appodeal_cfg!=null && (appodeal_cfg.optInt("enabled", 1) > 0)) {
                Appodeal.onResume(_ctx, Appodeal.BANNER);
            }
        }
    }

    /**
     * Requests one config address with Volley; success parses the body and initialises, and
     * failure moves on to the next address in configsList.
     */
    private void loadExternalConfig(String configUrl) {

        Log.d(CLASS_NAME, "call loadExternalConfig configUrl:" + configUrl);

        // A new request queue is created for each attempt, including every fallback address, and
        // stopped once its request has answered.
        RequestQueue queue = Volley.newRequestQueue(_ctx);

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, configUrl, new Response.Listener<String>() {
            // On success the body replaces cfg. If it is not valid JSON, the exception is only
            // printed and cfg keeps its previous value, normally the empty object. init still
            // runs, and every network then counts as enabled with default ids.
            @Override
            public void onResponse(String response) {
                Log.d(CLASS_NAME, "call stringRequest.onResponse: " + response);
                queue.stop();
                try {
                    cfg = new JSONObject(response);
                    //Запускаем инициализацию с полученным файлом конфигурации
                } catch (Exception e) {
                    e.printStackTrace();
                }
                init();
                // The page name OnLoad goes through the same disabled_pages check as any other
                // page.
                if (isShowAdsOnConfigLoad) {
                    showAds("OnLoad", InterstitialRun);
                }
            }
        }, new Response.ErrorListener() {
            // On failure the next address is taken from the front of the list. With A,B,C given, a
            // failing A loads B, a failing B loads C, and a failing C ends the chain without init,
            // so every show method keeps returning early.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(CLASS_NAME, "call stringRequest.onErrorResponse: " + error.getMessage());
                queue.stop();
                if (configsList.size() > 0) {
                    loadExternalConfig(configsList.get(0));
                    configsList.remove(0);
                }
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Posts the work to the UI thread because it touches SDK views; the banner is requested before
     * the interstitial.
     */
    public void showAds(String pagename, Runnable run) {
        Log.d(CLASS_NAME, "call showAds");
        _ctx.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBanner();
                showInterstitial(pagename, run);
            }
        });
    }

    /**
     * Calls the three network banner methods in order; each one returns early if init has not run,
     * its banner is disabled or missing, or isBannerShowed is already true.
     */
    public void showBanner() {
        Log.d(CLASS_NAME, "call showBanner");
        showAdmobBanner();
        showRsyaBanner();
        showAppodealBanner();
    }

    /**
     * Hides all three banners and clears isBannerShowed, so the next showBanner asks every network
     * again.
     */
    public void hideBanner() {
        hideAdmobBanner();
        hideRsyaBanner();
        hideAppodealBanner();
    }

    /**
     * Height of the tallest banner view. For example AdMob 0 (not loaded or not laid out), RSYA
     * 150 and Appodeal 0 give 150; with no views created the result is 0.
     */
    public int getBannerHeight() {
        return Collections.max(Arrays.asList(getAdmobBannerHeight(), getRsyaBannerHeight(), getAppodealBannerHeight()));
    }

    /**
     * Shows an interstitial unless the page name is listed in the config's comma-separated
     * disabled_pages string; for a listed page, run is executed immediately instead.
     */
    public void showInterstitial(String pagename, Runnable run) {
        Log.d(CLASS_NAME, "call showInterstitial pagename:" + pagename);

        boolean bPageEnable = true;
        String DisabledPagesStr = cfg.optString("disabled_pages");
        if ((DisabledPagesStr != null) && (!DisabledPagesStr.isEmpty())) {
            // Wrapping both sides in commas gives exact-name matching: "menu,game" becomes
            // ",menu,game,", which contains ",game," but not ",gam,". Only the ends of the whole
            // string are trimmed, so with "menu, game" the page game is not matched.
            bPageEnable = !("," + DisabledPagesStr.trim() + ",").contains("," + pagename + ",");
        }

        if (bPageEnable) {
            // Stored before calling the networks so that a disabled network's else branch, or a
            // later close handler, can run it.
            this.InterstitialRun = run;
            showAdmobInterstitial();
            showRsyaInterstitial();
            showAppodealInterstitial();
        } else {
            if (run != null) run.run();
        }
    }

    /**
     * Binds native ads into the caller's views only after init and only when the page is not in
     * disabled_pages; unlike showInterstitial, the list string is not trimmed here. rsyaBannerView
     * must be a NativeBannerView or null, since it is cast.
     */
    public void showNativeAd(String pagename, View rsyaBannerView, View appodealWallView, View appodealMediaView) {
        Log.d(CLASS_NAME, "call showNativeAd pagename:" + pagename + " view:" + appodealWallView);

        boolean bPageEnable = true;
        String DisabledPagesStr = cfg.optString("disabled_pages");
        if ((DisabledPagesStr != null) && (!DisabledPagesStr.isEmpty())) {
            bPageEnable = !("," + DisabledPagesStr + ",").contains("," + pagename + ",");
        }
        if (bPageEnable && isInitialised) {
            //RSYA
            showRsyaNative((NativeBannerView) rsyaBannerView);
            //Appodeal
            showAppodealNative(appodealWallView, appodealMediaView);
        }
    }

    /**
     * Per-page number read from the pages_counter object; a missing object or a missing page key
     * gives 3.
     */
    public int getPageAdsCounter(String pagename) {
        if (cfg != null && cfg.optJSONObject("pages_counter") != null) {
            return cfg.optJSONObject("pages_counter").optInt(pagename, 3);
        } else {
            return 3;
        }
    }

    /**
     * Sets the flag first and then builds the AdMob, RSYA and Appodeal objects in that order from
     * the current cfg.
     */
    private void init() {
        Log.d(CLASS_NAME, "call init");
        this.isInitialised = true;

        initAdmob();
        initRSYA();
        initAppodeal();
    }

    /**
     * Adds an empty admob section when none exists, so later lookups find an object. Every enabled
     * flag defaults to 1, so an empty section turns on both banner and interstitial with the
     * default ids.
     */
    private void initAdmob() {
        Log.d(CLASS_NAME, "call initAdmob");
        JSONObject admob_cfg = cfg.optJSONObject("admob");
        if (admob_cfg == null) {
            try {
                admob_cfg = new JSONObject();
                cfg.put("admob", admob_cfg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (admob_cfg.optInt("enabled", 1) > 0) {

            //Banner
            if (admob_cfg.optInt("banner_enabled", 1) > 0) {
                String banner_id = admob_cfg.optString("banner_id", ADMOB_DEFAULT_BANNER_ID);
                if (isTestMode) banner_id = ADMOB_TEST_BANNER_ID;
                // Size name comes from banner_size; a missing key gives an empty string, which
                // maps to SMART_BANNER.
                AdSize bsize = getAdmobBannerSize(admob_cfg.optString("banner_size"));

                final AdView mAdView = new AdView(_ctx);
                mAdView.setAdSize(bsize);
                mAdView.setAdUnitId(banner_id);
                mAdView.setBackgroundColor(Color.TRANSPARENT);
                // Starts hidden and becomes visible only when showAdmobBanner or a successful load
                // sets it.
                mAdView.setVisibility(View.GONE);
                mAdView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(CLASS_NAME, "call mAdView.onAdLoaded");
                        mAdView.setVisibility(View.VISIBLE);
                        isBannerShowed = true;
                    }

                    // A failed AdMob banner load falls back to requesting an RSYA banner, which
                    // still obeys its own enabled and isBannerShowed checks.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d(CLASS_NAME, "call mAdView.onAdFailedToLoad errorCode:" + errorCode);
                        // Code to be executed when an ad request fails.
                        showRsyaBanner();
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d(CLASS_NAME, "call mAdView.onAdOpened");
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.d(CLASS_NAME, "call mAdView.onAdLeftApplication");
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d(CLASS_NAME, "call mAdView.onAdClosed");
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });

                // Stored in the admob section so showAdmobBanner, hideAdmobBanner and
                // getAdmobBannerHeight can find the view.
                try {
                    admob_cfg.put("mAdView", mAdView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //INTERSTITIAL
            if (admob_cfg.optInt("interstitial_enabled", 1) > 0) {
                AdRequest adRequest;
                String interstitial_id = admob_cfg.optString("interstitial_id", ADMOB_DEFAULT_INTERSTITIAL_ID);
                if (isTestMode) interstitial_id = ADMOB_TEST_INTERSTITIAL_ID;

                final InterstitialAd mInterstitialAd = new InterstitialAd(_ctx);
                mInterstitialAd.setAdUnitId(interstitial_id);

                // The anonymous listener keeps its own reference to the section, passed in through
                // its init method, and uses it to build reload requests with the same test device.
                final JSONObject o = admob_cfg;
                mInterstitialAd.setAdListener(new AdListener() {
                    JSONObject o;

                    public AdListener init(JSONObject obj) {
                        o = obj;
                        return this;
                    }

                    // If a show-on-load request is pending, the first loaded interstitial is shown
                    // and the request is cleared; otherwise the ad waits for
                    // showAdmobInterstitial.
                    @Override
                    public void onAdLoaded() {
                        Log.d(CLASS_NAME, "mInterstitialAd.onAdLoaded");
                        // Code to be executed when an ad finishes loading.
                        if (isShowInterstitialOnLoad) {
                            showAdmobInterstitial();
                            isShowInterstitialOnLoad = false;
                        } else {
                            Log.d(CLASS_NAME, "Admob nterstitial disabled show on load");
                        }
                    }

                    // Reloads through onAdClosed up to two times in a row. Retries 0 and 1 pass
                    // the test and become 1 and 2; the third failure sees 2, fails the test and
                    // resets the counter to 0. Going through onAdClosed also runs any pending
                    // InterstitialRun, so a waiting caller is not held up by the failure.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.d(CLASS_NAME, "mInterstitialAd.onAdFailedToLoad errorCode:" + errorCode);
                        if (retries++ < 2) {
                            onAdClosed();
                        } else {
                            retries = 0;
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d(CLASS_NAME, "mInterstitialAd.onAdOpened");
                        // Code to be executed when the ad is displayed.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.d(CLASS_NAME, "mInterstitialAd.onAdLeftApplication");
                        // Code to be executed when the user has left the app.
                    }

                    // Clears the showing flag, starts loading the next interstitial right away,
                    // then runs and clears the pending continuation.
                    @Override
                    public void onAdClosed() {
                        Log.d(CLASS_NAME, "mInterstitialAd.onAdClosed");
                        // Code to be executed when when the interstitial ad is closed.
                        isInterstitialShowed = false;
                        AdRequest adRequest = createAdmobRequest(o);
                        mInterstitialAd.loadAd(adRequest);
                        if (InterstitialRun != null) {
                            InterstitialRun.run();
                            InterstitialRun = null;
                        }
                    }
                }.init(o));

                // The first load starts during init, so an ad may be ready by the time
                // showInterstitial is called.
                adRequest = createAdmobRequest(admob_cfg);
                mInterstitialAd.loadAd(adRequest);
                try {
                    admob_cfg.put("mInterstitialAd", mInterstitialAd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a case-insensitive size name to an AdMob size; any name other than the five listed,
     * including an empty string, gives SMART_BANNER.
     */
    private AdSize getAdmobBannerSize(String banner_size) {
        Log.d(CLASS_NAME, "call getAdmobBannerSizeConstant size:" + banner_size);
        AdSize bSize = AdSize.SMART_BANNER;
        switch (banner_size.toUpperCase()) {
            case "BANNER":
                bSize = AdSize.BANNER;
                break;
            case "LARGE_BANNER":
                bSize = AdSize.LARGE_BANNER;
                break;
            case "MEDIUM_RECTANGLE":
                bSize = AdSize.MEDIUM_RECTANGLE;
                break;
            case "FULL_BANNER":
                bSize = AdSize.FULL_BANNER;
                break;
            case "LEADERBOARD":
                bSize = AdSize.LEADERBOARD;
                break;
            default:
                bSize = AdSize.SMART_BANNER;
                break;
        }
        return bSize;
    }

    /**
     * Builds a request that always registers the fixed placeholder test device, plus the config's
     * test_device when that value is non-empty; a null section is treated as having none.
     */
    private AdRequest createAdmobRequest(JSONObject admob_cfg) {
        Log.d(CLASS_NAME, "call createAdmobRequest admob_cfg: " + admob_cfg);
        String test_device = "";
        if (admob_cfg != null)
            test_device = admob_cfg.optString("test_device", "");
        AdRequest.Builder adRequest_builder = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID");
        if (!test_device.isEmpty()) adRequest_builder.addTestDevice(test_device);
        return adRequest_builder.build();
    }

    /**
     * Attaches the stored AdView to adContainer on first use, resumes and shows it, and sends a
     * fresh load request. It is skipped before init, when the banner is disabled or was never
     * created, or while any banner is marked as shown.
     */
    private void showAdmobBanner() {
        Log.d(CLASS_NAME, "call showAdmobBanner");
        if (!isInitialised) return;

        AdRequest adRequest;
        JSONObject admob_cfg = cfg.optJSONObject("admob");
        AdView mAdView = (AdView) admob_cfg.opt("mAdView");

        if ((admob_cfg.optInt("banner_enabled", 1) > 0)
                && mAdView != null
                && !isBannerShowed) {

            // Checking for a parent keeps a repeated call from adding the same view twice, which
            // Android rejects with an exception.
            if (mAdView.getParent() == null) adContainer.addView(mAdView);
            mAdView.resume();
            mAdView.setVisibility(View.VISIBLE);
            adRequest = createAdmobRequest(admob_cfg);
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Pauses and hides the AdMob banner and clears the shared flag; nothing happens if no banner
     * view was created.
     */
    private void hideAdmobBanner() {
        JSONObject obj = cfg.optJSONObject("admob");
        if (obj != null) {
            AdView mAdView = (AdView) obj.opt("mAdView");
            if (mAdView != null) {
                mAdView.pause();
                mAdView.setVisibility(View.GONE);
                isBannerShowed = false;
            }
        }
    }

    /**
     * Returns the view's laid-out height in pixels, or 0 when the view is missing or not yet laid
     * out.
     */
    private int getAdmobBannerHeight() {
        int h = 0;
        JSONObject obj = cfg.optJSONObject("admob");
        if (obj != null) {
            AdView mAdView = (AdView) obj.opt("mAdView");
            if (mAdView != null) {
                h = mAdView.getHeight();
            }
        }
        return h;
    }

    /**
     * Shows the loaded AdMob interstitial unless one is already marked as showing. If no ad is
     * loaded yet, the call only logs, and the pending continuation waits for a close or failure
     * handler.
     */
    private void showAdmobInterstitial() {
        Log.d(CLASS_NAME, "call showAdmobInterstitial");
        if (!isInitialised) return;

        JSONObject admob_cfg = cfg.optJSONObject("admob");
        InterstitialAd mInterstitialAd = (InterstitialAd) admob_cfg.opt("mInterstitialAd");
        if ((admob_cfg.optInt("interstitial_enabled", 1) > 0) && mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded() && !isInterstitialShowed) {
                mInterstitialAd.show();
                isInterstitialShowed = true;
            } else {
                Log.d(CLASS_NAME, "Admob interstitial wasn't loaded or null");
            }
        } else {
            // With AdMob interstitials disabled or never created, the pending continuation runs
            // now instead of waiting for a close event.
            if (InterstitialRun != null) {
                    InterstitialRun.run();
                    InterstitialRun = null;
                }
        }
    }

    /**
     * Like initAdmob, adds an empty section when needed. An enabled section also activates Yandex
     * Metrica with metrika_key and turns on activity auto-tracking before building the banner, the
     * interstitial and the native loader.
     */
    private void initRSYA() {
        Log.d(CLASS_NAME, "call initRSYA");
        JSONObject rsya_cfg = cfg.optJSONObject("rsya");
        if (rsya_cfg == null) {
            try {
                rsya_cfg = new JSONObject();
                cfg.put("rsya", rsya_cfg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (rsya_cfg.optInt("enabled", 1) > 0) {
            //Инициализация Метрики
            String metrika_key = rsya_cfg.optString("metrika_key", RSYA_DEFAULT_METRIKA_KEY);
            YandexMetrica.activate(_ctx.getApplicationContext(), metrika_key);
            YandexMetrica.enableActivityAutoTracking(_ctx.getApplication());

            //Banner
            if (rsya_cfg.optInt("banner_enabled", 1) > 0) {
                String banner_id = rsya_cfg.optString("banner_id", RSYA_DEFAULT_BANNER_ID);
                if (isTestMode) banner_id = RSYA_TEST_BANNER_ID;
                // Banner size depends on the width from Utility.getDisplaySize: 720 gives 320x50,
                // while 730 or more, such as 1080, gives 728x90.
                com.yandex.mobile.ads.AdSize bSize = (Utility.getDisplaySize().x < 730) ? com.yandex.mobile.ads.AdSize.BANNER_320x50 : com.yandex.mobile.ads.AdSize.BANNER_728x90;

                final com.yandex.mobile.ads.AdView yAdView = new com.yandex.mobile.ads.AdView(_ctx);
                yAdView.setAdSize(bSize);
                yAdView.setBlockId(banner_id);
                yAdView.setBackgroundColor(Color.TRANSPARENT);
                yAdView.setVisibility(View.GONE);
                yAdView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                yAdView.setAdEventListener(new AdEventListener() {

                    // Makes the RSYA banner visible only if no other network has already marked a
                    // banner as showing, so a banner that loads after another one is up stays
                    // hidden.
                    @Override
                    public void onAdLoaded() {
                        Log.d(CLASS_NAME, "call yAdView.onAdLoaded");
                        if (!isBannerShowed) {
                            yAdView.setVisibility(View.VISIBLE);
                            isBannerShowed = true;
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(AdRequestError adRequestError) {
                        Log.d(CLASS_NAME, "call yAdView.onAdFailedToLoad adRequestError:" + adRequestError.getCode());
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d(CLASS_NAME, "call mAdView.onAdOpened");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.d(CLASS_NAME, "call mAdView.onAdLeftApplication");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d(CLASS_NAME, "call mAdView.onAdClosed");
                    }
                });

                // Stored under yAdView for the RSYA show, hide and height methods.
                try {
                    rsya_cfg.put("yAdView", yAdView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //INTERSTITIAL
            if (rsya_cfg.optInt("interstitial_enabled", 1) > 0) {
                com.yandex.mobile.ads.AdRequest adRequest;
                String interstitial_id = rsya_cfg.optString("interstitial_id", RSYA_DEFAULT_INTERSTITIAL_ID);
                if (isTestMode) interstitial_id = RSYA_TEST_INTERSTITIAL_ID;

                final com.yandex.mobile.ads.InterstitialAd yInterstitialAd = new com.yandex.mobile.ads.InterstitialAd(_ctx);
                yInterstitialAd.setBlockId(interstitial_id);

                yInterstitialAd.setInterstitialEventListener(new InterstitialEventListener.SimpleInterstitialEventListener() {

                    // Same one-shot show-on-load rule as the AdMob listener; whichever network
                    // loads first while the flag is set shows its ad.
                    @Override
                    public void onInterstitialLoaded() {
                        Log.d(CLASS_NAME, "onInterstitialLoaded");
                        if (isShowInterstitialOnLoad) {
                            showRsyaInterstitial();
                            isShowInterstitialOnLoad = false;
                        } else {
                            Log.d(CLASS_NAME, "Rsya interstitial disabled show on load");
                        }
                    }

                    // Uses the shared retries counter: up to two immediate reloads through
                    // onAdClosed, which also runs a pending continuation, then a reset to 0.
                    @Override
                    public void onInterstitialFailedToLoad(AdRequestError adRequestError) {
                        Log.d(CLASS_NAME, "onInterstitialFailedToLoad Ya.Interstitial: " + adRequestError.getDescription());
                        if (retries++ < 2) {
                            onAdClosed();
                        } else {
                            retries = 0;
                        }
                    }

                    public void onAdOpened() {
                        Log.d(CLASS_NAME, "onAdOpened Ya.Interstitial");
                    }

                    // Dismissal only clears the showing flag; reloading and the pending
                    // continuation are handled in onAdClosed.
                    public void onInterstitialDismissed() {
                        Log.d(CLASS_NAME, "onInterstitialDismissed Ya.Interstitial");
                        isInterstitialShowed = false;
                    }

                    public void onInterstitialShown() {
                        Log.d(CLASS_NAME, "onInterstitialShown Ya.Interstitial");
                    }

                    // Declared in this listener without @Override; within this class it is reached
                    // from the failure handler, and there it clears the flag, reloads and runs the
                    // pending continuation.
                    public void onAdClosed() {
                        Log.d(CLASS_NAME, "onAdClosed Ya.Interstitial");
                        isInterstitialShowed = false;
                        com.yandex.mobile.ads.AdRequest adRequest = createRsyaRequest();
                        yInterstitialAd.loadAd(adRequest);
                        if (InterstitialRun != null) {
                            InterstitialRun.run();
                            InterstitialRun = null;
                        }
                    }
                });

                adRequest = createRsyaRequest();
                yInterstitialAd.loadAd(adRequest);
                try {
                    rsya_cfg.put("yInterstitialAd", yInterstitialAd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //NATIVE
            if (rsya_cfg.optInt("native_enabled", 1) > 0) {
                // The native loader is built on the application context with medium images and
                // starts loading during init; it is stored so showRsyaNative can request the next
                // ad.
                String native_id = rsya_cfg.optString("native_id", RSYA_DEFAULT_NATIVE_ID);
                if (isTestMode) native_id = RSYA_TEST_NATIVE_ID;

                NativeAdLoaderConfiguration mNativeLoaderConfig = new NativeAdLoaderConfiguration.Builder(native_id, true)
                        .setImageSizes("medium")
                        .build();

                final NativeAdLoader mNativeLoader = new NativeAdLoader(_ctx.getApplicationContext(), mNativeLoaderConfig);
                mNativeLoader.setOnLoadListener(new NativeAdLoader.OnLoadListener() {
                    // App-install and content ads both land in the same field, so the most recent
                    // one wins.
                    @Override
                    public void onAppInstallAdLoaded(final NativeAppInstallAd nativeAppInstallAd) {
                        Log.d(CLASS_NAME, "onAppInstallAdLoaded");
                        rsyaNativeAd = nativeAppInstallAd;
                    }

                    @Override
                    public void onContentAdLoaded(final NativeContentAd nativeContentAd) {
                        Log.d(CLASS_NAME, "onContentAdLoaded");
                        rsyaNativeAd = nativeContentAd;
                    }

                    @Override
                    public void onAdFailedToLoad(AdRequestError adRequestError) {
                        Log.d(CLASS_NAME, adRequestError.getDescription());
                    }
                });

                com.yandex.mobile.ads.AdRequest adRequest = createRsyaRequest();
                mNativeLoader.loadAd(adRequest);

                try {
                    rsya_cfg.put("rsyaNativeAdLoader", mNativeLoader);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every RSYA request is a default request with no extra parameters.
     */
    private com.yandex.mobile.ads.AdRequest createRsyaRequest() {
        Log.d(CLASS_NAME, "call createRsyaRequest");
        return new com.yandex.mobile.ads.AdRequest.Builder().build();
    }

    /**
     * Adds the RSYA view to adContainer on first use and requests a banner. Visibility is changed
     * only by the load listener, so the view stays hidden until a banner arrives.
     */
    private void showRsyaBanner() {
        Log.d(CLASS_NAME, "call showRsyaBanner");
        if (!isInitialised) return;

        JSONObject rsya_cfg = cfg.optJSONObject("rsya");
        com.yandex.mobile.ads.AdView yAdView = (com.yandex.mobile.ads.AdView) rsya_cfg.opt("yAdView");

        if ((rsya_cfg.optInt("banner_enabled", 1) > 0) && yAdView != null && !isBannerShowed) {
            if (yAdView.getParent() == null) adContainer.addView(yAdView);
            yAdView.loadAd(createRsyaRequest());
        }
    }

    /**
     * Pauses and hides the RSYA banner and clears the shared flag.
     */
    private void hideRsyaBanner() {
        JSONObject obj = cfg.optJSONObject("rsya");
        if (obj != null) {
            com.yandex.mobile.ads.AdView yAdView = (com.yandex.mobile.ads.AdView) obj.opt("yAdView");
            if (yAdView != null) {
                yAdView.pause();
                yAdView.setVisibility(View.GONE);
                isBannerShowed = false;
            }
        }
    }

    private int getRsyaBannerHeight() {
        int h = 0;
        JSONObject obj = cfg.optJSONObject("rsya");
        if (obj != null) {
            com.yandex.mobile.ads.AdView yAdView = (com.yandex.mobile.ads.AdView) obj.opt("yAdView");
            if (yAdView != null) {
                h = yAdView.getHeight();
            }
        }
        return h;
    }

    /**
     * Same rules as showAdmobInterstitial: show when an ad is loaded and nothing is marked
     * showing, log otherwise, and run the pending continuation at once when RSYA interstitials are
     * off.
     */
    private void showRsyaInterstitial() {
        Log.d(CLASS_NAME, "call showRsyaInterstitial");
        if (!isInitialised) return;

        JSONObject rsya_cfg = cfg.optJSONObject("rsya");
        com.yandex.mobile.ads.InterstitialAd yInterstitialAd = (com.yandex.mobile.ads.InterstitialAd) rsya_cfg.opt("yInterstitialAd");
        if ((rsya_cfg.optInt("interstitial_enabled", 1) > 0) && yInterstitialAd != null) {
            if (yInterstitialAd.isLoaded() && !isInterstitialShowed) {
                yInterstitialAd.show();
                isInterstitialShowed = true;
            } else {
                Log.d(CLASS_NAME, "Rsya interstitial wasn't loaded or null");
            }
        } else {
            if (InterstitialRun != null) {
                InterstitialRun.run();
                InterstitialRun = null;
            }
        }
    }

    /**
     * Binds the current RSYA native ad and makes the view visible, then requests another ad so the
     * next call can show a new one; before any ad arrives nothing happens. It has no isInitialised
     * check of its own and relies on showNativeAd for that.
     */
    private void showRsyaNative(NativeBannerView bannerView) {
        Log.d(CLASS_NAME, "call showRsyaNative bannerView:" + bannerView);
        JSONObject rsya_cfg = cfg.optJSONObject("rsya");

        if ((rsya_cfg.optInt("native_enabled", 1) > 0) && bannerView != null && rsyaNativeAd != null) {
            bannerView.setAd(rsyaNativeAd);
            bannerView.setVisibility(View.VISIBLE);
            NativeAdLoader mNativeLoader = (NativeAdLoader) rsya_cfg.opt("rsyaNativeAdLoader");
            if (mNativeLoader != null) {
                com.yandex.mobile.ads.AdRequest adRequest = createRsyaRequest();
                mNativeLoader.loadAd(adRequest);
            }
        }
    }

    /**
     * Builds the Appodeal setup; like the other init methods, adds an empty section when one is
     * missing.
     */
    private void initAppodeal() {

        Log.d(CLASS_NAME, "call initAppodeal");
        JSONObject appodeal_cfg = cfg.optJSONObject("appodeal");
        if (appodeal_cfg == null) {
            try {
                appodeal_cfg = new JSONObject();
                cfg.put("appodeal", appodeal_cfg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Testing mode is set before initialize and regardless of the section's enabled value.
        if (isTestMode) {
            Appodeal.setTesting(true);
        }

        if (appodeal_cfg.optInt("enabled", 1) > 0) {
            // The ad types value is fixed here and does not come from the config; app_key falls
            // back to the placeholder key.
            int adTypes = 647;
            String app_key = appodeal_cfg.optString("app_key", APPODEAL_DEFAULT_APP_KEY);
            Appodeal.disableLocationPermissionCheck();
            Appodeal.initialize(_ctx, app_key, adTypes);

            //Banner
            if (appodeal_cfg.optInt("banner_enabled", 1) > 0) {
                // The SDK's banner view is sized to fill the width and stored under bannerView;
                // the use728x90 key, default 1, decides whether 728x90 banners are allowed.
                BannerView bannerView = Appodeal.getBannerView(_ctx);
                bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                Appodeal.set728x90Banners(appodeal_cfg.optInt("use728x90", 1) > 0);
                try {
                    appodeal_cfg.put("bannerView", bannerView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            //Interstitial
            if (appodeal_cfg.optInt("interstitial_enabled", 1) > 0) {
                // These callbacks only log; Appodeal interstitial events do not touch
                // isInterstitialShowed or InterstitialRun.
                Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                    public void onInterstitialLoaded(boolean isPrecache) {
                        Log.d("Appodeal", "onInterstitialLoaded");
                    }

                    public void onInterstitialFailedToLoad() {
                        Log.d("Appodeal", "onInterstitialFailedToLoad");
                    }

                    public void onInterstitialShown() {
                        Log.d("Appodeal", "onInterstitialShown");
                    }

                    public void onInterstitialClicked() {
                        Log.d("Appodeal", "onInterstitialClicked");
                    }

                    public void onInterstitialClosed() {
                        Log.d("Appodeal", "onInterstitialClosed");
                    }
                });
            }

            //Native
            if (appodeal_cfg.optInt("native_enabled", 1) > 0) {
                // native_type picks video, no-video or automatic native ads; icons and media are
                // auto-cached, and native ads start caching immediately.
                Native.NativeAdType NativeAdType = getAppodealNativeAdType(appodeal_cfg.optString("native_type"));
                Appodeal.setNativeAdType(NativeAdType);
                Appodeal.setAutoCacheNativeIcons(true);
                Appodeal.setAutoCacheNativeMedia(true);
                Appodeal.cache(_ctx, Appodeal.NATIVE);

                Appodeal.setNativeCallbacks(new NativeCallbacks() {
                    // Each load takes one ad from the SDK and appends it. The list only grows in
                    // this class, so later shows pick among every ad collected so far.
                    public void onNativeLoaded() {
                        Log.d(CLASS_NAME, "onNativeLoaded");
                        List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
                        NativeAd nativeAd = nativeAds.get(0);
                        appodealNativeAd.add(nativeAd);
                    }

                    public void onNativeFailedToLoad() {
                        Log.d(CLASS_NAME, "onNativeFailedToLoad");
                    }

                    public void onNativeShown(NativeAd nativeAd) {
                        Log.d(CLASS_NAME, "onNativeShown");
                    }

                    public void onNativeClicked(NativeAd nativeAd) {
                        Log.d(CLASS_NAME, "onNativeClicked");
                    }
                });
            }
        }
    }

    /**
     * Case-insensitive: VIDEO and NOVIDEO map to their types, and anything else, including the
     * empty string from a missing key, stays Auto.
     */
    private Native.NativeAdType getAppodealNativeAdType(String _NativeAdType) {
        Log.d(CLASS_NAME, "call getAppodealNativeAdType type:" + _NativeAdType);
        Native.NativeAdType NativeAdType = Native.NativeAdType.Auto;
        switch (_NativeAdType.toUpperCase()) {
            case "VIDEO":
                NativeAdType = Native.NativeAdType.Video;
                break;
            case "NOVIDEO":
                NativeAdType = Native.NativeAdType.NoVideo;
                break;
        }
        return NativeAdType;
    }

    /**
     * Attaches the SDK banner view to adContainer on first use and asks Appodeal to show into it;
     * unlike the other networks, this path does not set isBannerShowed.
     */
    private void showAppodealBanner() {
        JSONObject obj;
        Log.d(CLASS_NAME, "call showAppodealBanner");
        if (!isInitialised) return;

        obj = cfg.optJSONObject("appodeal");
        BannerView bannerView = (BannerView) obj.opt("bannerView");

        if ((obj.optInt("banner_enabled", 1) > 0) && (bannerView != null) && !isBannerShowed) {
            if (bannerView.getParent() == null) adContainer.addView(bannerView);
            Appodeal.show(_ctx, Appodeal.BANNER_VIEW);
        }
    }

    /**
     * Hides through the plain banner type and clears the shared flag whenever an Appodeal banner
     * view exists.
     */
    private void hideAppodealBanner() {
        JSONObject obj = cfg.optJSONObject("appodeal");
        if (obj != null) {
            BannerView bannerView = (BannerView) obj.opt("bannerView");
            if (bannerView != null) {
                Appodeal.hide(_ctx, Appodeal.BANNER);
                isBannerShowed = false;
            }
        }
    }

    private int getAppodealBannerHeight() {
        int h = 0;
        JSONObject obj = cfg.optJSONObject("appodeal");
        if (obj != null) {
            BannerView bannerView = (BannerView) obj.opt("bannerView");
            if (bannerView != null) {
                h = bannerView.getHeight();
            }
        }
        return h;
    }

    /**
     * Calls Appodeal show whenever Appodeal and its interstitials are enabled and no AdMob or RSYA
     * interstitial is marked showing. This path never sets the flag, and it runs InterstitialRun
     * only when Appodeal or its interstitials are disabled.
     */
    private void showAppodealInterstitial() {
        Log.d(CLASS_NAME, "call showAppodealInterstitial");
        if (!isInitialised) return;

        JSONObject appodeal_cfg = cfg.optJSONObject("appodeal");
        if ((appodeal_cfg.optInt("enabled", 1) > 0) && (appodeal_cfg.optInt("interstitial_enabled", 1) > 0)) {
            if (!isInterstitialShowed) {
                Appodeal.show(_ctx, Appodeal.INTERSTITIAL);
            } else {
                Log.d(CLASS_NAME, "Appodeal interstitial wasn't loaded or null");
            }
        } else {
            if (InterstitialRun != null) {
                InterstitialRun.run();
                InterstitialRun = null;
            }
        }
    }

    /**
     * Picks one collected Appodeal ad at random (with 3 ads, nextInt(3) returns 0, 1 or 2), shows
     * it in one of the two caller views and hides the other. mediaBannerView must be a
     * NativeMediaView when a video ad is picked, and wallBannerView a NativeAdViewAppWall
     * otherwise, since both are cast.
     */
    private void showAppodealNative(View wallBannerView, View mediaBannerView) {
        Log.d(CLASS_NAME, "call showRsyaNative bannerView:" + wallBannerView);
        JSONObject appodeal_cfg = cfg.optJSONObject("appodeal");
        if ((appodeal_cfg.optInt("native_enabled", 1) > 0) && wallBannerView != null
                && appodealNativeAd.size() > 0) {
            Random rnd = new Random();
            NativeMediaView nativeMediaView;
            NativeAdViewAppWall nativeAdViewAppWall;
            int r = rnd.nextInt(appodealNativeAd.size());
            NativeAd nativeAd = appodealNativeAd.get(r);
            // Video ads go to the media view, the rest to the app wall view
            if (nativeAd.containsVideo()) {
                nativeMediaView = (NativeMediaView) mediaBannerView;
                nativeAd.setNativeMediaView(nativeMediaView);
                mediaBannerView.setVisibility(View.VISIBLE);
                wallBannerView.setVisibility(View.GONE);
                nativeAd.registerViewForInteraction(nativeMediaView);
            } else {
                nativeAdViewAppWall = (NativeAdViewAppWall) wallBannerView;
                nativeAdViewAppWall.setNativeAd(nativeAd);
                mediaBannerView.setVisibility(View.GONE);
                wallBannerView.setVisibility(View.VISIBLE);
                nativeAd.registerViewForInteraction(nativeAdViewAppWall);
            }
        }
    }
}
