/*
 * Keeps one api object, typed only as Object, fixed at construction.
 */
package pigeon;

public final class PigeonHolder {
    public final Object api;

    public PigeonHolder(Object api) {
        this.api = api;
    }
}
