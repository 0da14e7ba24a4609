/*
 * Wraps a Context to set up the app's notification channel and to build notifications that reopen
 * PlayingActivity. The constructor creates the channel on Android O and later, so it exists before
 * any builder is used, and buildNotification targets the same channel id. getNotificationManager
 * caches the system service for channel creation and for any caller that posts the built
 * notification.
 */
package app.bonus.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welritia.courtpiece.PlayingActivity;
import com.welritia.courtpiece.R;

public class NotificationHelper extends ContextWrapper {
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    /**
     * Vibration is on only when the ringer is in normal mode at creation time, and a null
     * AudioManager also turns it off. Once a channel exists, Android ignores later changes to its
     * vibration and lights, so the first creation's setting sticks.
     */
    public void createChannel() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Checked again because the method is public and NotificationChannel exists only from
        // Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("com.example.courtpiece.ANDROID", "ANDROID CHANNEL",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            boolean v = !(am == null || am.getRingerMode() == AudioManager.RINGER_MODE_SILENT || am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
            notificationChannel.enableVibration(v);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    public NotificationCompat.Builder buildNotification(String title, String body) {
        // Tapping the notification opens PlayingActivity with the ReloadData extra set to true.
        Intent notificationIntent = new Intent(this, PlayingActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notificationIntent.putExtra("ReloadData", true);
        // Every notification uses request code 0 and the same target, so they all resolve to one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon); // Used as the large icon
        // The id must match createChannel's, because on Android O and later a notification on an
        // unknown channel is not shown. The builder is returned unbuilt, so the caller builds and
        // posts it.
        return new NotificationCompat.Builder(this, "com.example.courtpiece.ANDROID")
                .setSmallIcon(R.drawable.noti_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setLargeIcon(icon)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent).
                setAutoCancel(true);
    }

    /**
     * Fetched on first use and reused afterwards.
     */
    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
