/*
 * Static wrappers around the EdgeEffect stretch calls from API 31: reading the current distance
 * and applying a pull that returns the distance consumed.
 */
package app.widgets;

import android.widget.EdgeEffect;

public final class EdgeEffectApi31 {
    private EdgeEffectApi31() {
    }

    public static float distance(EdgeEffect effect) {
        return effect.getDistance();
    }

    public static float pullDistance(EdgeEffect effect, float deltaDistance, float displacement) {
        return effect.onPullDistance(deltaDistance, displacement);
    }
}
