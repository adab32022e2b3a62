/*
 * Stand-in for Google Cloud Messaging (play-services-gcm is not served, and push needs Google's
 * servers). Only what GCMClientManager calls; the app registers no receiver, so nothing is delivered.
 */
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }
}
