package androidx.work;

import android.content.Context;

import com.belteza.common.util.HLApplication;

/**
 * Stand-in for WorkManager 1.0 alpha's Worker (not served): a unit of background work run by
 * calling doWork, with the application context.
 */
public abstract class Worker {

    public enum Result {
        SUCCESS, FAILURE, RETRY
    }

    public abstract Result doWork();

    /**
     * Returns HLApplication's context instead of WorkManager's.
     */
    public final Context getApplicationContext() {
        return HLApplication.getAppContext();
    }
}
