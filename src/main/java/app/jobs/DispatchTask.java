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
                    InstanceWeakReference clearedRef = (InstanceWeakReference) manager.pendingRefs.poll();
                    if (clearedRef != null) {
                        HashMap refToId = manager.refToId;
                        if (refToId instanceof KMutableMap) {
                            TypeIntrinsics.throwCce(refToId, "kotlin.collections.MutableMap");
                            throw null;
                        }
                        // The lookup works on a cleared reference because its hash and equality
                        // survive clearing; a null result means no id was recorded and nothing is
                        // sent.
                        Long id = (Long) refToId.remove(clearedRef);
                        if (id != null) {
                            // Both id-keyed maps drop the entry so the id no longer resolves to an
                            // instance.
                            manager.idToRef.remove(id);
                            manager.idToWeak.remove(id);
                            PigeonHolder holder = manager.holder;
                            InstanceId instanceId = new InstanceId(id);
                            InstanceManagerApi api = (InstanceManagerApi) holder.api;
                            ChannelCodec codec = (ChannelCodec) InstanceManagerApi.codec.get();
                            BinaryMessenger messenger = api.binaryMessenger;
                            BasicMessageChannel channel = new BasicMessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", codec);
                            // The id is sent over the removeStrongReference channel, and the reply
                            // goes to a ReplyListener holding the same id.
                            channel.send(CollectionsKt.listOf(id), new ReplyListener(
                                    instanceId, 0));
                        }
                        continue;
                    }
                    // The next sweep is posted only once the queue is empty, manager.delay
                    // milliseconds later.
                    manager.handler.postDelayed(manager.task, manager.delay);
                    return;
                }

            case 1:
                EmojiCompatImpl loader = (EmojiCompatImpl) this.target;
                // The callback is checked under the lock; with no callback, no fetch is done and
                // cleanup is not called.
                synchronized (loader.lock) {
                    LoadListener callback = loader.callback;
                    if (callback == null) {
                        return;
                    }
                }
                Throwable failure = null;

                try {
                    FontFetchResult fetched = loader.fetchFonts();
                    int status = fetched.statusCode;

                    if (status == 2) {
                        synchronized (loader.lock) {
                        }
                    }

                    // Any status but 0 aborts; status 1, for example, throws "fetchFonts result is
                    // not OK. (1)" and reaches the failure callback below.
                    if (status != 0) {
                        String message = "fetchFonts result is not OK. (" + status + ")";
                        throw new RuntimeException(message);
                    }
                    od repo;
                    try {
                        // Trace sections nest per thread, so each beginSection here is matched by
                        // exactly one endSection on both paths: the inner sections in a finally or
                        // their own catch, and this outer one after the block or in the catch that
                        // rethrows.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                        FontHelper builder = loader.builder;
                        Context context = loader.context;
                        builder.getClass();
                        FontFetchResult[] fonts = new FontFetchResult[]{fetched};
                        Typeface typeface;

                        Trace.beginSection(TypefaceImpl.traceLabel("TypefaceCompat.createFromFontInfo"));
                        try {
                            // The typeface is created from a one-element array holding the fetched
                            // result.
                            typeface = TypefaceFactory.impl.createFromFontInfo(context, fonts, 0);
                        } finally {
                            Trace.endSection();
                        }

                        // The font file is memory-mapped from the result's uri; a null buffer or a
                        // null typeface stops the build with an exception.
                        MappedByteBuffer buffer = PlatformUtils.mapUriToBuffer(loader.context, fetched.uri);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            // Metadata is read from the mapped buffer and paired with the typeface
                            // for the success callback.
                            MetadataTable metadata = VpnController.createMetadata(buffer);
                            repo = new od(typeface, metadata);
                        } catch (Throwable createFailure) {
                            Trace.endSection();
                            throw createFailure;
                        }
                        Trace.endSection();
                    } catch (Throwable buildFailure) {
                        Trace.endSection();
                        throw buildFailure;
                    }

                    Trace.endSection();
                    // The callback is read again under the lock; if it is null by now the result
                    // is dropped, but cleanup still runs.
                    synchronized (loader.lock) {
                        LoadListener callback = loader.callback;
                        if (callback != null) {
                            callback.onSuccess(repo);
                        }
                    }

                    loader.cleanup();
                    return;
                } catch (Throwable thrown) {
                    failure = thrown;
                }

                synchronized (loader.lock) {
                    LoadListener callback = loader.callback;
                    if (callback != null) {
                        callback.onFailure(failure);
                    }
                }

                // Cleanup runs on the failure path as well as on success.
                loader.cleanup();
                return;

            case 2:
                androidx.lifecycle.ProcessLifecycleOwner owner = (androidx.lifecycle.ProcessLifecycleOwner) this.target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                androidx.lifecycle.LifecycleRegistry registry = owner.registry;
                // When resumedCounter is zero, pauseSent is set and ON_PAUSE goes to the registry.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE);
                }

                // ON_STOP follows only when startedCounter is zero and pauseSent is set, and then
                // stopSent is set; with both counts at zero, ON_PAUSE comes first and then ON_STOP.
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                }

                return;

            case 3:
                io.flutter.plugin.platform.q_2 platformObject = (io.flutter.plugin.platform.q_2) this.target;
                platformObject.e(false);
                return;
            case 4:
                ResultCallback caller = (ResultCallback) this.target;
                caller.complete();
                return;

            case 5:
                TaskQueue queue = (TaskQueue) this.target;
                Executor executor = queue.executor;
                ConcurrentLinkedQueue tasks = queue.tasks;
                AtomicBoolean running = queue.running;

                // The compare-and-set lets only one run drain the queue at a time; a run that
                // loses returns at once and relies on the active run to resubmit.
                if (running.compareAndSet(false, true)) {
                    try {
                        Runnable task;
                        // Each run executes at most one task, taken in the queue's FIFO order.
                        if ((task = (Runnable) tasks.poll()) != null) {
                            task.run();
                        }
                    } finally {
                        // The flag is cleared before the emptiness check, and a new run is
                        // submitted if tasks remain; with two queued tasks, the first run executes
                        // one and resubmits, and the second executes the other and finds the queue
                        // empty.
                        running.set(false);
                        if (!tasks.isEmpty()) {
                            Runnable next = new DispatchTask(queue, 5);
                            executor.execute(next);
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
                Placeholder placeholder = (Placeholder) this.target;
                placeholder.getClass();
                break;
        }
    }
}
