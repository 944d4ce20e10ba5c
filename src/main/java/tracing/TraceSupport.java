package tracing;

public final class TraceSupport {
    public static int level;

    private TraceSupport() {
    }
}
