package com.belteza.mediaplayer.util;

import android.app.Notification;

import com.google.android.exoplayer2.h.e;
import com.google.android.exoplayer2.h.f;
import com.google.android.exoplayer2.m.ah;
import com.google.android.exoplayer2.m.r;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.c;
import com.belteza.mediaplayer.R;

public class ExoPlayerDownloadService extends f {

    /**
     * "download_channel" is repeated as a literal in both notification builders below, so change
     * all three together.
     */
    public ExoPlayerDownloadService() {
        super(1, 1000L, "download_channel", R.string.exo_download_notification_channel_name);
    }

    @Override
    protected e a() {
        return DownloadManagerProvider.getInstance(this).getDownloadManager();
    }

    @Override
    protected com.google.android.exoplayer2.scheduler.c b() {
        return getPlatformScheduler();
    }

    protected PlatformScheduler getPlatformScheduler() {
        // When ah.a is below 21 this returns null, so b() supplies no scheduler.
        return ah.a >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    protected void a(e.c task) {
        // Tasks with task.b.d set produce no call to r.a at all.
        if (task.b.d) {
            return;
        }
        Notification notification = null;
        // Only states 2 and 4 build a notification; any other state still reaches r.a with null.
        if (task.c == 2) {
            notification =
                    c.a(
                            /* context= */ this,
                            R.drawable.exo_controls_play,
                            "download_channel",
                            null,
                            ah.a(task.b.e));
        } else if (task.c == 4) {
            notification =
                    c.b(
                            /* context= */ this,
                            R.drawable.exo_controls_play,
                            "download_channel",
                            null,
                            ah.a(task.b.e));
        }
        // The second argument is task.a plus 2, so task 0 gives 2 and task 5 gives 7.
        r.a(this, task.a + 2, notification);
    }

    @Override
    protected Notification a(e.c[] tasks) {
        return c.a(
                /* context= */ this,
                R.drawable.exo_controls_play,
                "download_channel",
                null,
                null,
                tasks);
    }
}
