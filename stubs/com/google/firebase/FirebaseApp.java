package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (the Firebase SDK is not served here). It only holds the
 * application context that FirebaseRemoteConfig needs to read its in-app defaults; the manifest's
 * FirebaseInitProvider hands it over with initializeApp at start, as the real SDK's provider does
 * (Robolectric creates no manifest provider by itself: a test sets it up as the host would).
 */
public class FirebaseApp {

    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Each call replaces the held app here, while Firebase's initializeApp(Context) returns
        // the existing default app instead.
        instance = new FirebaseApp(context);
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) throw new IllegalStateException("FirebaseApp.initializeApp(Context) was not called");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
