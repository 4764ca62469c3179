// Stand-in for the ad SDK (play-services-ads), which no registry serves: it shows no ad.
package com.google.ads.mediation.admob;

/** Only its class names the extras of an ad request. */
public final class AdMobAdapter {
}
