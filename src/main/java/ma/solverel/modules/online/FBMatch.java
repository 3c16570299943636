/*
 * Holder the Firebase database maps to one match entry; property names come from the accessors, so
 * getoId and getoName store oId and oName. The online tests store a 3-1 win as scoreP 3 with won
 * W.
 */
package ma.solverel.modules.online;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * One played match of a player: opponent, scores, result ("W", "L" or "D"), bot flag and time.
 */
@IgnoreExtraProperties
public class FBMatch {
	private String oId;
	private String oName;
	private int scoreP;
	private int scoreO;
	private String won;
	private boolean bot;
	/**
	 * Object so a write can carry a server-timestamp placeholder; the tests read it back as a
	 * Long.
	 */
	private Object time;

	public String getoId() {
		return oId;
	}
	public void setoId(String oId) {
		this.oId = oId;
	}
	public String getoName() {
		return oName;
	}
	public void setoName(String oName) {
		this.oName = oName;
	}
	public int getScoreP() {
		return scoreP;
	}
	public void setScoreP(int scoreP) {
		this.scoreP = scoreP;
	}
	public int getScoreO() {
		return scoreO;
	}
	public void setScoreO(int scoreO) {
		this.scoreO = scoreO;
	}
	public String getWon() {
		return won;
	}
	public void setWon(String won) {
		this.won = won;
	}
	public boolean isBot() {
		return bot;
	}
	public void setBot(boolean bot) {
		this.bot = bot;
	}
	public Object getTime() {
		return time;
	}
	public void setTime(Object time) {
		this.time = time;
	}
}
