// Stand-in for Google Mobile Ads' AdRequest (the ad service cannot be had here): a request carries
// nothing that a missing ad server could read.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
