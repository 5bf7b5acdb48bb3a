/*
 * Sets up the game's activity: on create it initialises the Facebook, Google and FragonUtils
 * helpers with this activity, gives SlotAdHelper a handler and starts WifiHelper. Ad requests
 * arrive as handler messages. loadAd puts a view on screen, and showAd shows that view only once a
 * show request and a finished load have both happened. Activity results, permission answers and
 * lifecycle events are passed on to the helpers that need them.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.albedor.lib.FacebookHelper;
import com.albedor.lib.FragonUtils;
import com.albedor.lib.GoogleServiceHelper;
import com.albedor.lib.WifiHelper;
import com.game.casino.slotmachine.ad.SlotAdBean;
import com.game.casino.slotmachine.ad.SlotAdHelper;
import com.game.casino.slotmachine.ad.SlotAdListener;
import com.game.casino.slotmachine.ad.SlotAdView;
import com.game.casino.slotmachine.ad.SlotAdsFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: joins the helpers that Lua calls to the activity, serves the ad messages
 * that SlotAdHelper sends, and starts WifiHelper so that it reads the RSSI.
 */
public class AppActivity extends Cocos2dxActivity {

    private static final String TAG = "AppActivity";
    /**
     * Only answers to this request code are passed on to FragonUtils.
     */
    private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 1;

    /**
     * Holds the newest ad view created. It is null until one is created, and again after removeAd
     * takes it.
     */
    private SlotAdView mSlotAdView;
    // showAd may come before the ad has loaded; it is then shown once loaded
    private boolean mShowAdWhenLoaded = false;

    /**
     * The handler is bound to the main looper, so ad views are created and shown on the UI thread
     * whichever thread posts the message.
     */
    private final Handler mAdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == Constans.load_AD) {
                loadAd((SlotAdBean) msg.obj);
            } else if (msg.what == Constans.SHOW_AD) {
                // Setting the flag before showAd lets the show wait for onAdLoaded if the ad is
                // still loading.
                mShowAdWhenLoaded = true;
                showAd();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookHelper.Instance().init(this);
        GoogleServiceHelper.Instance().init(this);
        FragonUtils.Instance().init(this);
        SlotAdHelper.init(mAdHandler);
        startActivity(new Intent(this, WifiHelper.class));
    }

    private void loadAd(SlotAdBean bean) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final SlotAdView adView = SlotAdsFactory.createAdView(bean, this, metrics.widthPixels, metrics.heightPixels);
        // The factory gives null for ads it can't serve, and then nothing is added to the screen.
        if (adView == null) {
            return;
        }
        // Replacing the field means a show request targets only the newest ad. An older view stays
        // on screen until its own listener removes it.
        mSlotAdView = adView;
        addContentView(adView.getAdView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener works on the captured adView, not on mSlotAdView, so a late callback from
        // an older ad removes that older ad.
        adView.setAdListener(new SlotAdListener() {
            @Override
            public void onError(String error) {
                Log.e(TAG, "ad error: " + error);
                removeAd(adView);
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "ad loaded");
                // The ad is shown here only if a show request has already come; otherwise it waits
                // for the next SHOW_AD.
                showAd();
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "ad clicked");
            }

            @Override
            public void onAdComplete() {
                Log.d(TAG, "ad complete");
                removeAd(adView);
            }
        });
        adView.loadAd();
    }

    private void showAd() {
        // Clearing the flag before showing means each request shows at most one ad.
        if (mShowAdWhenLoaded && mSlotAdView != null && mSlotAdView.isAdLoaded()) {
            mShowAdWhenLoaded = false;
            mSlotAdView.show();
        }
    }

    private void removeAd(SlotAdView adView) {
        ((ViewGroup) adView.getAdView().getParent()).removeView(adView.getAdView());
        adView.destroy();
        // A newer ad loaded since this one keeps its place in the field.
        if (mSlotAdView == adView) {
            mSlotAdView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.Instance().onActivityResult(requestCode, resultCode, data);
        GoogleServiceHelper.Instance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_READ_PHONE_STATE) {
            // An empty result array, as when the request is interrupted, counts as denied.
            FragonUtils.Instance().permission_callback(
                    grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookHelper.Instance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FacebookHelper.Instance().onPause();
    }

    @Override
    protected void onDestroy() {
        // The helpers are released while the activity is still alive, before super.onDestroy.
        FacebookHelper.Instance().onDestroy();
        GoogleServiceHelper.Instance().onDestroy();
        super.onDestroy();
    }
}
