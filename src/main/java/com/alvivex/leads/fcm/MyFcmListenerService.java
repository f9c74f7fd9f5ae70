/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification.
 * onMessageReceived hands the message to ShowNotification. ShowNotification reads the "message"
 * data entry and raises a counter persisted under "MessageCount". It then posts a notification
 * whose id is that counter, so each message appears as its own entry instead of replacing the last
 * one. Dismissing the notification sends a broadcast to MyBroadcastReceiver with a
 * notification-deleted action.
 */
package com.alvivex.leads.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alvivex.leads.R;
import com.alvivex.leads.common.MyBroadcastReceiver;
import com.alvivex.leads.common.MyPreference;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

        ShowNotification(message);

    }

    private void ShowNotification(RemoteMessage message) {

        // Only the data payload's "message" entry is read; the same text is used for the collapsed
        // line and the expanded big-text view.
        String sMsg = message.getData().get("message");
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // The builder and the channel created below both take this resource id, so they must stay
        // in step.
        String channelId = getString(R.string.default_notification_channel_id);

        // Read, increment, write back: a stored 4 becomes 5, is saved, and is later passed as the
        // notification id to notify.
        int iNotificationCnt = MyPreference.GetInteger(MyFcmListenerService.this, "MessageCount");

        iNotificationCnt += 1;

        MyPreference.SetInteger(iNotificationCnt, MyFcmListenerService.this, "MessageCount");

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(sMsg);


        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(MyFcmListenerService.this, channelId)
                        .setSmallIcon(R.drawable.noti_icon)
                        .setLargeIcon(BitmapFactory.
                                decodeResource(getResources(),
                                        R.drawable.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setAutoCancel(true)
                        .setContentText(sMsg)
                        .setStyle(bigStyle)
                        .setSound(soundUri);

        // An explicit intent to the receiver class; the action string lets the receiver recognise
        // a dismissed notification.
        Intent notificationIntent = new Intent(this, MyBroadcastReceiver.class);
        notificationIntent.setAction("com.alvivex.leads.intent.action.NOTIFICATION_DELETED");

        // From Android 12 onward every PendingIntent must declare mutability, hence
        // FLAG_IMMUTABLE. Older versions get FLAG_UPDATE_CURRENT instead. With request code 0 and
        // an identical intent, every notification shares one PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationBuilder.setDeleteIntent(
                    PendingIntent.getBroadcast(
                            this,
                            0,
                            notificationIntent,
                            PendingIntent.FLAG_IMMUTABLE
                    ));

        }
        else
        {
            notificationBuilder.setDeleteIntent(
                    PendingIntent.getBroadcast(
                            this,
                            0,
                            notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    ));

        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since Android 8.0 a notification needs an existing channel. Creating a channel whose id
        // already exists does not add a second one, so calling this before every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(iNotificationCnt, notificationBuilder.build());


    }

}
