/* Runs its tasks one at a time, in order, on the executor (DispatchTask kind 5 drains it). */
package queue;

import app.jobs.DispatchTask;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskQueue {
    public final Executor executor;
    public final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean running = new AtomicBoolean();

    public TaskQueue(Executor executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        tasks.add(task);
        executor.execute(new DispatchTask(this, 5));
    }
}
