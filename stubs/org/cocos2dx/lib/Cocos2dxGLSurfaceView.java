/*
 * Stand-in for cocos2d-x's GL view: a plain GLSurfaceView with no renderer (nothing is drawn),
 * focusable like the engine's so the game can take focus back.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
    }
}
