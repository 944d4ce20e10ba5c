/* Reply of removeStrongReference; nothing is done with it. */
package app.jobs;

import io.flutter.plugin.common.BasicMessageChannel;

public final class ReplyListener implements BasicMessageChannel.Reply<Object> {
    public final InstanceId instanceId;
    public final int kind;

    public ReplyListener(InstanceId instanceId, int kind) {
        this.instanceId = instanceId;
        this.kind = kind;
    }

    /**
     * The reply value is dropped whatever instanceId and kind hold, so an error reply from Dart
     * has no effect here.
     */
    @Override
    public void reply(Object reply) {
    }
}
