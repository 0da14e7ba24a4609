/*
 * Pauses a shared static media player when one is set and not marked paused.
 */
package app.bonus.core;

import android.media.MediaPlayer;

public class BackgroundMusic {
    private static MediaPlayer music;
    private static boolean paused;

    public static void pause() {
        if (music != null && !paused) {
            music.pause();
        }
    }
}
