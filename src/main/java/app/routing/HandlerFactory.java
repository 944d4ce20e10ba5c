/*
 * A no-argument function that builds a new ChannelCodec on each call, chosen by the index fixed at
 * construction.
 */
package app.routing;

import kotlin.jvm.functions.Function0;

public final class HandlerFactory implements Function0 {
    public final int index;

    public HandlerFactory(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke() {
        // Index 0 gives ChannelCodec(0); any other value, negatives included, gives
        // ChannelCodec(1).
        switch (this.index) {
            case 0:
                return new ChannelCodec(0);
            default:
                return new ChannelCodec(1);
        }
    }
}
