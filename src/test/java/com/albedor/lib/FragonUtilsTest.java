/*
 * Tests FragonUtils through the launched AppActivity. The phone-state permission request is
 * answered by calling the activity's onRequestPermissionsResult, and its result reaches Lua; the
 * toast and the system font list are read directly.
 */
package com.albedor.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Lua;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FragonUtilsTest {

    private AppActivity activity;

    @Before
    public void launch() {
        activity = Lua.launch();
    }

    private void answerPermission(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 1 is the only request code that AppActivity passes on to FragonUtils; any other
        // code would leave Lua unanswered.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void permissionGrantedGivesOne() {
        FragonUtils.request_all_permission(81);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("1", Lua.await(81));
    }

    @Test
    public void permissionDeniedGivesZeroAndAsksForIt() {
        FragonUtils.request_all_permission(82);
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("0", Lua.await(82));
        assertEquals("please allow the permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneStateAlreadyGrantedGivesOneAndCameraDoesNotCount() {
        // Only READ_PHONE_STATE decides the outcome, so holding CAMERA alone still leads to a
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragonUtils.request_all_permission(83);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("1", Lua.await(83));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        FragonUtils.request_all_permission(84);
        // With the permission already held, "1" arrives without any permission reply.
        assertEquals("1", Lua.await(84));
    }

    @Test
    public void toastShowsTheText() {
        FragonUtils.show_toast("Jackpot!");
        // The toast is shown through the main looper, so the looper must run before the check.
        Lua.idle();
        assertEquals("Jackpot!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemFontsListEachTtfWithItsSize() throws Exception {
        // Uses the real /system/fonts path on the test machine and creates it only if it is
        // missing.
        File fonts = new File("/system/fonts");
        File system = fonts.getParentFile();
        boolean madeSystem = system.mkdir();
        boolean madeFonts = fonts.mkdir();
        File notes = new File(fonts, "notes-test.txt");
        File font = new File(fonts, "Casino-test.ttf");
        try {
            Files.write(notes.toPath(), new byte[5]);
            // A file that doesn't end in .ttf is left out of the list.
            assertEquals("", FragonUtils.get_system_fonts());
            Files.write(font.toPath(), new byte[3]);
            // Each entry is the path, "@@@", the size in bytes and then "###", so the 3-byte font
            // gives ...@@@3###.
            assertEquals("/system/fonts/Casino-test.ttf@@@3###", FragonUtils.get_system_fonts());
        } finally {
            font.delete();
            notes.delete();
            // Only directories this test created are removed, so an existing /system/fonts stays.
            if (madeFonts) {
                fonts.delete();
            }
            if (madeSystem) {
                system.delete();
            }
        }
    }
}
