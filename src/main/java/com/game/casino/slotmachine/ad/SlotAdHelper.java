/*
 * Static front end that posts ad load and show requests as messages to a handler supplied through
 * init.
 */
package com.game.casino.slotmachine.ad;

import android.os.Handler;
import android.os.Message;

import org.cocos2dx.lua.Constans;

public class SlotAdHelper {


    private static Handler mHandler = null;

    public static void init(Handler handler) {
        mHandler = handler;
    }


    public static void loadAd(String AdId, String AdType, String AdFlavor) {

        // Requires init to have run: mHandler starts null, so calling first throws
        // NullPointerException.
        Message msg = mHandler.obtainMessage();
        msg.what = Constans.load_AD;
        msg.obj = new SlotAdBean(AdId, AdType, AdFlavor);
        msg.sendToTarget();
    }


    public static void showAd() {
        Message msg = mHandler.obtainMessage();
        msg.what = Constans.SHOW_AD;
        msg.sendToTarget();
    }

}
