/*
 * Holder the Firebase database maps to a player entry; stored properties with no accessor are
 * ignored on read, and the getpId-style accessors give properties named like the fields.
 */
package ma.solverel.modules.online;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A player's record in the players database.
 */
@IgnoreExtraProperties
public class FBPlayer {
	private String pId;
	private String pName;
	private String pGameId;
	private String from;

	public String getpId() {
		return pId;
	}
	public void setpId(String pId) {
		this.pId = pId;
	}
	public String getpName() {
		return pName;
	}
	public void setpName(String pName) {
		this.pName = pName;
	}
	public String getpGameId() {
		return pGameId;
	}
	public void setpGameId(String pGameId) {
		this.pGameId = pGameId;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
}
