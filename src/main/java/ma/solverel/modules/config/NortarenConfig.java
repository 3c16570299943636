package ma.solverel.modules.config;

import android.util.Log;

/**
 * Shared logging for the game's modules.
 */
public class NortarenConfig {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
