/*
 * Adapts GCM downstream messages to the broadcast-based push path. The message bundle is copied
 * into an intent carrying the C2DM receive action and passed straight to a one-off
 * PushNotificationReceiver. The receiver's icons come from this service's concrete subclass.
 */
package com.teltario.push.service;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.teltario.push.receiver.PushNotificationReceiver;

/**
 * Receives pushes from the GCM listener service and handles them as PushNotificationReceiver does.
 */
public abstract class PushListenerService extends GcmListenerService {

    public abstract int getSmallIcon();

    public abstract int getLargeIcon();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtras(data);
        // The receiver is called directly rather than registered, so no broadcast is sent. Its
        // icon getters forward to the subclass.
        new PushNotificationReceiver() {
            @Override
            public int getSmallIcon() {
                return PushListenerService.this.getSmallIcon();
            }

            @Override
            public int getLargeIcon() {
                return PushListenerService.this.getLargeIcon();
            }
        }.onReceive(this, intent);
    }
}
