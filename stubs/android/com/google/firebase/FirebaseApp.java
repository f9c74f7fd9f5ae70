// Stand-in for Firebase (com.google.firebase:firebase-common): the app's calls only, no Google
// servers. Push messages reach the app's FirebaseMessagingService as the platform would deliver them.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null)
            instance = new FirebaseApp(context);
        return instance;
    }
}
