/*
 * STAND-IN for com.google.android.gms.ads.initialization.InitializationStatus of Google Mobile
 * Ads (play-services-ads), which the package registries here do not serve. The app reads nothing
 * from it, so the stand-in has no members.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
