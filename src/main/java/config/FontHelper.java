/*
 * A final class with no members; EmojiCompatImpl creates one as its builder field.
 */
package config;

public final class FontHelper {
}
