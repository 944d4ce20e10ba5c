/*
 * Job service that hands each started job to a StartJobTask on a new thread and keeps the job open
 * after onStartJob returns.
 */
package com.zentetro.zentetro;

import app.jobs.StartJobTask;

import kotlin.jvm.internal.Intrinsics;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class DiagnosticCleanup extends JobService {
    public static final int ID = 0;

    @Override // android.app.job.JobService
    public final boolean onStartJob(JobParameters params) {
        Intrinsics.checkNotNullParameter(params, "params");
        new Thread(new StartJobTask(1, this, params)).start();
        return true;
    }

    @Override // android.app.job.JobService
    public final boolean onStopJob(JobParameters params) {
        Intrinsics.checkNotNullParameter(params, "params");
        // Returning true asks the scheduler to retry the job after it is stopped.
        return true;
    }
}
