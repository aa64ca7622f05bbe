/*
 * Builds and posts the media-style playback notification for RadioService and ties it to the
 * service's foreground state. startNotify makes PendingIntents that send play, pause or stop
 * actions back to the service and one that opens MainActivity, ensures a low-importance channel
 * exists on Android O and later, and then calls startForeground with the built notification, so
 * the service must already have a media session. cancelNotify removes the notification and leaves
 * the foreground state. Both use the same NOTIFICATION_ID, so each new startNotify replaces the
 * previous notification.
 */
package obnobex.mactechinteractiv.obnobex.radio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.inmystream.radiox.R;

import obnobex.mactechinteractiv.obnobex.MainActivity;

public class MediaNotificationManager  {

    public static final int NOTIFICATION_ID = 567;

    private final String PRIMARY_CHANNEL = "PRIMARY_CHANNEL_ID";
    private final String PRIMARY_CHANNEL_NAME = "PRIMARY";

    private RadioService service;
    private NotificationManagerCompat notificationManager;
    private Resources resources;


    private String strLiveBroadcast;

    public MediaNotificationManager(RadioService service) {
        this.service = service;
        resources = this.service.getResources();
        // Replaced by the station name on every startNotify, so the app name only stands until the
        // first call.
        strLiveBroadcast = resources.getString(R.string.app_name);
        notificationManager = NotificationManagerCompat.from(service);
    }

    public void startNotify(String playbackStatus, String name, Bitmap radiothumb) {

        // FLAG_IMMUTABLE is added from Android M on, where it exists; newer releases require an
        // explicit mutability flag on every PendingIntent.
        int flg = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flg = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flg = PendingIntent.FLAG_UPDATE_CURRENT;
        }


        Log.d("radio123","startNotify name = "+name);
        strLiveBroadcast=name;
        int icon = R.drawable.exo_icon_pause;
        Intent playPauseIntent = new Intent(service, RadioService.class);
        playPauseIntent.setAction("obnobex.mactechinteractiv.obnobex.radio.ACTION_PAUSE");
        PendingIntent pendingPlayPauseIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingPlayPauseIntent =  PendingIntent.getService(service, 1, playPauseIntent,   flg);
        }else{
            pendingPlayPauseIntent = PendingIntent.getService(service, 1, playPauseIntent,  flg);
        }


        // playbackStatus must be non-null here. The paused state swaps in the play icon and
        // action, with its own request code 2 so it stays apart from the pause intent's code 1.
        if (playbackStatus.equals("PlaybackStatus_PAUSED")) {
            icon = R.drawable.exo_icon_play;
            playPauseIntent.setAction("obnobex.mactechinteractiv.obnobex.radio.ACTION_PLAY");
            pendingPlayPauseIntent = PendingIntent.getService(service, 2, playPauseIntent,   flg);
        }

        Intent stopIntent = new Intent(service, RadioService.class);
        stopIntent.setAction("obnobex.mactechinteractiv.obnobex.radio.ACTION_STOP");
        PendingIntent stopPendingIntent = PendingIntent.getService(service, 3, stopIntent,  flg);

        Intent notificationIntent = new Intent(service, MainActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, notificationIntent,   flg);

        //cancel old notification
        notificationManager.cancel(NOTIFICATION_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //create the notification channel on android O and later
            NotificationManager systemNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

            // Calling this on every notify is allowed; an existing channel with this ID is kept,
            // with only its name and description updated.
            NotificationChannel mChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            systemNotificationManager.createNotificationChannel(mChannel);
        }



        // Action order matters: MediaStyle's compact view shows indexes 0 and 1, which are the
        // play/pause and stop actions added below, and the cancel button sends stopPendingIntent
        // on older releases.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
                .setAutoCancel(false)
                .setContentTitle(strLiveBroadcast)
                .setLargeIcon(radiothumb)
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setSmallIcon(android.R.drawable.stat_sys_headset)

                .addAction(icon, "pause", pendingPlayPauseIntent)

                .addAction(R.drawable.exo_icon_stop, "stop", stopPendingIntent)

                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setWhen(System.currentTimeMillis())
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(service.getMediaSession().getSessionToken())
                        .setShowActionsInCompactView(0, 1)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(stopPendingIntent));

        // startForeground both posts the notification and keeps the service in the foreground
        // while it plays.
        service.startForeground(NOTIFICATION_ID, builder.build());

    }


    public void cancelNotify() {
        notificationManager.cancel(NOTIFICATION_ID);
        Log.d("radio123","cancelNotify");
        // true also removes the foreground notification; cancelAll then clears any other
        // notification this app posted.
        service.stopForeground(true);

        notificationManager.cancelAll();
    }

}
