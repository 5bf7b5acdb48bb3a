package com.albedor.lib;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The RSSI is only read when this activity is created. Until then wifiHelper passes 0.
 */
public class WifiHelper extends AppCompatActivity {
    private static int rssi = 0;
    // Passes the last RSSI read in onCreate to the Lua callback
    public static void wifiHelper(int luaFunc)
    {
        System.out.println("这里是WifiHelper的调用函数里面");
        // The function is called once and then released here.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, ""+rssi);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WifiManager wifi_service = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifi_service.getConnectionInfo();
        rssi = wifiInfo.getRssi();
        // Nothing to show: leave the game on screen
        finish();
    }
}
