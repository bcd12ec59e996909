/*
 * Stand-in for Firebase (com.google.firebase:firebase-common), a hosted service whose SDK cannot
 * start here without its build plugin and merged manifest. It only writes to the log.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
            Log.i("FirebaseApp", "initialized for " + context.getPackageName());
        }
        return instance;
    }
}
