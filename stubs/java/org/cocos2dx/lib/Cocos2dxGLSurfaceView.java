/*
 * Stand-in for the Cocos2d-x GL surface: a plain green table with the game's name, since the
 * engine's renderer is not part of this project.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class Cocos2dxGLSurfaceView extends TextView {

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0, 100, 40));
        setTextColor(Color.WHITE);
        setTextSize(32);
        setGravity(Gravity.CENTER);
        setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public void setMultipleTouchEnabled(boolean multipleTouchEnabled) {
    }
}
