/* The native WebViewClient whose callbacks go to Dart through its pigeon API. */
package app.jobs;

public class WebViewClientHost {
    public final HttpAuthHandlerApi api;

    public WebViewClientHost(HttpAuthHandlerApi api) {
        this.api = api;
    }
}
