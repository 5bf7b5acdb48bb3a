package com.game.casino.slotmachine.ad;

import android.view.View;

/**
 * Common wrapper around a platform ad view, built by SlotAdsFactory.
 */
public interface SlotAdView {

    void setAdListener(SlotAdListener slotAdListener);

    //加载ad
    void loadAd();

    //判断ad 在不在
    boolean isAdLoaded();

    //展示广告
    void show();


    //获取广告的view
    View getAdView();

    //销毁
    void destroy();


}
