/*
 * Stand-in for the ad service's request, not the real library: the real one is not served to
 * this build. It carries nothing, since the stand-in never fills an ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
