package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play services host's push delivery: a push for this device's token starts the
 * app's FirebaseMessagingService (the service answering com.google.firebase.MESSAGING_EVENT) with the
 * push data as extras.
 */
public final class PushDelivery {

    /** Returns false when the push is not for this device, or no app process is running here. */
    public static boolean deliver(String token, Map<String, String> data) {
        if (!FirebaseInstanceId.getInstance().getToken().equals(token)) {
            return false;
        }
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return false;
        }
        if (app == null) {
            return false;
        }
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(push, 0);
        if (services.isEmpty()) {
            return false;
        }
        push.setClassName(app, services.get(0).serviceInfo.name);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            push.putExtra(entry.getKey(), entry.getValue());
        }
        app.startService(push);
        return true;
    }
}
