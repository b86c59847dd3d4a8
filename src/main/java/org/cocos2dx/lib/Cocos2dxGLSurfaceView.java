package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game's GL view: draws through its Cocos2dxRenderer and keeps the edit text that takes the
 * game's text input.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private Cocos2dxEditText mCocos2dxEditText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        setRenderer(renderer);
    }

    public void setCocos2dxEditText(Cocos2dxEditText editText) {
        mCocos2dxEditText = editText;
    }
}
