package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' SMS Retriever: starting it always succeeds; incoming SMS reach the
 * app through its own SMS receiver.
 */
public class SmsRetriever {

    public static Client getClient(Context context) {
        return new Client();
    }

    public static class Client {
        public Task<Void> startSmsRetriever() {
            return Tasks.forResult(null);
        }
    }
}
