package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.albedor.lib.FacebookHelper;
import com.albedor.lib.WifiHelper;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** S1: the launcher comes up as AppActivity and joins the helpers, results and WifiHelper. */
    @Test
    public void launchJoinsEveryPart() {
        AppActivity activity = Lua.launch();

        Intent wifi = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiHelper.class.getName(), wifi.getComponent().getClassName());

        FacebookHelper.login(11);
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals("0", Lua.await(11));
        assertTrue(Lua.released(11));
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").size() > 0);
    }
}
