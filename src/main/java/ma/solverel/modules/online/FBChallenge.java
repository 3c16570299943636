/*
 * Holds one challenge record as plain mutable fields, each with a getter and setter: the
 * gameMovesDate and gameMovesRef strings, the owner, player2Id, player2Name and player2PicEnc,
 * plus the ignored and matched flags. No setter checks or converts its value. A new instance has
 * null strings and both flags false, so it reads as neither ignored nor matched until a setter
 * runs.
 */
package ma.solverel.modules.online;

public class FBChallenge {
	private String gameMovesDate;
	private String gameMovesRef;
	private boolean ignored;
	private String owner;
	private String player2Id;
	private String player2Name;
	private String player2PicEnc;
	private boolean matched = false;
	public String getGameMovesDate() {
		return gameMovesDate;
	}
	public String getGameMovesRef() {
		return gameMovesRef;
	}
	public String getOwner() {
		return owner;
	}
	public String getPlayer2Id() {
		return player2Id;
	}
	public String getPlayer2Name() {
		return player2Name;
	}
	public String getPlayer2PicEnc() {
		return player2PicEnc;
	}
	public boolean isIgnored() {
		return ignored;
	}
	public boolean isMatched() {
		return matched;
	}
	public void setGameMovesDate(String gameMovesDate) {
		this.gameMovesDate = gameMovesDate;
	}
	public void setGameMovesRef(String gameMovesRef) {
		this.gameMovesRef = gameMovesRef;
	}
	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}
	public void setMatched(boolean matched) {
		this.matched = matched;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public void setPlayer2Id(String player2Id) {
		this.player2Id = player2Id;
	}
	public void setPlayer2Name(String player2Name) {
		this.player2Name = player2Name;
	}
	public void setPlayer2PicEnc(String player2PicEnc) {
		this.player2PicEnc = player2PicEnc;
	}
}
