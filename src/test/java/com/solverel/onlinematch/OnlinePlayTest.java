/*
 * Runs online play end to end over the Firebase database: the test plays the other device by
 * writing challenges, game records and messages straight into the database, then checks what the
 * app wrote back and what it logged to the native side under the cocos2d-x tag. Match makers work
 * off the main thread, so helpers alternate short sleeps with looper idles and until polls a
 * condition for up to ten seconds. Match-maker events and empty searches are read back from the
 * MatchMaker.Matcher log tag.
 */
package com.solverel.onlinematch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.DeviceSetup;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import ma.solverel.modules.config.BDGameConfig;
import ma.solverel.modules.utils.NortarenConstants;

/**
 * Online play through AppActivity and the match makers over the database stand-in. The
 * other player is another device: the test writes and reads the database as its client would.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayTest {
    /**
     * This device's player id, stored for the app in setUp; checks compare the ids it writes with
     * this.
     */
    private static final String ME = "me-1";
    private static final String ROOMS = "RondaRooms/CustomRoomID";
    /**
     * Day key for records the test writes itself; the app's own challenges are found by reading
     * their day key back.
     */
    private static final String DAY = "2024-05-01";

    private ActivityController<AppActivity> controller;
    private AppActivity app;

    @Before
    public void setUp() {
        // Singletons and the whole database are cleared first so no state from an earlier test
        // reaches the new activity.
        FBMatchMaker.removeInstance();
        FBMatchPlayers.removeInstance();
        FirebaseDatabase.getInstance().getReference().removeValue();
        DeviceSetup.installPlayServices();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
        Cocos2dxHelper.setStringForKey("FPRFLID_FACE_2", ME);
        Cocos2dxHelper.setStringForKey("FPRFLNM_FACE_2", "Moi");
        idle();
    }

    @After
    public void tearDown() {
        // getInstance may be null when no match was started; only a live one gets action 1 before
        // removal.
        if (FBMatchMaker.getInstance() != null) {
            FBMatchMaker.getInstance().gameAction(1, 0, 0);
        }
        FBMatchMaker.removeInstance();
        FBMatchPlayers.removeInstance();
        // Static flags and the remote-config file property are reset, as they outlive the test.
        BDGameConfig.gpgAuth = false;
        System.clearProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY);
    }

    @Test
    public void quickMatchJoinsOpenChallenge() {
        String record = matchAsJoiner("opp-1", true);
        // The native call carries the opponent from the record and isDealer=false; the record
        // names opp-1 as dealer.
        assertTrue(lastNative(), lastNative().startsWith("initGamePlay opponentId=opp-1 opponentName=Omar "));
        assertTrue(lastNative().endsWith("isDealer=false"));
        // Joining marks the challenge matched and writes this player as player2 both there and in
        // the record.
        Map<?, ?> challenge = (Map<?, ?>) read(ROOMS + "/" + DAY + "/r1");
        assertEquals(true, challenge.get("matched"));
        assertEquals(ME, challenge.get("player2Id"));
        assertEquals(ME, read(record + "/player2Id"));
    }

    @Test
    public void quickMatchPostsChallengeAndIsTakenAsDealer() {
        String record = matchAsDealer();
        assertEquals(ME, read(record + "/player1Id"));
        assertEquals(ME, read(record + "/dealerId"));
        // The dealer's record carries a server timestamp, read back as a Long.
        assertTrue(read(record + "/fbTimestamp") instanceof Long);
        assertTrue(lastNative(), lastNative().startsWith("initGamePlay opponentId=opp-2 opponentName=Nadia "));
        assertTrue(lastNative().endsWith("isDealer=true"));
        assertNull(read(ROOMS));
    }

    @Test
    public void unansweredChallengeTurnsIntoBotGame() throws Exception {
        // Turns the matching timeout on with a short value so the open challenge runs out quickly.
        remoteConfig("OnlineEnableMatchingTimeoutV2=true\nOnlineMatchingTimeout=300\n");
        app.initQuickGame();
        until(() -> events().contains(2));
        List<Integer> events = events();
        // indexOf is -1 for a missing event, so the first check also proves event 9 arrived.
        assertTrue(events.toString(), events.indexOf(9) >= 0 && events.indexOf(2) > events.indexOf(9));
        // The bot gets a generated name: a capitalised name plus 0 to 99, such as Hmida27, hence
        // one or two digits.
        assertTrue(FBMatchMaker.getInstance().getmOpponentName().matches("[A-Z][a-z]+[0-9]{1,2}"));
        assertNull(read(ROOMS));
        assertNull(read("GameMoves"));
    }

    @Test
    public void movesGoOutAndComeInInPushOrder() {
        String record = matchAsJoiner("opp-1", true);
        app.broadcast(3, "mine");
        idle();
        // Only this device's message exists yet, so the single entry is it.
        Map<?, ?> sent = (Map<?, ?>) read(record + "/rondaJSONs");
        assertEquals(1, sent.size());
        Map<?, ?> mine = (Map<?, ?>) sent.values().iterator().next();
        assertEquals(ME, mine.get("sender"));
        assertEquals(3L, mine.get("type"));
        assertEquals("mine", mine.get("params"));

        DatabaseReference moves = ref(record + "/rondaJSONs");
        // Push keys are made in order, so k1 sorts before k2 whatever order the map holds them in.
        String k1 = moves.push().getKey();
        String k2 = moves.push().getKey();
        Map<String, Object> two = new HashMap<>();
        two.put(k2, message(5, "second"));
        two.put(k1, message(3, "first"));
        // Both arrive in one update, so only key order can put first before second.
        moves.updateChildren(two);
        idle();
        List<String> chats = natives("onChatReceived");
        assertEquals(2, chats.size());
        assertTrue(chats.get(0), chats.get(0).startsWith("onChatReceived type=3 origin=null params={params=first}"));
        assertTrue(chats.get(1), chats.get(1).startsWith("onChatReceived type=5 origin=null params={params=second}"));
        assertNull(read(record + "/rondaJSONs/" + k1));
        assertNull(read(record + "/rondaJSONs/" + k2));

        // A stale copy of a handled message, and one already marked done, are not delivered.
        Map<String, Object> done = message(4, "done");
        done.put("done", true);
        moves.child(k1).setValue(message(3, "first"));
        moves.push().setValue(done);
        idle();
        assertEquals(2, natives("onChatReceived").size());
        assertNull(read(record + "/rondaJSONs/" + k1));
    }

    @Test
    public void tookTimeThenLeftTimeoutsEndWithUserLeft() {
        String record = matchAsJoiner("opp-1", true);
        app.broadcast(3, "mine");
        idle();
        // 15000 ms matches FB_USER_TOOK_TIME_TIMEOUT's default: with no answer the last two events
        // are 10 then 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        assertEquals(List.of(10, 3), events().subList(events().size() - 2, events().size()));
        // A further 30000 ms, FB_USER_LEFT_TIMEOUT's default, gives event 6, this player as winner
        // and a type 15 message to the native side.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
        assertEquals(Integer.valueOf(6), events().get(events().size() - 1));
        assertEquals(ME, read(record + "/winner"));
        assertTrue(lastNative(), lastNative().startsWith("onChatReceived type=15 "));
    }

    @Test
    public void leavingWritesTheOpponentsWin() {
        String record = matchAsJoiner("opp-1", true);
        // Destroying the activity counts as leaving: the opponent is written as winner, the game
        // finished, and one type 15 message from this player is left not done for the other side.
        controller.pause().stop().destroy();
        idle();
        assertEquals("opp-1", read(record + "/winner"));
        assertEquals(true, read(record + "/finished"));
        Map<?, ?> messages = (Map<?, ?>) read(record + "/rondaJSONs");
        assertEquals(1, messages.size());
        Map<?, ?> left = (Map<?, ?>) messages.values().iterator().next();
        assertEquals(15L, left.get("type"));
        assertEquals(ME, left.get("sender"));
        assertEquals(false, left.get("done"));
    }

    @Test
    public void opponentsExitReachesNativeSide() {
        String record = matchAsJoiner("opp-1", true);
        // The other device setting exit is enough for the native side to get a type 15 message.
        ref(record + "/exit").setValue(true);
        idle();
        assertTrue(lastNative(), lastNative().startsWith("onChatReceived type=15 "));
    }

    @Test
    public void dealerWritesRoundResult() {
        String record = matchAsDealer();
        // Action 10 with scores 5 and 3 makes the dealer write winner, both scores and finished.
        app.gameAction(10, 5, 3);
        idle();
        assertEquals(ME, read(record + "/winner"));
        assertEquals(5L, read(record + "/score1"));
        assertEquals(3L, read(record + "/score2"));
        assertEquals(true, read(record + "/finished"));
    }

    @Test
    public void nextQuickGameAfterRoundOverJoinsAnotherChallenge() {
        String played = matchAsDealer();
        app.gameAction(10, 5, 3);
        idle();
        // A second game in the same activity joins opp-3's challenge; the new record must not
        // carry exit.
        String record = matchAsJoiner("opp-3", true);
        assertTrue(lastNative(), lastNative().startsWith("initGamePlay opponentId=opp-3 "));
        assertEquals("opp-3", read(record + "/player1Id"));
        assertFalse(Boolean.TRUE.equals(read(record + "/exit")));
        // The played game's record keeps its result.
        assertEquals(ME, read(played + "/winner"));
    }

    @Test
    public void coinsAreStoredUnderBothIds() {
        Cocos2dxHelper.setStringForKey("FPRFLID_AN_2", "an-1");
        // A negative amount and a non-number are both refused: nothing is written under Players.
        app.updatePlayerCoins("-5");
        app.updatePlayerCoins("12a");
        idle();
        assertNull(read("Players"));
        app.updatePlayerCoins("120");
        idle();
        // 120 is stored under both the an-1 id and this player's id, which also links to an-1.
        assertEquals(120L, read("Players/an-1/coins"));
        assertEquals(120L, read("Players/" + ME + "/coins"));
        assertEquals("an-1", read("Players/" + ME + "/playerIDAn"));
    }

    @Test
    public void matchMaker2TakesOrPublishesChallenges() {
        List<FBMatchMaker2> matched = new ArrayList<>();
        // A challenge already open under u1: findMatch takes it, reports a non-opener match and
        // removes u1's room.
        ref("RondaRooms/u1/c1/gameMovesRef").setValue("g1");
        FBMatchMaker2.newInstance("u1", matched::add).findMatch();
        until(() -> matched.size() == 1);
        assertFalse(matched.get(0).isThisOpener());
        assertNull(read("RondaRooms/u1"));

        FBMatchMaker2 opener = FBMatchMaker2.newInstance("u2", matched::add);
        opener.findMatch();
        // Nothing open under u2, so it publishes exactly one challenge and waits; removing the
        // room, as a taker would, reports it as opener.
        until(() -> read("RondaRooms/u2") != null);
        Map<?, ?> published = (Map<?, ?>) read("RondaRooms/u2");
        assertEquals(1, published.size());
        ref("RondaRooms/u2").removeValue();
        idle();
        assertEquals(2, matched.size());
        assertTrue(matched.get(1).isThisOpener());

        FBMatchMaker2 quitter = FBMatchMaker2.newInstance("u3", matched::add);
        quitter.findMatch();
        until(() -> read("RondaRooms/u3") != null);
        quitter.stop();
        idle();
        assertNull(read("RondaRooms/u3"));
        assertEquals(2, matched.size());

        // Stopped while its search still runs: no challenge is published after the stop.
        long searches = fails();
        FBMatchMaker2 early = FBMatchMaker2.newInstance("u4", matched::add);
        early.findMatch();
        early.stop();
        // fails counts finished empty searches, so this waits for u4's search to end before
        // checking nothing was published.
        until(() -> fails() > searches);
        idle();
        assertNull(read("RondaRooms/u4"));
        assertEquals(2, matched.size());
    }

    @Test
    public void matchMaker2RacesWithAnotherPlayer() {
        List<FBMatchMaker2> matched = new ArrayList<>();
        // Another player takes the only challenge while this player's transaction runs: the retry
        // finds none, so this player publishes its own challenge instead of reporting a match.
        ref("RondaRooms/u5/c1/gameMovesRef").setValue("g5");
        // ShadowLog.stream is swapped for one that buffers each logged line byte by byte and, the
        // first time a line naming Matcher.doTransaction ends, removes the only challenge.
        PrintStream log = ShadowLog.stream;
        // An array so the anonymous stream can set it; it keeps the removal to one time.
        boolean[] taken = {false};
        ShadowLog.stream = new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(int b) {
                line.append((char) b);
                if (b == '\n') {
                    if (!taken[0] && line.indexOf("Matcher.doTransaction") >= 0) {
                        taken[0] = true;
                        ref("RondaRooms/u5/c1").removeValue();
                    }
                    line.setLength(0);
                }
            }
        });
        long searches = fails();
        try {
            FBMatchMaker2.newInstance("u5", matched::add).findMatch();
            until(() -> fails() > searches || !matched.isEmpty());
        } finally {
            // The original log stream comes back even if the search throws, so later output goes
            // where it did before.
            ShadowLog.stream = log;
        }
        // taken proves the removal really happened during the transaction.
        assertTrue(taken[0]);
        assertEquals(0, matched.size());
        assertEquals(1, ((Map<?, ?>) read("RondaRooms/u5")).size());

        // The challenge is taken just before the opener's stop runs: the opener still hears of
        // the match, and the game record of the taker's match stays.
        FBMatchMaker2 opener = FBMatchMaker2.newInstance("u6", matched::add);
        opener.findMatch();
        until(() -> read("RondaRooms/u6") != null);
        Map<?, ?> published = (Map<?, ?>) read("RondaRooms/u6");
        // The record path comes from the gameMovesRef of the only published challenge.
        String record = "GameMoves/" + ((Map<?, ?>) published.values().iterator().next()).get("gameMovesRef");
        ref(record + "/player2Id").setValue("taker");
        ref("RondaRooms/u6").removeValue();
        opener.stop();
        idle();
        assertEquals(1, matched.size());
        assertTrue(matched.get(0).isThisOpener());
        assertEquals("taker", read(record + "/player2Id"));
    }

    @Test
    public void matchPlayersRecordsMatchesAndCounters() throws Exception {
        // Enables the players database and points it at its own URL, read separately below.
        remoteConfig("FB_ENABLE_DB_PLAYERS=true\nONLINE_DB_REF_PLAYERS=https://players.test\n");
        BDGameConfig.gpgAuth = true;
        FirebaseDatabase db = FirebaseDatabase.getInstance("https://players.test");
        db.getReference().removeValue();
        // Four results for p1: 3-1 won, 1-3 lost, 2-2 drawn, 4-0 won, so the counters must read 2
        // won, 1 lost, 1 draw.
        int[][] scores = {{3, 1}, {1, 3}, {2, 2}, {4, 0}};
        for (int[] s : scores) {
            FBMatchPlayers players = FBMatchPlayers.getInstance("p1");
            players.setOpponent("o1", "Omar");
            players.matchOver(false, s[0], s[1]);
        }
        idle();
        Map<?, ?> player = (Map<?, ?>) read(db.getReference("PlayerRoot/p1"));
        assertEquals(2L, player.get("won"));
        assertEquals(1L, player.get("lost"));
        assertEquals(1L, player.get("draw"));
        Map<?, ?> matches = (Map<?, ?>) player.get("fbMatches");
        assertEquals(4, matches.size());
        // Sorting the push keys puts the first match, 3-1, first: won W and scoreP 3.
        Map<?, ?> first = (Map<?, ?>) matches.get(new TreeMap<>(matches).firstKey());
        assertEquals("W", first.get("won"));
        assertEquals("o1", first.get("oId"));
        assertEquals(3L, first.get("scoreP"));
        assertTrue(first.get("time") instanceof Long);
    }

    // ---- matching rules ----

    @Test
    public void onlyCompatibleChallengesAreJoined() {
        // Four challenges that must be passed over: a already matched, b ignored, c with an empty
        // owner, d posted by this player.
        ref(ROOMS + "/" + DAY + "/a").setValue(challenge("x1", "ra", true, false));
        ref(ROOMS + "/" + DAY + "/b").setValue(challenge("x2", "rb", false, true));
        ref(ROOMS + "/" + DAY + "/c").setValue(challenge("", "rc", false, false));
        ref(ROOMS + "/" + DAY + "/d").setValue(challenge(ME, "rd", false, false));
        String record = matchAsJoiner("opp-9", true);
        assertTrue(lastNative(), lastNative().startsWith("initGamePlay opponentId=opp-9 "));
        for (String k : new String[] {"a", "b", "c", "d"}) {
            // None of them gains a player2Id; only the r1 challenge from matchAsJoiner is joined.
            assertNull(read(ROOMS + "/" + DAY + "/" + k + "/player2Id"));
        }
        assertEquals(ME, read(record + "/player2Id"));
    }

    @Test
    public void recordWithoutDealerEndsTheSearch() {
        // A record without dealerId: the app still starts the game as non-dealer but ends the
        // search, sends nothing and counts a game without opponent for the record's day.
        String record = matchAsJoiner("opp-1", false);
        assertTrue(lastNative().endsWith("isDealer=false"));
        assertTrue(FBMatchMaker.getInstance().isFinished());
        app.broadcast(3, "lost");
        idle();
        assertNull(read(record + "/rondaJSONs"));
        assertEquals(1L, read("GameStat/" + DAY + "/GamesNoOpponent"));
    }

    @Test
    public void abandonedSearchesAreCounted() {
        // The app's own searches are counted under today's key in the shared day format.
        String today = NortarenConstants.dfDateNorm.format(new Date());
        for (int i = 0; i < 2; i++) {
            app.initQuickGame();
            until(() -> read(ROOMS) != null);
            // Action 0 while waiting withdraws the challenge: rooms and GameMoves are empty
            // afterwards, and each round adds one to the count.
            app.gameAction(0, 0, 0);
            idle();
            assertNull(read(ROOMS));
            assertNull(read("GameMoves"));
        }
        assertEquals(2L, read("GameStat/" + today + "/GamesNoOpponent"));
    }

    // ---- the other device and the test's view of the app ----

    /** The other player left a challenge open; the app joins it. Returns the record's path. */
    private String matchAsJoiner(String opponent, boolean withDealer) {
        // The record and the challenge pointing to it share the key r1; the record is written
        // first.
        String record = "GameMoves/" + DAY + "/r1";
        Map<String, Object> game = new HashMap<>();
        game.put("player1Id", opponent);
        game.put("player1Name", "Omar");
        if (withDealer) {
            game.put("dealerId", opponent);
        }
        ref(record).setValue(game);
        ref(ROOMS + "/" + DAY + "/r1").setValue(challenge(opponent, "r1", false, false));
        // Counts earlier initGamePlay calls so the wait ends on a new one, not on a game from
        // earlier in the same test.
        int games = natives("initGamePlay").size();
        app.initQuickGame();
        until(() -> natives("initGamePlay").size() > games);
        return record;
    }

    /** The app posts its challenge; the other player takes it. Returns the record's path. */
    private String matchAsDealer() {
        app.initQuickGame();
        until(() -> read(ROOMS) != null);
        Map<?, ?> days = (Map<?, ?>) read(ROOMS);
        // The app's challenge is the first day and key found; its game record uses the same day
        // and key under GameMoves.
        String day = (String) days.keySet().iterator().next();
        String uuid = (String) ((Map<?, ?>) days.get(day)).keySet().iterator().next();
        Map<String, Object> taken = new HashMap<>();
        taken.put("matched", true);
        taken.put("player2Id", "opp-2");
        taken.put("player2Name", "Nadia");
        ref(ROOMS + "/" + day + "/" + uuid).updateChildren(taken);
        // The record gets the same player2 fields without the matched flag.
        taken.remove("matched");
        ref("GameMoves/" + day + "/" + uuid).updateChildren(taken);
        idle();
        return "GameMoves/" + day + "/" + uuid;
    }

    /**
     * Fields of one challenge: owner id, the record's day and key, and the matched and ignored
     * flags the join rules test.
     */
    private static Map<String, Object> challenge(String owner, String record, boolean matched, boolean ignored) {
        Map<String, Object> c = new HashMap<>();
        c.put("owner", owner);
        c.put("gameMovesDate", DAY);
        c.put("gameMovesRef", record);
        c.put("matched", matched);
        c.put("ignored", ignored);
        return c;
    }

    /**
     * A message as the other device sends it: from opp-1 and not yet done.
     */
    private static Map<String, Object> message(int type, String params) {
        Map<String, Object> m = new HashMap<>();
        m.put("type", type);
        m.put("params", params);
        m.put("sender", "opp-1");
        m.put("done", false);
        return m;
    }

    private static void remoteConfig(String properties) throws Exception {
        DeviceSetup.serveRemoteConfig(properties);
        // Served values only take effect once fetched and activated; idle lets that finish.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        idle();
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static Object read(String path) {
        return read(ref(path));
    }

    private static Object read(DatabaseReference ref) {
        Object[] value = new Object[1];
        // A one-off listener; the looper idle runs its callback before returning. The result is
        // null for a missing node or a cancelled read, a Map for a node with children and a Long
        // for a whole number.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    /** Lets the match maker's thread run and the main looper deliver what it posted. */
    private static void idle() {
        // Five rounds of a 20 ms sleep and a looper idle give the background thread about 100 ms
        // of real time.
        for (int i = 0; i < 5; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles until the condition holds (the match maker's thread may take a while on first use). */
    private static void until(BooleanSupplier condition) {
        // Gives up silently after ten seconds, leaving the next assertion to report the failure.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
        }
    }

    private static List<String> natives(String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2d-x")) {
            // An empty prefix matches every message, which lastNative relies on.
            if (item.msg.startsWith(prefix)) {
                out.add(item.msg);
            }
        }
        return out;
    }

    private static String lastNative() {
        List<String> all = natives("");
        // Empty string when nothing was logged, so startsWith checks fail by assertion rather than
        // by exception.
        return all.isEmpty() ? "" : all.get(all.size() - 1);
    }

    /** How many FBMatchMaker2 searches found no challenge to take. */
    private static long fails() {
        return ShadowLog.getLogsForTag("MatchMaker.Matcher").stream().filter(l -> l.msg.equals("findMatch.onFail")).count();
    }

    /** The match maker events AppActivity's FBEvents received, in order. */
    private static List<Integer> events() {
        List<Integer> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MatchMaker.Matcher")) {
            if (item.msg.startsWith(" --- type=")) {
                // The prefix is 10 characters, so " --- type=9" yields 9.
                out.add(Integer.parseInt(item.msg.substring(10)));
            }
        }
        return out;
    }
}
