/*
 * Keeps a process-wide singleton that records a signed-in player's finished matches in a Firebase
 * Realtime Database and counts wins, losses and draws under that player's node.
 * getInstance(playerId) creates the instance once and binds it to the player's node. Every call to
 * it also starts a fresh FBMatch with a new push key under fbMatches. init stores the player
 * profile if the node does not exist yet. setOpponent fills in the current match, and matchOver
 * writes it and bumps one counter. Every write returns early unless enableDBPlayers is set, the
 * player id is non-empty, gpgAuth is true and the references exist; exceptions are swallowed.
 */
package com.solverel.onlinematch;

import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.config.NortarenConfig;
import ma.solverel.modules.online.FBMatch;
import ma.solverel.modules.online.FBMatchConst;
import ma.solverel.modules.online.FBPlayer;

public class FBMatchPlayers {
    private static final String TAG = "FBMatchPlayers";

    /**
     * Stays null until getInstance(playerId) runs and again after removeInstance, so getInstance()
     * can return null.
     */
    private static FBMatchPlayers fbMatchPlayers;

    /**
     * Taken only in updateMatch; initMatch replaces fbMatch and mMatchRef without holding it.
     */
    private final Object lock = new Object();
    private final FBPlayer fbPlayer;
    private FBMatch fbMatch;
    private DatabaseReference mPlayerRootDBRef;
    private String mPlayerId;
    private DatabaseReference mPlayerRef;
    private DatabaseReference mMatchRef;

    private FBMatchPlayers() {
        this.fbPlayer = new FBPlayer();

        try {
            // Read before initPlayer so that getDatabaseRefPlayers sees the current players
            // database reference; if reading throws, both fields keep their previous values.
            FBMatchConst.enableDBPlayers = FirebaseRemoteConfig.getInstance().getBoolean("FB_ENABLE_DB_PLAYERS");

            FBMatchConst.databaseRefPlayers = FirebaseRemoteConfig.getInstance().getString("ONLINE_DB_REF_PLAYERS");
            // An empty players reference turns off every write, even though getDatabaseRefPlayers
            // would fall back to the default database.
            if (TextUtils.isEmpty(FBMatchConst.databaseRefPlayers)) {
                FBMatchConst.enableDBPlayers = false;
            }
        }
        catch (Throwable e) {}
    }


    /**
     * Only the first call creates the instance and uses playerId. Later calls ignore it, but each
     * call reruns initMatch, which starts a fresh match record.
     */
    public static synchronized FBMatchPlayers getInstance(String playerId) {
        if (fbMatchPlayers == null) {
            fbMatchPlayers = new FBMatchPlayers();
            fbMatchPlayers.initPlayer(playerId);
        }
        fbMatchPlayers.initMatch();
        return fbMatchPlayers;
    }

    private void initPlayer(String playerId) {
        try {

            String playersRoot;
            // The root is chosen here, but init and matchOver return when gpgAuth is false, so
            // nothing shown here writes under the anonymous root.
            if (BDGameConfig.gpgAuth == false) {
                playersRoot = "/PlayerAnonymous";
            } else {
                playersRoot = "/PlayerRoot";
            }

            this.mPlayerId = playerId;
            fbPlayer.setpId(playerId);
            mPlayerRootDBRef = getDatabaseRefPlayers().getReference(playersRoot);
            // A null or empty id leaves mPlayerRef and mMatchRef null, which makes init, matchOver
            // and updateMatch do nothing.
            if (!TextUtils.isEmpty(mPlayerId)) {
                mPlayerRef = mPlayerRootDBRef.child(mPlayerId);
                // push only makes a new child key; nothing is stored until updateMatch, and
                // initMatch replaces this key right after construction.
                mMatchRef = mPlayerRef.child("fbMatches").push();
            }
        }
        catch (Throwable t) {
        }
    }

    private void initMatch() {
        try {
            FBMatchConst.enableDBPlayers = FirebaseRemoteConfig.getInstance().getBoolean("FB_ENABLE_DB_PLAYERS");

            FBMatchConst.databaseRefPlayers = FirebaseRemoteConfig.getInstance().getString("ONLINE_DB_REF_PLAYERS");
            if (TextUtils.isEmpty(FBMatchConst.databaseRefPlayers)) {
                FBMatchConst.enableDBPlayers = false;
            }

            // A new FBMatch drops the previous opponent, scores and result; the TIMESTAMP
            // placeholder is filled in by the server when the record is written.
            fbMatch = new FBMatch();
            fbMatch.setTime(ServerValue.TIMESTAMP);

            if (mPlayerRef != null) {
                // Each match gets its own child key, so earlier match records are kept.
                mMatchRef = mPlayerRef.child("fbMatches").push();
            }
        }
        catch (Throwable t) {
        }
    }

    /**
     * Return the players database, or the default one when no players database is configured
     */
    private static FirebaseDatabase getDatabaseRefPlayers() {
        NortarenConfig.log(TAG, "FBMatchConst.databaseRefPlayers=" + FBMatchConst.databaseRefPlayers);
        if (TextUtils.isEmpty(FBMatchConst.databaseRefPlayers)){
            return FirebaseDatabase.getInstance();
        }else{
            return FirebaseDatabase.getInstance(FBMatchConst.databaseRefPlayers);
        }

    }

    /**
     * For example, scoreP 3 and scoreO 5 give "L": the match is written with won "L" and the
     * "lost" counter goes up by one.
     */
    public void matchOver(boolean isBot, int scoreP, int scoreO) {

        try {
            if (!FBMatchConst.enableDBPlayers) return;
            if (TextUtils.isEmpty(mPlayerId)) return;
            if (BDGameConfig.gpgAuth == false) return;
            if (mPlayerRef == null) return;
            if (fbMatch == null) return;

            fbMatch.setScoreP(scoreP);
            fbMatch.setScoreO(scoreO);

            // Equal scores keep "D" and count as a draw.
            String won = "D";
            if (scoreP > scoreO) {
                won = "W";
            }
            else if (scoreP < scoreO) {
                won = "L";
            }

            fbMatch.setWon(won);

            // The match record is written first, then the counter is incremented in a separate
            // transaction, so one can succeed without the other.
            updateMatch(isBot);
            increment(won);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void increment(String won) {
        try {
            String key = null;
            if ("W".equals(won)) {
                key = "won";
            }
            else if ("L".equals(won)) {
                key = "lost";
            }
            else if ("D".equals(won)) {
                key = "draw";
            }

            // Only "W", "L" and "D" map to a counter; any other value increments nothing.
            if (TextUtils.isEmpty(key)) return;

            mPlayerRef.child(key).runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    try {
                        // A missing counter reads as null and becomes 1; a stored 4 becomes 5. The
                        // transaction may rerun on conflicting writes, and each rerun recomputes
                        // from the fresh value.
                        Long count = mutableData.getValue(Long.class);
                        if (count == null) {
                            mutableData.setValue(1);
                        }
                        else {
                            mutableData.setValue(count + 1);
                        }
                    }
                    catch (Exception e) {}

                    return Transaction.success(mutableData);
                }

                // The outcome is ignored, so a failed increment goes unreported.
                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

                }
            });
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void updateMatch(boolean isBot) {
        try {
            synchronized (lock) {
                NortarenConfig.log(TAG, "mMatchRef:" + mMatchRef);
                if (mMatchRef == null) return;
                if (fbMatch == null) return;


                fbMatch.setBot(isBot);
                // Overwrites the whole node at mMatchRef with the current fbMatch, including any
                // opponent set through setOpponent.
                mMatchRef.setValue(fbMatch);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * The profile fields are set on the shared fbPlayer before the read, so they are part of the
     * object stored if the player is new.
     */
    public void init(String pGameId, String pName) {
        NortarenConfig.log(TAG, "mPlayerId:" + mPlayerId);
        if (!FBMatchConst.enableDBPlayers) return;
        if (TextUtils.isEmpty(mPlayerId)) return;
        if (BDGameConfig.gpgAuth == false) return;
        if (mPlayerRef == null) return;
        if (fbMatch == null) return;

        try {

            NortarenConfig.log(TAG, " A2 ");
            fbPlayer.setpGameId(pGameId);
            fbPlayer.setpName(pName);
            fbPlayer.setFrom("GooglePlay");

            // The thread only registers a one-time read, and the check and write happen in its
            // callback, so init returns before the profile is stored.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NortarenConfig.log(TAG, " A3 ");
                    mPlayerRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                FBPlayer fbPlayerDB = dataSnapshot.getValue(FBPlayer.class);
                                NortarenConfig.log(TAG, "fbPlayer:" + fbPlayerDB);
                                // Store the player only when not yet in the database
                                if (fbPlayerDB == null) {
                                    mPlayerRef.setValue(fbPlayer);
                                }
                            }
                            catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }
            }).start();
            NortarenConfig.log(TAG, " A4 ");

        }
        catch (Throwable  t) {
            t.printStackTrace();
        }
    }

    /**
     * These values are saved only by the next updateMatch. initMatch replaces fbMatch, so they must be
     * set after getInstance(playerId).
     */
    public void setOpponent(String oid, String oname) {
        try {
            if (fbMatch == null) return;
            fbMatch.setoId(oid);
            fbMatch.setoName(oname);
        }
        catch (Throwable t) {}
    }

    /**
     * Unlike getInstance(playerId), this does not call initMatch, so the current match record and
     * its key are kept.
     */
    public static FBMatchPlayers getInstance() {
        return fbMatchPlayers;
    }

    /**
     * The next getInstance(playerId) then builds a new instance bound to the id it is given.
     */
    public static void removeInstance() {
        fbMatchPlayers = null;
    }

    /**
     * Returns the shared FBPlayer itself, and init's profile write stores whatever fields it holds
     * at that moment.
     */
    public FBPlayer getFbPlayer() {
        return fbPlayer;
    }
}
