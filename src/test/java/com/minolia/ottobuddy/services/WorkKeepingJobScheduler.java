package com.minolia.ottobuddy.services;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric's job scheduler (robolectric.properties), which also keeps the work the app enqueues:
 * Robolectric's own drops it and runs no job. run() hands a claim's work to the app's upload
 * service as the device's scheduler would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Static so work enqueued through any scheduler instance is seen; the resetter clears it
     * between tests.
     */
    private static final List<Intent> work = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        // Kept before super, which drops it.
        work.add(item.getIntent());
        return super.enqueue(job, item);
    }

    /** The number of work items that wait for this claim ("_id"). */
    public static long waiting(String claimId) {
        return work.stream().filter(intent -> claimId.equals(intent.getStringExtra("_id"))).count();
    }

    /** Runs the waiting work of this claim ("_id"); returns whether there was any. */
    public static boolean run(String claimId) {
        boolean found = false;
        // The list iterates over a snapshot, so removing inside the loop does not throw.
        for (Intent intent : work) {
            if (claimId.equals(intent.getStringExtra("_id"))) {
                // Removed before handling, so work the handling enqueues again counts as waiting
                // afterwards and is not run by this loop.
                work.remove(intent);
                found = true;
                // A fresh service per item, its work handled on the calling thread.
                Robolectric.buildService(UploadServiceUpdate.class).create().get().onHandleWork(intent);
            }
        }
        return found;
    }

    /**
     * Called by Robolectric between tests.
     */
    @Resetter
    public static void reset() {
        work.clear();
    }
}
