/*
 * Stand-in for Google's Instance ID service (play-services-iid is not served, and the token comes
 * from Google's servers). It hands out a new unique token on this device, with no network.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static InstanceID instance;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    /**
     * Arguments are ignored, and every call yields a different token.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return UUID.randomUUID().toString();
    }
}
