/*
 * Gathers the game's shared values in one interface: asset file names, preference keys, date
 * patterns, numeric ids, animation durations, score points and layer tags. Every field of an
 * interface is implicitly public, static and final, including those declared with no modifiers or
 * only public static, so none can be reassigned. Several Integer fields are defined from earlier
 * ones, which ties score points, score banner texts and layer tags together, so changing one base
 * value moves the others.
 */
package ma.solverel.modules.utils;

import java.util.ArrayList;
import java.util.List;

public interface RondaGameConstantes {
	String REMOTE_0 = "remote_0";
	String USED_VERSO  = "UsedVerso";
	String BTN_NEWGAME = "btn_newgame.png";
	String DEFAULT_IMG_BG = "bg_tapis_1.png";
	
	/**
	 * These numeric ids are all distinct, so a result or callback carrying one can be told apart
	 * from the others.
	 */
	public static final int RC_SIGN_IN = 9001;
	public static final int RC_LEADERBOARD_UI = 9004;
	public static final int RC_UNUSED = 5001;
	public static final int RC_SELECT_PLAYERS = 10000;
	public static final int RC_INVITATION_INBOX = 10001;
	public static final int RC_WAITING_ROOM = 10002;
	/**
	 * The seventeen message codes use each value from 0 to 16 exactly once, so a new code needs a
	 * number outside that range.
	 */
	public static final int RONDA_GSERVICES_VERSION_CODE_D = 10;
	public static final int RONDA_GSERVICES_PLAYER_DISCONNECTED = 7;
	public static final int RONDA_GSERVICES_NEW_DISPATCH = 1;
	public static final int RONDA_GSERVICES_CARD_TOUCHED = 3;
	public static final int RONDA_GSERVICES_CARD_C_TOUCHED = 4;
	public static final int RONDA_GSERVICES_DISPATCH_COMPLETED = 5;
	public static final int RONDA_GSERVICES_DISPATCH_COMPLETED_DEPREC = 6;
	public static final int RONDA_GSERVICES_MOUL_RONDA = 8;
	public static final int RONDA_GSERVICES_START_GAME = 0;
	public static final int RONDA_GSERVICES_GAME_OVER = 2;
	public static final int RONDA_GSERVICES_YOU_CAN_TAKE_IT_NOW = 9;
	public static final int RONDA_GSERVICES_SEND_CHAT_MSG = 11;
	public static final int RONDA_GSERVICES_ASK_REPLAY = 12;
	public static final int RONDA_GSERVICES_ASK_START_GAME = 13;
	public static final int RONDA_GSERVICES_HEY_DISPATCH = 14;
	public static final int RONDA_GSERVICES_USER_LEFT = 15;
	public static final int RONDA_GSERVICES_I_M_HERE = 16;
	
	public static String REWARD_DATE = "RewardDate";
	public static String REWARD_CARDS = "RewardCards";
	public static String R_ACCOUNT_SESSION = "R_ACCOUNT_SESSION";
	
	/**
	 * Pattern strings in SimpleDateFormat letter syntax; DATE_FORMAT has no separators, so its
	 * output is eight digits, day first.
	 */
	public static String TIME_FORMAT = "HH:mm:ss";
	public static String DATE_FORMAT = "ddMMyyyy";
	public static String DATE_FORMAT_NORM = "yyyy-MM-dd";
	public static String DATE_TIME_FORMAT_NORM = "dd-MM-yyyy HH:mm:ss";	
	public static String BTN_PREFERENCES = "btn_preferences.png";
	public static String IMG_WOOD = "wood-dialog.png";
	
	public static String IMG_DARBA_NUMBER1 = "number1.png";
	public static String IMG_DARBA_NUMBER2 = "number2.png";
	public static String IMG_DARBA_NUMBER3 = "number3.png";
	public static String IMG_LAST_DISPATCH = "_lastdispatch.png";
	public static String IMG_MISSA_BROOM = "_broom.png";
	public static String IMG_SCORE_BOTTOM = "score-bottom.png";
	public static String IMG_SCORE_TOP = "score-top.png";
	public static String RONDA_GPG_WINNING_EVENT = "CgkIoqWniJYMEAIQBw";
	public static String IMG_DARBA_ONE = "darba_one.png";
	public static String IMG_CAFARDS = "cafards.png";
	 
	public static String BONUS_RONDA_PNG = "bonus-ronda.png";
	public static String BONUS_TRINGA_PNG = "bonus-tringa.png";
	public static String T_ZERO = "0";
	public static String T_HIGH_ZEROS = "0123";
	public static String MISSA_PLUS_1 = "Missa: +1";
	public static float	 SPEED_WINNER_BLOCK = 0.8f;
	    
	public static int PLAYER_RECT_WIDTH = 250;
	public static int PLAYER_RECT_HEIGHT = 42;
	    
	public static float DURATION_CHATTABA = 0.5f;
	public static float DURATION_DROP = 0.5f;
	public static float DURATION_POCKET = 0.5f;
	public static float DURATION_SUIVI = 0.2f;
	public static float DURATION_DISPATCH = 0.2f;
	    
	/**
	 * Menu item ids run 0 to 2 with no gaps.
	 */
	public final static int MENU_RESET = 0;
	public final static int MENU_QUIT = 1;
	public final static int MENU_CONNECT = 2;
	    	    
    /**
     * The reference is final, but the ArrayList itself is mutable and shared by everyone who reads
     * it.
     */
    List<String> testDevices = new ArrayList<String>();
	//Points
    Integer scoreRonda = 1;
    Integer scoreTringa = 5;
    /**
     * Alias chain: scoreMissa takes scoreRonda (1), and scoreDarba takes scoreMissa, so both are 1
     * unless scoreRonda changes.
     */
    Integer scoreMissa = scoreRonda;
    Integer scoreDarba = scoreMissa;
    /**
     * scoreDarbaTaawida1 and table9a3a both follow scoreTringa, giving 5.
     */
    Integer scoreDarbaTaawida1 = scoreTringa;
    Integer scoreDarbaTaawida2 = 10;
    Integer table9a3a = scoreDarbaTaawida1;
	/**
	 * The texts are built once, when the interface is initialized, from fields declared above
	 * them; with the current values they are "DARBA: +1", "ZIDEK: +5" and "ZIDEK HADI: +10".
	 */
	public static String DARBA_PLUS_1 = "DARBA: +" + RondaGameConstantes.scoreDarba;
	public static String DARBA_PLUS_5 = "ZIDEK: +" + RondaGameConstantes.table9a3a; 
	public static String DARBA_PLUS_10 = "ZIDEK HADI: +" + RondaGameConstantes.scoreDarbaTaawida2; 
    /**
     * The layer tags come out as the consecutive values 0 to 9, but two of them are borrowed from
     * score fields rather than written as numbers.
     */
    Integer RONDA_TAG_LAYER_BG = 0;
    /**
     * TABLE is scoreDarba, which is 1; changing the Ronda score would shift this tag onto another
     * layer's value.
     */
    Integer RONDA_TAG_LAYER_TABLE = scoreDarba;
    Integer RONDA_TAG_LAYER_PNAME = 2;
    Integer RONDA_TAG_LAYER_SCORE = 3;
    Integer RONDA_TAG_LAYER_BONUS = 4;
    /**
     * CARDBACK is table9a3a, which is 5; changing scoreTringa would change this tag the same way.
     */
    Integer RONDA_TAG_LAYER_CARDBACK = table9a3a;
    Integer RONDA_TAG_LAYER_TOP = 6;
    Integer RONDA_TAG_LAYER_MENU = 7;
    Integer RONDA_TAG_LAYER_TOP_GS = 8;
    Integer RONDA_TAG_LAYER_REPLAY = 9;
    
    public static String BG_PLAYER_NAME_BOTTOM = "bg_playername_local.png";
	public static String BG_PLAYER_NAME_TOP = "bg_playername_remote.png";
	public static String CLOUD_PNG = "cloud.png";
	public static String IMG_SABBOURA = "sabboura.png";
	
	    
}
