/* The pigeon API of HttpAuthHandler and of the WebView client callbacks: args in, reply out. */
package app.jobs;

import java.util.List;

import registrar.ApiHolder;

public abstract class HttpAuthHandlerApi {
    public final ApiHolder registrar;
    public final ApiHolder apiHolder;

    public HttpAuthHandlerApi(ApiHolder registrar) {
        this.registrar = registrar;
        this.apiHolder = registrar;
    }

    /** Runs the call with the given index on the decoded arguments and returns its value. */
    public abstract Object call(int index, List<Object> args);
}
