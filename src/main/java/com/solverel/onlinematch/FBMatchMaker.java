/*
 * Pairs two players through Firebase Realtime Database and then relays their game messages.
 * findMatch first runs a Matcher transaction over the challenge root, which is keyed by date and
 * then room id, to claim another player's open challenge. If nothing can be claimed, a
 * SelfChallengeManager publishes this player's own challenge and game record and waits for someone
 * to mark it matched; an optional timer then runs MatcherTimeout, which flags the challenge
 * ignored and switches to a bot opponent. Once linked, eventListener consumes the opponent's
 * messages, broadcast writes this player's own, and two main-looper timers watch for silence. stop
 * ends a session, and initInstance resets the single shared instance, which getInstance calls on
 * every request.
 */
package com.solverel.onlinematch;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.UUID;

import ma.solverel.modules.config.NortarenConfig;
import ma.solverel.modules.config.RondaGameConfig;
import ma.solverel.modules.online.FBChallenge;
import ma.solverel.modules.online.FBGameMoves;
import ma.solverel.modules.online.FBMatchConst;
import ma.solverel.modules.utils.NortarenConstants;
import ma.solverel.modules.utils.RondaGameConstantes;
import ma.solverel.modules.utils.RondaJSON;

public class FBMatchMaker {

    /**
     * The one shared instance, created by the three-argument getInstance and cleared by
     * removeInstance; the timeout task and MatcherTimeout return early when it is null.
     */
    private static FBMatchMaker fbMatchMaker;

    private Matcher mMatcher;
    private SelfChallengeManager mSelfChallengeManager;

    /**
     * One-shot timer, armed only after this player publishes its own challenge and
     * enableMatchingTimeout is set; it is cancelled once a match is found and in stop and
     * initInstance.
     */
    private Timer timerNoPlayer;
    /**
     * Both runnables are created lazily on first use and then reused, so removeCallbacks with the
     * same object reliably cancels a pending post.
     */
    private Runnable timerRespRunnable;
    private Runnable timerAskRunnable;


    /**
     * Both handlers are bound to the main looper, so the silence-timer callbacks run on the UI
     * thread.
     */
    private final Handler timerRespHandler = new Handler(Looper.getMainLooper());
    private final Handler timerAskHandler = new Handler(Looper.getMainLooper());
    private String mOpponentId;
    private String mOpponentName;
    private String mOpponentPicEnc;
    private String mPlayerId;
    private String mPlayerName;
    private String mPlayerPicEnc;
    /**
     * Set when gameAction receives command 10; while it is true the silence timers fire without
     * ending the session.
     */
    private boolean roundOver;

    /**
     * Local mirror of the game record. Its rondaJSONs map holds every message this side sent or
     * processed, keyed by push key, and its done flags stop a message from being handled twice.
     */
    private final FBGameMoves mGameMovesBO = new FBGameMoves();
    private OnEventGameMoves mOnEventMoves;
    /**
     * Challenge root; its children are keyed by room date, then by room UUID, and each holds an
     * FBChallenge.
     */
    private final DatabaseReference mRootRoomRef;
    private OnMatchMadeCallback mOnComplete;
    /**
     * Game record at /GameMoves/<roomDate>/<roomUUID>; it stays null until a room is claimed or
     * created, and several methods treat null as "no game to talk to".
     */
    private DatabaseReference mGameRecordRef;
    private String roomDate;
    private String roomName;
    private String roomUUID;
    /**
     * Set by stop and cleared by initInstance; most callbacks check it first so that late database
     * events after a stop are ignored.
     */
    private boolean mFinished = false;
    /**
     * True once onMatchFound has run the callback. When it is false, initInstance deletes the
     * abandoned game record and stop counts ILEFT as a no-opponent stat.
     */
    private boolean matchMaked = false;


    /**
     * Serialises message processing in eventListener with broadcast, because both read and write
     * the rondaJSONs map.
     */
    private final Object lock = new Object();

    /**
     * Receives every snapshot of the game record. It refreshes the player fields and then hands
     * each new opponent message to the consumer once.
     */
    private final ValueEventListener eventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            synchronized (lock) {
                NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange Beginning .......................................");
                final FBGameMoves mRemoteGameMovesBO = dataSnapshot.getValue(FBGameMoves.class);
                // A null snapshot means the record was deleted, which is handled as an exit.
                if (mRemoteGameMovesBO == null) {
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > mRemoteGameMovesBO == null ");
                    stop(FBMatchConst.FBMoveAction.EXIT);
                    return;
                }
                if (mRemoteGameMovesBO.getExit()) {
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "mRemoteGameMovesBO.getExit()");

                    // The local exit flag makes event 8 fire once, even though later snapshots
                    // still carry the remote exit flag.
                    if (!mGameMovesBO.getExit()) {
                        mOnEventMoves.onEvent(8, null);
                        mGameMovesBO.setExit(true);
                    }
                    return;
                }
                NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "mRemoteGameMovesBO refreshGameMoves ");
                refreshGameMoves(mRemoteGameMovesBO);
                // Until the local player id is set, there is no way to tell own messages from the
                // opponent's, so nothing is processed.
                if (mPlayerId == null) {
                    return;
                }
                NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "mRemoteGameMovesBO.getRondaJSONs.size:" + mRemoteGameMovesBO.getRondaJSONs().size());


                boolean existSameSender = false;


                // Push keys sort chronologically, so copying them into a TreeMap handles messages
                // in the order they were sent.
                TreeMap<String, RondaJSON> rondaSortedJSONMap = new TreeMap<String, RondaJSON>(mRemoteGameMovesBO.getRondaJSONs());
                for (Map.Entry<String, RondaJSON> entry : rondaSortedJSONMap.entrySet()) {

                    if (entry != null) {
                        if (entry.getValue() == null) {
                            continue;
                        }
                        final String key = entry.getKey();
                        final RondaJSON rondaJSON = entry.getValue();

                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > key:" + key);
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > Type:" + rondaJSON.type);
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > done:" + rondaJSON.done);
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > time:" + rondaJSON.time);
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > sender:" + rondaJSON.sender);
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > mPlayerId:" + mPlayerId);
                        final RondaJSON localRondaJSON = mGameMovesBO.getRondaJSONs().get(key);
                        if (localRondaJSON != null) {
                            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > localRondaJSON:" + localRondaJSON.done);
                        }

                        // A message already marked done on the server is skipped. Marking it done
                        // and then removing it each trigger another snapshot, and without this
                        // check that snapshot would handle the message again.
                        if (rondaJSON.done) {
                            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > Done ");
                            continue;
                        }
                        // Own messages are never forwarded, but an unanswered one means this
                        // player is waiting for the opponent, which arms the response timer after
                        // the loop.
                        if (mPlayerId.equals(rondaJSON.sender)) {
                            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > Same Sender ");
                            existSameSender = true;
                            continue;
                        }
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > Handle ");
                        boolean onEvent = true;
                        // If the message is already done in the local map, it is still marked and
                        // removed on the server, but the consumer is not told again.
                        final RondaJSON existRondaJSON = mGameMovesBO.getRondaJSONs().get(key);
                        if (existRondaJSON != null) {
                            if (existRondaJSON.done) {
                                onEvent = false;
                                NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > Locally done ");
                            }
                        }

                        // Any fresh opponent message proves they are alive, so both silence timers
                        // are cancelled and event 4 is reported; a null reply stops the session as
                        // ILEFT.
                        stopTimers(true);
                        switch (rondaJSON.type) {

                            // The opponent announced leaving, so this player is recorded as
                            // winner. stop(EXIT) writes the record with the exit flag set and
                            // skips the remaining messages.
                            case RondaGameConstantes.RONDA_GSERVICES_USER_LEFT:
                                onEvent = false;
                                NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > RONDA_GSERVICES_USER_LEFT ");
                                mGameMovesBO.setWinner(mPlayerId);
                                stop(FBMatchConst.FBMoveAction.EXIT);
                                return;
                            // A presence ping carries no move; its only effect is the timer reset
                            // done just above.
                            case RondaGameConstantes.RONDA_GSERVICES_I_M_HERE:
                                onEvent = false;
                                NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > RONDA_GSERVICES_I_M_HERE ");
                                break;
                        }
                        // The message is marked done in memory and on the server, kept locally,
                        // then deleted remotely. For example, for key k1, the done write produces
                        // a snapshot where k1 is skipped at the done check, and the removal
                        // produces one without k1.
                        rondaJSON.done = true;
                        mGameRecordRef.child("rondaJSONs").child(key).child("done").setValue(true);
                        mGameMovesBO.getRondaJSONs().put(key, rondaJSON);
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > onEvent:" + onEvent);
                        mGameRecordRef.child("rondaJSONs").child(key).removeValue();
                        if (onEvent) {
                            // A null reply from the consumer ends the session as if this player
                            // left.
                            if (mOnEventMoves.onEvent(1, rondaJSON) == null) {
                                stop(FBMatchConst.FBMoveAction.ILEFT);
                                return;
                            }
                        }
                    }
                }
                // At least one own message is still pending, so the response timer starts to
                // detect an unresponsive opponent.
                if (existSameSender) {
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onDataChange > Start 6 ");
                    waitOutOpponent();
                }

            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Private so that instances come only from getInstance; the challenge root path is fixed.
     */
    private FBMatchMaker(String roomName, OnMatchMadeCallback onCompleteListener, OnEventGameMoves onEventListener) {
        mOnComplete = onCompleteListener;
        mOnEventMoves = onEventListener;
        this.roomName = roomName;
        mRootRoomRef = getDatabaseRef().getReference("/RondaRooms/CustomRoomID");
    }

    /**
     * The name is cut to its first 20 characters and stored back, so a 25-character name stays
     * truncated for every later read.
     */
    public String getmPlayerName() {
        if (mPlayerName != null && mPlayerName.length() > 20) {
            mPlayerName = TextUtils.substring(mPlayerName, 0, 20);
        }
        return mPlayerName;
    }

    /**
     * Same 20-character truncation as the player name, also written back to the field.
     */
    public String getmOpponentName() {
        if (mOpponentName != null && mOpponentName.length() > 20) {
            mOpponentName = TextUtils.substring(mOpponentName, 0, 20);
        }
        return mOpponentName;
    }

    /**
     * The player id, name and picture must be set beforehand, because the Matcher copies them into
     * the claimed challenge and SelfChallengeManager copies them into the new room. The search
     * runs on a new background thread.
     */
    public void findMatch() {

        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "findMatch:mSelfChallengeManager:" + mSelfChallengeManager);

        new Thread(new Runnable() {
            @Override
            public void run() {
                OnFailCallback onFailListener = new OnFailCallback() {
                    @Override
                    public void onFail() {
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "findMatch.onFail");

                        // The new manager is stored before the transaction runs, because its
                        // doTransaction aborts when this field is null.
                        mMatcher = null;
                        mSelfChallengeManager = new SelfChallengeManager();
                        // Reached only when Matcher's onComplete found nothing to claim, so this
                        // player now publishes its own challenge.
                        mRootRoomRef.runTransaction(mSelfChallengeManager);
                        if (FBMatchConst.enableMatchingTimeout) {


                            // After FB_MATCHING_TIMEOUT ms without an opponent, MatcherTimeout
                            // runs on this player's own challenge node to withdraw it and fall
                            // back to a bot.
                            timerNoPlayer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {


                                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "---timerNoPlayer ");
                                    // The timer cancels itself so that its thread ends after this
                                    // single run.
                                    timerNoPlayer.cancel();
                                    if (!mFinished && !matchMaked && TextUtils.isEmpty(mOpponentId)) {
                                        if (fbMatchMaker == null) {
                                            return;
                                        }

                                        MatcherTimeout matcherTimeout = new MatcherTimeout();
                                        mRootRoomRef.child(roomDate).child(roomUUID).runTransaction(matcherTimeout);

                                    }

                                }
                            };
                            timerNoPlayer.schedule(task, FBMatchConst.FB_MATCHING_TIMEOUT);
                        }
                    }
                };

                NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "findMatch:run");
                mMatcher = new Matcher(onFailListener);
                mRootRoomRef.runTransaction(mMatcher);

            }
        }).start();
    }

    /**
     * Ends the session once; repeat calls only cancel the matching timer. The outcome depends on
     * the action: TIMEOUT reports event 9, EXIT reports event 8 and writes the exit flag, ILEFT
     * before a match only records a stat, and otherwise a missing winner is decided here.
     * Exceptions are caught and printed.
     */
    public void stop(FBMatchConst.FBMoveAction action) {

        try {
            if (timerNoPlayer != null) {
                timerNoPlayer.cancel();
            }
            if (mFinished) {
                return;
            }


            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " FBMoveAction.ILEFT[" + action + "]");
            mFinished = true;

            stopTimers(false);
            stopRefs();
            if (mGameRecordRef != null) {
                mGameRecordRef.removeEventListener(eventListener);
                mGameMovesBO.setFinished(true);

                // Queued messages are cleared so that any record written below carries at most the
                // single leave message.
                mGameMovesBO.getRondaJSONs().clear();

                if (FBMatchConst.FBMoveAction.TIMEOUT.equals(action)) {
                    mOnEventMoves.onEvent(9, null);
                    stat("/GamesTimeout");
                } else if (FBMatchConst.FBMoveAction.EXIT.equals(action)) {
                    mOnEventMoves.onEvent(8, null);
                    mGameMovesBO.setExit(true);
                    mGameRecordRef.setValue(mGameMovesBO);
                } else if (FBMatchConst.FBMoveAction.ILEFT.equals(action) && !matchMaked) {
                    stat("/GamesNoOpponent");
                } else if (mGameMovesBO.getWinner() == null) {
                    // The opponent went silent, so this player is recorded as winner and a leave
                    // message is appended before the whole local record overwrites the remote one.
                    if (FBMatchConst.FBMoveAction.ULEFT.equals(action)) {
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " FBMoveAction.ULEFT ");
                        mGameMovesBO.setWinner(mPlayerId);
                        mOnEventMoves.onEvent(6, null);
                        stat("/GamesUserLeft");
                        RondaJSON message = new RondaJSON(mFinished);
                        message.sender = mOpponentId;
                        String pushKey = mGameRecordRef.child("rondaJSONs").push().getKey();
                        message.type = RondaGameConstantes.RONDA_GSERVICES_USER_LEFT;
                        mGameMovesBO.getRondaJSONs().put(pushKey, message);
                        mGameRecordRef.setValue(mGameMovesBO);
                    } else if (FBMatchConst.FBMoveAction.ILEFT.equals(action)) {
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " FBMoveAction.ILEFT ");
                        mGameMovesBO.setWinner(mOpponentId);
                        mOnEventMoves.onEvent(7, null);
                        stat("/GamesUserLeft");
                        RondaJSON message = new RondaJSON(mFinished);
                        message.sender = mPlayerId;
                        String pushKey = mGameRecordRef.child("rondaJSONs").push().getKey();
                        message.type = RondaGameConstantes.RONDA_GSERVICES_USER_LEFT;
                        mGameMovesBO.getRondaJSONs().put(pushKey, message);
                        mGameRecordRef.setValue(mGameMovesBO);
                    }
                } else {
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " stop 3");
                    // A winner already exists, for example from a finished round. Only a match
                    // with this player's id gives event 6, so a "Draw" winner reports event 7.
                    if (mGameMovesBO.getWinner().equals(mPlayerId)) {
                        mOnEventMoves.onEvent(6, null);
                    } else {
                        mOnEventMoves.onEvent(7, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels both silence timers, then detaches and deletes this player's own unclaimed challenge
     * so that it can no longer be matched. It does not detach the game-record listener; stop does
     * that.
     */
    public void stopRefs() {
        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " stopRefs ");


        try {
            if (timerAskRunnable != null) {
                timerAskHandler.removeCallbacks(timerAskRunnable);
            }
            if (timerRespRunnable != null) {
                timerRespHandler.removeCallbacks(timerRespRunnable);
            }
        } catch (Exception e) {
        }

        try {
            if (mSelfChallengeManager != null) {
                if (mSelfChallengeManager.mBOChallengeRef != null) {
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " mSelfChallengeManager.mBOChallengeRef ");
                    mSelfChallengeManager.mBOChallengeRef.removeEventListener(mSelfChallengeManager);
                    mSelfChallengeManager.mBOChallengeRef.setValue(null);
                    mSelfChallengeManager.mBOChallengeRef = null;
                }
                mSelfChallengeManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the default database unless FBMatchConst.databaseRef is non-empty, in which case it
     * uses the instance for that URL.
     */
    private static FirebaseDatabase getDatabaseRef() {

        FirebaseDatabase firebaseDatabase;

        if (TextUtils.isEmpty(FBMatchConst.databaseRef)) {
            firebaseDatabase = FirebaseDatabase.getInstance();
        } else {
            firebaseDatabase = FirebaseDatabase.getInstance(FBMatchConst.databaseRef);
        }

        return firebaseDatabase;
    }

    /**
     * initInstance runs on every call and nulls roomName and mOnComplete, so they must be
     * reassigned after it. The listener passed on the first call is kept only through the
     * reassignment below.
     */
    public static FBMatchMaker getInstance(String roomName, OnMatchMadeCallback onCompleteListener, OnEventGameMoves onEventListener) {
        if (fbMatchMaker == null) {
            fbMatchMaker = new FBMatchMaker(roomName, onCompleteListener, onEventListener);
        }

        fbMatchMaker.initInstance(1);

        fbMatchMaker.roomName = roomName;
        fbMatchMaker.mOnComplete = onCompleteListener;
        fbMatchMaker.mOnEventMoves = onEventListener;

        return fbMatchMaker;
    }

    /**
     * Command 10 records the end of a round, commands 0 and 1 reset the session, and any other
     * command is ignored.
     */
    public void gameAction(int command, int score1, int score2) {
        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " gameAction c[" + command + "] s1[" + score1 + "] s2[" + score2 + "]");

        if (command == 10) {

            if (mGameRecordRef != null) {
                roundOver = true;
                if (FBMatchPlayers.getInstance() != null) {
                    FBMatchPlayers.getInstance().matchOver(false, score1, score2);
                }

                // Only the dealer writes the result, so the record has a single writer. For
                // example, scores 3 and 5 make the opponent the winner, and 4 and 4 give "Draw".
                // isDealer also stops the session when no dealer is known.
                if (isDealer()) {
                    if (score1 > score2) {
                        mGameMovesBO.setWinner(mPlayerId);
                    } else if (score1 < score2) {
                        mGameMovesBO.setWinner(mOpponentId);
                    } else {
                        mGameMovesBO.setWinner("Draw");
                    }
                    mGameMovesBO.setScore1(score1);
                    mGameMovesBO.setScore2(score2);
                    mGameMovesBO.setFinished(true);
                    mGameMovesBO.getRondaJSONs().clear();
                    mGameRecordRef.setValue(mGameMovesBO);
                }
            }
        } else if (command == 0 || command == 1) {
            initInstance(command);
        }

    }

    /**
     * Resets all session state for a new search. For command 0, the no-opponent stat is recorded
     * first, while roomDate is still set.
     */
    public void initInstance(int command) {

        if (command == 0) {
            stat("/GamesNoOpponent");
        }
        mFinished = false;
        roundOver = false;
        mPlayerId = null;
        mPlayerName = null;
        mPlayerPicEnc = null;
        mOpponentId = null;
        mOpponentName = null;
        mOpponentPicEnc = null;
        roomUUID = null;
        roomDate = null;
        roomName = null;
        mOnComplete = null;

        mGameMovesBO.init();

        if (mSelfChallengeManager != null) {
            if (mSelfChallengeManager.mBOChallengeRef != null) {
                mSelfChallengeManager.mBOChallengeRef.removeEventListener(mSelfChallengeManager);
                mSelfChallengeManager.mBOChallengeRef.setValue(null);
                mSelfChallengeManager.mBOChallengeRef = null;
            }
            mSelfChallengeManager = null;
        }

        // The listener is removed before the delete; otherwise the null snapshot would reach
        // eventListener and trigger stop(EXIT). The record is deleted only when no match was made.
        if (mGameRecordRef != null) {
            mGameRecordRef.removeEventListener(eventListener);
            if (!matchMaked) {
                mGameRecordRef.setValue(null);
            }
            mGameRecordRef = null;
        }
        matchMaked = false;
        if (timerNoPlayer != null) {
            try {
                timerNoPlayer.cancel();
            } catch (Exception e) {
            }
        }

        try {
            if (timerRespRunnable != null) {
                timerRespHandler.removeCallbacks(timerRespRunnable);
            }
        } catch (Exception e) {
        }

        try {
            if (timerAskRunnable != null) {
                timerAskHandler.removeCallbacks(timerAskRunnable);
            }
        } catch (Exception e) {
        }
    }

    /**
     * If the session was stopped during matching, this ends it again and returns; stop then only
     * cancels the timer. mOnComplete must be non-null here, and matchMaked is set only after the
     * callback returns.
     */
    private void onMatchFound() {

        if (mFinished) {
            stop(FBMatchConst.FBMoveAction.ILEFT);
            return;
        }

        try {
            if (FBMatchPlayers.getInstance() != null) {
                FBMatchPlayers.getInstance().setOpponent(mOpponentId, mOpponentName);
            }
        } catch (Throwable e) {
        }

        mOnComplete.run();

        matchMaked = true;
    }

    /**
     * The dealer id comes from the room creator or from the latest remote refresh. When it is
     * missing, the session is stopped as ILEFT and false is returned.
     */
    public boolean isDealer() {
        if (mGameMovesBO.getDealerId() == null) {
            stop(FBMatchConst.FBMoveAction.ILEFT);
            return false;
        }
        return mGameMovesBO.getDealerId().equals(mPlayerId);
    }

    /**
     * The push key is generated on the client and stored in the local map before the write. When
     * the message comes back in a snapshot, it is therefore recognised as this player's own.
     * updateChildren adds the message without replacing other entries. Nothing is sent after a
     * stop or before a record exists.
     */
    public void broadcast(RondaJSON message) {


        synchronized (lock) {
            if (mFinished) {
                return;
            }
            if (mGameRecordRef != null) {
                String pushKey = mGameRecordRef.child("rondaJSONs").push().getKey();
                message.pKey = pushKey;
                Map<String, Object> childUpdates = new HashMap<>();
                childUpdates.put(pushKey, message);

                mGameMovesBO.getRondaJSONs().put(pushKey, message);
                mGameRecordRef.child("rondaJSONs").updateChildren(childUpdates);
            }
        }


    }

    /**
     * Copies dealer, players, winner, scores and finished state from the remote record, but not
     * its messages or exit flag. The opponent is filled in once: from player 2 when this player
     * created the room, otherwise from player 1. Event 0 is then reported, and a null reply stops
     * the session.
     */
    private void refreshGameMoves(FBGameMoves remoteGameMoves) {

        if (remoteGameMoves == null || remoteGameMoves.getPlayer1Id() == null) {
            return;
        }

        synchronized (mGameMovesBO) {
            mGameMovesBO.setDealerId(remoteGameMoves.getDealerId());
            mGameMovesBO.setPlayer1Id(remoteGameMoves.getPlayer1Id());
            mGameMovesBO.setPlayer1Name(remoteGameMoves.getPlayer1Name());
            mGameMovesBO.setPlayer1PicEnc(remoteGameMoves.getPlayer1PicEnc());
            mGameMovesBO.setPlayer2Id(remoteGameMoves.getPlayer2Id());
            mGameMovesBO.setPlayer2Name(remoteGameMoves.getPlayer2Name());
            mGameMovesBO.setPlayer2PicEnc(remoteGameMoves.getPlayer2PicEnc());
            mGameMovesBO.setWinner(remoteGameMoves.getWinner());
            mGameMovesBO.setScore1(remoteGameMoves.getScore1());
            mGameMovesBO.setScore2(remoteGameMoves.getScore2());
            mGameMovesBO.setFinished(remoteGameMoves.isFinished());

            if (TextUtils.isEmpty(mOpponentId) || TextUtils.isEmpty(mOpponentName)) {
                if (remoteGameMoves.getPlayer1Id().equals(mPlayerId)) {
                    // Until someone joins, the player 2 slot is empty and there is no opponent.
                    if (TextUtils.isEmpty(remoteGameMoves.getPlayer2Id())) {
                        return;
                    }
                    mOpponentId = remoteGameMoves.getPlayer2Id();
                    mOpponentName = remoteGameMoves.getPlayer2Name();
                    mOpponentPicEnc = remoteGameMoves.getPlayer2PicEnc();
                } else {
                    mOpponentId = remoteGameMoves.getPlayer1Id();
                    mOpponentName = remoteGameMoves.getPlayer1Name();
                    mOpponentPicEnc = remoteGameMoves.getPlayer1PicEnc();
                }

                if (mOnEventMoves.onEvent(0, null) == null) {
                    stop(FBMatchConst.FBMoveAction.ILEFT);
                }
            }

        }
    }

    /**
     * Second silence stage. If no opponent message cancels it within FB_USER_LEFT_TIMEOUT ms, the
     * opponent is treated as having left (ULEFT), unless the round is over. Any pending post is
     * removed first, so only one is ever queued.
     */
    private void waitTimeOut() {
        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "---scheduleAtFixedRate Beginning - " + mPlayerId);


        if (timerAskRunnable != null) {
            try {
                timerAskHandler.removeCallbacks(timerAskRunnable);
            } catch (Exception e) {
            }
        } else {
            timerAskRunnable = new Runnable() {
                @Override
                public void run() {
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "---scheduleAtFixedRate - RUN - " + mPlayerId + " mFinished:" + mFinished);
                    timerAskHandler.removeCallbacks(this);

                    if (!mFinished && !roundOver) {
                        stop(FBMatchConst.FBMoveAction.ULEFT);
                    }

                }
            };
        }
        timerAskHandler.postDelayed(timerAskRunnable, FBMatchConst.FB_USER_LEFT_TIMEOUT);
    }

    /**
     * First silence stage, armed while own messages wait for an answer. It cancels the second
     * stage and re-arms FB_USER_TOOK_TIME_TIMEOUT ms. When it fires, event 10 is asked: null stops
     * as ILEFT, and any answer other than "OK" does nothing. Then event 3 is asked: null stops as
     * ILEFT, and "OK" arms waitTimeOut.
     */
    private void waitOutOpponent() {
        if (timerAskRunnable != null) {
            try {
                timerAskHandler.removeCallbacks(timerAskRunnable);
            } catch (Exception e) {
            }
        }
        if (timerRespRunnable != null) {
            try {
                timerRespHandler.removeCallbacks(timerRespRunnable);
            } catch (Exception e) {
            }
        } else {
            timerRespRunnable = new Runnable() {
                @Override
                public void run() {
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " waitingOpponent 1 ");
                    timerRespHandler.removeCallbacks(this);

                    if (!mFinished && !roundOver) {
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " FB_EVENT_IS_CONNECTED 1  ");

                        final String connectedAnswer = mOnEventMoves.onEvent(10, null);
                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " FB_EVENT_IS_CONNECTED eventReturn=" + connectedAnswer);
                        if (connectedAnswer == null) {
                            stop(FBMatchConst.FBMoveAction.ILEFT);
                            return;
                        } else if (!"OK".equals(connectedAnswer)) {
                            return;
                        }

                        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " waitingOpponent 3 ");

                        final String tookTimeAnswer = mOnEventMoves.onEvent(3, null);


                        if (tookTimeAnswer == null) {
                            stop(FBMatchConst.FBMoveAction.ILEFT);
                        } else if ("OK".equals(tookTimeAnswer)) {
                            waitTimeOut();
                        }

                    }
                }
            };

        }
        timerRespHandler.postDelayed(timerRespRunnable, FBMatchConst.FB_USER_TOOK_TIME_TIMEOUT);
        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " waitingOpponent ");
    }

    /**
     * Cancels both silence timers. onNotify is true only when an opponent message arrived; event 4
     * is then reported, and a null reply stops the session.
     */
    private void stopTimers(boolean onNotify) {
        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " stopTimers ");
        try {
            if (timerRespRunnable != null) {
                timerRespHandler.removeCallbacks(timerRespRunnable);
            }
        } catch (Exception e) {
        }
        try {
            if (timerAskRunnable != null) {
                timerAskHandler.removeCallbacks(timerAskRunnable);
            }
        } catch (Exception e) {
        }
        if (mOnEventMoves != null) {
            if (onNotify) {
                if (mOnEventMoves.onEvent(4, null) == null) {
                    stop(FBMatchConst.FBMoveAction.ILEFT);
                }
            }
        }
    }

    /**
     * Sends a presence ping. The opponent consumes it silently, but their timers reset because
     * stopTimers runs before the message type is checked. Nothing is sent before the opponent is
     * known or after a stop.
     */
    public void notifyOpponent() {
        if (mGameRecordRef != null) {
            if (TextUtils.isEmpty(mOpponentId)) {
                return;
            }
            if (mFinished) {
                return;
            }

            RondaJSON message = new RondaJSON(mFinished);
            message.type = RondaGameConstantes.RONDA_GSERVICES_I_M_HERE;
            message.sender = mPlayerId;
            broadcast(message);

        }
    }

    /**
     * A challenge can be claimed only if it exists, is neither matched nor ignored, has an owner,
     * and that owner is not this player, so a player can never claim its own room.
     */
    private boolean isChallengeCompat(FBChallenge oppoChallenge) {
        boolean ret = true;
        if (oppoChallenge == null || oppoChallenge.isMatched() || oppoChallenge.isIgnored()) {
            ret = false;
            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " oppoChallenge.isMatched ");
        }
        else{
            if (TextUtils.isEmpty(oppoChallenge.getOwner())) {
                ret = false;
                NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " oppoChallenge.NO Owner ");
            }
            else{
                if(oppoChallenge.getOwner().equals(mPlayerId)){
                    ret = false;
                }
            }
        }
        return ret;
    }


    /**
     * Increments a counter at /GameStat/<roomDate>/<path> inside a transaction, so concurrent
     * increments are not lost; a missing counter starts at 1.
     */
    private void stat(String path) {
        getDatabaseRef().getReference().child("/GameStat/" + roomDate + "/" + path)
                .runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        try {
                            Long count = mutableData.getValue(Long.class);
                            if (count == null) {
                                mutableData.setValue(1);
                            } else {
                                mutableData.setValue(count + 1);
                            }
                        } catch (Exception e) {
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                    }
                });
    }

    /**
     * Returns the current instance without resetting it, or null if none exists.
     */
    public static FBMatchMaker getInstance() {
        return fbMatchMaker;
    }

    public static void removeInstance() {
        fbMatchMaker = null;
    }

    public boolean getRoundOver() {
        return roundOver;
    }

    public String getmOpponentId() {
        return mOpponentId;
    }

    public String getmOpponentPicEnc() {
        return mOpponentPicEnc;
    }

    public String getmPlayerId() {
        return mPlayerId;
    }

    public String getmPlayerPicEnc() {
        return mPlayerPicEnc;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public void setRoundOver(boolean roundOver) {
        this.roundOver = roundOver;
    }

    public void setmOpponentId(String mOpponentId) {
        this.mOpponentId = mOpponentId;
    }

    public void setmOpponentName(String mOpponentName) {
        this.mOpponentName = mOpponentName;
    }

    public void setmOpponentPicEnc(String mOpponentPicEnc) {
        this.mOpponentPicEnc = mOpponentPicEnc;
    }

    public void setmPlayerId(String mPlayerId) {
        this.mPlayerId = mPlayerId;
    }

    public void setmPlayerName(String mPlayerName) {
        this.mPlayerName = mPlayerName;
    }

    public void setmPlayerPicEnc(String mPlayerPicEnc) {
        this.mPlayerPicEnc = mPlayerPicEnc;
    }

    /**
     * Run by onMatchFound once an opponent is set.
     */
    public interface OnMatchMadeCallback {
        void run();
    }

    /**
     * Receives numbered events. Where the code checks the returned string, null ends the session
     * as ILEFT and "OK" lets the silence-timer chain continue.
     */
    public interface OnEventGameMoves {
        String onEvent(int eventType, RondaJSON message);
    }

    public interface OnFailCallback {

        void onFail();
    }

    /**
     * Runs over the whole challenge root and claims the first compatible challenge, so the claim
     * commits atomically. The database may rerun doTransaction on conflicts, so the method resets
     * mGameRecordRef and decides again on each run.
     */
    protected class Matcher implements Transaction.Handler {
        private final OnFailCallback mFailCallback;

        private Matcher(OnFailCallback failCallback) {
            mFailCallback = failCallback;
        }

        @Override
        public Transaction.Result doTransaction(MutableData mutableData) {

            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "doTransaction 1 " + mFinished);
            mGameRecordRef = null;
            if (mFinished) {
                return Transaction.abort();
            }

            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "doTransaction 2 " + mFinished);
            for (MutableData dateData : mutableData.getChildren()) {
                NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "doTransaction challengeDataP " + dateData);
                for (MutableData challengeData : dateData.getChildren()) {
                    FBChallenge oppoChallenge = challengeData.getValue(FBChallenge.class);
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "doTransaction oppoChallenge " + oppoChallenge);

                    if (oppoChallenge != null) {
                        if (isChallengeCompat(oppoChallenge)) {
                            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " Challenge found (Matcher) ");
                            roomUUID = oppoChallenge.getGameMovesRef();
                            roomDate = oppoChallenge.getGameMovesDate();
                            mGameRecordRef = getDatabaseRef().getReference().child("/GameMoves/" + roomDate).child(roomUUID);
                            oppoChallenge.setMatched(true);
                            oppoChallenge.setPlayer2Id(mPlayerId);
                            oppoChallenge.setPlayer2Name(mPlayerName);
                            oppoChallenge.setPlayer2PicEnc(mPlayerPicEnc);
                            challengeData.setValue(oppoChallenge);

                            // If another player claims the same challenge concurrently, the commit
                            // conflicts and the rerun sees it as matched.
                            return Transaction.success(mutableData);
                        }
                    }
                }
            }

            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "doTransaction 3 " + mFinished);
            // Nothing compatible was found; the data is committed unchanged, and onComplete then
            // falls back to onFail.
            return Transaction.success(mutableData);
        }

        /**
         * The committed snapshot is checked for the claimed challenge. If it is missing or flagged
         * ignored because its owner timed out, the claim is abandoned and the search falls back to
         * creating a room.
         */
        @Override
        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "onComplete");
            FBChallenge currentChallenge = null;

            if (dataSnapshot == null) {
                mGameRecordRef = null;
            }
            else {
                if(roomDate != null && roomUUID != null) {
                    currentChallenge = dataSnapshot.child(roomDate).child(roomUUID).getValue(FBChallenge.class);
                }
            }
            if (currentChallenge == null || currentChallenge.isIgnored()) {
                mGameRecordRef = null;
            }
            if (mGameRecordRef != null) {

                try {
                    if (timerNoPlayer != null) {
                        timerNoPlayer.cancel();
                    }
                } catch (Exception e) {
                }

                mGameRecordRef.addValueEventListener(eventListener);

                // A one-shot read takes the opponent from the player 1 fields and adds this player
                // as player 2. The player 2 write also lets the owner's refreshGameMoves find this
                // player.
                mGameRecordRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        final FBGameMoves mRemoteGameMovesBO = dataSnapshot.getValue(FBGameMoves.class);
                        if (mRemoteGameMovesBO != null) {
                            if (TextUtils.isEmpty(mOpponentId)) {
                                mOpponentId = mRemoteGameMovesBO.getPlayer1Id();
                            }
                            if (TextUtils.isEmpty(mOpponentName)) {
                                mOpponentName = mRemoteGameMovesBO.getPlayer1Name();
                            }
                            if (TextUtils.isEmpty(mOpponentPicEnc)) {
                                mOpponentPicEnc = mRemoteGameMovesBO.getPlayer1PicEnc();
                            }
                            Map<String, Object> childUpdates = new HashMap<>();
                            childUpdates.put("player2Id", mPlayerId);
                            childUpdates.put("player2Name", mPlayerName);
                            childUpdates.put("player2PicEnc", mPlayerPicEnc);
                            mGameRecordRef.updateChildren(childUpdates);
                            onMatchFound();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            } else if (mFailCallback != null) {
                // The fallback is skipped when the session was stopped during the transaction.
                if (!mFinished) {
                    mFailCallback.onFail();
                }
            }
        }
    }

    /**
     * Runs on this player's own challenge node when the matching timer expires. It flags the
     * challenge ignored and matched so that no joiner can claim it. If a joiner already matched
     * it, the transaction aborts and the real match proceeds.
     */
    protected class MatcherTimeout implements Transaction.Handler {
        private DatabaseReference mGameRecordTORef;

        private MatcherTimeout() {

        }

        @Override
        public Transaction.Result doTransaction(MutableData mutableData) {
            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "Matcher.doTransaction");
            mGameRecordTORef = null;

            if (!mFinished && !matchMaked && TextUtils.isEmpty(mOpponentId)) {
                if (fbMatchMaker != null) {

                    FBChallenge oppoChallenge = mutableData.getValue(FBChallenge.class);
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "MatcherTimeout mutableData= " + mutableData.getValue());
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "MatcherTimeout oppoChallenge= " + oppoChallenge);

                    if (oppoChallenge != null) {
                        if (!oppoChallenge.isMatched()) {
                            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " MatcherTimeout !oppoChallenge.isMatched() ");
                            roomUUID = oppoChallenge.getGameMovesRef();
                            roomDate = oppoChallenge.getGameMovesDate();
                            mGameRecordTORef = getDatabaseRef().getReference().child("/GameMoves/" + roomDate).child(roomUUID);
                            oppoChallenge.setIgnored(true);
                            oppoChallenge.setMatched(true);
                            oppoChallenge.setPlayer2Id(mPlayerId);
                            oppoChallenge.setPlayer2Name(mPlayerName);
                            oppoChallenge.setPlayer2PicEnc(mPlayerPicEnc);
                            mutableData.setValue(oppoChallenge);

                            return Transaction.success(mutableData);
                        }

                    }
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " MatcherTimeout Transaction.abort ");
                    return Transaction.abort();
                }
            }

            return Transaction.abort();
        }

        @Override
        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

            // Acts only when this run flagged the challenge and the committed value confirms the
            // flag. stop(TIMEOUT) reports event 9 first; the bot opponent is then set, the room
            // and its challenge are deleted, and event 2 is reported.
            if (dataSnapshot != null && mGameRecordTORef != null) {
                FBChallenge currentChallenge = dataSnapshot.getValue(FBChallenge.class);
                if (currentChallenge != null && currentChallenge.isIgnored()) {
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " MatcherTimeout onComplete 1 ");
                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " MatcherTimeout onComplete 2 ");

                    NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "botMatch-1");


                    stop(FBMatchConst.FBMoveAction.TIMEOUT);
                    matchMaked = false;

                    // no opponent showed up: continue against a bot with a random name
                    mOpponentId = RondaGameConfig.genRandomName();
                    mOpponentName = mOpponentId;
                    mGameMovesBO.setPlayer2Id(mOpponentId);
                    mGameMovesBO.setPlayer2Name(mOpponentName);
                    mGameMovesBO.setPlayer2PicEnc(mOpponentPicEnc);
                    mGameMovesBO.setBot(true);

                    mGameRecordRef.removeValue();

                    try {
                        mRootRoomRef.child(roomDate).child(roomUUID).removeValue();
                    }catch (Exception e){
                        NortarenConfig.log("FBChallenge", "mRootRoomRef=e=" + e.getMessage());
                        e.printStackTrace();
                    }

                    mOnEventMoves.onEvent(2, null);
                }
            }
        }
    }

    /**
     * The transaction on the root only serialises room creation; the room itself is written with
     * plain setValue calls. The manager also listens to its own challenge until a joiner marks it
     * matched.
     */
    protected class SelfChallengeManager implements Transaction.Handler, ValueEventListener {
        private DatabaseReference mBOChallengeRef;

        private SelfChallengeManager() {

        }

        @Override
        public Transaction.Result doTransaction(MutableData mutableData) {
            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", "findMatch:doTransaction");
            // If the search was stopped or cleared meanwhile, or a retry finds the room already
            // published, the transaction aborts.
            if (mFinished || mSelfChallengeManager == null || mBOChallengeRef != null) {
                return Transaction.abort();
            }
            // A fresh UUID and the formatted current date form the key for both the challenge and
            // the game record.
            roomUUID = UUID.randomUUID().toString();
            roomDate = NortarenConstants.dfDateNorm.format(new Date());
            mGameRecordRef = getDatabaseRef().getReference().child("/GameMoves/" + roomDate).child(roomUUID);
            // The record listener is attached before anyone joins, so the joiner's player 2 write
            // reaches refreshGameMoves and sets the opponent.
            mGameRecordRef.addValueEventListener(eventListener);
            // The room creator is always the dealer.
            mGameMovesBO.setDealerId(mPlayerId);

            FBGameMoves mPlayerGame = new FBGameMoves();
            mPlayerGame.setDealerId(mPlayerId);
            mPlayerGame.setPlayer1Id(mPlayerId);
            mPlayerGame.setPlayer1Name(mPlayerName);
            mPlayerGame.setPlayer1PicEnc(mPlayerPicEnc);
            mPlayerGame.setFbTimestamp(ServerValue.TIMESTAMP);
            mGameRecordRef.setValue(mPlayerGame);

            FBChallenge myChallenge = new FBChallenge();
            myChallenge.setGameMovesRef(roomUUID);
            myChallenge.setGameMovesDate(roomDate);
            myChallenge.setOwner(mPlayerId);
            mBOChallengeRef = mRootRoomRef.child(roomDate).child(roomUUID);
            mBOChallengeRef.setValue(myChallenge);
            // Watches this challenge so the Matcher's claim is noticed.
            mBOChallengeRef.addValueEventListener(this);
            return Transaction.success(mutableData);
        }

        @Override
        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " Create new room");
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            final FBChallenge currentChallenge = dataSnapshot.getValue(FBChallenge.class);

            NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " Challenge found begin ");
            // A challenge flagged ignored was withdrawn by this player's own timeout, so it is
            // left to MatcherTimeout instead of being treated as a real match.
            if (currentChallenge != null && currentChallenge.isMatched() && !mFinished && !currentChallenge.isIgnored()) {
                try {
                    if (timerNoPlayer != null) {
                        timerNoPlayer.cancel();
                    }
                } catch (Exception e) {
                }
                NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " Challenge found (Self) ");
                try {
                    if (mBOChallengeRef != null) {
                        mBOChallengeRef.removeEventListener(this);
                        mBOChallengeRef.removeValue();
                    }
                    mRootRoomRef.child(roomDate).child(roomUUID).removeValue();
                }
                catch (Exception e){
                    NortarenConfig.log("FBChallenge", "mRootRoomRef=e=" + e.getMessage());
                    e.printStackTrace();
                }
                mBOChallengeRef = null;
                // Clearing the field makes any rerun of doTransaction abort, so the room is not
                // recreated.
                mSelfChallengeManager = null;
                mOpponentId = currentChallenge.getPlayer2Id();
                mOpponentName = currentChallenge.getPlayer2Name();
                mOpponentPicEnc = currentChallenge.getPlayer2PicEnc();
                onMatchFound();
                // Only the room creator counts the match, so each match is counted once.
                stat("/GamesMatched");
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    }
}
