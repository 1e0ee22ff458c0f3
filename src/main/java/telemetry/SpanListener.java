package telemetry;

/**
 * Told by a span, through its id, when it starts and when it ends.
 */
public interface SpanListener {

    void onSpanStarted(String spanId);

    void onSpanEnded(String spanId);
}
