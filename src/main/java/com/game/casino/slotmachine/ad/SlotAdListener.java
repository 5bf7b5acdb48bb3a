/*
 * Callbacks an ad view forwards for load, click, completion and errors.
 */
package com.game.casino.slotmachine.ad;

public interface SlotAdListener {

    void onError(String error);

    void onAdLoaded();

    void onAdClicked();

    void onAdComplete();

}
