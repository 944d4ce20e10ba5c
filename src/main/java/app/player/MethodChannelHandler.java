/*
 * Answers platform-channel calls, with kind choosing one of two method sets and the two Object
 * fields cast to match. Kind 0 serves app calls: version lookup, a fresh update file in the
 * downloads directory, a checked APK install, and share intents; any exception there becomes an
 * "APP_UPDATE" error. The other kind drives the tunnel plugin: it starts and stops the VPN, runs
 * delay probes on the plugin's executors, initializes notification and receiver state, and
 * requests VPN permission. Updates follow a fixed order: downloadPath hands out a file, the caller
 * fills it, and install accepts only that kind of file.
 */
package app.player;

import app.bridge.PingTask;
import app.bridge.V2rayChannelPlugin;
import app.channel.ResultCallback;
import app.handlers.CallHandler;
import app.plugin.AppContextHolder;
import app.core.ConnectionState;
import app.storage.FileDirs;
import app.storage.TunnelEventLog;
import app.text.StringUtils;
import app.verify.PackageVerifier;
import app.versions.VersionCompat;
import app.vpn.StatusReceiver;
import app.store.PlatformUtils;
import app.vpn.VpnController;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.zentetro.zentetro.MainActivity;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import libv2ray.Libv2ray;

public final class MethodChannelHandler implements CallHandler {
    /**
     * Chooses the branch in onMethodCall; 0 expects a MainActivity and a File in the next two
     * fields, any other value expects a V2rayChannelPlugin and an AppContextHolder.
     */
    public final int kind;
    public final Object activity;
    public final Object downloadsDir;

    public MethodChannelHandler(int i, Object obj, Object obj2) {
        this.kind = i;
        this.activity = obj;
        this.downloadsDir = obj2;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, ResultCallback resultCallback) {
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(methodCall, "call");
                String str = methodCall.method;
                // Everything below, including the IllegalArgumentException and
                // IllegalStateException from failed checks, is caught and reported as an
                // "APP_UPDATE" error carrying the exception message.
                try {
                    if (str == null) {
                        resultCallback.notImplemented();
                        return;
                    }
                    MainActivity mainActivity = (MainActivity) this.activity;
                    File directoryFile = (File) this.downloadsDir;
                    switch (str) {
                        case "version":
                            resultCallback.success(mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName);
                            return;
                        case "downloadPath": {
                            // The directory is created on demand; if mkdirs fails the thrown
                            // exception becomes an APP_UPDATE error.
                            if (!directoryFile.isDirectory()) {
                                if (!directoryFile.mkdirs()) {
                                    throw new IllegalStateException("Check failed.");
                                }
                            }
                            // Remove update files older than one day
                            long jCurrentTimeMillis = System.currentTimeMillis() - 86400000;
                            // The cutoff is now minus 86400000 ms (24 hours), so a file written 25
                            // hours ago is deleted while one from 2 hours ago is kept;
                            // subdirectories are never touched.
                            File[] fileArrListFiles = directoryFile.listFiles();
                            if (fileArrListFiles != null) {
                                ArrayList<File> arrayList2 = new ArrayList<>();
                                for (File file2 : fileArrListFiles) {
                                    if (file2.isFile() && file2.lastModified() < jCurrentTimeMillis) {
                                        arrayList2.add(file2);
                                    }
                                }
                                for (File file3 : arrayList2) {
                                    file3.delete();
                                }
                            }
                            // createTempFile yields a unique name of the form update-<random>.apk
                            // inside the directory, which is exactly the shape install checks for.
                            resultCallback.success(File.createTempFile("update-", ".apk", directoryFile).getPath());
                            return;
                        }
                        case "install": {
                            Object objArgument3 = methodCall.argument("path");
                            if (objArgument3 == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            // Resolving the canonical file removes ".." segments and symbolic
                            // links, so the parent comparison works on the real location; a path
                            // in a subdirectory of the downloads directory is rejected, as is
                            // anything that is not a regular file.
                            File canonicalFile = new File((String) objArgument3).getCanonicalFile();
                            if (!Intrinsics.areEqual(canonicalFile.getParentFile(), directoryFile.getCanonicalFile()) || !canonicalFile.isFile()) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            String name = canonicalFile.getName();
                            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                            // The name must start with "update-" and the helper's result for it
                            // must equal "apk", matching files produced by downloadPath.
                            if (!name.startsWith("update-") || !StringUtils.substringAfterLastDot(name, "").equals("apk")) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            int i2 = Build.VERSION.SDK_INT;
                            // Flag chosen by SDK level (28 and above versus older) and used for
                            // both lookups, so the two PackageInfo objects carry comparable
                            // signing data for the check below.
                            int i3 = i2 >= 28 ? 134217728 : 64;
                            PackageManager packageManager2 = mainActivity.getPackageManager();
                            PackageInfo packageArchiveInfo = packageManager2.getPackageArchiveInfo(canonicalFile.getPath(), i3);
                            PackageInfo packageInfo = packageManager2.getPackageInfo(mainActivity.getPackageName(), i3);
                            // Only a newer build of this app signed with the same certificates may be installed
                            if (packageArchiveInfo == null || !Intrinsics.areEqual(packageArchiveInfo.packageName, mainActivity.getPackageName()) || (i2 >= 28 ? VersionCompat.longVersionCode(packageArchiveInfo) : packageArchiveInfo.versionCode) <= (i2 >= 28 ? VersionCompat.longVersionCode(packageInfo) : packageInfo.versionCode) || !PackageVerifier.signaturesMatch(packageInfo, packageArchiveInfo)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            // Below SDK 26, or when installs may be requested, the installer opens
                            // on a FileProvider URI under the authority "<package>.updates" and
                            // the call returns true; otherwise the unknown-sources settings screen
                            // for this package opens and the call returns false, so no install has
                            // started.
                            if (i2 < 26 || packageManager2.canRequestPackageInstalls()) {
                                Uri uriD = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".updates", canonicalFile);
                                mainActivity.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(uriD, "application/vnd.android.package-archive").addFlags(1));
                                resultCallback.success(Boolean.TRUE);
                            } else {
                                Uri uriParse2 = Uri.parse("package:" + mainActivity.getPackageName());
                                mainActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uriParse2));
                                resultCallback.success(Boolean.FALSE);
                            }
                            return;
                        }
                        case "shareLink":
                        case "shareApk":
                        case "shareReport": {
                            Intent intent = new Intent("android.intent.action.SEND");
                            if (str.equals("shareApk")) {
                                // An install with split APKs cannot be shared as the single base
                                // file, so the call ends with SPLIT_INSTALL and no intent is sent.
                                String[] strArr = mainActivity.getApplicationInfo().splitSourceDirs;
                                if (strArr != null && strArr.length != 0) {
                                    resultCallback.error(null, "SPLIT_INSTALL", null);
                                    return;
                                }
                                Uri uriApkUri = VpnController.sharedApkUri(mainActivity);
                                intent.setType("application/vnd.android.package-archive");
                                intent.putExtra("android.intent.extra.STREAM", uriApkUri);
                                // The stream URI is also set as ClipData so the read grant from
                                // the added flag covers it when the chooser hands it on.
                                intent.setClipData(ClipData.newRawUri("APK", uriApkUri));
                                intent.addFlags(1);
                            } else if (!str.equals("shareReport")) {
                                Object objArgument = methodCall.argument("url");
                                if (objArgument == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                Uri uriParse = Uri.parse((String) objArgument);
                                if (Intrinsics.areEqual(uriParse.getScheme(), "https")) {
                                    String host = uriParse.getHost();
                                    if (host != null && host.length() != 0) {
                                        String userInfo = uriParse.getUserInfo();
                                        if (userInfo == null || userInfo.length() == 0) {
                                            intent.setType("text/plain");
                                            intent.putExtra("android.intent.extra.TEXT", uriParse.toString());
                                            // The link branch starts its own chooser and returns
                                            // here; the APK and report branches continue to the
                                            // shared chooser below.
                                            mainActivity.startActivity(Intent.createChooser(intent, null));
                                            resultCallback.success(null);
                                            return;
                                        }
                                    }
                                }
                                throw new IllegalArgumentException("Failed requirement.");
                            } else {
                                intent.setType("text/plain");
                                Object objArgument2 = methodCall.argument("text");
                                if (objArgument2 == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                intent.putExtra("android.intent.extra.TEXT", (String) objArgument2);
                            }
                            // The chooser is started with a null title, and success carries null
                            // because the outcome of the share is not reported back.
                            mainActivity.startActivity(Intent.createChooser(intent, null));
                            resultCallback.success(null);
                            return;
                        }
                        default:
                            resultCallback.notImplemented();
                            return;
                    }
                } catch (Exception e) {
                    resultCallback.error(null, "APP_UPDATE", e.getMessage());
                }
                break;
            }
            default: {
                // Plugin branch: it has no try/catch, so a failure here propagates out of
                // onMethodCall instead of becoming an error reply.
                V2rayChannelPlugin plugin = (V2rayChannelPlugin) this.activity;
                AppContextHolder holder = (AppContextHolder) this.downloadsDir;
                String method = methodCall.method;
                switch (method) {
                    case "startV2Ray": {
                        TunnelEventLog.disconnectButtonName = (String) methodCall.argument("notificationDisconnectButtonName");
                        // proxy_only changes connectionMode to 2 only while the state is
                        // V2RAY_DISCONNECTED, so a running tunnel keeps its mode.
                        if (Boolean.TRUE.equals(methodCall.argument("proxy_only")) && TunnelEventLog.connectionState == ConnectionState.V2RAY_DISCONNECTED) {
                            TunnelEventLog.connectionMode = 2;
                        }
                        VpnController.start(holder.context, (String) methodCall.argument("remark"), (String) methodCall.argument("config"),
                                (ArrayList) methodCall.argument("blocked_apps"), (ArrayList) methodCall.argument("allowed_apps"),
                                (ArrayList) methodCall.argument("bypass_subnets"));
                        // Success is sent right after the start request and before any
                        // notification prompt, so the reply does not wait for the user.
                        resultCallback.success(null);
                        // The notification prompt is only considered on SDK 33 and above, when the
                        // activity is alive and the permission check does not return granted (0).
                        if (Build.VERSION.SDK_INT >= 33) {
                            Activity hostActivity = plugin.activity;
                            if (hostActivity != null && !hostActivity.isFinishing() && !plugin.activity.isDestroyed()
                                    && PlatformUtils.checkPermissionCompat(plugin.activity, "android.permission.POST_NOTIFICATIONS") != 0) {
                                // Ask for the notification permission only once
                                SharedPreferences sharedPreferences = plugin.activity.getSharedPreferences("vpn_permissions", 0);
                                if (sharedPreferences.getBoolean("asked_notifications", false)) {
                                    break;
                                }
                                // The flag is written before the request so the prompt is shown
                                // once; if requestPermissions throws, the flag is removed so the
                                // next start tries again.
                                sharedPreferences.edit().putBoolean("asked_notifications", true).apply();
                                try {
                                    PlatformUtils.requestPermissionsCompat(plugin.activity, new String[]{"android.permission.POST_NOTIFICATIONS"});
                                } catch (RuntimeException e) {
                                    sharedPreferences.edit().remove("asked_notifications").apply();
                                }
                            }
                        }
                        break;
                    }
                    case "tcpPing":
                        // Each probe kind runs on its own executor; PingTask answers
                        // resultCallback later from that thread, and the trailing 1 or 2 in the
                        // other constructors picks the probe variant.
                        plugin.tcpPingExecutor.submit(new PingTask(methodCall, resultCallback, holder));
                        break;
                    case "getServerDelay":
                        plugin.serverDelayExecutor.submit(new PingTask(resultCallback, holder, methodCall, 1));
                        break;
                    case "getCoreVersion":
                        resultCallback.success(Libv2ray.checkVersionX());
                        break;
                    case "initializeV2Ray": {
                        String iconName = (String) methodCall.argument("notificationIconResourceName");
                        String iconType = (String) methodCall.argument("notificationIconResourceType");
                        Context context = holder.context;
                        // getIdentifier returns 0 when no resource matches the name and type, and
                        // that 0 is stored as the notification icon id.
                        int identifier = context.getResources().getIdentifier(iconName, iconType, holder.context.getPackageName());
                        // Locking on VpnController.class makes the check and set of
                        // receiverRegistered atomic, so repeated initialize calls register the
                        // connection-info receiver once, for the action
                        // "<package>.V2RAY_CONNECTION_INFO".
                        synchronized (VpnController.class) {
                            FileDirs.init(context);
                            TunnelEventLog.notificationIconId = identifier;
                            TunnelEventLog.notificationTitle = "Flutter V2ray";
                            if (!VpnController.receiverRegistered) {
                                StatusReceiver statusReceiver = new StatusReceiver(0);
                                Context applicationContext = context.getApplicationContext();
                                String action = context.getPackageName() + ".V2RAY_CONNECTION_INFO";
                                PlatformUtils.registerReceiverCompat(applicationContext, statusReceiver, new IntentFilter(action), 4);
                                VpnController.receiverRegistered = true;
                            }
                        }
                        resultCallback.success(null);
                        break;
                    }
                    case "getConnectedServerDelay":
                        plugin.connectedDelayExecutor.submit(new PingTask(resultCallback, holder, methodCall, 2));
                        break;
                    case "requestPermission": {
                        FlutterActivity hostActivity = plugin.activity;
                        // One request at a time: with no activity, or while an earlier result is
                        // still pending, the call fails at once with VPN_PERMISSION_UNAVAILABLE.
                        if (hostActivity != null && plugin.pendingPermissionResult == null) {
                            // VpnService.prepare returns null when consent is already held, which
                            // is answered immediately with true.
                            Intent intent = VpnService.prepare(hostActivity);
                            if (intent != null) {
                                // The callback is kept in pendingPermissionResult before launching
                                // and cleared again if the launch throws, so a failed launch does
                                // not block later requests.
                                plugin.pendingPermissionResult = resultCallback;
                                try {
                                    plugin.activity.startActivityForResult(intent, 24);
                                } catch (RuntimeException e) {
                                    plugin.pendingPermissionResult = null;
                                    resultCallback.error(null, "VPN_PERMISSION_UNAVAILABLE", null);
                                }
                                break;
                            }
                            resultCallback.success(Boolean.TRUE);
                            break;
                        }
                        resultCallback.error(null, "VPN_PERMISSION_UNAVAILABLE", null);
                        break;
                    }
                    case "stopV2Ray":
                        VpnController.stop(holder.context);
                        resultCallback.success(null);
                        break;
                    default:
                        resultCallback.notImplemented();
                        break;
                }
                break;
            }
        }
    }
}
