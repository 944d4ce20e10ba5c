/* Stand-in for a Google Mobile Ads internal task helper (ad services are not rebuilt; see README). */
package com.google.android.gms.internal.ads;

public final class Bs {
    private Bs() {
    }

    public static void k(Object task, String name) {
    }
}
