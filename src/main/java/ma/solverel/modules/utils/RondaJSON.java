package ma.solverel.modules.utils;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Date;

/**
 * One game message between the two players, stored under the game record's rondaJSONs.
 */
@IgnoreExtraProperties
public class RondaJSON {
    public int type;
    public String params;
    public String sender;
    public String origin;
    /**
     * Set once the receiving player has handled the message.
     */
    public boolean done;
    public long time;
    /**
     * The push key the message is stored under.
     */
    public String pKey;

    public RondaJSON() {
    }

    /**
     * With stamped set, the message carries the time it was made.
     */
    public RondaJSON(boolean stamped) {
        if (stamped) {
            time = new Date().getTime();
        }
    }
}
