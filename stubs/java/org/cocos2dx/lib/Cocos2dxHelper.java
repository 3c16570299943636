/*
 * Stand-in for the Cocos2d-x engine's Java helper: the engine's key/value store, kept in the same
 * preferences file as BDGameConfig's helpers, and the random player names.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.config.RondaGameConfig;

public class Cocos2dxHelper {

    private static Context sContext;

    static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(BDGameConfig.PREFS_NAME, 0);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String genNameRandom() {
        return RondaGameConfig.genRandomName();
    }
}
