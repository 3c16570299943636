/*
 * Sends game messages through the FBMatchMaker singleton for one room, stamping this player's id
 * as sender when asked. The room and player ids are fixed at construction and reused on every
 * broadcast.
 */
package com.nortaren.card.ronda;

import com.solverel.onlinematch.FBMatchMaker;

import ma.solverel.modules.config.NortarenConfig;
import ma.solverel.modules.utils.RondaJSON;

public class RondaOnlineImpl implements INortarenMP {

    private String          mRoomId;
    private String          mMyId;

    public RondaOnlineImpl(String mRoomId, String mMyId) {
        this.mRoomId = mRoomId;
        this.mMyId = mMyId;
    }

    @Override
    public void broadcast(RondaJSON message, boolean setSender) {
        // With no match-maker instance the message is dropped silently and left unchanged.
        if(null == FBMatchMaker.getInstance()) return;

        // This sets the field on the caller's own message object, so the caller sees the change
        // too.
        if(setSender)
            message.sender = mMyId;

        NortarenConfig.log("RondaOnlineScene.MatchMaker.Matcher", " mMyId = " + mMyId);
        FBMatchMaker.getInstance().broadcast(message);
    }
}
