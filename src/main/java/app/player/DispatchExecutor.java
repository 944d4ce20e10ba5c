/*
 * Runs a Runnable according to kind: kinds 0 and 1 run it at once on the calling thread, and any
 * other kind passes it to the executor held by the AppContainer instance's services.
 */
package app.player;

import app.container.AppContainer;

import java.util.concurrent.Executor;

public final class DispatchExecutor implements Executor {
    public final int kind;

    public DispatchExecutor(int i) {
        this.kind = i;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                runnable.run();
                break;
            case 1:
                runnable.run();
                break;
            default:
                AppContainer.instance().services.executor.execute(runnable);
                break;
        }
    }
}
