/*
 * Sets up the Google Mobile Ads SDK for an activity. The constructor keeps the context,
 * preferences and activity, then registers a fixed list of test device IDs as the global request
 * configuration before initializing the SDK, so that configuration is already in place when
 * initialization starts.
 */
package com.br.fentenix.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class AdOperation {

    public static final String prefLastInterShowed = "last_inter_showed";
    public static final String TAG = "AdOperation";
    private final Context context;
    private final SharedPreferences pref;
    private final Activity activity;
    private InterstitialAd mInterstitialAd;
    DialogInterface.OnClickListener listener;


    /**
     * Building an instance also repeats the SDK setup, so each new instance re-applies the
     * test-device configuration and calls initialize again.
     */
    public AdOperation(Context context, SharedPreferences settings, Activity act) {
        this.context = context;
        this.pref = settings;
        this.activity = act;

        initializeMobileAds(context);
    }

    /**
     * The request configuration is applied process-wide through MobileAds, so it affects ad
     * requests made from any part of the app.
     */
    public static void setTestDevices() {
        List<String> testDevices = new ArrayList<>();
        testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDevices.add("10CD9EFC88105849743A6A5739DD5130");
        testDevices.add("0481C3144F77BA4792642ED71B7A84CC");
        testDevices.add("CEA8DF38OD3F4FCAA99C567DBC096D92");
        testDevices.add("D333F071EBA795FB1DBC2538BC1132F4");
        testDevices.add("705185F58259C37321E1871F042308F2");
        testDevices.add("1263C89FA22EFA8C1114277D3BAE4A57");
        testDevices.add("3E0D842978C7279CDA867862A2B503FF");
        testDevices.add("7F629CF6ECAE82D21A80FC2DDDCCA97F");
        testDevices.add("628779EF97A9472993715D31A2FDB557");
        testDevices.add("53979865022951804468BE3441974032");
        testDevices.add("BE09299D7772B299A609CE12432F7719");
        RequestConfiguration requestConfiguration
                = new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build();
        MobileAds.setRequestConfiguration(requestConfiguration);
    }

   public static void initializeMobileAds(Context context) {
        setTestDevices();
        // Any exception from initialize is caught and dropped, so construction still completes
        // when initialization throws.
        try {
            MobileAds.initialize(context);
        } catch (Exception e) {
        }
    }


    /**
     * MobileAds.setAppVolume takes a value from 0 (muted) to 1 (full volume).
     */
    private void setAppVolume(float v) {
        MobileAds.setAppVolume(v);
    }



}
