/*
 * Comparator with two behaviors chosen by kind. Kind 0 treats the shared object field as a
 * LabelComparator and unboxes its result. Any other kind treats the same field as a HashMap from
 * Network to an Integer rank.
 */
package app.player;

import android.net.Network;

import java.util.Comparator;
import java.util.HashMap;

public final class OrderComparator implements Comparator {
    public final int kind;
    public final Object originTrustedIpv4Addresses;

    public OrderComparator(Object obj, int i) {
        this.kind = i;
        this.originTrustedIpv4Addresses = obj;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return ((Number) ((LabelComparator) this.originTrustedIpv4Addresses).apply(obj, obj2)).intValue();
            // Arguments are passed in swapped order so the larger rank sorts first; with ranks 3
            // and 1 the rank-3 network comes ahead, and every compared network needs a map entry
            // because a missing one unboxes null.
            default:
                // Higher ranked networks sort first
                return Integer.compare((Integer) ((HashMap) this.originTrustedIpv4Addresses).get((Network) obj2), (Integer) ((HashMap) this.originTrustedIpv4Addresses).get((Network) obj));
        }
    }
}
