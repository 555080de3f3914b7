package com.hl.ello.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hl.ello.adapter.ContactSyncAdapter;

/**
 * Binds the contact sync adapter for the system's sync manager.
 */
public class ContactSyncService extends Service {
    private static final Object LOCK = new Object();
    private static ContactSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new ContactSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
