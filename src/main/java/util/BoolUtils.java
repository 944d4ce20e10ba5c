/*
 * Equality and hashing for primitive booleans; valueHash gives 1231 for true and 1237 for false,
 * as Boolean.hashCode does.
 */
package util;

public final class BoolUtils {
    private BoolUtils() {
    }

    public static boolean valuesEqual(boolean first, boolean second) {
        return first == second;
    }

    public static int valueHash(boolean value) {
        return Boolean.hashCode(value);
    }
}
