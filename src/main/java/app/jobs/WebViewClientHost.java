/* The native WebViewClient whose callbacks go to Dart through its pigeon API. */
package app.jobs;

public class WebViewClientHost {
    /** Read where a callback is dropped because the instance is gone. */
    public static int callbackState;

    public final HttpAuthHandlerApi api;

    public WebViewClientHost(HttpAuthHandlerApi api) {
        this.api = api;
    }
}
