/*
 * STAND-IN for com.google.android.gms.ads.AdRequest of Google Mobile Ads (play-services-ads),
 * which the package registries here do not serve. It carries nothing; AdView (stand-in) only logs
 * that a request was made.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
