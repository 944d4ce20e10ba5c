/*
 * Answers named method calls about per-app routing and opens sockets on a chosen network. handle
 * dispatches to four operations that read routing state, list launcher apps or save new routing
 * through the shared AppRouting.store and the stored context. It replies once through the result
 * callback, and every exception inside it becomes an error reply instead of propagating.
 * openSocket is a separate path that takes the first candidate network and delegates to
 * NetworkUtils.
 */
package app.routing;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import io.flutter.plugin.common.MethodCall;
import app.channel.ResultCallback;
import app.handlers.CallHandler;

import app.player.AppRouting;
import app.player.RoutingPreferences;
import app.storage.NetworkUtils;
import app.store.PlatformUtils;

import android.content.Context;
import android.net.Network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import libv2ray.ProbeSockets;

public final class AppRoutingHandler implements CallHandler, ProbeSockets {
    public final Context context;

    public AppRoutingHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodCall call, ResultCallback result) {
        Intrinsics.checkNotNullParameter(call, "call");
        // Default error code, replaced in the catch block only for one specific failure message.
        String errorCode = "APP_ROUTING";
        try {
            String method = (String) call.method;
            // A missing method name is handled like an unknown one rather than as an error.
            if (method == null) {
                result.notImplemented();
                return;
            }
            RoutingPreferences appRouting = AppRouting.store;
            Context context = this.context;
            // Switches on the string hash first and then confirms with equals, so a different name
            // whose hash collides still falls through to notImplemented.
            switch (method.hashCode()) {
                case -1422950650:
                    if (method.equals("active")) {
                        Intrinsics.checkNotNull(context);
                        // buildRouting yields a pair of blocked and allowed lists, which are
                        // returned to the caller as a map under those two keys.
                        Pair pair = appRouting.load(context).buildRouting(context);
                        ArrayList blocked = (ArrayList) pair.getFirst();
                        ArrayList allowed = (ArrayList) pair.getSecond();
                        Map routes = MapsKt.mapOf(new Pair("blocked", blocked), new Pair("allowed", allowed));
                        result.success(routes);
                        return;
                    }
                    result.notImplemented();
                    return;
                case 3000946:
                    if (method.equals("apps")) {
                        Intrinsics.checkNotNull(context);
                        List<Object> launcherApps = PlatformUtils.getLauncherApps(context);
                        result.success(launcherApps);
                        return;
                    }
                    result.notImplemented();
                    return;
                case 3496342:
                    if (method.equals("read")) {
                        Intrinsics.checkNotNull(context);
                        AppRouting routing = appRouting.load(context);
                        Map m = routing.toMap();
                        result.success(m);
                        return;
                    }
                    result.notImplemented();
                    return;
                case 3522941:
                    if (method.equals("save")) {
                        Intrinsics.checkNotNull(context);
                        // mode, bypass and only are all required. The first missing one throws
                        // IllegalArgumentException, which the catch reports as an APP_ROUTING
                        // error, so nothing is saved.
                        Object modeArg = call.argument("mode");
                        if (modeArg != null) {
                            String mode = (String) modeArg;
                            Object bypassArg = call.argument("bypass");
                            if (bypassArg != null) {
                                // Converting to sets collapses duplicate entries; a value that is
                                // not Iterable fails the cast and is also reported as an error.
                                Set bypass = CollectionsKt.toSet((Iterable) bypassArg);
                                Object onlyArg = call.argument("only");
                                if (onlyArg != null) {
                                    Set only = CollectionsKt.toSet((Iterable) onlyArg);
                                    appRouting.save(context, new AppRouting(mode, bypass, only));
                                    result.success(null);
                                    return;
                                }
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    result.notImplemented();
                    return;
                default:
                    result.notImplemented();
                    return;
            }
        } catch (Exception e) {
            // Only a message exactly equal to NO_SELECTED_APPS keeps that code; all other failures
            // report APP_ROUTING. The code goes in the second error argument, with the first and
            // third null.
            if (Intrinsics.areEqual(e.getMessage(), "NO_SELECTED_APPS")) {
                errorCode = "NO_SELECTED_APPS";
            }
            result.error(null, errorCode, null);
        }
    }

    @Override
    public long openSocket(String str, String ip, long j) throws IOException {
        // An empty list throws IOException. A null list leaves network unset and returns -1
        // without opening anything; otherwise the first network's socket result is returned
        // unchanged.
        ArrayList<Network> candidateNetworks = NetworkUtils.getCandidateNetworks(this.context);
        Network network = null;
        if (candidateNetworks != null) {
            if (!candidateNetworks.isEmpty()) {
                network = candidateNetworks.get(0);
            } else {
                throw new IOException("No direct network available");
            }
        }
        if (network == null) {
            return -1;
        }
        return NetworkUtils.openSocketFd(network, str, ip, j);
    }
}
