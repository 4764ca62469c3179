// Stand-in for the ad SDK (play-services-ads), which no registry serves: it shows no ad.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

    public static final class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
