/*
 * Holds app-wide game state in one lazily created shared object, together with static flags and
 * timers. It also turns sizes laid out for a 1280x720 reference into pixels for the 16:9 area
 * fitted into the real display, picks values from integer lists in shuffled cycles, and decides
 * from shuffled 0/1 patterns when to show an interstitial. calculateDisplaySize (or init) must run
 * before the scaling helpers give device-specific results. Until it runs, the width and height
 * helpers return their input unchanged because of the 1280x720 defaults, and scaleToScaledHeight
 * returns 0. The ad methods share one index and read remoteConfig and gamesPlayed.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welritia.courtpiece.DashBoard;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONObject;

import ads.AdCallback;
import ads.AdPriority;
import ads.QualityUrlSet;
import app.bonus.core.DebugLogger;
import app.bonus.core.SpinReward;

public class GameSettings {

    public static int sessionCounter;

    public static String baseUrl = "";

    public static String pendingMessage = "";

    public static boolean isReady;

    public static Timer mainTimer;
    public static Timer pollTimer;
    public static Timer retryTimer;

    public static boolean isVideoReady;

    public static boolean isLoading;

    /**
     * Created by getInstance on its first call; later calls return this same object.
     */
    private static GameSettings instance = null;

    /**
     * Read and written only through isManualDisconnect and setManualDisconnect, and the setter
     * logs every change.
     */
    private static boolean manualDisconnect;

    public long lastRewardMs;

    public long fbInviteBonus;

    public WeakReference<ImageView> imageRef;

    public QualityUrlSet tableImageUrls;
    public QualityUrlSet avatarImageUrls;
    public QualityUrlSet bannerImageUrls;
    public QualityUrlSet popupImageUrls;

    // height that keeps a 16:9 ratio with the screen width
    private int computedHeight;

    /**
     * One position shared by both interstitial patterns. It is incremented before each read, so
     * after a switch from firstGamesAdPattern to interstitialPattern it carries on from where it
     * was, and the bounds check before each read resets it when it is past the end of whichever
     * list is read.
     */
    private int adIndex;

    public String sessionData;

    public Handler uiHandler;

    public String[] permissions;

    public String deviceId;

    /**
     * Device width exactly as getRealSize reports it, before the landscape swap and the 16:9 fit,
     * so it can be the short side on a portrait display; it is 0 until calculateDisplaySize runs.
     */
    public int rawWidth;

    /**
     * Device height as reported, unswapped and unfitted. scaleToRawHeight replaces a 0 here with
     * 720 and stores it.
     */
    public int rawHeight;

    public String serverTime;
    public String token;
    public String subId;
    public String publishToken;
    public JSONObject webOfferConfig;

    public int gamesPlayed;

    public final String loginProvider = "FB";

    public final String guestLabel = (char) 103 + "uest";

    public final String titleKey = "title";
    public final String nameKey = "name";
    public final String chipsKey = "chips";
    public final String onlineKey = (char) 111 + "nline";
    public final String skuIdKey = "sku_id";
    public final String basePriceKey = "base_price";
    public final String tagKey = "tag";
    public final String discountKey = "discount";
    public final String msgKey = "msg";
    public final String bootValueKey = "boot_value";
    public final String countKey = "count";
    public final String titleAltKey = "title";
    public final String messageKey = "message";
    public final String buttonKey = "btn";
    public final String tableIdKey = "table_id";
    public final String ifKey = "_if";
    public final String fbIdKey = "fb_id";
    public final String typeKey = "type";
    public final String notiMtKey = "noti_mt";
    public final String notiIdKey = "noti_id";
    public final String indexKey = "index";
    public final String scbtKey = "scbt";

    public int currentBet;
    public boolean isGameRunning;
    public boolean highLowEnabled;
    public boolean isLeague;
    public boolean isSoundOn;
    public String gameMode;
    public boolean isMultiplayer;
    public boolean isAuthenticated;
    public boolean isGamePaused;
    public int retryCount;
    public String currentGameId;
    public String andarBaharSide;
    public String defaultLevel;
    public long timeoutMs;
    public String iconKey = "ic";
    public boolean isTournament;
    public String roomId;
    public boolean vibrateEnabled;
    public int streakCount;
    public boolean isSpectator;
    public boolean autoLogin;
    public boolean isNotificationEnabled;
    public int notificationCount;
    public int longDelayMs;
    public int shortDelayMs;

    public int rows;

    public int columns;

    public String tableName;
    public String serverRegion;
    public long sessionStartTime;
    public long sessionId;
    public static String lastError;
    public boolean isTutorialDone;
    public String userId;
    public String userName;
    public String sponsorKey = "spo";
    public String totalItemsKey = "TotalItems";

    public int luckyAdsNeeded;

    public String avatarUrl;

    public String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmeyvtq1wMyLFJ9xjUhceFCQrOHJIcOwkrC3Dm2NOXH8sMg63mcr/UqGYSBqWjVpnFxPAxop9Uw4rYcEcUiYGl5X7RAPZ8szqrPj98GRpEHPCZxK650VV/XoAl7uAOmWl05Ar+6igdPeZZwz0iu0sYobNMwd6dpdQxJN69gRj95uHG36fqCzesRKy02fpRtoa+QHZYpZvMDbZgKlXMq3DAAq5WY4HOta6VE3lhlg4Mb6KY6eBNyXmHYGbYebIKIiWWF0ux9d5rUmvT8P3lURFYEqfKG4wJlGmMRJtANq4plLzcmLAPjaADgthC5isaNPpUoBCj3hRsS0H5vqGb+XNnQIDAQAB";

    public String luckyDrawWinners;

    public int freeScratchPlays;

    public int freeAndarBaharPlays;

    public int rawLevel;

    public boolean isPremium;
    public boolean isVerified;
    public boolean andarBaharFastMode;
    public boolean andarBaharEnabled;
    public boolean isFirstLaunch;
    public boolean scratchEnabled;
    public boolean isHelpShown;
    public boolean isGuestMode;
    public boolean isConnecting;

    public int reconnectCount;

    public String giftCode;

    public boolean isRewardReady;

    public int effectsVolume;
    public int musicVolume;

    public long luckyCardReward;

    public int boughtCardBonusMultiplier;

    public String moreGamesJson;

    public int pageIndex;

    public long serverTimeMs;

    public String appVersion;

    public long loadStartMs;
    public long loadEndMs;
    public long lastSyncTime;
    public long resultChips;
    public long localTimeMs;

    public boolean isOffline;

    /**
     * After calculateDisplaySize this is the height of the fitted 16:9 area, not of the whole
     * display. Every height helper divides by the 720 reference.
     */
    public int screenHeight;

    /**
     * After calculateDisplaySize this is the width of the fitted 16:9 area. Every width helper
     * divides by the 1280 reference, so at the default 1280 a value passes through unchanged.
     */
    public int screenWidth;

    public String referrer;

    public boolean isLandscape;

    public String facebookAppId;

    public int adLoadCount;
    public int adShowCount;

    public int chipDenomination;
    public int playerId;
    public int roundCount;
    public String andarBaharCardId;
    public boolean autoNextRound;

    public int adClickCount;
    public int lastScore;
    public int selectedIndex;
    public int pageCount;

    public boolean isSessionActive;
    public boolean isTimerRunning;
    public boolean isBannerShown;
    public boolean isInterstitialShown;

    public String dailyBonusData;
    public String specialOfferData;
    public String email;
    public String gender;
    public String countryCode;
    public String phoneNumber;

    public long tokenExpiryMs;

    public int minPlayers;
    public int pointsToNextLevel;
    public int levelStage;

    public int rateBonus;
    public int fbLoginBonus;
    public int fbLoginDiamonds;
    public int privateTablePenaltyPercent;

    public int errorCode;
    public int loginAttempts;

    public String networkType;

    public boolean isWifi;
    public boolean isRoaming;
    public boolean miniGameVideoPending;
    public boolean isTestMode;
    public boolean isRooted;
    public boolean isCellular;
    public boolean isAirplane;
    public boolean isSimReady;

    public int frameCount;

    public boolean isCharging;
    public boolean isEmulator;
    public boolean isLowMemory;
    public boolean isVpn;
    public boolean isLocked;
    public boolean luckyCardVideoPending;

    public String deviceModel;

    public boolean isRewardShown;

    public String osVersion;

    public int rewardTierHigh;
    public int rewardTierMid;
    public int rewardTierLow;

    public int refreshRate;
    public int offsetValue;
    public int limitValue;

    public String deviceToken;
    public String versionNumber;
    public String locationZone;

    public long lastPingMs;

    public ArrayList<HashMap<String, String>> buddyChatHistory = new ArrayList<>();
    public ArrayList<HashMap<String, String>> moreAppsList = new ArrayList<>();
    public ArrayList<String> messageList = new ArrayList<>();

    public int activeTable;
    public int pendingAdCount;

    public String webOfferLink;

    public int dailyRewardStreak;
    public int cardBackId;
    public int spinCount;
    public int winCount;
    public int playerCount;

    public String idColumn = "_id";
    public String imageColumn = "image";
    public String priceColumn = "price";

    public int eventFold;
    public int eventRaise;
    public int eventJoin;
    public int eventInvite;
    public int eventBlock;
    public int eventUnmute;
    public int eventStart;
    public int eventStop;
    public int eventCall;
    public int eventLock;
    public int eventEmote;
    public int eventAllIn;
    public int eventCheck;
    public int eventPause;
    public int eventResume;
    public int eventReport;
    public int eventLose;
    public int eventReset;
    public int eventTimeout;
    public int eventUnlock;
    public int eventDeal;
    public int eventWin;
    public int eventBet;
    public int eventGift;
    public int eventKick;
    public int eventSpin;
    public int eventSitIn;
    public int eventMute;
    public int eventLeave;
    public int eventSitOut;
    public int eventTip;
    public int eventChat;
    public int eventAddOn;
    public int eventRebuy;
    public int eventShowdown;
    public int eventShuffle;

    public boolean isSoundPlaying;
    public boolean showTimer;
    public boolean isBlocked;

    public String cardTheme;
    public String tableTheme;

    public ArrayList<SpinReward> rewardQueue = new ArrayList<>();

    public int dealIndex;

    public ArrayList<Integer> appOpenPattern = new ArrayList<>();
    /**
     * Read in a cycle by nextCardValue, which shuffles this list in place at the end of each full
     * pass, so its order changes during use.
     */
    public ArrayList<Integer> cardPool = new ArrayList<>();
    /**
     * Each entry is one ad decision. A 1 means show the interstitial at that step and any other
     * value means skip. Both ad methods step through the list and shuffle it after a full pass.
     */
    public ArrayList<Integer> interstitialPattern = new ArrayList<>();
    public ArrayList<Integer> bonusPool = new ArrayList<>();
    /**
     * Used in place of interstitialPattern while gamesPlayed is at most the remote first_few_games
     * value and that value is not 0.
     */
    public ArrayList<Integer> firstGamesAdPattern = new ArrayList<>();

    /**
     * Only the first_few_games key is read from it here. A missing key reads as 0.
     */
    public JSONObject remoteConfig = new JSONObject();
    public JSONObject localConfig = new JSONObject();

    // Restore tapped in the store: the next purchase message refreshes the account instead.
    public static boolean isPaused;

    // reconnectUnderWay: a reconnect is under way; configRequested: the config request has been sent.
    public boolean reconnectUnderWay;
    public boolean configRequested;
    public boolean isNotifyOn;
    public boolean soundEnabled;
    public boolean connectPending;
    public boolean isNetworkOn;
    public boolean isDarkTheme;
    public boolean isRotating;
    public boolean isAdEnabled;
    public boolean isFullscreen;
    public int pendingAction;
    public int pendingDialogType;
    public int tutorialStep;

    public int freeHighLowPlays;
    public int luckyAdsWatched;
    public int luckyGamesNeeded;
    public int maxBet;
    public int luckySelectTableLimit;
    public int playForFreeCardCount;
    public int pageSize;
    public int questCount;
    public int sessionCount;
    public int sessionLength;
    public int firstWeeklyWinnerReward;
    public int secondWeeklyWinnerReward;
    public int thirdWeeklyWinnerReward;
    public int adPriority;
    public int hiddenNewTag;
    public int tutorialTrackMode;
    public int turnTimeout;
    public int reconnectLimit;
    public int superSonicAd;
    public int dpiScale;
    public int frameLimit;
    public int offerwallEnabled;
    public int videoBonus;
    public int promotionalGift;
    public int eventGuest;
    public int eventIdle;

    public long luckyGamesPlayed;
    public long loginStartTime;
    public long lastPingTime;
    public long queueTime;
    // chips and coins of the user (PreferenceManager's first/second session time)
    public long userChips;
    public long userCoins;

    // Table messages that arrive while no table screen runs; the table screen replays them.
    public String pendingUserMessage1 = "";
    public String pendingUserMessage2 = "";
    public String pendingUserMessage3 = "";
    public String pendingTocMessage = "";
    public String pendingWinMessage = "";
    public String weeklyWinnersData;
    public String webOfferImageUrl;
    public String giftListJson;
    public String sessionToken;
    public String bannerUrl;
    public String themeName;
    public String localeTag;
    public String simOperator;
    public String signature;
    public String errorMessage;
    public String userData;
    public String searchQuery;
    public String adTag = "";
    // image base URL (config IMAGE_BASE_URL)
    public String imageBaseUrl;

    public QualityUrlSet appOpenAdUnits;
    public QualityUrlSet nativeAdUnits;
    public ArrayList<String> tagList = new ArrayList<>();

    long clickTs;
    long lastPauseTs;

    /**
     * All three start at -1 so that the first pre-increment reads index 0 of their list.
     */
    private int cardIndex = -1;
    private int ticketIndex = -1;
    private int bonusIndex = -1;

    /**
     * Sets defaults for every instance field. It also assigns the static lastError, so
     * constructing any GameSettings clears lastError for all code that reads it.
     */
    public GameSettings() {

        currentBet = 1;
        isGameRunning = false;
        highLowEnabled = false;
        isLeague = false;
        isSoundOn = true;
        gameMode = "";
        isMultiplayer = false;
        isAuthenticated = false;
        isGamePaused = false;
        retryCount = 0;
        currentGameId = "";
        andarBaharSide = "A";
        defaultLevel = "9";
        timeoutMs = 200L;
        isTournament = false;
        roomId = "";
        vibrateEnabled = true;
        streakCount = 0;
        isSpectator = false;
        autoLogin = true;
        isNotificationEnabled = true;
        notificationCount = 0;
        longDelayMs = 500;
        shortDelayMs = 250;

        rows = 1;
        columns = 1;

        tableName = "";
        serverRegion = "";
        sessionStartTime = 0L;
        sessionId = 0L;
        lastError = "";
        isTutorialDone = false;
        userId = "";
        userName = "";

        luckyAdsNeeded = 0;

        avatarUrl = "";
        luckyDrawWinners = "";
        freeScratchPlays = 0;
        freeAndarBaharPlays = 0;
        rawLevel = 0;

        isPremium = false;
        isVerified = false;
        andarBaharFastMode = false;
        andarBaharEnabled = false;
        isFirstLaunch = false;
        scratchEnabled = false;
        isHelpShown = false;
        isGuestMode = false;
        isConnecting = false;

        reconnectCount = 0;
        giftCode = "";
        isRewardReady = false;

        effectsVolume = 100;
        musicVolume = 100;
        luckyCardReward = 1000000L;
        boughtCardBonusMultiplier = 5;
        moreGamesJson = "";
        pageIndex = 0;
        serverTimeMs = 0L;
        appVersion = "";

        loadStartMs = 0L;
        loadEndMs = 0L;
        lastSyncTime = 0L;
        resultChips = 0L;
        localTimeMs = 0L;

        isOffline = false;

        // reference resolution is 1280x720
        screenHeight = 720;
        screenWidth = 1280;

        referrer = "";
        isLandscape = true;
        facebookAppId = "YOUR_FACEBOOK_APP_ID";

        adLoadCount = 0;
        adShowCount = 0;

        chipDenomination = 1;
        playerId = 1;
        roundCount = 1;
        andarBaharCardId = "10";
        autoNextRound = false;

        adClickCount = 0;
        lastScore = 0;
        selectedIndex = 0;
        pageCount = 1;

        isSessionActive = true;
        isTimerRunning = false;
        isBannerShown = false;
        isInterstitialShown = false;

        dailyBonusData = "";
        specialOfferData = "";
        email = "";
        gender = "";
        countryCode = "";
        phoneNumber = "";

        tokenExpiryMs = 0L;

        minPlayers = 2;
        pointsToNextLevel = 16;
        levelStage = 1;

        rateBonus = 10000;
        fbLoginBonus = 15000;
        fbLoginDiamonds = 15000;
        privateTablePenaltyPercent = 15000;

        errorCode = 0;
        loginAttempts = 0;

        networkType = "3G";

        isWifi = false;
        isRoaming = false;
        miniGameVideoPending = false;
        isTestMode = false;
        isRooted = false;
        isCellular = false;
        isAirplane = false;
        isSimReady = false;

        frameCount = 0;

        isCharging = false;
        isEmulator = false;
        isLowMemory = false;
        isVpn = false;
        isLocked = false;
        luckyCardVideoPending = false;

        deviceModel = "";
        isRewardShown = false;
        osVersion = "";

        rewardTierHigh = 100000;
        rewardTierMid = 50000;
        rewardTierLow = 25000;

        refreshRate = 300;
        offsetValue = 0;
        limitValue = 300;

        deviceToken = "";
        versionNumber = "";
        locationZone = "";

        lastPingMs = 0L;

        activeTable = 0;
        pendingAdCount = 0;
        webOfferLink = "";

        dailyRewardStreak = 0;
        cardBackId = 0;
        spinCount = 0;
        winCount = 0;
        playerCount = 0;

        // Event codes are not contiguous (27 to 39 and 45 to 57 are not assigned here), so they
        // cannot be derived by position.
        eventFold = 0;
        eventRaise = 1;
        eventJoin = 2;
        eventInvite = 3;
        eventBlock = 4;
        eventUnmute = 5;
        eventStart = 6;
        eventStop = 7;
        eventCall = 8;
        eventGuest = 9;
        eventIdle = 10;
        eventLock = 11;
        eventEmote = 12;
        eventAllIn = 13;
        eventCheck = 14;
        eventPause = 15;
        eventResume = 16;
        eventReport = 17;
        eventLose = 18;
        eventReset = 19;
        eventTimeout = 20;
        eventUnlock = 21;
        eventDeal = 22;
        eventWin = 23;
        eventBet = 24;
        eventGift = 25;
        eventKick = 26;
        eventSpin = 40;
        eventSitIn = 41;
        eventMute = 42;
        eventLeave = 43;
        eventSitOut = 44;
        eventTip = 58;
        eventChat = 59;
        eventAddOn = 60;
        eventRebuy = 61;
        eventShowdown = 62;
        eventShuffle = 63;

        isSoundPlaying = false;
        showTimer = false;
        isBlocked = false;

        cardTheme = "";
        tableTheme = "";

        dealIndex = 1;

        clickTs = 0L;
        lastPauseTs = 0L;
    }

    /**
     * Lazy creation with no locking. The display fields hold the 1280x720 reference values until
     * calculateDisplaySize is called on the returned object.
     */
    public static GameSettings getInstance() {
        if (instance == null) {
            instance = new GameSettings();
        }
        return instance;
    }

    /**
     * getRealSize gives the full display size, including areas that system bars cover, and in the
     * current orientation.
     */
    private static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

    /**
     * Uses the stored screenWidth. If that is 0 it stores 720 and scales by 720/1280, so 100
     * becomes 56.25. It is used only for heights whose width is WRAP_CONTENT or MATCH_PARENT.
     */
    private float scaleByWidthOrDefault(float value) {

        try {
            if (screenWidth == 0) {
                screenWidth = 720;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ((value * (float) screenWidth) / (float) 1280);

    }

    public static boolean isManualDisconnect() {
        return manualDisconnect;
    }

    // Clears image and background resources of the view tree, only within 8 seconds of the given time
    public static void clearImageViews(final long s, ViewGroup viewGroup) {

        // s is a time from the same elapsedRealtime clock. The check runs again at every level of
        // recursion, so once 8000 ms have passed, no further nested group is entered.
        if (SystemClock.elapsedRealtime() - s > 8000) {
            return;
        }

        if (viewGroup == null) {
            return;
        }

        int childCount = viewGroup.getChildCount();
        // Walks the children from last to first. Nested groups are cleared recursively, and only
        // leaf views have their drawables reset.
        for (int x = childCount - 1; x >= 0; x--) {
            final View child = viewGroup.getChildAt(x);
            if (child instanceof ViewGroup) {
                clearImageViews(s, (ViewGroup) child);
            } else if (child != null) {
                // Each child is wrapped on its own, so an exception on one view does not stop the
                // clearing of its siblings.
                try {
                    if (child instanceof ImageView) {
                        try {
                            ((ImageView) child).setImageResource(0);
                        } catch (Exception e) {
                        }
                    }
                    // Resource id 0 removes the background. The same id also clears the image of
                    // an ImageView.
                    child.setBackgroundResource(0);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Scales a size given in 1280-wide reference units and writes it into the view's existing
     * LayoutParams, so the view must already have layout params. The flag values WRAP_CONTENT and
     * MATCH_PARENT pass through unscaled.
     */
    private void setViewSize(View view, int height, int width) {
        if (width != ViewGroup.LayoutParams.WRAP_CONTENT && width != ViewGroup.LayoutParams.MATCH_PARENT) {
            int sameSizeHeight = 0;
            int scaledWidth;
            if (width != 0) {
                // Example: width 200 with screenWidth 1920 gives 200*1920/1280 = 300.
                scaledWidth = (width * getInstance().screenWidth) / 1280;
            } else {
                scaledWidth = 0;
            }
            // sameSizeHeight only matters when height is 0. In that case height == width means
            // width is also 0, so a height of 0 always stays 0.
            if (height == width) {
                sameSizeHeight = scaledWidth;
            }
            if (height != ViewGroup.LayoutParams.WRAP_CONTENT && height != ViewGroup.LayoutParams.MATCH_PARENT) {
                if (height != 0) {
                    // Keeps the reference aspect ratio by scaling the height with the same factor
                    // as the width. Height 100 with width 200 scaled to 300 gives 100*300/200 =
                    // 150.
                    height = (height * scaledWidth) / width;
                } else {
                    height = sameSizeHeight;
                }
            }
            width = scaledWidth;
        } else {
            if (height != ViewGroup.LayoutParams.WRAP_CONTENT && height != ViewGroup.LayoutParams.MATCH_PARENT) {
                // With a flag width there is no scaled width to follow, so the height is scaled by
                // screenWidth/1280 directly.
                height = (int) scaleByWidthOrDefault(height);
            }
        }

        // Changes go into the view's current params object and are not set back with
        // setLayoutParams.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.height = height;
        params.width = width;

    }

    public static void setManualDisconnect(boolean b) {
        DebugLogger.log("_isManualDisconnect : " + b);
        manualDisconnect = b;
    }

    /**
     * Left and right scale by screenWidth/1280, top and bottom by screenHeight/720. Zero margins
     * skip the arithmetic, and every result is truncated by the int cast. Example: top 20 at
     * screenHeight 1080 becomes 30.
     */
    private void setViewMargins(View view, float left, float top, float right, float bottom) {

        if (left != 0) {
            left = (left * getInstance().screenWidth) / 1280;
        }

        if (top != 0) {
            top = (top * getInstance().screenHeight) / 720;
        }

        if (right != 0) {
            right = (right * getInstance().screenWidth) / 1280;
        }

        if (bottom != 0) {
            bottom = (bottom * getInstance().screenHeight) / 720;
        }

        // The cast requires the view's params to be MarginLayoutParams, which means the view's
        // parent must supply margin-aware params.
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        p.leftMargin = (int) left;
        p.topMargin = (int) top;
        p.rightMargin = (int) right;
        p.bottomMargin = (int) bottom;
    }

    /**
     * Returns 0 for an empty pool. Otherwise it returns entries in stored order on the first pass,
     * then shuffles at each wrap. With [a, b, c], the calls give a, b, c, and the fourth call
     * resets the index to 0, shuffles and returns the new first entry.
     */
    public int nextCardValue() {
        if (cardPool.size() == 0) {
            return 0;
        }
        if (++cardIndex >= cardPool.size()) {
            cardIndex = 0;
            Collections.shuffle(cardPool);
        }
        return cardPool.get(cardIndex);
    }

    /**
     * Same cycling rule as nextCardValue, over appOpenPattern with its own index.
     */
    public int nextTicket() {
        if (appOpenPattern.size() == 0) {
            return 0;
        }
        if (++ticketIndex >= appOpenPattern.size()) {
            ticketIndex = 0;
            Collections.shuffle(appOpenPattern);
        }
        return appOpenPattern.get(ticketIndex);
    }

    // LoginActivity's name for calculateDisplaySize.
    public void init(Context context) {
        calculateDisplaySize(context);
    }

    /**
     * Computes the 16:9 area used by every scaling helper, treating the display as landscape.
     * Example: 1280x800 keeps width 1280 and cuts the height to 1280*0.5625 = 720. A 2400x1080
     * display keeps height 1080 and narrows the width to the 16:9 width for 1080, near 1920 after
     * the int cast truncates.
     */
    public void calculateDisplaySize(Context context) {
        Point point = getRealScreenSize(context);
        // The raw fields keep the unswapped device values, while the screen fields are adjusted
        // below.
        rawWidth = screenWidth = point.x;
        rawHeight = screenHeight = point.y;
        DebugLogger.log("<<<<<<<<<<<< CalculateDisplaySize 11 " + screenWidth + "  >>>> h >> " + screenHeight);
        // always treat the display as landscape
        if (screenHeight > screenWidth) {
            // Swaps width and height so that width is the long side.
            screenHeight = point.x;
            screenWidth = point.y;
        }
        // fit a 16:9 area into the display
        int height = (int) (screenWidth * 0.5625);
        // Stored before the fit check, so it can exceed the final screenHeight. For 2400x1080 it
        // is 1350 while screenHeight stays 1080.
        computedHeight = height;
        if (height > screenHeight) {
            screenWidth = (int) (screenHeight * 1.7777777777777777);
        } else {
            screenHeight = height;
        }
        DebugLogger.log("<<<<<<<<<<<< CalculateDisplaySize " + screenWidth + "  >>>> h >> " + screenHeight);
    }

    /**
     * Scales by the 16:9 height derived from the full width. Before calculateDisplaySize,
     * computedHeight is 0, so every result is 0.
     */
    public int scaleToScaledHeight(int value) {
        return computedHeight * value / 720;
    }

    /**
     * Scales by the unfitted device height as reported. Example: rawHeight 1080 turns 100 into
     * 150.
     */
    public int scaleToRawHeight(int value) {
        // Before calculateDisplaySize rawHeight is 0. Storing 720 makes the method return its
        // input unchanged.
        if (rawHeight == 0) {
            rawHeight = 720;
        }
        return rawHeight * value / 720;
    }

    /**
     * Float form of toWidthUnits. A zero width is replaced by 1280 and stored.
     */
    public float scaleFloatToWidth(float value) {
        if (screenWidth == 0) {
            screenWidth = 1280;
        }
        return screenWidth * value / 1280.0F;
    }

    // Text sizes in pixels, scaled by width like every other text size.
    public float scaledSize(int value) {
        return scaleFloatToWidth(value);
    }

    /**
     * Same result as scaledSize. Example: 30 at screenWidth 1920 gives 45.0.
     */
    public float scaledTextSize(int value) {
        return scaleFloatToWidth(value);
    }

    /**
     * Same width-based result as scaledSize and scaledTextSize.
     */
    public float scaleTextSize(int value) {
        return scaleFloatToWidth(value);
    }

    /**
     * Returns epoch milliseconds. If parsing fails, the Date created on entry is kept, so the
     * current time is returned.
     */
    public long parseIsoDate(String time) {
        Date date = new Date();
        try {
            // The Z is matched as a literal character and not read as a zone, so the zone set on
            // the next line decides how the time is read.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // Reads the timestamp as UTC regardless of the device zone.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = format.parse(time);
        } catch (ParseException e) {
        }
        return date.getTime();
    }

    /**
     * HIGH selects the high URL, MEDIUM the medium URL, and any other priority the low URL. A null
     * set returns null, while priority itself must not be null because equals is called on it.
     */
    public String pickUrlByQuality(AdPriority priority, QualityUrlSet urls) {
        if (urls == null) {
            return null;
        }
        return priority.equals(AdPriority.HIGH) ? urls.getHighUrl() : priority.equals(AdPriority.MEDIUM) ? urls.getMediumUrl() : urls.getLowUrl();
    }

    /**
     * Integer division truncates: with screenWidth 1920, 5 becomes 7. scaleIntToWidth gives the same
     * result.
     */
    public int toWidthUnits(int value) {
        return screenWidth * value / 1280;
    }

    /**
     * Example: 100 at screenHeight 1080 gives 150. Integer division truncates the result.
     */
    public int scaleIntToHeight(int value) {
        return screenHeight * value / 720;
    }

    public int scaleIntToWidth(int value) {
        return screenWidth * value / 1280;
    }

    /**
     * Same cycle as nextCardValue over bonusPool with its own index: stored order on the first
     * pass, a shuffle at each wrap, and 0 for an empty list.
     */
    public int nextBonusValue() {
        if (bonusPool.size() == 0) {
            return 0;
        }
        if (++bonusIndex >= bonusPool.size()) {
            bonusIndex = 0;
            Collections.shuffle(bonusPool);
        }
        return bonusPool.get(bonusIndex);
    }

    /**
     * Size is applied first and margins second, and both write into the same LayoutParams object.
     * Note that height comes before width in the arguments.
     */
    public void layoutView(View view, int height, int width, float left, float top, float right, float bottom) {
        setViewSize(view, height, width);
        setViewMargins(view, left, top, right, bottom);
    }

    // Shows an interstitial according to the shuffled frequency pattern; the first few games use their own pattern
    public void maybeShowAd() {
        // With no pattern there is no step to count, so adIndex is left unchanged.
        if (interstitialPattern.size() == 0) return;

        // optInt returns 0 when the key is missing, which turns off the first-games pattern.
        // Example: with first_few_games 3, games 1 through 3 read firstGamesAdPattern and later games read
        // interstitialPattern.
        int firstBanner = remoteConfig.optInt("first_few_games");

        // Incremented before the first read, so on the first pass the step at index 0 is skipped.
        // With [0, 1, 0], the calls read index 1 (show), then index 2 (skip), then wrap to 0 after
        // a shuffle.
        adIndex++;

        // Example: with first_few_games 3 and gamesPlayed 3, this branch is taken. An empty
        // firstGamesAdPattern sends even early games to the main pattern.
        if (firstBanner != 0 && gamesPlayed <= firstBanner && firstGamesAdPattern.size() != 0) {

            if (adIndex >= firstGamesAdPattern.size()) {
                adIndex = 0;
                Collections.shuffle(firstGamesAdPattern);
            }

            if (firstGamesAdPattern.get(adIndex) == 1) {
                showInterstitial();
            }

        } else {
            if (adIndex >= interstitialPattern.size()) {
                adIndex = 0;
                Collections.shuffle(interstitialPattern);
            }

            if (interstitialPattern.get(adIndex) == 1) {
                showInterstitial();
            }

        }
    }

    /**
     * Shows only an ad that exists and is loaded. Otherwise it does nothing.
     */
    public void showInterstitial() {
        if (DashBoard.interstitialAd != null && DashBoard.interstitialAd.isLoaded())
            DashBoard.interstitialAd.show();
    }

    /**
     * Same step selection as maybeShowAd, but every path hands control back through the callback.
     * Skip paths call onAdClosed directly, and show paths pass the callback to the ad's show.
     */
    public void maybeShowAdWithCallback(Activity act, AdCallback callback) {
        // Where the frequency shows no ad, the caller goes on as after a closed one.
        if (interstitialPattern.size() == 0) {
            callback.onAdClosed();
            return;
        }

        // Reads the same key and advances the same adIndex as maybeShowAd, so calls to either
        // method move through the same position.
        int firstBanner = remoteConfig.optInt("first_few_games");

        adIndex++;

        if (firstBanner != 0 && gamesPlayed <= firstBanner && firstGamesAdPattern.size() != 0) {

            if (adIndex >= firstGamesAdPattern.size()) {
                adIndex = 0;
                Collections.shuffle(firstGamesAdPattern);
            }

            if (firstGamesAdPattern.get(adIndex) == 1) {

                // Unlike showInterstitial, this path does not check whether the ad exists or is
                // loaded.
                DashBoard.interstitialAd.show(act, callback);

            } else {
                callback.onAdClosed();
            }

        } else {
            // The same wrap and shuffle rule as the early-games branch, applied to
            // interstitialPattern.
            if (adIndex >= interstitialPattern.size()) {
                adIndex = 0;
                Collections.shuffle(interstitialPattern);
            }

            if (interstitialPattern.get(adIndex) == 1) {
                DashBoard.interstitialAd.show(act, callback);
            } else {
                callback.onAdClosed();
            }

        }
    }
}
