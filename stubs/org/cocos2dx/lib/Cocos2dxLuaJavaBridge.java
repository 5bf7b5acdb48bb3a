/*
 * Stand-in for the Cocos2d-x Lua bridge. There is no Lua VM in this repo, so it stands for the Lua
 * side: every call, retain and release is written to the log under this class's name.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * Returns nothing here, unlike the engine's bridge, whose call returns an int.
     */
    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + ": " + value);
    }

    public static void retainLuaFunction(int luaFunctionId) {
        Log.i(TAG, "retain " + luaFunctionId);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
    }
}
