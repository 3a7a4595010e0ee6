// Stand-in for com.google.android.gcm.GCMRegistrar (GCM client library): registers the device for
// push messages. There is no push service: register makes up a registration id, keeps it, and hands
// it to the app's GCMIntentService the way the push service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * The stand-in device always supports push, so this never throws.
     */
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /**
     * The kept registration id, or "" when the device is not registered.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Makes a new registration id, keeps it, and starts <package>.GCMIntentService with a
     * REGISTRATION intent carrying it as "registration_id".
     */
    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();

        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();

        Intent intent = new Intent(GCMBaseIntentService.INTENT_REGISTRATION);
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
