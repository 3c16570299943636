/*
 * Stand-in for the Cocos2d-x engine's activity (the engine and its renderer are not part of this
 * project): a plain view in place of the GL surface, a thread for GL-thread work, and the native
 * game library named by the activity's android.app.lib_name meta-data.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxActivity extends Activity {

    private static HandlerThread glThread;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            System.loadLibrary(info.metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    /** The stand-in shows no virtual buttons to hide. */
    public void setEnableVirtualButton(boolean value) {
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(Runnable runnable) {
        synchronized (Cocos2dxActivity.class) {
            if (glThread == null) {
                glThread = new HandlerThread("GLThread");
                glThread.start();
            }
        }
        new Handler(glThread.getLooper()).post(runnable);
    }
}
