/*
 * Single-method callback that signals completion and carries no value or error.
 */
package results;

public interface ResultCallback {
    void complete();
}
