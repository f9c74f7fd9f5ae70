/*
 * Reacts to three broadcast actions: the notification-deleted action defined in Configs, device
 * boot, and Wi-Fi state changes. Intents with no action are dropped before any string comparison.
 */
package com.alvivex.leads.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.alvivex.leads.utility.ScreenUtility;

public class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) return;

        ScreenUtility.Log("Broadcast Receiver", intent.getAction());

        if (intent.getAction().equals(Configs.INTENT_ACTION_NOTIFICATION_DELETE)) {
            ScreenUtility.Log("Receiver", "Notification Cleared");
            // Sets the stored message count back to 0 once the user clears the notification.
            MyPreference.SetInteger(0, context, MyPreference.Settings.MessageCount);

        } else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            ScreenUtility.Log("Device", "booted");

            // The return value is not used; the call makes MyPreference open the preferences file
            // and seed its defaults.
            MyPreference.GetIsSendLocData(context);
        } else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        }
    }


}
