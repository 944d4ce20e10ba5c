/* The pigeon API of WebView: each registered message name has its index. */
package app.jobs;

import java.util.List;

import registrar.ApiHolder;

public abstract class WebViewApi {
    public final ApiHolder registrar;

    public WebViewApi(ApiHolder registrar) {
        this.registrar = registrar;
    }

    public abstract Object call(int index, List<Object> args);
}
