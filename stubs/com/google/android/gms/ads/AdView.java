// Stand-in for the ad SDK (play-services-ads), which no registry serves: it shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner's place in the layout; it loads nothing, so, empty, it takes no room. */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
