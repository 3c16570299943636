package com.solverel.onlinematch;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import ma.solverel.modules.online.FBChallenge;
import ma.solverel.modules.online.FBMatchConst;

/**
 * MatchMaker automatises the process of establishing a sane environment for 2 players to start playing.
 *
 * A player either takes a challenge already waiting in the room, or publishes its own
 * challenge and waits until another player takes it.
 */
public class FBMatchMaker2 {

    private volatile boolean mClosed=false;
    private boolean mIsThisOpener;
    private int mLocalPlayerIndex;
    private final FBChallenge mChallengeBO;
    private String mPlayer1;
    private String username;
    private DatabaseReference mUserRoomRef;
    private DatabaseReference mOwnChallengeRef;
    private Matcher mMatcher;
    private volatile SelfChallengeManager mSelfChallengeManager;
    private SelfChallengeCanceller mSelfChallengeCanceller;
    private OnMatchMadeCallback mOnComplete;

    private FBMatchMaker2(String username, DatabaseReference userRoomRef, OnMatchMadeCallback onMatchMade) {
        this.mUserRoomRef = userRoomRef;
        this.mOnComplete = onMatchMade;
        this.mChallengeBO = new FBChallenge();
    }

    public boolean isClosed() {
        return mClosed;
    }


    /**
     * findMatch tries to take a challenge already waiting in the room. If none is found,
     * a challenge of this player is published and the match is made once someone takes it.
     */
    public void findMatch() {
        // Tries to take a waiting challenge first. Only when none was selected does onFail publish
        // this player's own challenge through a second transaction.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OnFailCallback onFailListener = new OnFailCallback() {
                    @Override
                    public void onFail() {
                        Log.d("MatchMaker.Matcher", "findMatch.onFail");
                        mMatcher=null;
                        mSelfChallengeManager=new SelfChallengeManager();
                        mUserRoomRef.runTransaction(mSelfChallengeManager);
                    }
                };

                Log.d("MatchMaker.Matcher", "new Matcher");
                mMatcher = new Matcher(onFailListener);
                mUserRoomRef.runTransaction(mMatcher);
            }
        }).start();
    }

    public void stop(){
        // A challenge not yet published is never published after this.
        mClosed=true;
        // Acts only after an own challenge was published and no cancel is already under way, so
        // repeated calls start one cancel at most.
        if (mSelfChallengeManager!=null && mSelfChallengeCanceller == null){
            mSelfChallengeCanceller=new SelfChallengeCanceller(mSelfChallengeManager);
            mUserRoomRef.runTransaction(mSelfChallengeCanceller);
        }
    }

    /**
     * An empty configured reference falls back to the default database.
     */
    private static FirebaseDatabase getDatabaseRef() {
        if (TextUtils.isEmpty(FBMatchConst.databaseRef)){
            return FirebaseDatabase.getInstance();
        }else{
            return FirebaseDatabase.getInstance(FBMatchConst.databaseRef);
        }
    }

    /**
     * Each ulId has its own room under /RondaRooms.
     */
    public static FBMatchMaker2 newInstance(String ulId, OnMatchMadeCallback callback) {
        DatabaseReference userRoomRef = getDatabaseRef().getReference("/RondaRooms/" + ulId);
        return new FBMatchMaker2(ulId, userRoomRef, callback);
    }
    private void onMatchFound(boolean thisOpener) {

        mIsThisOpener=thisOpener;
        // The opener, whose challenge was taken, gets index 1. The taker gets index 0.
        mLocalPlayerIndex = thisOpener ? 1 : 0; // My 'challenge BO index within match'
        mOnComplete.run(this);
    }

    private boolean isChallengeCompat(FBChallenge someonesChallenge) {
        // TODO: Add platform compatibility logic
        return true;
    }
    public boolean isThisOpener() {
        return mIsThisOpener;
    }

    public interface OnMatchMadeCallback {
        void run(FBMatchMaker2 maker);
    }
    public interface OnFailCallback{
        void onFail();
    }
    protected class Matcher  implements Transaction.Handler {
        private final OnFailCallback mFailCallback;
        private FBChallenge mSelectedChallenge = null;

        private Matcher(OnFailCallback callback){
            this.mFailCallback=callback;
        }

        /**
         * Takes the first compatible challenge and deletes it in the same transaction, so only one
         * committed taker can remove a given challenge.
         */
        @Override
        public Transaction.Result doTransaction(MutableData mutableData) {
            Log.d("MatchMaker.Matcher","Matcher.doTransaction");
            mSelectedChallenge = null;
            for (MutableData childData : mutableData.getChildren()) {
                FBChallenge candidateChallenge = childData.getValue(FBChallenge.class);
                if(isChallengeCompat(candidateChallenge)){
                    mSelectedChallenge =candidateChallenge;
                    childData.setValue(null);
                    return Transaction.success(mutableData);
                }
            }

            Log.d("MatchMaker.Matcher","Didn't find any matching challenge");
            return Transaction.success(mutableData);
        }

        @Override
        public void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot) {
            // The outcome rests on whether the last doTransaction selected a challenge and it was
            // committed. Taking someone else's challenge makes this player the non-opener.
            if(committed && mSelectedChallenge != null) {
                Log.d("MatchMaker.Matcher", "Found match, onComplete");
                onMatchFound(false);
            }else if(mFailCallback != null){

                mFailCallback.onFail();
            }
        }
    }
    protected class SelfChallengeManager implements Transaction.Handler, ValueEventListener{
        private DatabaseReference mBOChallengeRef; // The internal challenge BO
        private DatabaseReference mGameRecordRef; // The internal game record BO

        private SelfChallengeManager() {}

        @Override
        public Transaction.Result doTransaction(MutableData mutableData) {
            // A stopped search publishes nothing, and a retry keeps the challenge already published.
            if (mClosed || mBOChallengeRef != null) {
                return Transaction.success(mutableData);
            }

            // The game moves key is pushed first, so the published challenge already carries its
            // reference.
            mGameRecordRef = getDatabaseRef().getReference().child("/GameMoves").push();

            mChallengeBO.setGameMovesRef(mGameRecordRef.getKey()); // put a reference to the game moves within the challenge
            mBOChallengeRef = mUserRoomRef.push();
            mBOChallengeRef.setValue(mChallengeBO); // has a reference

            // Listening on its own challenge lets its removal by another player signal the match.
            mBOChallengeRef.addValueEventListener(this);

            return Transaction.success(mutableData);
        }

        @Override
        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            Log.d("MatchMaker.Matcher","Published player challenge");
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Own challenge was removed: another player took it
            if(dataSnapshot.getValue() == null){
                mBOChallengeRef.removeEventListener(this);
                mBOChallengeRef=null;
                mGameRecordRef =null;
                // Clearing this makes a later stop() do nothing, since the challenge is already
                // taken.
                mSelfChallengeManager=null;
                onMatchFound(true);
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.d("MatchMaker.Matcher","Cancelled: "+error.getMessage());
        }
    }
    protected class SelfChallengeCanceller implements Transaction.Handler{
        private final SelfChallengeManager mChallenger;
        private boolean mTaken;
        private SelfChallengeCanceller(SelfChallengeManager challenger){
            Log.d("MatchMaker.Cancel","Opened cancel request");
            mChallenger=challenger;
        }
        @Override
        public Transaction.Result doTransaction(MutableData mutableData) {
            // Nothing to cancel when the challenge was never published.
            if (mChallenger.mBOChallengeRef == null) {
                return Transaction.abort();
            }

            // The listener is removed first, so deleting its own challenge is not read as a match.
            mChallenger.mBOChallengeRef.removeEventListener(mChallenger);
            String id=mChallenger.mBOChallengeRef.getKey();

            // Matches the challenge by its push key. If another player already took it, nothing is
            // deleted here.
            mTaken = true;
            for (MutableData childData : mutableData.getChildren()) {
                String childDataKey = childData.getKey();
                if(childDataKey.contentEquals(id)){
                    childData.setValue(null);
                    mTaken = false;
                }
            }

            return Transaction.success(mutableData);

        }
        @Override
        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            mChallenger.mBOChallengeRef=null;
            // A challenge another player took first is a match made, and its game record stays.
            if(committed && mTaken){
                mSelfChallengeManager=null;
                onMatchFound(true);
            }else if(mChallenger.mGameRecordRef !=null){
                mChallenger.mGameRecordRef.setValue(null);
            }
        }

    }
}
