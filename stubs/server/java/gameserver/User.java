// Stand-in for the game server's player record (the real server is not part of this project).
// One player known to GameServer: what the login (SP) creates and every later event reads and changes.
package gameserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User {
    public final String id;          // the `_id` every later event carries as uid/id
    public final String uin;         // the user number others search by (IU)
    public String name, email = "", fbId = "", loginType = "guest", deviceId = "", pp, referralCode, lang = "en";
    public long chips, coins;
    public int level = 1, levelPoints, gamesPlayed, gamesWon, shownLevel = 1;
    public long biggestWin;
    public final List<String> lastResults = new ArrayList<>();    // "W"/"L", newest last
    public int vibrate = 1, sound = 1, notify = 1, music = 1, challenge = 1, rated;
    public boolean removeAds, fbBonusTaken, robot;
    public final Set<String> buddies = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(), requestsSent = new HashSet<>();
    public final Set<String> codesUsed = new HashSet<>(), ordersSeen = new HashSet<>(), invitedFbIds = new HashSet<>();
    public final List<JSONObject> notifications = new ArrayList<>();   // GN rows, each with mt and nid
    public final List<JSONObject> history = new ArrayList<>();         // CT rows
    public final Map<String, Long> weekWins = new HashMap<>();         // week key -> chips won at tables
    public final Map<String, Integer> counters = new HashMap<>();      // quest progress: "<day>|play", "life|win", ...
    public final Set<String> questsClaimed = new HashSet<>();
    public final Set<String> hiddenChats = new HashSet<>();            // partners whose inbox row was deleted (DCM)
    // daily bonus
    public String bonusDay = "";
    public int bonusStreak;
    public JSONObject pendingBonus;
    // mini-games and lucky card
    public int freeHiLo = 2, freeAB = 2, freeScratch = 1, luckyVideos, luckyGames;
    public String luckyDay = "";
    public final List<String> luckyCards = new ArrayList<>();
    public long luckyPrize;             // won in the last lucky draw, not yet collected (CR)
    public final Map<String, JSONObject> rounds = new HashMap<>();     // mini-game round state by key
    public Table table;
    public int seat;

    User(String id, String uin, String name) {
        this.id = id;
        this.uin = uin;
        this.name = name;
    }

    int count(String key) {
        Integer n = counters.get(key);
        return n == null ? 0 : n;
    }

    void bump(String key, int by) {
        counters.put(key, count(key) + by);
    }
}
