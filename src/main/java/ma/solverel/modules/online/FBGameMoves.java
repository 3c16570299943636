/*
 * Plain holder that the Firebase database maps to and from a game record through its getters and
 * setters, so each property's name comes from its accessor (getExit and isFinished give exit and
 * finished). One instance can serve several games: init resets every field and empties the message
 * map in place. Stored properties with no matching accessor are skipped on read because of
 * @IgnoreExtraProperties.
 */
package ma.solverel.modules.online;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

import ma.solverel.modules.utils.RondaJSON;

/**
 * One game record under /GameMoves/<date>/<uuid>: the two players, the dealer, the result and the
 * messages not yet handled, keyed by push key.
 */
@IgnoreExtraProperties
public class FBGameMoves {
	/**
	 * May be null when a record is read back without a dealer.
	 */
	private String dealerId;
	private String player1Id;
	private String player1Name;
	private String player1PicEnc;
	private String player2Id;
	private String player2Name;
	private String player2PicEnc;
	/**
	 * Holds a player id, not a name; the online tests expect the winning player's id here.
	 */
	private String winner;
	private int score1;
	private int score2;
	private boolean finished;
	/**
	 * Written true when a player leaves; the online tests show the other device reacting to it.
	 */
	private boolean exit;
	private boolean bot;
	private Object fbTimestamp;
	/**
	 * Starts empty rather than null so init can clear it; a map passed to setRondaJSONs becomes
	 * the one later cleared.
	 */
	private Map<String, RondaJSON> rondaJSONs = new HashMap<>();

	/**
	 * Clears every field for a new game.
	 */
	public void init() {
		dealerId = null;
		player1Id = null;
		player1Name = null;
		player1PicEnc = null;
		player2Id = null;
		player2Name = null;
		player2PicEnc = null;
		winner = null;
		score1 = 0;
		score2 = 0;
		finished = false;
		exit = false;
		bot = false;
		fbTimestamp = null;
		// Clears the existing map instead of replacing it, so code still holding the map from
		// getRondaJSONs sees it emptied too.
		rondaJSONs.clear();
	}

	public String getDealerId() {
		return dealerId;
	}
	public void setDealerId(String dealerId) {
		this.dealerId = dealerId;
	}
	public String getPlayer1Id() {
		return player1Id;
	}
	public void setPlayer1Id(String player1Id) {
		this.player1Id = player1Id;
	}
	public String getPlayer1Name() {
		return player1Name;
	}
	public void setPlayer1Name(String player1Name) {
		this.player1Name = player1Name;
	}
	public String getPlayer1PicEnc() {
		return player1PicEnc;
	}
	public void setPlayer1PicEnc(String player1PicEnc) {
		this.player1PicEnc = player1PicEnc;
	}
	public String getPlayer2Id() {
		return player2Id;
	}
	public void setPlayer2Id(String player2Id) {
		this.player2Id = player2Id;
	}
	public String getPlayer2Name() {
		return player2Name;
	}
	public void setPlayer2Name(String player2Name) {
		this.player2Name = player2Name;
	}
	public String getPlayer2PicEnc() {
		return player2PicEnc;
	}
	public void setPlayer2PicEnc(String player2PicEnc) {
		this.player2PicEnc = player2PicEnc;
	}
	public String getWinner() {
		return winner;
	}
	public void setWinner(String winner) {
		this.winner = winner;
	}
	public int getScore1() {
		return score1;
	}
	public void setScore1(int score1) {
		this.score1 = score1;
	}
	public int getScore2() {
		return score2;
	}
	public void setScore2(int score2) {
		this.score2 = score2;
	}
	public boolean isFinished() {
		return finished;
	}
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	public boolean getExit() {
		return exit;
	}
	public void setExit(boolean exit) {
		this.exit = exit;
	}
	public boolean isBot() {
		return bot;
	}
	public void setBot(boolean bot) {
		this.bot = bot;
	}
	/**
	 * ServerValue.TIMESTAMP when written, the server's time in ms when read back.
	 */
	public Object getFbTimestamp() {
		return fbTimestamp;
	}
	public void setFbTimestamp(Object fbTimestamp) {
		this.fbTimestamp = fbTimestamp;
	}
	public Map<String, RondaJSON> getRondaJSONs() {
		return rondaJSONs;
	}
	public void setRondaJSONs(Map<String, RondaJSON> rondaJSONs) {
		this.rondaJSONs = rondaJSONs;
	}
}
