/*
 * Plays the daily spin sound through one shared MediaPlayer created on first use. The sound starts
 * only when the player is not already playing and the sound preference is on, and any exception is
 * swallowed.
 */
package app.bonus.core;

import android.content.Context;
import android.media.MediaPlayer;

import com.welritia.courtpiece.R;
import com.utils.PreferenceManager;

import java.io.IOException;

public class DailySpinSound {
	private static MediaPlayer mp;
	private static boolean isSoundRequiredForSpin = false;

	public static void playSpinSound(Context context) {
		try {
		if(mp == null) {
			mp = MediaPlayer.create(context, R.raw.daily_spin);
			mp.setLooping(false);
			try {
				mp.prepare();
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}
		}
		if (!mp.isPlaying() &&
				PreferenceManager.isSound()) {
			mp.start();
		}
			isSoundRequiredForSpin = false;
		}catch(Exception e) {
			
		}
	}

	
}
