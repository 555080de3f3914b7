package com.hl.ello.network;

import android.content.Context;

import androidx.work.Worker;

import com.hl.ello.services.MessageSenderService;

/**
 * Runs as a WorkManager task that starts MessageSenderService from the application context and
 * reports success at once, without waiting for the service.
 */
public class MessageSenderWorker extends Worker {
    @Override
    public Worker.Result doWork() {
        Context context = getApplicationContext();
        MessageSenderService.start( context );
        return Worker.Result.SUCCESS;
    }
}
