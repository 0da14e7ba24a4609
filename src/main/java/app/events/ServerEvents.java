/*
 * Builds one JSON message for each client action and hands it to ConnectionManager.sendEvent. Each
 * message is an envelope whose "en" key holds a short event code and, in most methods, whose
 * "data" key holds a nested object of fields. The methods are static and do not depend on each
 * other: they read the player id and profile from PreferenceManager when they run, and they read
 * or set flags on the shared GameSettings held in m_objGS. Most methods catch every Exception, so
 * a caller gets no signal that an event was dropped, but sendInviteUser and sendPaymentRequest
 * catch only JSONException.
 */
package app.events;

import android.os.SystemClock;

import com.android.billingclient.api.Purchase;
import com.utils.GameSettings;
import com.utils.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bonus.core.DebugLogger;

public class ServerEvents {
    /**
     * Captured once when the class is initialized. Methods read values such as versionNumber,
     * adTag, tutorialTrackMode and andarBaharSide through it at call time, and sendSignUpEvent and
     * sendConfigRequest write isAdEnabled and configRequested back into it.
     */
    private static GameSettings m_objGS = GameSettings.getInstance();
    /**
     * Unlike most events, the user id comes from the caller rather than from PreferenceManager,
     * and the platform is tagged "android" under "det". A null uid or message leaves that key out,
     * because org.json's put removes the mapping when the value is null.
     */
    public static void sendFeedback(String strUid, String strMessage) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", strUid);
            dataObj.put("msg", strMessage);
            dataObj.put("det", "android");
            eventObj.put("en", "FDBK");
            eventObj.put("data", dataObj);
            // sendEvent is the last step, so it runs only after every put has succeeded. A
            // throwing put skips the send, and the empty catch hides that; the same order holds in
            // every sender below.
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The seat goes as an int under "s_no" and the table under "t_id", alongside the stored id
     * under "id". sendLeaveTable, sendMoveCard and sendShowHukam use the same key names.
     */
    public static void sendShowCards(String strTableId, int nSeatNo) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            dataObj.put("t_id", strTableId);
            dataObj.put("s_no", nSeatNo);
            eventObj.put("en", "SHC");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The stored player id is sent under "uid" here, while other events send the same stored id
     * under "id" or "UserId", so each key name belongs to its event and cannot be made uniform
     * without changing the messages.
     */
    public static void requestAvatarList() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "GAA");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Gathers the stored profile, device, network and version details into the "SP" event. A null
     * from most getters just leaves its key out, but a null login type makes contentEquals throw
     * and a null adTag makes equals throw. Either NullPointerException reaches the outer catch,
     * and the sign-up is not sent.
     */
    public static void sendSignUpEvent() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("un", PreferenceManager.getUserName());
            dataObj.put("ue", PreferenceManager.getUserEmail());
            dataObj.put("oft", PreferenceManager.getAccessToken());
            dataObj.put("lc", PreferenceManager.getUserLanguage());
            dataObj.put("ult", PreferenceManager.getLoginType());
            dataObj.put("fid", PreferenceManager.getFbId());
            dataObj.put("pp", PreferenceManager.getUserPicture());
            dataObj.put("det", "android");
            dataObj.put("dids", PreferenceManager.getSavedDeviceId());
            dataObj.put("net", m_objGS.networkType);
            dataObj.put("v_no", m_objGS.versionNumber);
            dataObj.put("sn", PreferenceManager.getGcmId());
            // The inner catch covers only JSONException from adding "rfc", so a failure there
            // still lets the sign-up go out without that key. An empty adTag omits "rfc"
            // altogether.
            try {
                if (!m_objGS.adTag.equals("")) {
                    dataObj.put("rfc", m_objGS.adTag);
                }
            }
            catch (JSONException ex) {
            }
            // The login type, Facebook id and stored id are logged before the sync decision below
            // uses them.
            DebugLogger.log("SIGN UP EVNT SENT ::: " + PreferenceManager.getLoginType() + " " + PreferenceManager.getFbId() + " " + PreferenceManager.getId());
            // Example: login type "FB" with stored id "u1" adds "sync": 1 and "uid": "u1" and
            // clears isAdEnabled. Login type "fb" (contentEquals is case-sensitive) or an empty
            // stored id adds neither key and leaves isAdEnabled as it was.
            if (PreferenceManager.getLoginType().contentEquals("FB") && PreferenceManager.getId().length() > 0) {
                dataObj.put("sync", 1);
                dataObj.put("uid", PreferenceManager.getId());
                // The flag is cleared before the event is finished and sent, so it stays false
                // even if a later put or sendEvent throws and the sign-up never leaves.
                m_objGS.isAdEnabled = false;
            }
            // giftCode is added on every login path, and a null giftCode simply omits the key.
            dataObj.put("giftCode", m_objGS.giftCode);
            eventObj.put("en", "SP");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Carries only the stored id under "id", in the same shape as sendBuyInfo, sendSignOut and
     * sendSwitchTable, which differ only in their event code.
     */
    public static void sendAppInfo() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            eventObj.put("en", "AFI");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Only the event is sent: no stored preference or GameSettings flag is cleared by this method,
     * so local sign-out state has to be reset by the caller.
     */
    public static void sendSignOut() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            eventObj.put("en", "SO");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The envelope holds just the "en" code, with no "data" object at all, which no other sender
     * in this class does.
     */
    public static void sendGetGifts() {
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("en", "GAGIF");
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The data object is attached empty, so the message carries "data": {} rather than leaving the
     * key out. The player is not named in the payload.
     */
    public static void sendAccountBalance() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "SAB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Same single-field payload as sendAppInfo, under the code "BUI".
     */
    public static void sendBuyInfo() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            eventObj.put("en", "BUI");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Empty data object, like sendAccountBalance; no user or filter is sent with the request.
     */
    public static void sendShowLeaderboard() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "SHL");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Only the table id goes into the payload under "t_id"; neither the stored id nor a seat
     * number is added.
     */
    public static void sendUserCard(String strTableId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("t_id", strTableId);
            eventObj.put("en", "UCARD");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Empty data under "GSCB". sendGetScratchBonusNew, by contrast, adds the stored id and a fixed
     * "scratchVideo" of 1 under "GSCBN".
     */
    public static void sendGetScratchBonus() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "GSCB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Asks for configuration, tagged with the platform and m_objGS.versionNumber under "v_no".
     */
    public static void sendConfigRequest() {
        // configRequested is set only after sendEvent returns normally. If building or sending
        // throws, the flag keeps its previous value and the empty catch hides the failure.
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("det", "android");
            dataObj.put("v_no", m_objGS.versionNumber);
            eventObj.put("en", "config");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
            m_objGS.configRequested = true;
        }
        catch (Exception e) {
        }
    }

    /**
     * Sends only the stored id under "id"; no table id is included.
     */
    public static void sendSwitchTable() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            eventObj.put("en", "SWITCH");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Unlike most senders, a failure here is printed as a stack trace instead of being dropped
     * silently. The mode string is sent unchanged under "mode".
     */
    public static void sendGetPlayType(String strGameMode) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("mode", strGameMode);
            eventObj.put("en", "GPTL");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a tutorial step together with the whole seconds elapsed since m_objGS.loginStartTime.
     * Whether the step is reported depends on m_objGS.tutorialTrackMode, which is checked before any
     * payload work.
     */
    static public void sendTutorialStep(int nStep) {
        // mode 0 reports every step, mode 1 skips steps from 39 on except 60, 61 and 63, mode 2 reports none
        int trackMode = m_objGS.tutorialTrackMode;
        // Any tutorialTrackMode other than 1 or 2 falls through and reports every step, the same as 0.
        if (trackMode == 0) {
        }
        else if (trackMode == 1) {
            // Example with tutorialTrackMode 1: step 38 is sent, steps 39 and 62 return here, and
            // step 60 is sent.
            if (nStep >= 39 && nStep != 60 && nStep != 61 && nStep != 63) {
                return;
            }
        }
        else  if (trackMode == 2){
            return;
        }
        try {
            // loginStartTime is subtracted from SystemClock.elapsedRealtime, so it must hold a
            // reading of that same clock, which restarts at boot. Integer division truncates, so a
            // 125900 ms gap reports 125.
            int nTime = (int) ((SystemClock.elapsedRealtime() - m_objGS.loginStartTime) / 1000L);
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            // If loginStartTime is still 0, "time" becomes the seconds since boot; one hour of
            // uptime gives 3600.
            dataObj.put("step", nStep);
            dataObj.put("time", nTime);
            eventObj.put("en", "FTUT");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Empty data object under "GGCH"; the request names neither a player nor a table.
     */
    public static void sendGetGameChat() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "GGCH");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Sends the stored id under "uid" with the code "TO"; no table or seat is named.
     */
    public static void sendTimeout() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "TO");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Both strings are passed unchanged. The filter key is the capitalised "Filter", which
     * sendWinnerWallNews also uses, while the board type goes under lowercase "type".
     */
    public static void sendLeaderboard(String strFilterType, String strBoardType) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("Filter", strFilterType);
            dataObj.put("type", strBoardType);
            eventObj.put("en", "LB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * "bdid" carries the id to unblock, the same key sendBlockBuddy uses for the id to block, and
     * the stored id goes under "uid".
     */
    public static void sendUnblockUser(String strUnblockId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("bdid", strUnblockId);
            eventObj.put("en", "UBU");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * "en" is set before "data" is filled, but dataObj is attached only after its "uid" is in
     * place, so the order of the puts does not change which keys are sent.
     */
    public static void sendLoadWinList() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "LWL");
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The "uid" here is the caller's strNumber, not the stored id, so the profile requested is
     * whichever id the caller passes.
     */
    public static void getUserProfile(String strNumber) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", strNumber);
            eventObj.put("en", "UPIT");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "GMBB"; the list itself is not held or changed here.
     */
    public static void sendGetBlockedList() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "GMBB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "WW". sendWinnerWallNews adds a "Filter" to the same shape.
     */
    public static void sendWinnerWall() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "WW");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * As in sendLoadWinList, "en" is put before the data is filled, which has no effect on the
     * keys sent.
     */
    public static void sendGetLikedCount() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "GMLC");
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The filter string goes unchanged under the capitalised "Filter" key, next to the stored id
     * under "uid".
     */
    public static void sendWinnerWallNews(String strFilterType) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("Filter", strFilterType);
            eventObj.put("en", "WWN");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "GN"; dismissing a single notification is done separately by
     * sendDismissNotification using "nid".
     */
    public static void sendGetNotifications() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "GN");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Identifies the table by id and a caller-given type string; the player id is not included.
     */
    public static void sendCheckPointTop(String strTableId, String strTableType) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("t_id", strTableId);
            dataObj.put("type", strTableType);
            eventObj.put("en", "CPTOP");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The time is a caller-formatted string, not a number, so the server receives exactly the text
     * passed; sendQuickRecord uses the same "time" key.
     */
    public static void sendQuickUnlock(String strTime) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "QUL");
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("time", strTime);
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid" with the code "QUC"; unlike sendQuickUnlock, no time is sent.
     */
    public static void sendQuickCancel() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "QUC");
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Only the friend id goes into the payload, under "fu"; the requesting player is not named.
     */
    public static void sendGetChatHistory(String strFriendId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("fu", strFriendId);
            eventObj.put("en", "GCTH");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "SCIN".
     */
    public static void sendSocialIn() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "SCIN");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "RGB".
     */
    public static void sendRequestGiftBonus() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "RGB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    // The video for chips was watched to the end: the server credits its video bonus (VB).
    public static void sendVideoBonus() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            // Only the stored id is sent; the payload holds no amount or video identifier.
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "VB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "id" (not "uid"), code "LDWAD".
     */
    public static void sendLoadDailyWinAd() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            eventObj.put("en", "LDWAD");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The action and game key are sent exactly as given, and the stored id is not added, so the
     * key alone has to identify the game.
     */
    public static void sendHighLowGuess(String strAction, String strGameKey) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("act", strAction);
            dataObj.put("key", strGameKey);
            eventObj.put("en", "HLACT");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Like sendGetPlayType, failures are printed as stack traces rather than dropped silently.
     */
    public static void sendRefreshAccount() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "RA");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The heartbeat carries nothing but its code and an empty data object, so it reads no stored
     * preference.
     */
    public static void sendHeartBeat() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "HB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * "scratchVideo" is fixed at 1 here, while sendScratchResult takes that value from its caller.
     */
    public static void sendGetScratchBonusNew() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            dataObj.put("scratchVideo", 1);
            eventObj.put("en", "GSCBN");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "HLC"; no cards are listed in the payload.
     */
    public static void highlightCards() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "HLC");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Both amounts are sent as longs. "isFree" is always false from this method.
     */
    public static void sendSpin(long nBet, long nChips) {
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("en", "SPIN");
            JSONObject dataObj = new JSONObject();
            // The player comes from storage, while both amounts come from the caller unchanged.
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("bet", nBet);
            dataObj.put("chips", nChips);
            dataObj.put("isFree", false);
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The caller's JSONArray is nested under "fbid" as an array, not as text. A null array leaves
     * "fbid" out, and the event still goes with only "uid".
     */
    public static void sendInviteFacebookFriends(JSONArray friendsList) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("fbid", friendsList);
            eventObj.put("en", "IFB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "SSG"; "en" is set before the data object is built, with no
     * effect on the keys sent.
     */
    public static void sendSuggestGame() {
        try {
            JSONObject eventObj = new JSONObject();
            eventObj.put("en", "SSG");
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The same payload serves two event codes: isInvite selects "ITJT", otherwise "STPN". nIndex is
     * sent under "index".
     */
    public static void sendToggleTablePlay(JSONArray buddyIds, int nIndex, boolean isInvite) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            // A null buddyIds leaves "bdids" out, and the event is still sent with "uid" and
            // "index".
            dataObj.put("bdids", buddyIds);
            dataObj.put("index", nIndex);
            String en = isInvite ? "ITJT" : "STPN";
            eventObj.put("en", en);
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Only JSONException is caught here, so a runtime exception from PreferenceManager, the logger
     * or sendEvent propagates to the caller. The whole event is written to the debug log before it
     * is sent.
     */
    public static void sendInviteUser(String strUin) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("uin", strUin);
            eventObj.put("en", "IU");
            eventObj.put("data", dataObj);
            DebugLogger.log("dddddddddddddddddddddddddddddddddddddd => " + eventObj.toString());
            ConnectionManager.sendEvent(eventObj);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Joins by numeric index. An empty strIndex sends no "index" key. A non-numeric strIndex
     * makes parseInt throw, and a null one throws from equals; in both cases the outer catch drops
     * the whole join request.
     */
    public static void sendJoinTableByIndex(String strTableId, String strIndex) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("t_id", strTableId);
            // "from_tbl_link" is always false on this path, while sendJoinTableByCode lets the
            // caller set it.
            dataObj.put("from_tbl_link", false);
            if (!strIndex.equals("")) {
                // Example: strIndex "3" adds "index": 3 as a number. " 3" or "3a" throws
                // NumberFormatException, and nothing is sent.
                dataObj.put("index", Integer.parseInt(strIndex));
            }
            eventObj.put("en", "JTB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Shares the "JTB" event with sendJoinTableByIndex, but sends the table code unparsed as a
     * string under "tbl_code". An empty code omits the key. Here the caller decides
     * "from_tbl_link".
     */
    public static void sendJoinTableByCode(String strTableId, String strTableCode, boolean isFromTableLink) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("t_id", strTableId);
            dataObj.put("from_tbl_link", isFromTableLink);
            // A null strTableCode throws here, and the outer catch drops the whole join request.
            if (!strTableCode.equals("")) {
                dataObj.put("tbl_code", strTableCode);
            }
            eventObj.put("en", "JTB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The level is read from PreferenceManager when this runs, so the new level has to be stored
     * before calling, or the old one is reported.
     */
    public static void sendLevelUp() {
        try {
            DebugLogger.log("LEVEL_UP NEW FOR SENT::: 1  ");
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("level", PreferenceManager.getLevel());
            eventObj.put("en", "LU");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Both ids come from the caller. sendAddBuddyRequest builds the same "uid"/"bdid" payload
     * under "ABR", and sendRemoveBuddy builds it under "RB".
     */
    public static void sendAddBuddy(String strUid, String strBuddyId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", strUid);
            dataObj.put("bdid", strBuddyId);
            eventObj.put("en", "AB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * As in sendLoadWinList, the puts are ordered so that "uid" is in dataObj before it is
     * attached.
     */
    public static void sendLoadDailyWinList() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "LDWL");
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Same payload shape as sendAddBuddy, with both ids from the caller, under the code "ABR".
     */
    public static void sendAddBuddyRequest(String strUserId, String strBuddyId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", strUserId);
            dataObj.put("bdid", strBuddyId);
            eventObj.put("en", "ABR");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The table id goes under "cid" here, not "t_id" as in the seat and table events. The speed is
     * an int and the mode a string.
     */
    public static void sendMoveTable(String strTableId, int nSpeed, String strGameMode) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("cid", strTableId);
            dataObj.put("speed", nSpeed);
            dataObj.put("mode", strGameMode);
            eventObj.put("en", "MT");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "GFI".
     */
    public static void sendGetFriendInfo() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "GFI");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Same payload as sendMoveTable without the table id, under "MTI".
     */
    public static void sendMoveTableInfo(int nSpeed, String strGameMode) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("speed", nSpeed);
            dataObj.put("mode", strGameMode);
            eventObj.put("en", "MTI");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Only the game key goes under "key"; the stored id is not added.
     */
    public static void sendAddBuddyAction(String strGameKey) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("key", strGameKey);
            eventObj.put("en", "ABACT");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "NM".
     */
    public static void sendNotifyMessages() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "NM");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "ABC"; no buddy id is included.
     */
    public static void sendAddBuddyCheck() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "ABC");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Same payload as sendOfferInfoUpdate; only the code differs ("OFFI" here, "OFI" there).
     */
    public static void sendOfferInfo() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "OFFI");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Uses the code "BL" with the same "id", "s_no" and "t_id" keys as sendShowCards. Note that
     * the parameter order here is seat first, then table.
     */
    public static void sendLeaveTable(int nSeatIndex, String strTableId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            dataObj.put("s_no", nSeatIndex);
            dataObj.put("t_id", strTableId);
            eventObj.put("en", "BL");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "OFI".
     */
    public static void sendOfferInfoUpdate() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "OFI");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * "bdid" is the buddy to block and "uid" the stored player, mirroring sendUnblockUser under
     * "BU".
     */
    public static void sendBlockBuddy(String strBuddyId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("bdid", strBuddyId);
            eventObj.put("en", "BU");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "FOU".
     */
    public static void sendFollowUsers() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "FOU");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "CAB"; no buddy list is sent, only the player.
     */
    public static void sendClearBuddies() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "CAB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Adds the platform tag "android" under "det" beside the stored id, as sendFeedback,
     * sendConfigRequest and sendSignUpEvent do.
     */
    public static void sendOpenShop() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "OPS");
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("det", "android");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Achievement id from the caller under "aid", with the stored id under "uid".
     */
    public static void sendClaimAchievement(String strAchievementId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("aid", strAchievementId);
            eventObj.put("en", "CA");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    public static void sendPaymentRequest(String strToUserId, String strMessage) {
        // eventObj is created outside the try, and only JSONException is caught, so a runtime
        // exception from sendEvent reaches the caller. The stored id is not included; only the
        // target under "tu" and the message under "m" are sent.
        JSONObject eventObj = new JSONObject();
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("tu", strToUserId);
            dataObj.put("m", strMessage);
            eventObj.put("en", "PRC");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (JSONException e) {
        }
    }

    /**
     * Stored id under "uid" and the table under "t_id", code "CH".
     */
    public static void sendChangeTable(String strTableId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("t_id", strTableId);
            eventObj.put("en", "CH");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * "sub_type" is fixed to "invite_send", and the count goes as an int under "i_count".
     */
    public static void sendQuickInvite(int nInviteCount) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "QUI");
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("sub_type", "invite_send");
            dataObj.put("i_count", nInviteCount);
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Sender, receiver, text and type all come from the caller, and any null among them is left
     * out of the payload.
     */
    public static void sendChatMessage(String strFromId, String strToId, String strMessage, String strType) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", strFromId);
            dataObj.put("rid", strToId);
            dataObj.put("msg", strMessage);
            dataObj.put("type", strType);
            eventObj.put("en", "CM");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * All three values are caller strings. "sub_type" here is free, unlike the fixed values in
     * sendQuickInvite and sendFbShareReward.
     */
    public static void sendQuickRecord(String strTime, String strType, String strSubType) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "QRC");
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("time", strTime);
            dataObj.put("type", strType);
            dataObj.put("sub_type", strSubType);
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * purchaseInfo must not be null: getOriginalJson on null throws, and the catch drops the
     * receipt with no trace. Both billing values are Strings, so "PurData" carries the purchase
     * JSON as escaped text beside its "Signature", not as a nested object.
     */
    public static void sendPurchaseReceipt(String strStoreType, String PlanId, String OrderId, Purchase purchaseInfo) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            dataObj.put("StoreType", strStoreType);
            dataObj.put("PlanId", PlanId);
            dataObj.put("OrderId", OrderId);
            dataObj.put("det", "android");
            dataObj.put("PurData", purchaseInfo.getOriginalJson());
            dataObj.put("Signature", purchaseInfo.getSignature());
            eventObj.put("en", "HP");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "id" and the table under "t_id", code "RJT".
     */
    public static void sendRejectTable(String strTableId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            dataObj.put("t_id", strTableId);
            eventObj.put("en", "RJT");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "CS".
     */
    public static void sendCashStatus() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "CS");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "RJTI"; no table or inviter is named.
     */
    public static void sendRejectInvite() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "RJTI");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "CT".
     */
    public static void sendCardTimer() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "CT");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Both ids come from the caller, with the id to remove under "bdid"; sendRemoveBuddyRequest
     * sends the same shape under "RBR".
     */
    public static void sendRemoveBuddy(String strUserId, String strRemoveId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", strUserId);
            dataObj.put("bdid", strRemoveId);
            eventObj.put("en", "RB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "CNS".
     */
    public static void sendGetCoinPlans() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "CNS");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Same "uid"/"bdid" payload as sendRemoveBuddy, under "RBR".
     */
    public static void sendRemoveBuddyRequest(String strUid, String strRemoveId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", strUid);
            dataObj.put("bdid", strRemoveId);
            eventObj.put("en", "RBR");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * strType is sent as "type" and nLuckyVideo as "luckyVideo"; strCard goes under "card".
     */
    public static void sendClaimLuckyCard(String strCard, String strType, int nLuckyVideo) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dateObj = new JSONObject();
            eventObj.put("en", "CLC");
            // The player is taken from storage, while the card, video flag and type come from the
            // caller.
            dateObj.put("uid", PreferenceManager.getId());
            dateObj.put("card", strCard);
            dateObj.put("luckyVideo", nLuckyVideo);
            dateObj.put("type", strType);
            eventObj.put("data", dateObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The unlock key is written to the debug log before the event is built. isVideo goes unchanged
     * as an int under "scratchVideo", and the stored id is not added.
     */
    public static void sendScratchResult(int cardIndex, String unlockkey, int isVideo) {
        try {
            DebugLogger.log("KEEEEEEEEYYYYYYYYYYYYYYYYYYY:::: " + unlockkey);
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("index", cardIndex);
            dataObj.put("key", unlockkey);
            dataObj.put("scratchVideo", isVideo);
            eventObj.put("en", "SCRES");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "CR"; the puts are ordered so that the id is in place before the
     * data is attached.
     */
    public static void sendCheckReward() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "CR");
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    public static void doNothing() {
    }

    /**
     * Shares the "PRTB" event code with sendPlayTableStatus. The boot value goes under "bv" and
     * the int under "speed".
     */
    public static void sendPlayTableReport(int nBootValue, int nSpeed, String strGameMode) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            dataObj.put("bv", nBootValue);
            dataObj.put("speed", nSpeed);
            dataObj.put("mode", strGameMode);
            eventObj.put("en", "PRTB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * nMyCardIndex is sent as "mycardIndex" and strGameKey as "key".
     */
    public static void sendAbWinResult(String strWinCard, int nMyCardIndex, String strCard, String strGameKey) {
        try {
            // The starting 0 is always overwritten by the branch below.
            int AB = 0;
            // AB is 0 only when m_objGS.andarBaharSide equals exactly "A". Any other andarBaharSide, including an
            // empty one, sends 1. A null andarBaharSide throws, and the outer catch drops the event.
            if (m_objGS.andarBaharSide.equals("A")) AB = 0;
            else AB = 1;
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("AB", AB);
            dataObj.put("card", strCard);
            dataObj.put("mycardIndex", nMyCardIndex);
            dataObj.put("key", strGameKey);
            eventObj.put("en", "ABWIN");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Shares "PRTB" with sendPlayTableReport but sends no "speed". Instead it adds a fixed "pwf"
     * of 1 and a caller-given "mode_status", which tell the two payloads apart.
     */
    public static void sendPlayTableStatus(int nBootValue, String strGameMode, String strModeStatus) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            dataObj.put("bv", nBootValue);
            dataObj.put("mode", strGameMode);
            dataObj.put("pwf", 1);
            dataObj.put("mode_status", strModeStatus);
            eventObj.put("en", "PRTB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The card string goes under "card" with the same id, seat and table keys as sendShowCards,
     * under "MOVE".
     */
    public static void sendMoveCard(int nSeatIndex, String strTableId, String strCard) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            dataObj.put("s_no", nSeatIndex);
            dataObj.put("t_id", strTableId);
            dataObj.put("card", strCard);
            eventObj.put("en", "MOVE");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "DB". sendDashboardCash adds an optional flag under "DBC".
     */
    public static void sendDashboard() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "DB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Uses "UserId" and "ToUserId" rather than "uid", the same key pair as sendChipTransfer.
     */
    public static void sendChatInvite(String strToUserId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("UserId", PreferenceManager.getId());
            dataObj.put("ToUserId", strToUserId);
            eventObj.put("en", "SCI");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Example: isFirst true sends "DBCS": true, while false leaves the key out entirely rather
     * than sending false.
     */
    public static void sendDashboardCash(boolean isFirst) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            if (isFirst) {
                dataObj.put("DBCS", isFirst);
            }
            eventObj.put("en", "DBC");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * chips is sent as a long, so amounts beyond the int range keep their full value.
     * strToUserName is sent under "toun", next to the stored user name under "un".
     */
    public static void sendChipTransfer(String strToUserId, long nChips, String strToUserName) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("UserId", PreferenceManager.getId());
            dataObj.put("un", PreferenceManager.getUserName());
            dataObj.put("ToUserId", strToUserId);
            dataObj.put("toun", strToUserName);
            dataObj.put("chips", nChips);
            eventObj.put("en", "SCTF");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The message id goes under "_id"; no sender or chat partner is included.
     */
    public static void sendDeleteChatMessage(String strMessageId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("_id", strMessageId);
            eventObj.put("en", "DCM");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Every field comes from the caller, and the sender is not taken from storage, as in
     * sendChatMessage.
     */
    public static void sendSendGift(String strFromId, String strToId, String strGiftId, String strGiftType) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", strFromId);
            dataObj.put("rid", strToId);
            dataObj.put("giftid", strGiftId);
            dataObj.put("type", strGiftType);
            eventObj.put("en", "SG");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Only the notification id goes under "nid"; the stored player id is not added.
     */
    public static void sendDismissNotification(String strNotificationId) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("nid", strNotificationId);
            eventObj.put("en", "DUN");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Sends the stored id under "id" and the caller's mode string under "mode", code "PLAY".
     */
    public static void sendPlayGame(int nSeatIndex, String strGameMode) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            dataObj.put("mode", strGameMode);
            eventObj.put("en", "PLAY");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Only the event is sent. The stored name read by PreferenceManager.getUserName is not changed
     * by this method, so later events such as sendChipTransfer still send whatever is stored.
     */
    public static void updateUserName(String strUserName) {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("un", strUserName);
            eventObj.put("en", "EN");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * The stored id goes under "UserId", and the getGcmId value under "sn", the same source
     * sendSignUpEvent uses for its "sn".
     */
    public static void sendFacebookConnect() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("UserId", PreferenceManager.getId());
            dataObj.put("sn", PreferenceManager.getGcmId());
            eventObj.put("en", "FAC");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Stored id under "uid", code "FBB".
     */
    public static void sendFacebookBonus() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            eventObj.put("en", "FBB");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Sends the "SHKM" event and, just before it, a tutorial step report. The number reported as
     * the step is m_objGS.eventReset, and it passes through the tutorialTrackMode filter in
     * sendTutorialStep, so that report may not be sent.
     */
    static public void sendShowHukam(int seatNo, String tableId, String hidenCard, String cCardA) {
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("id", PreferenceManager.getId());
            dataObj.put("s_no", seatNo);
            dataObj.put("t_id", tableId);
            dataObj.put("hukam", hidenCard);
            // "hbc" appears only when cCardA is non-null; the hidden card is always put under
            // "hukam".
            if (cCardA != null) dataObj.put("hbc", cCardA);
            JSONObject eventObj = new JSONObject();
            eventObj.put("en", "SHKM");
            eventObj.put("data", dataObj);
            // sendTutorialStep catches its own exceptions, so a filtered or failed step report
            // never stops the "SHKM" event. When the report is sent, it goes out first.
            sendTutorialStep(m_objGS.eventReset);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * "sub_type" is fixed to "share" beside the stored id, code "FSR".
     */
    public static void sendFbShareReward() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            eventObj.put("en", "FSR");
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("sub_type", "share");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }

    /**
     * Each preference becomes 1 or 0. "su", "gas" and "gis" all read isSound, and "noti" and "pn"
     * both read isPushNoti, so each group always carries equal values. Example: sound on and
     * vibrate off gives su, gas and gis 1 and vi 0.
     */
    public static void sendSettings() {
        try {
            JSONObject eventObj = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("uid", PreferenceManager.getId());
            dataObj.put("su", PreferenceManager.isSound() ? 1 : 0);
            dataObj.put("gas", PreferenceManager.isSound() ? 1 : 0);
            dataObj.put("gis", PreferenceManager.isSound() ? 1 : 0);
            dataObj.put("vi", PreferenceManager.isVibrate() ? 1 : 0);
            dataObj.put("noti", PreferenceManager.isPushNoti() ? 1 : 0);
            dataObj.put("pn", PreferenceManager.isPushNoti() ? 1 : 0);
            dataObj.put("mu", PreferenceManager.isMusic() ? 1 : 0);
            dataObj.put("ic", PreferenceManager.isChallenge() ? 1 : 0);
            eventObj.put("en", "ST");
            eventObj.put("data", dataObj);
            ConnectionManager.sendEvent(eventObj);
        }
        catch (Exception e) {
        }
    }
}
