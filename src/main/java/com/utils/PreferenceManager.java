/*
 * Keeps the app's saved settings and profile fields in one private SharedPreferences file and
 * exposes them through static getters and setters. Alongside them it holds in-memory ad flags, and
 * chip and coin values kept in the GameSettings singleton. onCreate must run first: it opens the
 * file, caches the one editor every setter shares, starts the Mobile Ads SDK, and installs
 * lifecycle callbacks that track the current activity and send the user to LoginActivity when no
 * socket exists. It then creates the AppOpenManager. Static helpers also turn raw chip counts into
 * short labels with suffixes such as M or B, and turn relative paths into full URLs.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.welritia.courtpiece.LoginActivity;
import com.welritia.courtpiece.Maintenance;
import com.facebook.FacebookActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import app.bonus.core.DebugLogger;
import app.events.ConnectionManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import ads.AdPriority;

/**
 * Application subclass that owns the app-wide SharedPreferences. Every static accessor reads
 * `preferences` or `editor`, which are only assigned in onCreate, so they must not run before it.
 * Only a few of them (setDate22, getDate22, getSavedDeviceId, setDailyBonusShow, setWeeklyWinnerShow,
 * setDate) check for null first.
 */
public class PreferenceManager extends MultiDexApplication {

	/**
	 * Milliseconds value handed out by getTimeoutMs; a public mutable static, so a change applies
	 * to every later caller in this process.
	 */
	public static int timeoutMs = 5000;

	public static boolean interstitialEnabled = true;

	/**
	 * Whole-number pattern with grouping every three digits, using the default locale's symbols,
	 * so 1234567 prints as 1,234,567 in English locales; formatCompact uses it below one million.
	 */
	public static NumberFormat numberFormat = new DecimalFormat(
			"###,###,###,###,###,###,###,###,###,###,###,###,###");

	/**
	 * Both are assigned once in onCreate; every setter writes through the one shared editor, so
	 * edits from any screen go into the same editor until an apply or commit writes them.
	 */
	static SharedPreferences preferences;
	static SharedPreferences.Editor editor;
	/**
	 * These in-memory flags, like interstitialEnabled, start at their defaults on each process
	 * start and are never written to preferences.
	 */
	private static boolean appOpenBlocked = false;
	private static boolean adsEnabled = true;
	private static AppOpenManager appOpenManager;
	private static int initialLimit = 3;
	private static int maxLimit = 3;
	private AppOpenAd appOpenAd = null;
	/**
	 * Set by the lifecycle callbacks in onCreate; the Application holds it, so it outlives screen
	 * changes until onActivityDestroyed clears it.
	 */
	private Activity currentActivity;
	private AdPriority adPriority = AdPriority.HIGH;
	private GameSettings gameState;

	/** The activity last started or resumed, for an app-open ad to show in. */
	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public static String getUserName() {
		return preferences.getString("USER_NAME", "");
	}

	/**
	 * commit writes synchronously and returns only after the write finishes; most other setters
	 * use apply, which returns at once and writes in the background.
	 */
	public static void setDailyCollectOfLuckyCardFromSelectTable(int count) {
		editor.putInt("dailyCollectOfLuckyCardFromSelectTable", count).commit();
	}


	public static String getUserPicture() {
		return preferences.getString("USER_PICTURE", "");
	}

	public static void setDailyCollectOfLuckyCardFromWatchVideo(int count) {
		editor.putInt("dailyCollectOfLuckyCardFromWatchVideo", count).commit();
	}

	public static boolean isVibrate() {
		return preferences.getBoolean("VIBRATE", true);
	}

	public static void setDate22(int date22) {
		if(editor!=null)
			editor.putInt("DATE22", date22).apply();
	}

	public static boolean isRemoveAdPackPurchased() {
		return preferences.getBoolean("removeAdPackPurchased", false);
	}

	public static void setFreeChipsCode(String code) {
		editor.putString("freeChipsCode", code).commit();
	}


	/**
	 * Scales values of one million or more to M, B, T or Q with a space before the suffix; smaller
	 * and negative values go through numberFormat with grouping only.
	 */
	public static String formatCompact(long num) {
		try {
			double value;
			String suffix;


			if (num >= 1_000_000_000_000_000L) { // Quadrillions
				value = num / 1_000_000_000_000_000.0;
				suffix = "Q";
			} else if (num >= 1_000_000_000_000L) { // Trillions
				value = num / 1_000_000_000_000.0;
				suffix = "T";
			} else if (num >= 1_000_000_000L) { // Billions
				value = num / 1_000_000_000.0;
				suffix = "B";
			} else if (num >= 1_000_000L) { // Millions
				value = num / 1_000_000.0;
				suffix = "M";
			} else {
				return numberFormat.format(num);
			}

			// True only when value is whole: 2,000,000 gives 2.0, 20 % 10 is 0, and the result is
			// "2.0 M" since a double prints its ".0"; 1,500,000 gives 15 % 10 = 5, so it is
			// rounded, giving "1.5 M", and 1,234,567 gives "1.23 M".
			if (((value * 10) % 10) == 0) {
				return (value * 10) / 10 + " " + suffix;
			} else
				return roundToDecimals(value) + " " + suffix;
		} catch (Exception e) {
			// Fallback is the raw digits with no grouping and no suffix.
			return String.valueOf(num);
		}
	}

	public static void setAdsEnabled(boolean enabled) {
		PreferenceManager.adsEnabled = enabled;
	}

	/**
	 * Unlike formatCompact, this also scales lakhs (L, 100,000) and thousands (k), stops at T, and
	 * always shows two decimals with no space before the suffix.
	 */
	public static String formatChipCount(long num) {
		String suffix =""; // Default suffix
		double value = 0;
		try {
			DebugLogger.log("www chips13 "+num);
			if (num >= 1_000_000_000_000L) { // Trillions
				value = num / 1_000_000_000_000.0;
				suffix = "T";
			} else if (num >= 1_000_000_000L) { // Billions
				value = num / 1_000_000_000.0;
				suffix = "B";
			} else if (num >= 1_000_000L) { // Millions
				value = num / 1_000_000.0;
				suffix = "M";
			} else if (num >= 1_00_000) { // Lakh
				value = num / 1_00_000.0;
				suffix = "L";
			} else if (num >= 1_000) { // Thousands
				value = num / 1_000.0;
				suffix = "k";
			} else {
				// Values below 1000 go through the plain number formatting
				DebugLogger.log("www chips4 "+formatStringNumber(String.valueOf(num)));
				return  formatStringNumber(String.valueOf(num));
			}

			// Example: 1,500 gives 1.5 with suffix k; "1.5" has no trailing zero, %.2f makes it
			// "1.50", so the result is "1.50k"; 250,000 gives "2.50L", and 2,000 passes through
			// "2." and "2" before becoming "2.00k".
			String FormetedNew = String.valueOf(value);


			if (FormetedNew.indexOf(".") >= 0) {
				// Remove trailing zeros
				FormetedNew = FormetedNew.replaceAll("0*$", "");
				// Remove the trailing dot if it's the only thing left
				FormetedNew = FormetedNew.replaceAll("\\.$", "");
			}
			// String.format uses the default locale, so the decimal separator may be a comma; the
			// float keeps only about seven significant digits before the rounding to two decimals.
			FormetedNew = String.format("%.2f", Float.parseFloat(FormetedNew));
			DebugLogger.log("FormetedNew::" + FormetedNew);

			// Return the formatted number with appropriate suffix
			DebugLogger.log("www chips5 "+FormetedNew + suffix);
			return FormetedNew + suffix;
		}catch (Exception e){
			e.printStackTrace();;
			DebugLogger.log("www chips errrr ");
			return String.valueOf(num);
		}
	}


	public static void setLastTime(long LastTime) {
		editor.putLong("lastTime", LastTime).commit();
	}

	/**
	 * Rounds to at most two decimals with DecimalFormat's default half-even rounding, then parses
	 * the result back; Locale.ROOT fixes '.' as the separator so Double.valueOf can read it under
	 * any device locale. For example, 1.236 gives 1.24 and 1.5 stays 1.5.
	 */
	public static double roundToDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		return Double.valueOf(twoDForm.format(d));
	}

	public static void setConnectWithFb(boolean conected) {
		editor.putBoolean("connect_with_fb", conected).apply();
	}

	public static void setAccessToken(String accessToken) {
		editor.putString("ACCESS_TOKEN", accessToken).apply();
	}

	public static void setDailyBonusShow(boolean isDailyBonusShow) {
		if(editor!=null)
			editor.putBoolean("DAILY_BONUS_SHOW", isDailyBonusShow).commit();
	}

	public static void setChallenge(boolean challenge) {
		editor.putBoolean("CHALLENGE", challenge).apply();
	}

	public static void setHiddenRungHelp(boolean hiddenRungHelp) {
		editor.putBoolean("hiddenRungHelp", hiddenRungHelp).apply();
	}

	/**
	 * Chips and coins are kept in the GameSettings singleton; this class does not write them to
	 * preferences.
	 */
	public static void setChips(long chips) {
		GameSettings.getInstance().userChips = chips;
	}

	public static void setWeeklyWinnerShow(boolean isWeeklyWinnerShow) {
		if(editor!=null)
			editor.putBoolean("WEEKLY_WINNER_SHOW", isWeeklyWinnerShow).apply();
	}

	public static void setCoins(long coins) {
		GameSettings.getInstance().userCoins = coins;
	}

	public static void setDate(int date) {
		if(editor!=null)
			editor.putInt("DATE", date).apply();
	}

	public static void setDeviceId(String deviceId) {
		editor.putString("DEVICE_ID", deviceId).apply();
	}

	public static void setFbId(String fbId) {
		editor.putString("FB_ID", fbId).apply();
	}

	public static void setFirstTime(int firstTime) {
		editor.putInt("FIRST_TIME", firstTime).apply();
	}

	public static void setGcmId(String gcmId) {
		editor.putString("GCM_ID", gcmId).apply();
	}

	public static void setId(String id) {
		editor.putString("ID", id).apply();
	}

	public static void setJtb(boolean isJtb) {
		editor.putBoolean("isJtb", isJtb).apply();
	}

	public static void setLaunchAppOpen(boolean launch_app_open) {
		editor.putBoolean("launch_app_open", launch_app_open).apply();
	}

	public static void setLevel(int level) {
		editor.putInt("LEVEL", level).apply();
	}

	public static void setLevelName(String levelName) {
		editor.putString("LEVEL_NAME", levelName).apply();
	}

	public static void setLevelProgress(int levelProgress) {
		editor.putInt("LEVEL_PROGRESS", levelProgress).apply();
	}

	public static void setLoginType(String loginType) {
		try {
			// Ads are turned on only for the "guest" login type; a null loginType throws here, the
			// exception is swallowed, and the write below still runs.
			GameSettings.getInstance().isAdEnabled = loginType.contentEquals("guest");
		} catch (Exception ex) {

		}
		editor.putString("LOGIN_TYPE", loginType).apply();
	}

	public static void setPushNoti(boolean pushNoti) {
		editor.putBoolean("PUSH_NOTI", pushNoti).apply();
	}

	public static void setRate(int rate) {
		editor.putInt("RATE", rate).apply();
	}

	public static void setReferenceCode(String referenceCode) {
		editor.putString("REFERENCE_CODE", referenceCode).apply();
	}

	public static String getAccessToken() {
		return preferences.getString("ACCESS_TOKEN", "");
	}

	public static void setReferenceLink(String referenceLink) {
		editor.putString("REFERENCE_LINK", referenceLink).apply();
	}

	/**
	 * A path containing "http" anywhere, not only at the start, is returned as is; otherwise the
	 * static GameSettings.baseUrl is prepended. A null path throws NullPointerException.
	 */
	public static String toFullUrl(String path) {
		if (path.contains("http"))
			return path;
		else
			return GameSettings.baseUrl + path;
	}

	public static void setSound(boolean sound) {
		editor.putBoolean("SOUND", sound).apply();
	}

	/**
	 * A missing key reads as true here, as in isVibrate, isJtb, isMusic, isPushNoti, isSound and
	 * isHiddenRungHelp, so these start enabled on a fresh install.
	 */
	public static boolean isChallenge() {
		return preferences.getBoolean("CHALLENGE", true);
	}

	public static void setTidToJoin(String tid) {
		editor.putString("TIDTOJOIN", tid).apply();
	}

	public static long getChips() {
		return GameSettings.getInstance().userChips;
	}

	public static void setUserEmail(String email) {
		editor.putString("USER_EMAIL", email).apply();
	}

	public static long getCoins() {
		return GameSettings.getInstance().userCoins;
	}

	public static void setUserLanguage(String language) {
		editor.putString("USER_LANGUAGE", language).apply();
	}

	public static int getDate() {
		return preferences.getInt("DATE", 0);
	}

	public static void setUserName(String name) {
		editor.putString("USER_NAME", name).apply();
	}

	// Not named getDeviceId: Context has its own getDeviceId() since API 34.
	public static String getSavedDeviceId() {
		if (preferences != null)
			return preferences.getString("DEVICE_ID", "");
		return "";

	}

	public static void setUserPicture(String picture) {
		editor.putString("USER_PICTURE", picture).apply();
	}

	public static String getFbId() {
		return preferences.getString("FB_ID", "");
	}

	public static void setVibrate(boolean vibrate) {
		editor.putBoolean("VIBRATE", vibrate).apply();
	}

	public static int getFirstTime() {
		return preferences.getInt("FIRST_TIME", 0);
	}

	public static void setRemoveAdPackPurchased(boolean removeAdPackPurchased) {
		editor.putBoolean("removeAdPackPurchased", removeAdPackPurchased).commit();
	}

	public static String getGcmId() {
		return preferences.getString("GCM_ID", "");
	}

	public static String getId() {
		return preferences.getString("ID", "");
	}

	public static int getDailyBonusDate() {
		return preferences.getInt("DAILYBONUSDATE", 0);
	}

	public static boolean isLaunchAppOpen() {
		return preferences.getBoolean("launch_app_open", false);
	}

	public static int getDailyCollectOfLuckyCardFromSelectTable() {
		return preferences.getInt("dailyCollectOfLuckyCardFromSelectTable", 0);
	}

	public static int getLevel() {
		return preferences.getInt("LEVEL", 0);
	}

	public static int getDailyCollectOfLuckyCardFromWatchVideo() {
		return preferences.getInt("dailyCollectOfLuckyCardFromWatchVideo", 0);
	}

	public static String getLevelName() {
		return preferences.getString("LEVEL_NAME", "");
	}

	public static int getDate22() {
		if (preferences != null)
			return preferences.getInt("DATE22", 0);
		else
			return 0;
	}

	public static int getLevelProgress() {
		return preferences.getInt("LEVEL_PROGRESS", 0);
	}

	public static String getFreeChipsCode() {
		return preferences.getString("freeChipsCode", "");
	}

	public static String getLoginType() {
		return preferences.getString("LOGIN_TYPE", "");
	}

	public static boolean isJtb() {
		return preferences.getBoolean("isJtb", true);
	}

	public static boolean isMusic() {
		return preferences.getBoolean("MUSIC", true);
	}

	/**
	 * With no saved value the default is the current time, so a first read measures no elapsed
	 * time.
	 */
	public static long getLastTime() {
		return preferences.getLong("lastTime", Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * Parses the text as a long and passes it to formatCompact; text that does not parse, such as
	 * "12.5", "abc" or a value beyond the long range, comes back unchanged.
	 */
	public static String formatStringNumber(String number) {
		try {
			number = formatCompact(Long.valueOf(Long.valueOf(number)));
		} catch (Exception ex) {

		}
		return number;
	}

	/**
	 * Fixed value, not read from preferences.
	 */
	public static int getRetryLimit() {
		return 5;
	}

	public static boolean isPushNoti() {
		return preferences.getBoolean("PUSH_NOTI", true);
	}


	public static int getTimeoutMs() {
		return timeoutMs;
	}

	public static int getRate() {
		return preferences.getInt("RATE", 1);
	}

	public static boolean isAdsEnabled() {
		return adsEnabled;
	}

	public static String getReferenceLink() {
		return preferences.getString("REFERENCE_LINK", "");
	}

	public static boolean isAppOpenBlocked() {
		return appOpenBlocked;
	}

	/**
	 * Splits on runs of whitespace and keeps the first word plus the second word's initial, so
	 * "Ann Lee Park" becomes "Ann L."; a single word comes back whole. A leading space leaves an
	 * empty first part, so " Ann Lee" gives " A.".
	 */
	public static String formatShortName(String fullName) {
		String[] parts = fullName.split("\\s+");
		String firstName = parts[0];

		if (parts.length >= 2) {
			String lastName = parts[1];
			return firstName + " " + lastName.charAt(0) + ".";
		} else {
			return firstName;
		}
	}

	public static boolean isInterstitialEnabled() {
		return interstitialEnabled;
	}

	public static boolean isSound() {
		return preferences.getBoolean("SOUND", true);
	}

	public static boolean isDailyBonusShow() {
		return preferences.getBoolean("DAILY_BONUS_SHOW", false);
	}

	/**
	 * Same test as toFullUrl, but prefixes the singleton's imageBaseUrl instead of the static
	 * baseUrl, so the two can give different hosts for the same path.
	 */
	public static String toAbsoluteUrl(String path) {
		if (path.contains("http"))
			return path;
		else
			return GameSettings.getInstance().imageBaseUrl + path;
	}

	public static boolean isHiddenRungHelp() {
		return preferences.getBoolean("hiddenRungHelp", true);
	}

	public static String getUserEmail() {
		return preferences.getString("USER_EMAIL", "");
	}

	public static void setAppOpenBlocked(boolean blocked) {
		PreferenceManager.appOpenBlocked = blocked;
	}

	public static String getUserLanguage() {
		return preferences.getString("USER_LANGUAGE", "en");
	}

	public static void setDailyBonusDate(int dailybonusDate) {
		editor.putInt("DAILYBONUSDATE", dailybonusDate).apply();
	}

	public static int getDirectLogin() {
		return preferences.getInt("DIRECT_LOGIN", 0);
	}

	public static boolean isSignedUp() {
		return preferences.getBoolean("SIGNED_UP", false);
	}

	public static void setShowNewTag(boolean showNewTag) {
		editor.putBoolean("SHOW_NEW_TAG", showNewTag).apply();
	}

	// The screens' names for toAbsoluteUrl, formatShortName, formatStringNumber, formatCompact
	// and formatChipCount.
	public static String getImageUrl(String path) {
		return toAbsoluteUrl(path);
	}

	public static String getProfileImageUrl(String path) {
		return toAbsoluteUrl(path);
	}

	public static String getFullImageUrl(String path) {
		return toAbsoluteUrl(path);
	}

	public static String formatName(String fullName) {
		return formatShortName(fullName);
	}

	public static String formatUserName(String fullName) {
		return formatShortName(fullName);
	}

	public static String formatChips(String number) {
		return formatStringNumber(number);
	}

	public static String formatChipsValue(long num) {
		return formatCompact(num);
	}

	public static String formatAmount(long num) {
		return formatChipCount(num);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate; MultiDex.install loads the secondary dex files so that classes
		// outside the primary dex can be found on platforms without native multidex.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();


		gameState = GameSettings.getInstance();

		// Must come before anything that calls a static accessor; MODE_PRIVATE keeps the file
		// private to this app.
		preferences = getSharedPreferences("CourtPiecePreference", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// ADS START
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
		// ADS END

		try {
			registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

				@Override
				public void onActivityStopped(Activity activity) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
					// Both start and resume set the field, so an activity that returns from the
					// background becomes current again.
					currentActivity = activity;
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityResumed(Activity activity) {
					currentActivity = activity;
				}

				@Override
				public void onActivityPaused(Activity activity) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
					// Cleared only when the current activity itself is destroyed.
					if (currentActivity == activity)
						currentActivity = null;
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					// Restart from the login screen if no connection is established
					if (!(activity instanceof LoginActivity) && !(activity instanceof Maintenance) && !(activity instanceof FacebookActivity)) {
						if (ConnectionManager.socket==null) {
							Intent i = new Intent(activity, LoginActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// NEW_TASK is needed because startActivity runs on the Application
							// context rather than an activity; together with it, CLEAR_TASK
							// empties the existing task first.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.putExtra("isshowsplash", false);
							startActivity(i);
							// The process ends right after the request, so the activity being
							// created goes no further and no in-memory state survives; System.exit
							// follows as a further stop.
							Process.killProcess(Process.myPid());
							System.exit(0);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}





        // Created last, once preferences, the ads SDK and the lifecycle callbacks are in place;
        // the instance is kept in a static field.
        appOpenManager = AppOpenManager.getInstance(this);


	}

}
