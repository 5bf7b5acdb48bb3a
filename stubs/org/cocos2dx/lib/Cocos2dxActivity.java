/*
 * Stand-in for the Cocos2d-x engine's activity, which is not part of this repo. There is no GL
 * surface here: the GL thread is stood in by a Handler on the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private final Handler glThread = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}
