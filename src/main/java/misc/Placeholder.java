/*
 * A final class with no fields or methods of its own.
 */
package misc;

public final class Placeholder {
}
