/*
 * Builds game events as JSON from fixed tables and posts them as Messages to PlayingActivity's
 * static handler: moves for seats 2, 3 and 4, a hukam choice, turn notices and round results. Each
 * event wraps its payload under data with an en name, and the Message what code tells the handler
 * which kind it is. sendPlayerTurn and sendRoundResult share the turnCount counter that
 * isRoundComplete checks, while cardIndex walks seatOrder across calls. Each send skips posting
 * when the handler is null, and the JSON sends swallow any exception, such as an index outside a
 * table.
 */
package app.bonus.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.welritia.courtpiece.PlayingActivity;

import org.json.JSONObject;

public class MoveSender {

    String[] cardSetA = new String[]
            {"L-14-0",
                    "L-13-0",
                    "K-13-0",
                    "K-14-0",
                    "S-14-0",
                    "L-13-0",
                    "S-13-1",
                    "S-11-0",
                    "K-10-1",
                    "K-9-0",
                    "K-13-1",
                    "S-11-1",
                    "K-14-0"};

    /**
     * Card strings for seat 4, read by sendMoveSeat4 at the same index as suits; with 13 entries,
     * the valid indices are 0 to 12.
     */
    String[] cardSetB = new String[]
            {"L-6-0",
                    "L-2-0",
                    "K-3-0",
                    "K-12-0",
                    "S-12-0",
                    "F-8-0",
                    "F-11-0",
                    "F-11-1",
                    "F-14-0",
                    "L-8-0",
                    "L-9-0",
                    "L-10-1",
                    "L-11-1"};

    /**
     * Card strings for seat 3, read by sendMoveSeat3.
     */
    String[] cardSetC = new String[]
            {"L-7-0",
                    "L-12-0",
                    "K-9-0",
                    "K-5-0",
                    "S-11-0",
                    "F-9-1",
                    "F-10-1",
                    "F-14-1",
                    "L-9-1",
                    "L-10-0",
                    "L-12-1",
                    "L-14-0",
                    "L-14-1"};

    /**
     * Card strings for seat 2, read by sendMoveSeat2.
     */
    String[] cardSetD = new String[]
            {"L-9-0",
                    " L-10-0",
                    "K-10-0",
                    "K-4-0",
                    "S-9-0",
                    "K-14-1",
                    "F-12-0",
                    "F-13-1",
                    "F-9-0",
                    "F-10-0",
                    "F-13-0",
                    "L-12-0",
                    "L-13-1"};

    /**
     * Sent as cs with whichever seat's card shares its index, so all three seats report the same
     * cs for a given index.
     */
    String[] suits = new String[]{
            "L",
            "L",
            "K",
            "K",
            "S",
            "L",
            "S",
            "S",
            "F",
            "K",
            "L",
            "S",
            "K"
    };

    /**
     * sendRoundResult reads wins, hathCounts, winFlags and openCounts at one index; winFlags and
     * openCounts have only 7 entries, so indices 7 to 12 of wins and hathCounts never produce a
     * message.
     */
    int[] wins = new int[]{
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            2,
            1,
            4,
            1,
            3,
            1
    };

    int[] hathCounts = new int[]{
            1,
            2,
            3,
            1,
            2,
            3,
            5,
            3,
            6,
            4,
            7,
            8,
            9
    };

    int[] winFlags = new int[]{
            0,
            0,
            1,
            0,
            1,
            0,
            1
    };

    int[] openCounts = new int[]{
            0,
            0,
            3,
            3,
            5,
            5,
            7
    };

    /**
     * Seat for each turn notice: 52 entries in 13 groups of four, where the first eight groups run
     * 1 to 4 and some later groups start from another seat.
     */
    int[] seatOrder = new int[]{
            1, 2, 3, 4,
            1, 2, 3, 4,
            1, 2, 3, 4,
            1, 2, 3, 4,

            1, 2, 3, 4,
            1, 2, 3, 4,
            1, 2, 3, 4,
            1, 2, 3, 4,

            2, 3, 4, 1,
            1, 2, 3, 4,
            4, 1, 2, 3,
            1, 2, 3, 4,

            3, 4, 1, 2
    };

    /**
     * Turns posted since the last round result; isRoundComplete compares it with 4.
     */
    int turnCount = 0;
    /**
     * Starts at -1 because sendPlayerTurn increments before reading, so the first call reads
     * seatOrder[0].
     */
    int cardIndex = -1;


    public MoveSender(Activity activity) {
    }

    /**
     * Posts a seat 4 move as message 1008 with event name TOC, pairing cardSetB[index] with
     * suits[index].
     */
    public void sendMoveSeat4(int index) {
        try {
            JSONObject msg = new JSONObject();

            msg.put("type", "move");
            msg.put("seat", 4);
            msg.put("time_out", 0);
            msg.put("card", cardSetB[index]);
            msg.put("cs", suits[index]);

            JSONObject event = new JSONObject();
            event.put("data", msg);
            event.put("en", "TOC");

            // The handler branches on the what code; moves from all three seats share 1008.
            Message m = new Message();
            m.what = 1008;
            m.obj = event;

            Handler handler = PlayingActivity.handler;
            if (handler != null)
                handler.sendMessage(m);

        } catch (Exception ignored) {

        }
    }

    /**
     * Posts a fixed choice for seat 1 as message 1020 and takes no input.
     */
    public void sendHukamChoice() {
        try {
            JSONObject msg = new JSONObject();

            msg.put("seat", 1);
            msg.put("hukam", "L");

            JSONObject event = new JSONObject();
            event.put("data", msg);
            event.put("en", 1020);

            Message m = new Message();
            m.what = 1020;
            m.obj = event;

            Handler handler = PlayingActivity.handler;
            if (handler != null)
                handler.sendMessage(m);

        } catch (Exception ignored) {

        }
    }

    /**
     * Same shape as the seat 4 move, but for seat 2 and reading cardSetD.
     */
    public void sendMoveSeat2(int index) {
        try {

            JSONObject msg = new JSONObject();

            msg.put("type", 30000);
            msg.put("seat", 2);
            msg.put("time_out", 0);
            msg.put("card", cardSetD[index]);
            msg.put("cs", suits[index]);

            JSONObject event = new JSONObject();
            event.put("data", msg);
            event.put("en", "TOC");

            Message m = new Message();
            m.what = 1008;
            m.obj = event;

            Handler handler = PlayingActivity.handler;
            if (handler != null)
                handler.sendMessage(m);

        } catch (Exception ignored) {

        }
    }

    /**
     * Resets turnCount before the try, so the counter restarts even when the lookup fails. Index
     * 6, for example, sends w=1, oc=7, isW=1, hathcnt=5 and s1_cnt=7; index 7 throws at openCounts
     * and nothing is posted.
     */
    public void sendRoundResult(int index) {
        turnCount = 0;
        try {

            JSONObject msg = new JSONObject();

            msg.put("w", wins[index]);
            msg.put("oc", openCounts[index]);
            msg.put("s3_cnt", 0);
            msg.put("isW", winFlags[index]);
            msg.put("s2_cnt", 0);
            msg.put("s4_cnt", 0);
            // s1_cnt repeats oc, while the other seats' counts are always sent as 0.
            msg.put("s1_cnt", openCounts[index]);
            msg.put("hathcnt", hathCounts[index]);
            msg.put("ec", 0);

            JSONObject event = new JSONObject();
            event.put("data", msg);
            event.put("en", "WOR");

            Message m = new Message();
            // Round results use what code 1007 and event name WOR.
            m.what = 1007;
            m.obj = event;

            Handler handler = PlayingActivity.handler;
            if (handler != null)
                handler.sendMessage(m);

        } catch (Exception ignored) {

        }
    }

    /**
     * Seat 3 variant, reading cardSetC.
     */
    public void sendMoveSeat3(int index) {
        try {

            JSONObject msg = new JSONObject();

            msg.put("type", 30000);
            msg.put("seat", 3);
            msg.put("time_out", 0);
            msg.put("card", cardSetC[index]);
            msg.put("cs", suits[index]);

            JSONObject event = new JSONObject();
            event.put("data", msg);
            event.put("en", "TOC");

            Message m = new Message();
            m.what = 1008;
            m.obj = event;

            Handler handler = PlayingActivity.handler;
            if (handler != null)
                handler.sendMessage(m);

        } catch (Exception ignored) {

        }
    }

    /**
     * Advances both counters and posts whose turn it is as message 1013 with event PT; for
     * example, the 33rd call reads seatOrder[32] and names seat 2.
     */
    public void sendPlayerTurn() {
        turnCount++;
        cardIndex++;
        // Past the table's 52 entries it posts a bare 1062 with no payload instead. cardIndex
        // keeps growing, so every later call posts 1062 again, and turnCount still counts those
        // calls.
        if (cardIndex >= 52) {
            Message m = new Message();
            m.what = 1062;
            Handler handler = PlayingActivity.handler;
            if (handler != null)
                handler.sendMessage(m);
            return;
        }

        try {

            JSONObject msg = new JSONObject();

            msg.put("hs", 0);
            msg.put("time", 40000);
            msg.put("sf", 0);
            msg.put("seat", seatOrder[cardIndex]);

            JSONObject event = new JSONObject();
            event.put("data", msg);
            event.put("en", "PT");

            Message m = new Message();
            m.what = 1013;
            m.obj = event;

            Handler handler = PlayingActivity.handler;
            if (handler != null)
                handler.sendMessage(m);

        } catch (Exception ignored) {

        }
    }

    /**
     * True only at exactly four turns since the last result; a fifth turn without sendRoundResult
     * makes it false again.
     */
    public boolean isRoundComplete() {
        return turnCount == 4;
    }
}
