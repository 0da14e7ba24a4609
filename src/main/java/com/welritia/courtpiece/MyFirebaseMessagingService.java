/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications.
 * onMessageReceived routes a data payload that carries an "otherData" JSON string through
 * WebOfferData and an asynchronous Glide bitmap load into showImageNotification. A message with no
 * data payload becomes a login notification, but only when isAppInForeground reports background.
 * The offer notification always uses id 10001, which the nested CancelReceiver cancels, and its
 * tap target is chosen from the foreground state when it is built. onNewToken stores each
 * refreshed registration token through PreferenceManager.
 */
package com.welritia.courtpiece;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.utils.PreferenceManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.bonus.core.DebugLogger;
import app.bonus.core.WebOfferData;

public class MyFirebaseMessagingService extends FirebaseMessagingService 
{
   
    /**
     * The messaging framework creates the service; the constructor only logs.
     */
    public MyFirebaseMessagingService() 
      {
          DebugLogger.log("=======================================================     MyFirebaseMsgService");
      }

    /**
     * True only when the first task from getRunningTasks has this app's package as its top
     * activity and this app's own process has foreground importance (the system lists the app's
     * own task even while it is in the background). A null service or an empty list counts as
     * background.
     */
    private boolean isAppInForeground()
    {
        ActivityManager activityManager= (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo>list=null;
        if(activityManager!=null)
        {
            // Every running task is requested, but only entry 0 is read below.
            list=activityManager.getRunningTasks(Integer.MAX_VALUE);
        }
        // getMyMemoryState fills ownProcess for this process. The importance must equal
        // IMPORTANCE_FOREGROUND exactly, so a merely visible process counts as background.
        ActivityManager.RunningAppProcessInfo ownProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(ownProcess);
        if ((list != null ) && !list.isEmpty() && list.get(0).topActivity.getPackageName().equalsIgnoreCase(this.getPackageName()) && ownProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
        {
            return true;
        }
        return false;
    }

    private void showImageNotification(WebOfferData webOfferData,Bitmap bitmap) 
    {
        // A fixed id means each new offer replaces the previous one in place, and CancelReceiver
        // cancels by this same number.
        int notificationId = 10001;
        int currentApiVersion = Build.VERSION.SDK_INT;
        String channelId = this.getResources().getString(R.string.default_notification_channel_id);
        String channelName = this.getResources().getString(R.string.default_notification_channel_name);

        PendingIntent piMain=null;
        // The tap target is fixed at build time. In the foreground a tap sends a broadcast to
        // CancelReceiver, which only removes the notification. In the background a tap opens
        // LoginActivity. With request code 0 and FLAG_UPDATE_CURRENT, a matching existing
        // PendingIntent is reused and updated.
        if(isAppInForeground())
        {
            piMain = PendingIntent.getBroadcast(this, 0,new Intent(this, CancelReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            piMain = PendingIntent.getActivity(this, 0, new Intent(this, LoginActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationCompat.Builder notificationBuilder  = new NotificationCompat.Builder(this, channelId);

        // The type is matched without regard to case, so "Image" also selects the custom layout.
        // Any other type ignores the downloaded bitmap and shows a plain title and text
        // notification.
        if(webOfferData.getType().equalsIgnoreCase("image"))
        {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);
            remoteViews.setImageViewBitmap(R.id.image_bg,bitmap);

            // An empty message or title sets its view to GONE, so it takes no space instead of
            // leaving a blank line.
            if(webOfferData.getMessage().equalsIgnoreCase(""))
            {
                remoteViews.setViewVisibility(R.id.message_text,View.GONE);
            }
            else
            {
                remoteViews.setViewVisibility(R.id.message_text,View.VISIBLE);
                remoteViews.setTextViewText(R.id.message_text,webOfferData.getMessage());
            }
            if(webOfferData.getTitle().equalsIgnoreCase(""))
            {
                remoteViews.setViewVisibility(R.id.title_text,View.GONE);
            }
            else
            {
                remoteViews.setViewVisibility(R.id.title_text,View.VISIBLE);
                remoteViews.setTextViewText(R.id.title_text,webOfferData.getTitle());
            }
            // The same intent is attached to all three views as well as to the content intent, so
            // a tap anywhere on the custom content fires it.
            remoteViews.setOnClickPendingIntent(R.id.image_bg,piMain);
            remoteViews.setOnClickPendingIntent(R.id.message_text,piMain);
            remoteViews.setOnClickPendingIntent(R.id.title_text,piMain);

            // setContent supplies the RemoteViews as the notification's layout. Priority 0 is
            // NotificationCompat.PRIORITY_DEFAULT.
            notificationBuilder.setSmallIcon(R.drawable.noti_icon)
                    .setPriority(0)
                    .setContent(remoteViews)
                    .setContentIntent(piMain)
                    .setColor(getApplicationContext().getResources().getColor(R.color.red))
                    .setAutoCancel(true);
        }
        else
        {
            notificationBuilder.setSmallIcon(R.drawable.noti_icon)
                    .setPriority(0)
                    .setContentTitle(webOfferData.getTitle())
                    .setContentText(webOfferData.getMessage())
                    .setContentIntent(piMain)
                    .setColor(getApplicationContext().getResources().getColor(R.color.red))
                    .setAutoCancel(true);
        }

        Notification notification = notificationBuilder.build();
        // Flags and defaults are OR-ed onto the built Notification, so they add to whatever the
        // builder set.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_LIGHTS;


        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am != null) 
        {
            // Sound and vibration are added only in normal ringer mode. Silent and vibrate modes
            // keep the lights only.
            if (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT && am.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) 
            {
                notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            }
        }

        NotificationManager notificationManager  = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a manager nothing is shown and no channel is created.
        if (notificationManager == null) 
        {
            return;
        }

        // From Android 8 the channel must exist before notify, or the notification is not
        // displayed.
        if (currentApiVersion >= Build.VERSION_CODES.O) 
        {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(notificationId, notification);
    }
    /**
     * Shows a notification that opens LoginActivity. It uses the same channel id as the offer
     * notification, but is created here with default importance.
     */
    private void showLoginNotification(RemoteMessage remoteMessage)
    {
        DebugLogger.log("=======================================================     MyFirebaseMsgService222");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. CLEAR_TOP removes any
        // activities above an existing LoginActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        // The caller runs this only when the data map is empty, so getNotification may be null. In
        // that case "Courtpiece" is used for both title and text.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.noti_icon)
                        .setContentTitle(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : "Courtpiece")
                        .setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : "Courtpiece")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);



        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            if(notificationManager != null)
            {
                notificationManager.createNotificationChannel(channel);
            }
        }
        if(notificationManager != null)
        {
            // Id 0 differs from 10001, so this notification can sit beside an offer and
            // CancelReceiver leaves it alone. A newer login notification replaces the older one.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        DebugLogger.log("=======================================================     MyFirebaseMsgService111");

        new StringBuilder().append("From: ").append(remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            new StringBuilder().append("Notification Message Body: ").append(remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            DebugLogger.log("MyFirebaseMessagingService FCM Message data payload: " + remoteMessage.getData());
            try
            {
                // Only "otherData" is read. A data payload without it produces no notification at
                // all.
                if(data.containsKey("otherData")) //webOffer
                {
                    String value = data.get("otherData"); // Retrieve the value for the given key.
                    // A malformed JSON string throws into the catch below, and no notification is
                    // shown.
                    final WebOfferData webOfferData = WebOfferData.fromJson(new JSONObject(value));
                    DebugLogger.log("WEB OFFER DATA : " + webOfferData.toString());
                    // The application context keeps the load independent of any component
                    // lifecycle. Only onResourceReady posts, so a failed image download shows
                    // nothing.
                    com.bumptech.glide.Glide.with(getApplicationContext()).asBitmap()
                            .load(webOfferData.getImageUrl())
                            .into(new CustomTarget<Bitmap>() 
                            {
                                        @Override
                                        public void onLoadCleared(Drawable drawable) 
                                        {

                                        }

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) 
                                        {
                                            showImageNotification(webOfferData,bitmap);
                                        }
                                    });
                }
            }
            catch (Exception e)
            {
            }
        }
        else
        {
            // A message without data is shown only in the background. In the foreground it is
            // dropped.
            if(!isAppInForeground())
            {
                showLoginNotification(remoteMessage);
            }
        }
    }

    @Override
    public void onNewToken(String s) 
    { 
        super.onNewToken(s);
        DebugLogger.log("=======================================================     MyFirebaseMsgService");
        // The new registration token is persisted on every refresh.
        PreferenceManager.setGcmId(s);
    }
    
    /**
     * Receiver for the foreground tap intent. It cancels only id 10001 and needs no service
     * instance, being a static nested class.
     */
    public static class CancelReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            DebugLogger.log("MyFirebaseMessagingService Received Cancelled Event");

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
            {
                notificationManager.cancel(10001);
            }
        }
    }
}
