// Stand-in for the ad SDK (play-services-ads), which no registry serves: it shows no ad.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
}
