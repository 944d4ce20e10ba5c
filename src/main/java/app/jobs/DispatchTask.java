/*
 * Runs one of eight jobs picked by type against a single target object. Type 0 is a periodic
 * sweep: it drops instances whose weak references were cleared, tells the other side of the
 * channel to release them, then reschedules itself. Type 1 builds an emoji typeface and metadata
 * from fetched fonts and reports the result to a callback read under a lock. Type 5 drains a task
 * queue one task per executor submission. The remaining types make one or two calls on their
 * target, and types 7 and above do nothing but a null check.
 */
package app.jobs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;

import callbacks.LoadListener;
import io.flutter.plugin.common.BasicMessageChannel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;
import config.FontHelper;
import app.vpn.VpnController;
import kotlin.collections.CollectionsKt;
import engine.FontServiceHolder;
import fetch.FontFetchResult;
import app.store.PlatformUtils;
import fonts.EmojiCompatImpl;
import holders.Holder;
import kotlin.jvm.internal.markers.KMutableMap;
import app.routing.ChannelCodec;
import io.flutter.plugin.common.BinaryMessenger;
import metadata.MetadataTable;
import misc.Placeholder;
import pigeon.PigeonHolder;
import queue.TaskQueue;
import render.TypefaceImpl;
import results.ResultCallback;
import tracing.TraceSupport;
import typeface.TypefaceFactory;

import com.google.android.gms.internal.ads.od;

import java.nio.MappedByteBuffer;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchTask implements Runnable {
    /**
     * Selects the case in run(); 0 to 6 are distinct jobs and any other value falls to the
     * default.
     */
    public final int type;
    public final Object target;

    public DispatchTask(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // Drops the strong references of instances whose weak references were cleared
                InstanceManager manager = (InstanceManager) this.target;
                // A closed manager returns before the reschedule at the end, which stops the
                // periodic sweep.
                if (manager.closed) {
                    return;
                }
                while (true) {
                    // Drains the reference queue completely; cleared references are placed on it
                    // by the garbage collector.
                    InstanceWeakReference cycle2 = (InstanceWeakReference) manager.pendingRefs.poll();
                    if (cycle2 != null) {
                        HashMap refToId = manager.refToId;
                        if (refToId instanceof KMutableMap) {
                            TypeIntrinsics.throwCce(refToId, "kotlin.collections.MutableMap");
                            throw null;
                        }
                        // The lookup works on a cleared reference because its hash and equality
                        // survive clearing; a null result means no id was recorded and nothing is
                        // sent.
                        Long permissions = (Long) refToId.remove(cycle2);
                        if (permissions != null) {
                            // Both id-keyed maps drop the entry so the id no longer resolves to an
                            // instance.
                            manager.idToRef.remove(permissions);
                            manager.idToWeak.remove(permissions);
                            long printerId = permissions;
                            PigeonHolder amount = manager.holder;
                            InstanceId longPressed = new InstanceId(printerId);
                            InstanceManagerApi callback2 = (InstanceManagerApi) amount.api;
                            ChannelCodec isSuccess = (ChannelCodec) InstanceManagerApi.codec.get();
                            BinaryMessenger analyzeBarcode = callback2.binaryMessenger;
                            BasicMessageChannel tag = new BasicMessageChannel(analyzeBarcode, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", isSuccess);
                            // The id is sent over the removeStrongReference channel, and the reply
                            // goes to a ReplyListener holding the same id.
                            tag.send(CollectionsKt.listOf(permissions), new ReplyListener(
                                    longPressed, 0));
                        }
                        continue;
                    }
                    // The next sweep is posted only once the queue is empty, manager.delay
                    // milliseconds later.
                    manager.handler.postDelayed(manager.task, manager.delay);
                    return;
                }

            case 1:
                EmojiCompatImpl cartesian = (EmojiCompatImpl) this.target;
                Object callbackLock = cartesian.lock;
                // The callback is checked under the lock; with no callback, no fetch is done and
                // cleanup is not called.
                synchronized (callbackLock) {
                    LoadListener mLoader = cartesian.callback;
                    if (mLoader == null) {
                        return;
                    }
                }
                Throwable valueLisp = null;

                try {
                    FontFetchResult solveType = cartesian.fetchFonts();
                    int timeInSeconds = solveType.statusCode;

                    if (timeInSeconds == 2) {
                        Object atomicFinalCharacterIndex = cartesian.lock;
                        synchronized (atomicFinalCharacterIndex) {
                        }
                    }

                    // Any status but 0 aborts; status 1, for example, throws "fetchFonts result is
                    // not OK. (1)" and reaches the failure callback below.
                    if (timeInSeconds != 0) {
                        String gravity = "fetchFonts result is not OK. (" + timeInSeconds + ")";
                        throw new RuntimeException(gravity);
                    }
                    od repo;
                    try {
                        int buildTraceLevel = TraceSupport.level;
                        // Trace sections nest per thread, so each beginSection here is matched by
                        // exactly one endSection on both paths: the inner sections in a finally or
                        // their own catch, and this outer one after the block or in the catch that
                        // rethrows.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontHelper preNormalizeHsv = cartesian.builder;
                        Context lat = cartesian.context;
                        preNormalizeHsv.getClass();
                        FontFetchResult[] batchSearchResult = new FontFetchResult[]{solveType};
                        TypefaceImpl loadZeroPrecisionEffect0 = TypefaceFactory.impl;
                        Typeface effect;

                        Trace.beginSection(TypefaceImpl.traceLabel("TypefaceCompat.createFromFontInfo"));
                        try {
                            // The typeface is created from a one-element array holding the fetched
                            // result.
                            effect = TypefaceFactory.impl.createFromFontInfo(lat, batchSearchResult, 0);
                        } finally {
                            Trace.endSection();
                        }

                        // The font file is memory-mapped from the result's uri; a null buffer or a
                        // null typeface stops the build with an exception.
                        MappedByteBuffer onRelease = PlatformUtils.mapUriToBuffer(cartesian.context, solveType.uri);
                        if (onRelease == null || effect == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            // Metadata is read from the mapped buffer and paired with the typeface
                            // for the success callback.
                            MetadataTable afterScroll = VpnController.createMetadata(onRelease);
                            repo = new od(effect, afterScroll);
                        } catch (Throwable createFailure) {
                            int createTraceLevel = TraceSupport.level;
                            Trace.endSection();
                            throw createFailure;
                        }
                        Trace.endSection();
                    } catch (Throwable buildFailure) {
                        int failureTraceLevel = TraceSupport.level;
                        Trace.endSection();
                        throw buildFailure;
                    }

                    Trace.endSection();
                    Object hasOmni = cartesian.lock;
                    // The callback is read again under the lock; if it is null by now the result
                    // is dropped, but cleanup still runs.
                    synchronized (hasOmni) {
                        LoadListener paint = cartesian.callback;
                        if (paint != null) {
                            paint.onSuccess(repo);
                        }
                    }

                    cartesian.cleanup();
                    return;
                } catch (Throwable track) {
                    valueLisp = track;
                }

                Object vpnServers = cartesian.lock;
                synchronized (vpnServers) {
                    LoadListener vpnEngineIsServerManagerPage = cartesian.callback;
                    if (vpnEngineIsServerManagerPage != null) {
                        vpnEngineIsServerManagerPage.onFailure(valueLisp);
                    }
                }

                // Cleanup runs on the failure path as well as on success.
                cartesian.cleanup();
                return;

            case 2:
                androidx.lifecycle.A_2 addLayerType = (androidx.lifecycle.A_2) this.target;
                Intrinsics.checkNotNullParameter(addLayerType, "this$0");
                int countWithAccuracy = addLayerType.l;
                androidx.lifecycle.s_2 cmUs = addLayerType.p;
                // When l is zero, m is set and ON_PAUSE is passed to p.e.
                if (countWithAccuracy == 0) {
                    addLayerType.m = true;
                    cmUs.e(androidx.lifecycle.j_2.ON_PAUSE);
                }

                // ON_STOP follows only when k is zero and m is set, and then n is set; with both
                // counts at zero, ON_PAUSE is passed first and then ON_STOP.
                if (addLayerType.k == 0 && addLayerType.m) {
                    cmUs.e(androidx.lifecycle.j_2.ON_STOP);
                    addLayerType.n = true;
                }

                return;

            case 3:
                io.flutter.plugin.platform.q_2 textureEntryNanos = (io.flutter.plugin.platform.q_2) this.target;
                textureEntryNanos.e(false);
                return;
            case 4:
                ResultCallback caller = (ResultCallback) this.target;
                caller.complete();
                return;

            case 5:
                TaskQueue waitUi = (TaskQueue) this.target;
                Executor searchText = waitUi.executor;
                ConcurrentLinkedQueue queueTaskAssetUrls = waitUi.tasks;
                AtomicBoolean running = waitUi.running;

                // The compare-and-set lets only one run drain the queue at a time; a run that
                // loses returns at once and relies on the active run to resubmit.
                if (running.compareAndSet(false, true)) {
                    try {
                        Runnable stop;
                        // Each run executes at most one task, taken in the queue's FIFO order.
                        if ((stop = (Runnable) queueTaskAssetUrls.poll()) != null) {
                            stop.run();
                        }
                    } finally {
                        // The flag is cleared before the emptiness check, and a new run is
                        // submitted if tasks remain; with two queued tasks, the first run executes
                        // one and resubmits, and the second executes the other and finds the queue
                        // empty.
                        running.set(false);
                        if (!queueTaskAssetUrls.isEmpty()) {
                            Runnable binary = new DispatchTask(waitUi, 5);
                            searchText.execute(binary);
                        }
                    }
                }

                return;

            case 6:
                // The target is a holder whose value is the font service.
                FontServiceHolder fontService = (FontServiceHolder) ((Holder) this.target).value;
                fontService.fontManager.prefetchDefaultFontManager();
                return;

            default:
                // Any unlisted type only null-checks the target through getClass().
                Placeholder s5Img = (Placeholder) this.target;
                s5Img.getClass();
                break;
        }
    }
}
