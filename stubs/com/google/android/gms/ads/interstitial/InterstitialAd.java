// Stand-in for the ad SDK (play-services-ads), which no registry serves: it shows no ad.
package com.google.android.gms.ads.interstitial;

/** Only declared by the app; nothing loads or shows one. */
public abstract class InterstitialAd {
}
