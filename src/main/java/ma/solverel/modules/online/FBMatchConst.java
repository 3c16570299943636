package ma.solverel.modules.online;

/**
 * Online play settings; FBConstants.init replaces them with the remote values. Timeouts in ms.
 */
public class FBMatchConst {

    public static long FB_MATCHING_TIMEOUT = 30000;
    public static long FB_PLAY_TIMEOUT = 30000;
    public static long FB_USER_TOOK_TIME_TIMEOUT = 15000;
    public static long FB_USER_LEFT_TIMEOUT = 30000;
    public static long FB_INTERNET_TIMEOUT = 3000;
    public static boolean FB_INTERNET_CHECK_ENABLE = true;
    public static boolean enableMatchingTimeout = false;
    public static boolean enableDBPlayers = false;
    /**
     * Database URLs; empty selects the default database.
     */
    public static String databaseRef = "";
    public static String databaseRefPlayers = "";

    public enum FBMoveAction {ILEFT, EXIT, TIMEOUT, ULEFT}
}
