/*
 * launch and destroy step AppActivity through its lifecycle, while calls, released and await read
 * back what the bridge logged under its tag for each Lua function id.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Plays Android's start of the app and the Lua side, which reads what the bridge delivered. */
public final class Lua {

    /**
     * The bridge writes its "call <id>: <value>" and "release <id>" lines under this log tag.
     */
    private static final String BRIDGE = "Cocos2dxLuaJavaBridge";

    /**
     * launch keeps the controller here so destroy can end the same activity; destroy needs launch
     * to have run first.
     */
    private static ActivityController<AppActivity> launched;

    /** Launches the activity that the manifest names as the launcher, as Android does. */
    public static AppActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        // Fails the test if the manifest's launcher is some other activity.
        assertEquals(AppActivity.class.getName(), launcher.activityInfo.name);
        launched = Robolectric.buildActivity(AppActivity.class, main.setClassName(context, launcher.activityInfo.name));
        // setup runs create through resume, so onCreate has already started WifiHelper when this
        // returns.
        return launched.setup().get();
    }

    /** Ends the launched activity as Android does when the user leaves the game. */
    public static void destroy() {
        launched.pause().stop().destroy();
    }

    /** The values delivered to the Lua function so far. */
    public static List<String> calls(int luaFunctionId) {
        List<String> values = new ArrayList<>();
        // The colon keeps ids apart: for id 2, "call 21: 0" does not match, while "call 2: 0"
        // gives "0".
        String prefix = "call " + luaFunctionId + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BRIDGE)) {
            if (item.msg.startsWith(prefix)) {
                values.add(item.msg.substring(prefix.length()));
            }
        }
        return values;
    }

    public static boolean released(int luaFunctionId) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BRIDGE)) {
            // An exact match is used, so "release 11" is not taken for id 1.
            if (item.msg.equals("release " + luaFunctionId)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the Lua function has been called once, and gives what it got. */
    public static String await(int luaFunctionId) {
        // Waits up to 10 seconds, because some answers come from other threads, such as the local
        // HTTP server's.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> values = calls(luaFunctionId);
            if (!values.isEmpty()) {
                // More than one call to the same id fails the test.
                assertEquals(1, values.size());
                return values.get(0);
            }
            try {
                // Sleeping gives background threads time to post their results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Lua function " + luaFunctionId + " was never called");
        // fail throws, so this line is never reached.
        return null;
    }

    public static void idle() {
        // Runs only the tasks already queued, without waiting for background work.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
