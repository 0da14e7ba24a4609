// Stand-in for the game server's card table (the real server is not part of this project).
// One Court Piece (Hidden Rung) table: four seats (1..4; seats 1+3 and 2+4 are the two teams),
// humans and computer players, plain Court Piece rules, and the events PlayingActivity is sent.
//
// Cards are "<suit>-<rank>-0": suit L, K, S or F, rank 2..14 (14 = ace), as the client writes them.
// Modes: S = single sir (every trick is taken at once), DWA = double sir (the tricks pile up until one
// seat wins two in a row), DA = double sir with ace (a pile is not taken by a trick won with an ace),
// HID = hidden rung (single sir; the trump stays hidden until a player who cannot follow asks for it).
//
// One game, in order (every reply has "err":false and its fields under "data"):
//   GS  {t_id, time}                          countdown (ms) to the deal
//   PC  {t_id, cards[5], dealer, caller, time} to each human: the first five cards
//   TC  {seat, time}                          the caller (the seat after the dealer) picks the trump
//       C->S SHKM {s_no, t_id, hukam[, hbc]}  the caller's pick (a computer picks its longest suit)
//   OHC {seat, hukam}                         the trump shown (at once, except in HID)
//   NH  {cards[13]}                           to each human: the whole hand, after the other eight cards
//   PT  {seat, time, hs, sf}                  whose turn; hs 1 = trump shown; sf 1 = this seat may ask
//                                             to show the hidden trump (SHKM with no hukam -> OHC)
//       C->S MOVE {s_no, t_id, card}          a card: must be in the hand and follow the led suit if it can
//   TOC {seat, card, cs, time_out, type}      a card played (cs = led suit; time_out 1 = played for a
//                                             human whose time ran out)
//   WOR {w, isW, oc, ec, hathcnt, s1_cnt..s4_cnt, t1, t2}  a trick: w winning seat, isW 1 when it took
//       tricks, oc how many it took, ec tricks still in the pile, hathcnt tricks played, sN_cnt tricks
//       taken by seat N, t1/t2 by team 1+3 / 2+4
//   WIN {t_id, time, W{hath, chips, users[{id, name, pp, seat}]}, L{...}}  the game's end: each seat paid
//       the boot; each winner gets W.chips (the pot less the levy, halved), each loser lost L.chips;
//       the next game starts after `time` ms while a human stays seated
// Also: NU {seat, id, name, pp, chips, level, isRobot} a player sat down, RU {id, seat} one left.
// The table snapshot (GTI) is snapshot(); UCARD answers hand(); SHC answers shownCards().
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Table {
    static final String SUITS = "LKSF";

    final GameServer srv;
    public final String id, code, mode, name, category;
    public final long boot;
    public final int speed;
    public final boolean isPrivate, friends;
    public final User[] seats = new User[5];
    @SuppressWarnings("unchecked")
    final List<String>[] hands = new List[5];
    public String state = "WAIT";             // WAIT, CHOOSE, PLAY, END
    public String trump = "", leadSuit = "", hiddenCard = "";
    public boolean trumpOpen;
    public int dealer = 4, caller, turn, played, pile, lastWinner, gamesDone;
    final int[] taken = new int[5];
    final List<String> trick = new ArrayList<>();      // "seat|card|1 when trump counted"
    int gen;                                            // a scheduled step runs only while gen is unchanged
    boolean startPending;

    Table(GameServer srv, String id, String code, String mode, long boot, int speed, boolean isPrivate, boolean friends, String name) {
        this.srv = srv;
        this.id = id;
        this.code = code;
        this.mode = mode;
        this.boot = boot;
        this.speed = speed;
        this.isPrivate = isPrivate;
        this.friends = friends;
        this.name = name;
        this.category = mode + "-" + boot;
        for (int s = 1; s <= 4; s++) hands[s] = new ArrayList<>();
    }

    static char suit(String card) { return card.trim().charAt(0); }

    static int rank(String card) { return Integer.parseInt(card.trim().split("-")[1]); }

    int humans() {
        int n = 0;
        for (int s = 1; s <= 4; s++) if (seats[s] != null && !seats[s].robot) n++;
        return n;
    }

    int occupied() {
        int n = 0;
        for (int s = 1; s <= 4; s++) if (seats[s] != null) n++;
        return n;
    }

    /** A free seat for a new human: an empty one, or a computer's between games; prefer `want`. */
    int freeSeat(int want) {
        boolean between = state.equals("WAIT") || state.equals("END");
        if (want >= 1 && want <= 4 && (seats[want] == null || (between && seats[want].robot))) return want;
        for (int s = 1; s <= 4; s++) if (seats[s] == null) return s;
        if (between) for (int s = 1; s <= 4; s++) if (seats[s].robot) return s;
        return 0;
    }

    /** Seats a human (seat from freeSeat), sends them the table and tells the others. */
    void sit(User u, int s) {
        if (seats[s] != null) srv.sendTable(this, "RU", GameServer.obj("id", seats[s].id, "seat", s), null);
        seats[s] = u;
        u.table = this;
        u.seat = s;
        srv.send(u, "GTI", snapshot(u));
        srv.sendTable(this, "NU", player(s), u);
        if (state.equals("WAIT")) scheduleStart();
    }

    void leave(User u) {
        int s = u.seat;
        if (s < 1 || seats[s] != u) return;
        u.table = null;
        u.seat = 0;
        if (state.equals("CHOOSE") || state.equals("PLAY")) {
            seatBot(s);                               // a computer plays the seat to the game's end
            srv.sendTable(this, "RU", GameServer.obj("id", u.id, "seat", s), null);
            srv.sendTable(this, "NU", player(s), null);
            if (turn == s || (state.equals("CHOOSE") && caller == s)) step(srv.botDelayMs, this::act);
        } else {
            seats[s] = null;
            srv.sendTable(this, "RU", GameServer.obj("id", u.id, "seat", s), null);
        }
        if (humans() == 0) {
            gen++;
            srv.tables.remove(id);
        }
    }

    void seatBot(int s) {
        User b = srv.bot(this);
        b.table = this;
        b.seat = s;
        seats[s] = b;
    }

    JSONObject player(int s) {
        User p = seats[s];
        return GameServer.obj("seat", s, "id", p.id, "name", p.name, "pp", p.pp, "chips", p.chips, "level", p.level, "isRobot", p.robot ? 1 : 0);
    }

    // ---- the game's steps, each scheduled on the server's clock

    private void step(long delay, Runnable r) {
        final int g = gen;
        srv.later(delay, () -> {
            if (g == gen && srv.tables.containsKey(id)) r.run();
        });
    }

    void scheduleStart() {
        if (startPending || humans() == 0) return;
        boolean full = occupied() == 4;
        long wait = !isPrivate || full ? srv.startDelayMs : srv.privateBotDelayMs;
        startPending = true;
        srv.sendTable(this, "GS", GameServer.obj("t_id", id, "time", wait), null);
        step(wait, this::start);
    }

    void start() {
        startPending = false;
        for (int s = 1; s <= 4; s++) {
            User p = seats[s];
            if (p != null && !p.robot && p.chips < boot) {
                srv.error(p, 1111, "Out of Chips", "You need " + boot + " chips for this table.");
                srv.send(p, "RU", GameServer.obj("id", p.id, "seat", s));
                leave(p);
            }
        }
        if (humans() == 0) return;
        for (int s = 1; s <= 4; s++) {
            if (seats[s] == null) {
                seatBot(s);
                srv.sendTable(this, "NU", player(s), null);
            }
            if (!seats[s].robot) srv.credit(seats[s], -boot, "Table boot " + name);
        }
        List<String> deck = new ArrayList<>();
        for (char c : SUITS.toCharArray()) for (int r = 2; r <= 14; r++) deck.add(c + "-" + r + "-0");
        Collections.shuffle(deck, srv.random);
        for (int s = 1; s <= 4; s++) hands[s] = new ArrayList<>(deck.subList((s - 1) * 13, s * 13));
        dealer = dealer % 4 + 1;
        caller = dealer % 4 + 1;
        trump = "";
        hiddenCard = "";
        leadSuit = "";
        trumpOpen = false;
        trick.clear();
        played = pile = lastWinner = 0;
        java.util.Arrays.fill(taken, 0);
        state = "CHOOSE";
        gen++;
        for (int s = 1; s <= 4; s++)
            if (!seats[s].robot)
                srv.send(seats[s], "PC", GameServer.obj("t_id", id, "cards", new JSONArray(hands[s].subList(0, 5)), "dealer", dealer, "caller", caller, "time", srv.turnMs(this)));
        srv.sendTable(this, "TC", GameServer.obj("seat", caller, "time", srv.turnMs(this)), null);
        step(seats[caller].robot ? srv.botDelayMs : srv.turnMs(this), this::act);
    }

    /** A computer's move, or the move made for a human whose time ran out. */
    void act() {
        if (state.equals("CHOOSE")) {
            choose(seats[caller], bestSuit(hands[caller].subList(0, 5)), "");
        } else if (state.equals("PLAY")) {
            User p = seats[turn];
            if (trick.size() > 0 && mode.equals("HID") && !trumpOpen && !hasSuit(turn, leadSuit)) openTrump(p);
            play(p, choice(turn), !p.robot);
        }
    }

    String choose(User u, String hukam, String hbc) {
        if (!state.equals("CHOOSE")) return "The trump is already chosen.";
        if (u.seat != caller || seats[caller] != u) return "It is not your turn to choose the trump.";
        if (hukam == null || hukam.length() != 1 || SUITS.indexOf(hukam.charAt(0)) < 0) return "Choose one of the suits.";
        trump = hukam;
        hiddenCard = hbc == null ? "" : hbc;
        trumpOpen = !mode.equals("HID");
        if (trumpOpen) srv.sendTable(this, "OHC", GameServer.obj("seat", caller, "hukam", trump), null);
        for (int s = 1; s <= 4; s++) {
            if (seats[s].robot) continue;
            List<String> h = new ArrayList<>(hands[s]);
            h.sort((a, b) -> suit(a) != suit(b) ? SUITS.indexOf(suit(a)) - SUITS.indexOf(suit(b)) : rank(b) - rank(a));
            srv.send(seats[s], "NH", GameServer.obj("t_id", id, "cards", new JSONArray(h)));
        }
        state = "PLAY";
        turn = caller;
        promptTurn();
        return null;
    }

    void promptTurn() {
        gen++;
        boolean mayAsk = trick.size() > 0 && mode.equals("HID") && !trumpOpen && !hasSuit(turn, leadSuit);
        srv.sendTable(this, "PT", GameServer.obj("seat", turn, "time", srv.turnMs(this), "hs", trumpOpen ? 1 : 0, "sf", mayAsk ? 1 : 0), null);
        step(seats[turn].robot ? srv.botDelayMs : srv.turnMs(this), this::act);
    }

    /** SHKM during play: the hidden trump is shown to all when the asking seat cannot follow. */
    String openTrump(User u) {
        if (!state.equals("PLAY") || !mode.equals("HID")) return "There is no hidden trump to show.";
        if (trumpOpen) return null;
        if (u.seat != turn || trick.isEmpty() || hasSuit(turn, leadSuit)) return "You can ask for the trump only when you cannot follow the suit.";
        trumpOpen = true;
        srv.sendTable(this, "OHC", GameServer.obj("seat", turn, "hukam", trump), null);
        if (!u.robot) promptTurn();
        return null;
    }

    boolean hasSuit(int s, String su) {
        for (String c : hands[s]) if (su.length() > 0 && suit(c) == su.charAt(0)) return true;
        return false;
    }

    String play(User u, String card, boolean timedOut) {
        if (!state.equals("PLAY")) return "The game is not running.";
        if (u.seat != turn || seats[turn] != u) return "It is not your turn.";
        String held = null;
        for (String c : hands[turn]) if (suit(c) == suit(card) && rank(c) == rank(card)) held = c;
        if (held == null) return "That card is not in your hand.";
        if (trick.size() > 0 && suit(held) != leadSuit.charAt(0) && hasSuit(turn, leadSuit))
            return "You must follow the suit that was led.";
        hands[turn].remove(held);
        if (trick.isEmpty()) leadSuit = String.valueOf(suit(held));
        boolean trumps = trumpOpen && trump.length() > 0 && suit(held) == trump.charAt(0);
        trick.add(turn + "|" + held + "|" + (trumps ? 1 : 0));
        gen++;
        srv.sendTable(this, "TOC", GameServer.obj("seat", turn, "card", held, "cs", leadSuit, "time_out", timedOut ? 1 : 0, "type", "move"), null);
        if (trick.size() == 4) step(srv.trickPauseMs, this::finishTrick);
        else {
            turn = turn % 4 + 1;
            promptTurn();
        }
        return null;
    }

    int trickWinner() {
        String best = trick.get(0);
        for (String t : trick) if (beats(t, best)) best = t;
        return Integer.parseInt(best.split("\\|")[0]);
    }

    private boolean beats(String a, String b) {
        String[] x = a.split("\\|"), y = b.split("\\|");
        boolean xt = x[2].equals("1"), yt = y[2].equals("1");
        if (xt != yt) return xt;
        if (!xt && suit(x[1]) != suit(y[1])) return false;
        return rank(x[1]) > rank(y[1]);
    }

    void finishTrick() {
        int w = trickWinner();
        String winCard = "";
        for (String t : trick) if (t.startsWith(w + "|")) winCard = t.split("\\|")[1];
        played++;
        pile++;
        boolean take = mode.equals("S") || mode.equals("HID") || played == 13
                || (lastWinner == w && !(mode.equals("DA") && rank(winCard) == 14));
        int took = take ? pile : 0;
        if (take) {
            taken[w] += pile;
            pile = 0;
        }
        lastWinner = w;
        trick.clear();
        leadSuit = "";
        int t1 = taken[1] + taken[3], t2 = taken[2] + taken[4];
        srv.sendTable(this, "WOR", GameServer.obj("w", w, "isW", take ? 1 : 0, "oc", took, "ec", pile, "hathcnt", played,
                "s1_cnt", taken[1], "s2_cnt", taken[2], "s3_cnt", taken[3], "s4_cnt", taken[4], "t1", t1, "t2", t2), null);
        if (t1 >= 7 || t2 >= 7 || played == 13) end(t1 >= t2 ? 1 : 2, t1, t2);
        else {
            turn = w;
            promptTurn();
        }
    }

    void end(int team, int t1, int t2) {
        state = "END";
        gen++;
        gamesDone++;
        long pot = 4 * boot, win = (pot - pot * srv.levyPercent / 100) / 2;
        JSONArray wu = new JSONArray(), lu = new JSONArray();
        for (int s = 1; s <= 4; s++) {
            User p = seats[s];
            boolean won = (s % 2 == 1) == (team == 1);
            (won ? wu : lu).put(GameServer.obj("id", p.id, "name", p.name, "pp", p.pp, "seat", s));
            if (!p.robot) srv.gameOver(p, won, won ? win : 0, boot);
        }
        JSONObject result = GameServer.obj("t_id", id, "time", srv.nextGameMs,
                "W", GameServer.obj("hath", team == 1 ? t1 : t2, "chips", win, "users", wu),
                "L", GameServer.obj("hath", team == 1 ? t2 : t1, "chips", boot, "users", lu));
        srv.sendTable(this, "WIN", result, null);
        state = "WAIT";
        for (int s = 1; s <= 4; s++) if (seats[s] != null && seats[s].robot && isPrivate) seats[s] = null;
        if (humans() > 0) {
            startPending = true;
            step(srv.nextGameMs, this::start);
        }
    }

    // ---- computer players: legal plain play

    String bestSuit(List<String> cards) {
        char best = 'L';
        int bestScore = -1;
        for (char c : SUITS.toCharArray()) {
            int n = 0, sum = 0;
            for (String x : cards) if (suit(x) == c) { n++; sum += rank(x); }
            if (n * 100 + sum > bestScore) { bestScore = n * 100 + sum; best = c; }
        }
        return String.valueOf(best);
    }

    String choice(int s) {
        List<String> h = hands[s];
        List<String> legal = new ArrayList<>();
        for (String c : h) if (trick.isEmpty() || !hasSuit(s, leadSuit) || suit(c) == leadSuit.charAt(0)) legal.add(c);
        legal.sort((a, b) -> rank(a) - rank(b));
        if (trick.isEmpty()) return legal.get(legal.size() - 1);          // lead the highest card
        int w = trickWinner();
        boolean partnerWins = w % 2 == s % 2;
        if (!partnerWins) {
            for (String c : legal) {                                       // the lowest card that wins
                boolean trumps = trumpOpen && suit(c) == trump.charAt(0);
                trick.add(s + "|" + c + "|" + (trumps ? 1 : 0));
                boolean wins = trickWinner() == s;
                trick.remove(trick.size() - 1);
                if (wins) return c;
            }
        }
        String low = legal.get(0);                                         // else throw the lowest
        for (String c : legal)
            if (!(trumpOpen && suit(c) == trump.charAt(0))) { low = c; break; }
        return low;
    }

    // ---- what the client is told

    JSONObject snapshot(User u) {
        JSONArray users = new JSONArray(), cards = new JSONArray(), onTable = new JSONArray();
        for (int s = 1; s <= 4; s++) if (seats[s] != null) users.put(player(s));
        if (u.seat > 0 && !state.equals("WAIT")) for (String c : state.equals("CHOOSE") ? hands[u.seat].subList(0, 5) : hands[u.seat]) cards.put(c);
        for (String t : trick) {
            String[] p = t.split("\\|");
            onTable.put(GameServer.obj("seat", Integer.parseInt(p[0]), "card", p[1]));
        }
        return GameServer.obj("t_id", id, "tbl_code", code, "tbl_name", isPrivate || friends ? name + " #" + code : name, "mode", mode, "bv", boot, "speed", speed,
                "isPrivate", isPrivate ? 1 : 0, "levy", srv.levyPercent, "seat", u.seat, "state", state, "dealer", dealer,
                "caller", caller, "turn", turn, "hukam", trumpOpen || u.seat == caller ? trump : "", "hs", trumpOpen ? 1 : 0,
                "cs", leadSuit, "cards", cards, "trick", onTable, "hathcnt", played, "ec", pile,
                "s1_cnt", taken[1], "s2_cnt", taken[2], "s3_cnt", taken[3], "s4_cnt", taken[4], "users", users,
                "time", srv.turnMs(this));
    }

    JSONObject hand(User u) {
        return GameServer.obj("t_id", id, "seat", u.seat, "cards", new JSONArray(u.seat > 0 ? hands[u.seat] : new ArrayList<String>()));
    }

    /** SHC: every hand after the game (only the asker's own while it runs). */
    JSONObject shownCards(User u) {
        JSONArray a = new JSONArray();
        for (int s = 1; s <= 4; s++)
            if (seats[s] != null && (s == u.seat || state.equals("WAIT")))
                a.put(GameServer.obj("seat", s, "cards", new JSONArray(hands[s])));
        return GameServer.obj("t_id", id, "users", a);
    }
}
