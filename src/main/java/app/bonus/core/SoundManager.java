/*
 * Plays the game's short effects through one SoundPool and four longer clips through MediaPlayers,
 * all gated on the user's sound preference. getInstance keeps one shared manager and rebuilds it
 * after release() has nulled the static pool. The pool, context and sample ids are static, so each
 * constructor run replaces them for every instance. Most play methods also require isSoundEnabled,
 * meaning a normal ringer and the app in the foreground; playButtonClick and playThrowCard skip
 * that check. Most methods catch and drop exceptions, so a missing sound stays silent rather than
 * failing the caller.
 */
package app.bonus.core;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.welritia.courtpiece.R;
import com.utils.PreferenceManager;

import java.util.List;

public class SoundManager {
    private static SoundManager instance = null;
    /**
     * Shared by all instances; release() nulls it, and getInstance treats that as the signal to
     * build a new manager.
     */
    private static SoundPool soundPool;
    private static Context appContext;
    /**
     * Sample ids returned by load; they are valid only for the pool that loaded them, and the next
     * constructor run replaces both together.
     */
    private static int buttonClickId, dealtCardId, throwCardId, hukumOpenId, winSoundId, loseSoundId,
            magicCollectId, magicFullId, userTurnsComeId, hathComingId, genericWinId,
            reelStopId, spinButtonId;
    private AudioManager audioManager;
    private MediaPlayer lastTenSecondsPlayer;
    private MediaPlayer reelPlayer;
    private MediaPlayer bigWinPlayer;
    private MediaPlayer jackpotPlayer;
    /**
     * Last readings stored by getVolumeRatio.
     */
    private float volume, maxVolume;

    public SoundManager(Context context) {
        DebugLogger.log("wwwwwwwwwwwwwsss MUSIC Contructor");
        // At most ten effects play at the same time.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);

        appContext = context.getApplicationContext();

        // Loading runs in the background, so a play call made right after construction may be
        // silent until the sample is ready.
        buttonClickId = soundPool.load(appContext, R.raw.button_click, 1);

        dealtCardId = soundPool.load(appContext, R.raw.dealt_card, 1);

        throwCardId = soundPool.load(appContext, R.raw.throw_card, 1);

        hukumOpenId = soundPool.load(appContext, R.raw.hukum_open, 1);

        winSoundId = soundPool.load(appContext, R.raw.win_sound, 1);

        loseSoundId = soundPool.load(appContext, R.raw.lose_sound, 1);

        magicCollectId = soundPool.load(appContext, R.raw.magic_collect, 1);

        magicFullId = soundPool.load(appContext, R.raw.magic_full, 1);

        userTurnsComeId = soundPool.load(appContext, R.raw.user_turns_come, 1);

        hathComingId = soundPool.load(appContext, R.raw.hath_coming, 1);

        genericWinId = soundPool.load(appContext, R.raw.genericwin, 1);

        reelStopId = soundPool.load(appContext, R.raw.reelstop, 1);

        spinButtonId = soundPool.load(appContext, R.raw.spinbutton, 1);

        // MediaPlayer.create returns null on failure. The setLooping call then throws and is
        // caught here, which leaves lastTenSecondsPlayer null, and getInstance tries to create
        // that player again on its next call.
        try {
            lastTenSecondsPlayer = MediaPlayer.create(context, R.raw.last_ten_second);
            lastTenSecondsPlayer.setLooping(false);
        } catch (Exception e) {
            DebugLogger.log("wwww MUSIC EXCEPTION CONSTRUCTOR");
        }

        // Unlike the player above, these creates are not guarded: a null result throws out of the
        // constructor, and getInstance swallows that and keeps its previous instance.
        reelPlayer = MediaPlayer.create(context, R.raw.reel);
        reelPlayer.setLooping(true);
        reelPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (reelPlayer != null)
                    reelPlayer.setLooping(true);
            }
        });

        bigWinPlayer = MediaPlayer.create(context, R.raw.bigwin);
        bigWinPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (bigWinPlayer != null)
                    bigWinPlayer.setLooping(false);
            }
        });

        jackpotPlayer = MediaPlayer.create(context, R.raw.jackport);
        jackpotPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (jackpotPlayer != null)
                    jackpotPlayer.setLooping(false);
            }
        });
        // getVolumeRatio depends on this; if it is null, each pool effect throws inside its try
        // and stays silent.
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns false when the ringer is silent or vibrating. It also returns false unless the top
     * activity of the first running task belongs to this package and this app's own process has
     * foreground importance (the system lists the app's own task even while it is in the
     * background). An empty task list throws here.
     */
    private boolean isSoundEnabled() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = null;

        if (am != null)
            taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

        if (audioManager != null) {
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    return false;
            }
        }

        boolean activityOnTop = false;

        // getMyMemoryState fills the passed object with this process's current state, including
        // its importance.
        ActivityManager.RunningAppProcessInfo ownProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(ownProcess);
        if (taskInfo != null && taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(appContext.getPackageName())
                && ownProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            activityOnTop = true;

        if (activityOnTop) {
            DebugLogger.log("_GAME_SOUND : activity true");
            return true;
        } else {
            DebugLogger.log("_GAME_SOUND : activity false");
            return false;
        }
    }

    /**
     * Builds a new manager when there is none or after release() has nulled the pool, and
     * creates the last-ten-seconds player again when it is null. A constructor failure is
     * swallowed, so this can return null.
     */
    public static SoundManager getInstance(Context context) {
        try {
            if (instance == null || soundPool == null)
                instance = new SoundManager(context);
            else if (instance.lastTenSecondsPlayer == null)
                instance.lastTenSecondsPlayer = MediaPlayer.create(context, R.raw.last_ten_second);
        } catch (Exception ignored) {

        }
        return instance;
    }

    /**
     * Current music-stream volume as a fraction of its maximum; for example, 9 of 15 gives 0.6,
     * and a muted stream gives 0. Play calls invoke it once per channel, so the stored fields hold
     * the second reading.
     */
    private float getVolumeRatio() {
        this.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return volume / maxVolume;
    }

    public void playWinSound() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound()) {
                if (soundPool != null) {
                    // After the id come left and right volume, priority 1, loop 0 (play once) and
                    // rate 1 (normal speed); every pool effect below uses the same pattern.
                    soundPool.play(winSoundId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Checks soundPool even though it plays a MediaPlayer, so after release() it does nothing; a
     * null bigWinPlayer throws inside the try and is ignored.
     */
    public void playBigWin() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound() && soundPool != null) {
                bigWinPlayer.start();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Skips isSoundEnabled, so clicks play in any ringer mode and without the foreground check;
     * only the user preference gates them.
     */
    public void playButtonClick() {
        try {
            if (PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(buttonClickId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    // WeeklyContest's name for playButtonClick.
    public void playClickSound() {
        playButtonClick();
    }

    public void playDealtCard() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(dealtCardId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void playGenericWin() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(genericWinId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void playHathComing() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(hathComingId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void playHukumOpen() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(hukumOpenId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Like playBigWin, this is gated on the pool and plays the clip once from its current
     * position.
     */
    public void playJackpot() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound() && soundPool != null) {
                jackpotPlayer.start();
            }
        } catch (Exception ignored) {

        }
    }

    public void playLose() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(loseSoundId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void playMagicCollect() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(magicCollectId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void playMagicFull() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(magicFullId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void playLastTenSeconds() {
        // isSoundEnabled runs outside the try here, so an exception it throws reaches the caller,
        // unlike in the other play methods.
        if (isSoundEnabled() && PreferenceManager.isSound()) {
            try {
                if (lastTenSecondsPlayer != null) {
                    // Repeated calls while the clip is playing leave it running rather than
                    // restarting it; once the clip has finished, the next call plays it again from
                    // the start.
                    if (!lastTenSecondsPlayer.isPlaying())
                        lastTenSecondsPlayer.start();
                }
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * The reel clip loops, so it keeps playing until pauseReel or release stops it.
     */
    public void playReel() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound() && soundPool != null) {
                reelPlayer.start();
            }
        } catch (Exception ignored) {

        }
    }

    public void playReelStop() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(reelStopId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Releases the pool and all players and nulls them, which makes the next
     * getInstance build a fresh manager.
     */
    public void release() {
        DebugLogger.log("wwwwwwwwwwwwwsss MUSIC release");
        try {
            // Calling release twice is harmless: the second call throws at the null pool, and the
            // catch ignores it because the players are already null.
            soundPool.release();
            soundPool = null;
            if (lastTenSecondsPlayer != null) {
                lastTenSecondsPlayer.release();
                lastTenSecondsPlayer = null;
            }
            if (reelPlayer != null) {
                reelPlayer.release();
                reelPlayer = null;
            }
            if (bigWinPlayer != null) {
                bigWinPlayer.release();
                bigWinPlayer = null;
            }
            if (jackpotPlayer != null) {
                jackpotPlayer.release();
                jackpotPlayer = null;
            }
        } catch (Exception ignored) {

        }
    }

    public void playSpin() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(spinButtonId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Pausing and seeking to 0 rewinds each clip while keeping it prepared, so the next play
     * starts from the beginning.
     */
    public void pauseWinSounds() {
        try {
            if (bigWinPlayer != null && bigWinPlayer.isPlaying()) {
                bigWinPlayer.pause();
                bigWinPlayer.seekTo(0);
            }
            if (jackpotPlayer != null && jackpotPlayer.isPlaying()) {
                jackpotPlayer.pause();
                jackpotPlayer.seekTo(0);
            }
        } catch (Exception ignored) {

        }
    }

    public void pauseLastTenSeconds() {
        try {
            if (lastTenSecondsPlayer != null && lastTenSecondsPlayer.isPlaying()) {
                lastTenSecondsPlayer.pause();
                lastTenSecondsPlayer.seekTo(0);
            }
        } catch (Exception ignored) {

        }
    }

    public void pauseReel() {
        try {
            if (reelPlayer != null && reelPlayer.isPlaying()) {
                reelPlayer.pause();
                reelPlayer.seekTo(0);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Like playButtonClick, this checks only the user preference and skips the ringer and
     * foreground check.
     */
    public void playThrowCard() {
        try {
            if (PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(throwCardId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

    public void playUserTurn() {
        try {
            if (isSoundEnabled() && PreferenceManager.isSound()) {
                if (soundPool != null) {
                    soundPool.play(userTurnsComeId, getVolumeRatio(), getVolumeRatio(), 1, 0, 1f);
                }
            }
        } catch (Exception ignored) {

        }
    }

}
