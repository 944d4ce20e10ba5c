/* Stand-in for a Google Mobile Ads internal (ad services are not rebuilt; see README). */
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class Id {
    public Id(Context context) {
    }

    public Object j() {
        return null;
    }
}
