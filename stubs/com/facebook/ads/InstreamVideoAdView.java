/*
 * Stand-in for Facebook Audience Network's in-stream video view. No ad server or video player is
 * here: the video is a plain solid-colour view of the ad's size, hidden until shown. loadAd reports
 * onAdLoaded, or onError when there is no placement id; a tap reports onAdClicked; the video ends
 * VIDEO_MILLIS after show, reported as onAdVideoComplete.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class InstreamVideoAdView extends View implements Ad {

    public static final long VIDEO_MILLIS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private InstreamVideoAdListener adListener;
    private boolean adLoaded;

    public InstreamVideoAdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setBackgroundColor(Color.rgb(0x3b, 0x59, 0x98));
        setVisibility(INVISIBLE);
        setOnClickListener(view -> adListener.onAdClicked(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.getWidth() * density), widthMeasureSpec),
                resolveSize((int) (adSize.getHeight() * density), heightMeasureSpec));
    }

    public void setAdListener(InstreamVideoAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        handler.post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                adListener.onError(this, new AdError("No placement id"));
            } else {
                adLoaded = true;
                adListener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void show() {
        setVisibility(VISIBLE);
        handler.postDelayed(() -> adListener.onAdVideoComplete(this), VIDEO_MILLIS);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adLoaded = false;
    }
}
