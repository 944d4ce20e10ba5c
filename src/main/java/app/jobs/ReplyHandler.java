/* What a callback does with Dart's reply: kind 2 ignores it. */
package app.jobs;

public final class ReplyHandler {
    public final int kind;

    public ReplyHandler(int kind) {
        this.kind = kind;
    }
}
