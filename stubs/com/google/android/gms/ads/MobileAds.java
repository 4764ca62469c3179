// Stand-in for the ad SDK (play-services-ads), which no registry serves: it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    public static void setAppVolume(float volume) {
    }
}
