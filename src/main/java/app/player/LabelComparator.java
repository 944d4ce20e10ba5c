/*
 * Compares two maps by their "label" values using the supplied Collator, so labeled entries sort
 * in locale-aware text order. apply returns the boxed int from Collator.compare, which is
 * negative, zero or positive, and both labels must be Strings.
 */
package app.player;

import java.util.function.BiFunction;

import java.text.Collator;
import java.util.Map;

public final class LabelComparator implements BiFunction {
    public final Collator collator;

    public LabelComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        Map map = (Map) obj;
        Map map2 = (Map) obj2;
        return this.collator.compare(map.get("label"), map2.get("label"));
    }
}
