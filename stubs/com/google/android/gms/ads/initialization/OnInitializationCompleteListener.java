/*
 * STAND-IN for com.google.android.gms.ads.initialization.OnInitializationCompleteListener of
 * Google Mobile Ads (play-services-ads), which the package registries here do not serve.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
