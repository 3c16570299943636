/*
 * String keys and a default name for the online player record; the FPRFLID and FPRFLNM pairs split
 * into FACE and AN variants, matching the ID and name field pairs of RondaPlayer.
 */
package com.nortaren.card.ronda;

public class BDSpecificGame {


    //RondaPlayer
    public static final String  RONDA_PLAYER_FPRFLID_FACE           = "FPRFLID_FACE_2";
    public static final String  RONDA_PLAYER_FPRFLNM_FACE           = "FPRFLNM_FACE_2";
    public static final String  RONDA_PLAYER_FPRFLID_AN             = "FPRFLID_AN_2";
    public static final String  RONDA_PLAYER_FPRFLNM_AN             = "FPRFLNM_AN_2";

    /**
     * Default player name used where no real one is given.
     */
    public static final String  RONDA_PLAYER_DEF_NAME               = "RondaDefId";


}
