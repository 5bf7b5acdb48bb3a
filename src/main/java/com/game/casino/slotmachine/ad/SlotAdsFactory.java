/*
 * Builds a SlotAdView from a SlotAdBean, sizing it in dp from pixel dimensions.
 */
package com.game.casino.slotmachine.ad;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.game.casino.slotmachine.facebook.FacebookVedioView;

import org.cocos2dx.lua.Constans;

public class SlotAdsFactory {

    public static SlotAdView createAdView(SlotAdBean mSlotAdBean, Context mContext, int adVedioViewWidth, int adVedioViewHeight) {
        SlotAdView mSlotAdView=null;
        // Only facebook flavor with vedio type yields a view; other combinations return null.
        if (mSlotAdBean.getAdFlavor().equals(Constans.AD_FLAVOUR_FACEBOOK) && mSlotAdBean.getAdType().equals(Constans.AD_TYPE_VEDIO)) {
            AdSize mAdSize = new AdSize(pxToDP(adVedioViewWidth, mContext),pxToDP(adVedioViewHeight, mContext));
            mSlotAdView= new FacebookVedioView(mContext, mSlotAdBean.getAdId(), mAdSize);
        }

        return mSlotAdView;
    }



    private static int pxToDP(int px,Context mContext){
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Truncates: 300 px at density 2.0 gives 150 dp, and at 3.0, 301 px gives 100.
        return (int)(px/scale);
    }


}
