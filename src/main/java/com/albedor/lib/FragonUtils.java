/*
 * Gives Lua a phone-state permission request with a one-time reply, plus toasts, a system-font
 * listing and ad pass-throughs, all through a singleton whose init must supply the activity first.
 * request_all_permission retains the Lua function and runs request_permission on the UI thread.
 * When the permission is already available, the reply is sent at once; otherwise
 * permission_callback must be called with the user's answer after the system dialog. It then
 * replies "1" or "0" on the GL thread and releases the function.
 */
package com.albedor.lib;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.game.casino.slotmachine.ad.SlotAdHelper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class FragonUtils {

    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_MSG = 2;

    private Cocos2dxActivity m_Activity = null;	// 父activity

    private static FragonUtils instance = new FragonUtils();

    public static FragonUtils Instance(){
        return instance;
    }

    public void init(Cocos2dxActivity activity){
        m_Activity = activity;
    }

	//----------------get_permission-------------------------
	private static final int REQUEST_PERMISSION_READ_PHONE_STATE = 1;
	private static final String LOGTAG = "RequestPermissions";
	/**
	 * Pending Lua function id, or -1 when none; replaced by each request_all_permission call.
	 */
	private static int m_permissionCallBack = -1;

    public void request_permission(){
        // Below API 23, permissions are granted at install, so the result is reported at once, as
        // it is on 23 and up when already granted. Otherwise the answer comes back to the activity
        // with request code REQUEST_PERMISSION_READ_PHONE_STATE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Check if the extra permissions have been granted...
            if (m_Activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                requestPhoneStatePermission();
            }else{
                permission_callback(true);
            }
        }else{
            permission_callback(true);
        }
    }

    /**
     * Public so the runtime permission answer can be reported; a no-op when no Lua function is
     * pending, so repeated answers are ignored.
     */
    public void permission_callback(final boolean result) {
        if (m_permissionCallBack != -1) {
            instance.m_Activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    if(result==false){
                        // A denial also shows a toast and logs the outcome as "0", matching the
                        // value sent to Lua.
                        show_toast("please allow the permission");
						AnalysisUtils.logEvent("permission","READ_PHONE_STATE","0");
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_permissionCallBack, "0");
                    }else {
						AnalysisUtils.logEvent("permission","READ_PHONE_STATE","1");
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_permissionCallBack, "1");
                    }
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(m_permissionCallBack);
                    m_permissionCallBack = -1;
                }
            });
        }

    }

    @TargetApi(23)
    private void requestPhoneStatePermission() {
        // The request code marks the answer as belonging to this phone-state request.
        m_Activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_READ_PHONE_STATE);
    }



    public static void show_toast(final String text){
        instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance.m_Activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void request_all_permission(final int luaFunId){
        // An earlier pending function is released so only the latest caller is answered.
        if(m_permissionCallBack != -1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(m_permissionCallBack);
        }
        m_permissionCallBack = luaFunId;
        Cocos2dxLuaJavaBridge.retainLuaFunction(m_permissionCallBack);

        instance.m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.request_permission();
            }
        });
    }

	public static String get_system_fonts(){
		// Lists only files ending in ".ttf"; e.g.
		// "/system/fonts/A.ttf@@@1200###/system/fonts/B.ttf@@@900###", with the size in bytes.
		String path = "/system/fonts";
		File [] files =new File(path).listFiles();
		String ret = "";
		for(File file : files) {
			if(file.isFile()) {
				String filePath = file.getPath();
				if (filePath.endsWith(".ttf")) {
					long filesize = file.length();
					ret = ret + filePath + "@@@" + filesize + "###";
				}
			}
		}
		return ret;
	}

	public static void loadAd(String AdId, String AdType, String AdFlavor){
		// Straight pass-through to the ad helper; called from Lua.
		SlotAdHelper.loadAd(AdId,AdType,AdFlavor);
	}

	public static void showAd(){
		SlotAdHelper.showAd();
	}

}
