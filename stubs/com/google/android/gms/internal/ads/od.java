/* Stand-in for the emoji metadata repository type that Google's ads library shrank (see README). */
package com.google.android.gms.internal.ads;

import android.graphics.Typeface;

public final class od {
    public final Typeface typeface;
    public final Object metadata;

    public od(Typeface typeface, Object metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
