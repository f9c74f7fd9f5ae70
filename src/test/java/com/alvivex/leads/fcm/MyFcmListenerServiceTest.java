/*
 * Checks the push-message service and the broadcast receiver through the platform, without calling
 * either class directly. The pushes must each post their own notification and add to the stored
 * MessageCount. Dismissing a notification or sending the delete action must reset that count to 0.
 * A boot broadcast must seed the stored preferences, and an unrelated broadcast must leave them
 * unchanged.
 */
package com.alvivex.leads.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.alvivex.leads.AppTest;
import com.alvivex.leads.R;
import com.alvivex.leads.common.Configs;
import com.alvivex.leads.common.MyPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class MyFcmListenerServiceTest extends AppTest {

    /** Delivers a push message to the messaging service that the manifest registers, as the platform does. */
    void push(String text) throws Exception {
        // The service class is found through the manifest's MESSAGING_EVENT filter rather than
        // named, so the assertion of exactly one match also checks the registration.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtra("message", text);
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, services.size());
        Class<? extends Service> type = Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);
        // The service is created and given one start command carrying the message extra, as the
        // platform would deliver a push.
        Robolectric.buildService(type, event).create().startCommand(0, 1);
    }

    @Test
    public void eachMessageIsItsOwnNotificationAndDismissingResetsTheCount() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push("Your lead CITY HOSPITAL is shortlisted");
        push("Monthly meeting at 4 pm");
        assertEquals(2, shadowOf(manager).size());
        // Each push gets its own id, numbered from 1, so the second message is found under id 2
        // and the first under id 1.
        Notification second = shadowOf(manager).getNotification(2);
        assertEquals("Monthly meeting at 4 pm", second.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.default_notification_channel_id), second.getChannelId());
        assertEquals("Your lead CITY HOSPITAL is shortlisted", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, MyPreference.GetInteger(app, "MessageCount"));

        // Firing the notification's delete intent stands for the user swiping it away, and idling
        // the looper lets the receiver run before the count is checked.
        second.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MyPreference.GetInteger(app, "MessageCount"));
    }

    @Test
    public void receiverActsOnItsActionsOnly() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences seeded = app.getSharedPreferences("OmegaLeadsPref", Context.MODE_PRIVATE);
        // The boot broadcast must write both keys into the app's preference file, not just leave
        // them readable through defaults.
        assertTrue(seeded.contains("MessageCount") && seeded.contains("BufferTime"));

        // A nonzero count set beforehand shows that the Wi-Fi broadcast leaves the count alone.
        MyPreference.SetInteger(3, app, "MessageCount");
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_STATE_CHANGED").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, MyPreference.GetInteger(app, "MessageCount"));
        app.sendBroadcast(new Intent(Configs.INTENT_ACTION_NOTIFICATION_DELETE).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MyPreference.GetInteger(app, "MessageCount"));
        // The default of true means this assertion passes only if the delete action stored false
        // for the key.
        assertFalse(seeded.getBoolean("IsSendLocData", true));
    }
}
