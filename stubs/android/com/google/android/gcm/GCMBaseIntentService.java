// Stand-in for com.google.android.gcm.GCMBaseIntentService (GCM client library): the service the
// push service sends its intents to. It hands a received message to onMessage and a new
// registration id to onRegistered, on the IntentService worker thread.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (INTENT_RECEIVE.equals(action)) {
            onMessage(this, intent);
        } else if (INTENT_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (registrationId != null) {
                onRegistered(this, registrationId);
            }
        }
    }
}
