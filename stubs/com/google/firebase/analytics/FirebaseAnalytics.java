// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), only the members this app calls.
// There is no Firebase project here: each event is written to the log instead of being uploaded.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    public static final class Param {
        public static final String SUCCESS = "success";
        public static final String LEVEL_NAME = "level_name";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String VALUE = "value";
        public static final String QUANTITY = "quantity";
        public static final String AD_PLATFORM = "ad_platform";
        public static final String AD_FORMAT = "ad_format";
        public static final String CURRENCY = "currency";
    }

    public static final class Event {
        public static final String LEVEL_END = "level_end";
        public static final String VIEW_ITEM = "view_item";
    }

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FA", "Logging event: " + name + " " + params);
    }
}
