/*
 * Runs one of five deferred jobs, chosen by type, with three untyped arguments whose meaning
 * depends on that type. Types 0 and 1 forward a WebView client-certificate request or a loading
 * request over a message channel, but only while the client host is still registered in the
 * instance manager. Type 2 stores a pending action and launches an activity from a tile service,
 * type 3 starts emoji font loading on a given executor, and any other type measures a connection
 * delay and sends it to a ResultReceiver. Each case casts its own arguments, so a type paired with
 * the wrong arguments fails with ClassCastException when run.
 */
package app.jobs;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import callbacks.LoadListener;
import io.flutter.plugin.common.BasicMessageChannel;
import kotlin.jvm.internal.Intrinsics;
import core.DelayTester;
import emoji.EmojiConfig;
import errors.ErrorReporter;
import fonts.EmojiCompatImpl;
import fonts.LoaderCallback;
import fonts.ProviderResult;
import helpers.ActivityOptionsHelper;
import helpers.ReplyAdapter;
import launch.TileLauncher;
import lists.MessageArgs;
import app.routing.ChannelCodec;
import io.flutter.plugin.common.BinaryMessenger;
import providers.FontProviderHelper;
import registrar.ApiHolder;

import com.zentetro.zentetro.tile.VpnTileService;

import java.util.concurrent.ThreadPoolExecutor;

public final class WebViewCallbackTask implements Runnable {
    /**
     * Selects the case in run(); 0 to 3 pick the named cases and any other value runs the delay
     * test.
     */
    public final int type;
    /**
     * The object the job acts on: the client host, tile service, emoji config or delay tester,
     * depending on type.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    public WebViewCallbackTask(Object arg1, Object arg2, Object arg3, int type) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ReplyHandler replyHandler22 = new ReplyHandler(2);
                WebViewClientHost host = (WebViewClientHost) this.arg1;
                HttpAuthHandlerApi api22 = host.api;
                // getClass() only forces a NullPointerException when the host has no api, before
                // the arguments are checked.
                api22.getClass();
                WebView view = (WebView) this.arg2;
                Intrinsics.checkNotNullParameter(view, "viewArg");
                ClientCertRequest request = (ClientCertRequest) this.arg3;
                Intrinsics.checkNotNullParameter(request, "requestArg");
                ApiHolder apiHolder = api22.apiHolder;
                apiHolder.getClass();
                // An unregistered host is reported as an error and nothing is sent over the
                // channel.
                if (!((InstanceManager) apiHolder.instanceManager).containsInstance(host)) {
                    ErrorReporter.reportError("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
                } else {
                    ChannelCodec messageCodec22 = apiHolder.messageCodec();
                    // Arguments go out as host, view and request in that order, and the reply is
                    // routed through a ReplyAdapter tagged 27 that wraps the handler above.
                    new BasicMessageChannel((BinaryMessenger) apiHolder.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", messageCodec22).send(MessageArgs.build(host, view, request), new ReplyAdapter(replyHandler22, 27));
                }
                return;

            case 1:
                ReplyHandler replyHandler8 = new ReplyHandler(2);
                WebViewClientHost loadingHost = (WebViewClientHost) this.arg1;
                HttpAuthHandlerApi api8 = loadingHost.api;
                api8.getClass();
                WebView webView = (WebView) this.arg2;
                Intrinsics.checkNotNullParameter(webView, "webViewArg");
                WebResourceRequest loadingRequest = (WebResourceRequest) this.arg3;
                Intrinsics.checkNotNullParameter(loadingRequest, "requestArg");
                ApiHolder loadingApiHolder = api8.apiHolder;
                loadingApiHolder.getClass();
                // Same registration check as type 0, with its own error text naming
                // requestLoading.
                if (!((InstanceManager) loadingApiHolder.instanceManager).containsInstance(loadingHost)) {
                    ErrorReporter.reportError("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
                } else {
                    ChannelCodec messageCodec5 = loadingApiHolder.messageCodec();
                    // Same message shape as type 0, on the requestLoading channel, with the reply
                    // adapter tagged 28.
                    new BasicMessageChannel((BinaryMessenger) loadingApiHolder.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", messageCodec5).send(MessageArgs.build(loadingHost, webView, loadingRequest), new ReplyAdapter(replyHandler8, 28));
                }
                return;

            case 2:
                VpnTileService tileService = (VpnTileService) this.arg1;
                Intrinsics.checkNotNullParameter(tileService, "c");
                String action = (String) this.arg2;
                // The action is stored under pending_action with apply(), which updates the
                // in-memory preferences at once and writes to disk in the background, before the
                // activity is launched below.
                SharedPreferences sharedPreferences = tileService.getApplicationContext().getSharedPreferences("zentetro_tile", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                sharedPreferences.edit().putString("pending_action", action).apply();
                int sdkInt = Build.VERSION.SDK_INT;
                Bundle options = null;
                // Only from API 34 is an options bundle built; below that the bundle stays null
                // and the four-argument getActivity is chosen.
                if (sdkInt >= 34) {
                    ActivityOptions activityOptions = ActivityOptions.makeBasic();
                    options = ActivityOptionsHelper.allowStart(activityOptions).toBundle();
                }
                Intent intent = (Intent) this.arg3;
                PendingIntent pending = options == null ? PendingIntent.getActivity(tileService, 1001, intent, 201326592) : PendingIntent.getActivity(tileService, 1001, intent, 201326592, options);
                // On API 34 and up the activity is started through the PendingIntent; below that
                // the Intent itself is started and the tile panel collapsed.
                if (sdkInt >= 34) {
                    TileLauncher.startActivity(tileService, pending);
                } else {
                    tileService.startActivityAndCollapse(intent);
                }
                return;

            case 3:
                EmojiConfig emojiConfig = (EmojiConfig) this.arg1;
                LoadListener initCallback = (LoadListener) this.arg2;
                ThreadPoolExecutor initExecutor = (ThreadPoolExecutor) this.arg3;
                emojiConfig.getClass();
                try {
                    // A null provider result is turned into an exception so it reaches the same
                    // failure path as any other error in this block.
                    ProviderResult result = FontProviderHelper.getProvider(emojiConfig.context);
                    if (result == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    EmojiCompatImpl impl = result.impl;
                    // The executor is set on the implementation under its lock, so it is in place
                    // before load is called.
                    synchronized (impl.lock) {
                        impl.executor = initExecutor;
                    }
                    result.impl.load(new LoaderCallback(initCallback, initExecutor));
                } catch (Throwable failure) {
                    initCallback.onFailure(failure);
                    initExecutor.shutdown();
                }
                return;

            default:
                String url = (String) this.arg2;
                DelayTester tester = (DelayTester) this.arg1;
                tester.getClass();
                int delay;
                try {
                    // The measured delay is cast to int because it is sent as the ResultReceiver
                    // result code.
                    delay = (int) tester.core.measureDelay(url);
                } catch (Exception failure) {
                    Log.d("V2rayCoreManager", "Connected delay test failed", failure);
                    // -1 marks a failed test; the receiver gets it as the result code with a null
                    // bundle.
                    delay = -1;
                }
                ((ResultReceiver) this.arg3).send(delay, null);
                return;
        }
    }
}
