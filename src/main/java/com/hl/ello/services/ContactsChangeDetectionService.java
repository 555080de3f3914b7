package com.hl.ello.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;

import com.hl.ello.util.ElloCommon;

/**
 * Watches the device contacts while it runs and asks for a contact sync when they change (not
 * while a sync is running, whose own writes would trigger it again).
 */
public class ContactsChangeDetectionService extends Service {
    private ContentObserver observer;

    public static void start(Context context) {
        context.startService(new Intent(context, ContactsChangeDetectionService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (!ElloCommon.isContactSyncRunning()) {
                    ElloCommon.requestContactSync();
                }
            }
        };
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
