/*
 * STAND-IN for com.google.android.gms.ads.AdView of Google Mobile Ads (play-services-ads), which
 * the package registries here do not serve. It is not an ad service: a plain, empty View that
 * takes the banner's size and logs the calls RenrirelActivity makes, so the activity can run.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdView(stand-in)";

    private String adUnitId;
    private AdSize adSize;
    private boolean paused;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * No ad is fetched; the request is only logged.
     */
    public void loadAd(AdRequest adRequest) {
        if (destroyed) return;
        Log.i(TAG, "loadAd unit=" + adUnitId + " size=" + adSize + " (no ad service in this build)");
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }

    // Takes the banner's size in dp when one is set, like the real view does.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec);
        int height = resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
