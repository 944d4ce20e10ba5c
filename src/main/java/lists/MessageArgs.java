/*
 * Copies the varargs into a new growable ArrayList, unlike the fixed-size view that Arrays.asList
 * returns.
 */
package lists;

import java.util.ArrayList;
import java.util.Arrays;

public final class MessageArgs {
    private MessageArgs() {
    }

    public static ArrayList<Object> build(Object... args) {
        return new ArrayList<>(Arrays.asList(args));
    }
}
