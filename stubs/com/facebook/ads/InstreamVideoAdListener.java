/*
 * Stand-in for Facebook Audience Network's in-stream video listener.
 */
package com.facebook.ads;

public interface InstreamVideoAdListener {

    void onAdVideoComplete(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
