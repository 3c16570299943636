/*
 * Copies tuning values from Firebase Remote Config into the static fields of FBMatchConst, which
 * the online match code reads. Timeouts are copied only when positive. The two flags and the two
 * database references are always overwritten, so init must run after the remote values are
 * available for those settings to take effect.
 */
package com.solverel.onlinematch;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ma.solverel.modules.online.FBMatchConst;

public class FBConstants {

    public static void init(){

        // A zero or negative remote value, which is also what getLong returns for a missing key,
        // leaves the timeout FBMatchConst already holds.
        long OnlineMatchingTimeout = FirebaseRemoteConfig.getInstance().getLong("OnlineMatchingTimeout");
        if(OnlineMatchingTimeout > 0)
            FBMatchConst.FB_MATCHING_TIMEOUT = OnlineMatchingTimeout;

        long OnlinePlayTimeout = FirebaseRemoteConfig.getInstance().getLong("OnlinePlayTimeout");
        if(OnlinePlayTimeout > 0)
            FBMatchConst.FB_PLAY_TIMEOUT = OnlinePlayTimeout;

        long OnlineUserTookTimeTimeout = FirebaseRemoteConfig.getInstance().getLong("OnlineUserTookTimeTimeout");
        if(OnlineUserTookTimeTimeout > 0)
            FBMatchConst.FB_USER_TOOK_TIME_TIMEOUT = OnlineUserTookTimeTimeout;


        long OnlineUserLeftTimeout = FirebaseRemoteConfig.getInstance().getLong("OnlineUserLeftTimeout");
        if(OnlineUserLeftTimeout > 0)
            FBMatchConst.FB_USER_LEFT_TIMEOUT = OnlineUserLeftTimeout;


        long OnlineInternetTimeout = FirebaseRemoteConfig.getInstance().getLong("OnlineInternetTimeout");
        if(OnlineInternetTimeout > 0)
            FBMatchConst.FB_INTERNET_TIMEOUT = OnlineInternetTimeout;


        // Unlike the timeouts, these assignments have no guard, so a key that is missing remotely
        // replaces any earlier value with the library's default.
        FBMatchConst.FB_INTERNET_CHECK_ENABLE = FirebaseRemoteConfig.getInstance().getBoolean("OnlineCheckInternetEnable");

        FBMatchConst.enableMatchingTimeout = FirebaseRemoteConfig.getInstance().getBoolean("OnlineEnableMatchingTimeoutV2");

        FBMatchConst.databaseRef = FirebaseRemoteConfig.getInstance().getString("ONLINE_DB_REF_V2");

        FBMatchConst.databaseRefPlayers = FirebaseRemoteConfig.getInstance().getString("ONLINE_DB_REF_PLAYERS");
    }

}
