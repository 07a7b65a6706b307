/*
 * Stand-in for cocos2d-x's Cocos2dxActivity (the game engine is not rebuilt here). It shows the
 * GL view that onCreateView() builds, answers the running activity from getContext() and runs
 * GL-thread work on the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * In this stub the work runs on the main looper, while cocos2d-x queues it on the GL view's
     * render thread.
     */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
