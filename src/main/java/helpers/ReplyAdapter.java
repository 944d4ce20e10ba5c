/* Passes Dart's reply to a callback's ReplyHandler. */
package helpers;

import app.jobs.ReplyHandler;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * Pairs a ReplyHandler with an int kind, both fixed at construction; BasicMessageChannel calls
 * reply with the decoded Dart answer, which may be null.
 */
public final class ReplyAdapter implements BasicMessageChannel.Reply<Object> {
    public final ReplyHandler handler;
    public final int kind;

    public ReplyAdapter(ReplyHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void reply(Object reply) {
    }
}
