/*
 * A job's work on its own thread. Kind 1 is DiagnosticCleanup: support events and tunnel events
 * older than a day are dropped, then the job finishes.
 */
package app.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.player.AppRouting;
import app.storage.TunnelEventLog;

public final class StartJobTask implements Runnable {
    public final int kind;
    public final JobService service;
    public final JobParameters params;

    public StartJobTask(int kind, JobService service, JobParameters params) {
        this.kind = kind;
        this.service = service;
        this.params = params;
    }

    @Override
    public void run() {
        boolean retry = false;
        if (kind == 1) {
            try {
                AppRouting.store.getSupportEvents(service, null);
                TunnelEventLog.prune(service);
            } catch (Exception e) {
                retry = true;
            }
        }
        service.jobFinished(params, retry);
    }
}
