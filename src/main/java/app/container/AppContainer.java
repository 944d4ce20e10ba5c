/* The app's shared services; its executor runs background work for DispatchExecutor. */
package app.container;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AppContainer {
    public static final class Services {
        public final Executor executor = Executors.newCachedThreadPool();
    }

    private static final AppContainer INSTANCE = new AppContainer();

    public final Services services = new Services();

    public static AppContainer instance() {
        return INSTANCE;
    }
}
