/*
 * Adapts the Facebook Audience Network in-stream video ad view to SlotAdView. The constructor
 * creates the wrapped view at once, each method delegates to it, and setAdListener translates its
 * callbacks into SlotAdListener calls. Registering the listener before loadAd lets load and error
 * events reach it.
 */
package com.game.casino.slotmachine.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InstreamVideoAdListener;
import com.facebook.ads.InstreamVideoAdView;
import com.game.casino.slotmachine.ad.SlotAdListener;
import com.game.casino.slotmachine.ad.SlotAdView;

public class FacebookVedioView implements SlotAdView{
    private String adId;
    private Context mContext;
    private InstreamVideoAdView instreamVideoAdView;
    private AdSize mAdSize;

    public FacebookVedioView(Context mContext, String adId, AdSize mAdSize) {
        this.mContext = mContext;
        this.adId = adId;
        this.mAdSize = mAdSize;
        // The view is built here, so the ad id and size are fixed for this object's life; a
        // different size needs a new instance.
        instreamVideoAdView = new InstreamVideoAdView(this.mContext, this.adId,this.mAdSize);
    }

    @Override
    public void destroy() {
        instreamVideoAdView.destroy();
    }

    @Override
    public void setAdListener(SlotAdListener mListener) {
        InstreamVideoAdListener mAdListener=new InstreamVideoAdListener() {

            @Override
            public void onAdVideoComplete(Ad ad) {
                mListener.onAdComplete();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Only the error message text is passed on; the Ad and the error code are dropped.
                mListener.onError(adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                mListener.onAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
                mListener.onAdClicked();
            }
        };
        // Each call installs a fresh adapter on the wrapped view.
        instreamVideoAdView.setAdListener(mAdListener);
    }

    @Override
    public void loadAd() {
        instreamVideoAdView.loadAd();
    }

    @Override
    public boolean isAdLoaded() {
        return instreamVideoAdView.isAdLoaded();
    }

    @Override
    public void show() {
        instreamVideoAdView.show();
    }

    @Override
    public View getAdView() {
        return instreamVideoAdView;
    }
}
