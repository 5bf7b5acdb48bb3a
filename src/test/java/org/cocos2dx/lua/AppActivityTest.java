/*
 * Tests AppActivity as a whole against the real manifest. The launch starts WifiHelper and routes
 * results; Facebook video ads are shown, clicked and removed; failed ads leave the screen
 * unchanged; and the RSSI read by WifiHelper reaches Lua.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;

import com.albedor.lib.FacebookHelper;
import com.albedor.lib.FragonUtils;
import com.albedor.lib.WifiHelper;
import com.facebook.ads.InstreamVideoAdView;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** S1: the launcher comes up as AppActivity and joins the helpers, results and WifiHelper. */
    @Test
    public void launchJoinsEveryPart() {
        AppActivity activity = Lua.launch();

        Intent wifi = shadowOf(activity).getNextStartedActivity();
        // WifiHelper is the first activity that onCreate starts.
        assertEquals(WifiHelper.class.getName(), wifi.getComponent().getClassName());

        FacebookHelper.login(11);
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        // A cancelled login can reach Lua only through AppActivity.onActivityResult passing it to
        // FacebookHelper.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("0", Lua.await(11));
        assertTrue(Lua.released(11));
        // A line under the AppEventsLogger tag shows that the Facebook helper ran during launch.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").size() > 0);
    }

    private static List<String> activityLog() {
        // Reads the ad listener's log lines, which are tagged with AppActivity's TAG.
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppActivity")) {
            logged.add(item.msg);
        }
        return logged;
    }

    /** U4: a Facebook video ad is put on screen, shown once loaded, and taken off when it ends. */
    @Test
    public void videoAdIsShownOnceLoadedAndLeavesWhenItEnds() {
        AppActivity activity = Lua.launch();
        FragonUtils.loadAd("placement-1", "vedio", "facebook");
        // Show is asked for before the ad has loaded, and the ad appears only when loading ends.
        FragonUtils.showAd();
        Lua.idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // addContentView appends, so the newest ad is the last child of the content view.
        InstreamVideoAdView ad = (InstreamVideoAdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        assertTrue(activityLog().contains("ad clicked"));

        // Advancing the main looper by the video's length ends the video, and onAdComplete then
        // removes and destroys the view.
        ShadowLooper.idleMainLooper(InstreamVideoAdView.VIDEO_MILLIS, TimeUnit.MILLISECONDS);
        assertEquals(null, ad.getParent());
        assertFalse(ad.isAdLoaded());
    }

    @Test
    public void failedOrUnservedAdsLeaveNothingOnScreen() {
        AppActivity activity = Lua.launch();
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        int views = content.getChildCount();
        // An empty placement fails with "No placement id", and its view is removed in onError; the
        // banner and admob requests add nothing either.
        FragonUtils.loadAd("", "vedio", "facebook");
        FragonUtils.loadAd("placement-1", "banner", "facebook");
        FragonUtils.loadAd("placement-1", "vedio", "admob");
        FragonUtils.showAd();
        Lua.idle();
        assertEquals(views, content.getChildCount());
        assertTrue(activityLog().contains("ad error: No placement id"));
    }

    /** U5: Lua gets the RSSI that the WifiHelper started by AppActivity read, and it does not stay. */
    @Test
    public void wifiStrengthReadAtStartReachesLua() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The RSSI is set before launch so that WifiHelper reads it when it starts.
        shadowOf(info).setRssi(-61);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        AppActivity activity = Lua.launch();
        // WifiHelper is built from the intent AppActivity started, as Android would start it.
        WifiHelper wifiHelper = Robolectric.buildActivity(WifiHelper.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // It finishes itself once created, so no screen stays over the game.
        assertTrue(wifiHelper.isFinishing());
        WifiHelper.wifiHelper(71);
        // The value reaches Lua as a decimal string.
        assertEquals("-61", Lua.await(71));
    }
}
