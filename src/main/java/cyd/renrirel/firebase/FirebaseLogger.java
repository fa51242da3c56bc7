/*
 * Sends an analytics event carrying a single "name" string. Calls made before setInstance has
 * stored the shared instance are silently dropped.
 */
package cyd.renrirel.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseLogger {
    static FirebaseAnalytics mFirebaseAnalytics;

    public static void saveLogToFirebase(String event_name, String param_name) {
        if(mFirebaseAnalytics == null) return;
        // Trims the value and turns each inner space into an underscore, so " a b " is logged as
        // "a_b".
        if(param_name != null) param_name = param_name.trim().replace(" ", "_");
        Bundle bundle = new Bundle();
        bundle.putString("name", param_name);
        mFirebaseAnalytics.logEvent(event_name, bundle);
    }

    public static void setInstance(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

}
