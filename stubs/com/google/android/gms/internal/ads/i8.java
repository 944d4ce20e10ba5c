/* Stand-in for a Google Mobile Ads internal flag (ad services are not rebuilt; see README): off. */
package com.google.android.gms.internal.ads;

public final class i8 {
    public static final i8 a = new i8();

    public Object p() {
        return Boolean.FALSE;
    }
}
