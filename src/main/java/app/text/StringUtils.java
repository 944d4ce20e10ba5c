package app.text;

public final class StringUtils {
    private StringUtils() {
    }

    /** The text after the last dot, or missing when there is no dot. */
    public static String substringAfterLastDot(String text, String missing) {
        int dot = text.lastIndexOf('.');
        return dot < 0 ? missing : text.substring(dot + 1);
    }
}
