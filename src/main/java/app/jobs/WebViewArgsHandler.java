/*
 * Routes one pigeon message to its API call and replies with [value], or with
 * [code, message, details] when the call throws.
 */
package app.jobs;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WebViewArgsHandler implements BasicMessageChannel.MessageHandler<Object> {
    public final WebViewApi api;
    public final int index;

    public WebViewArgsHandler(WebViewApi api, int index) {
        this.api = api;
        this.index = index;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMessage(Object message, BasicMessageChannel.Reply<Object> reply) {
        List<Object> wrapped;
        try {
            wrapped = new ArrayList<>(Arrays.asList(api.call(index, (List<Object>) message)));
        } catch (FlutterErrorException e) {
            wrapped = new ArrayList<>(Arrays.asList(e.code, e.getMessage(), e.details));
        } catch (RuntimeException e) {
            wrapped = new ArrayList<>(Arrays.asList(e.getClass().getSimpleName(), e.toString(), null));
        }
        reply.reply(wrapped);
    }
}
