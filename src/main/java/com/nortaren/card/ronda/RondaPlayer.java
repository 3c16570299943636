/*
 * Player record mapped to and from Firebase Realtime Database data, holding an ID and name pair
 * for each of two sign-in variants plus email, display name and coin balance. Unknown database
 * fields are ignored when reading.
 */
package com.nortaren.card.ronda;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class RondaPlayer {

    public String playerIDAn;
    public String playerNameAn;
    public String playerIDFace;
    public String playerNameFace;
    public String email;
    public String name;
    /**
     * Stays -1 when the no-argument constructor is used and no coins value is read in.
     */
    public long coins = -1;

    public RondaPlayer() {
        // Default constructor required for calls to DataSnapshot.getValue(RondaPlayer.class)
    }

    /**
     * Copies each argument into its public field, with no checks or defaults applied.
     */
    public RondaPlayer(String playerIDAn, String playerNameAn, String playerIDFace, String playerNameFace,
                       String email, String name, long coins) {
        this.playerIDAn     = playerIDAn;
        this.playerNameAn   = playerNameAn;

        this.playerIDFace   = playerIDFace;
        this.playerNameFace = playerNameFace;

        this.email          = email;
        this.name           = name;
        this.coins          = coins;
    }

}
