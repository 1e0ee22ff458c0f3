package telemetry;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import exporter.HttpExporter;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Makes the spans of one trace and collects them as they end. Ended spans are handed to the
 * exporters on flush, or as soon as batchSize of them have ended while exporters are set.
 */
public final class Tracer implements SpanListener {

    private static final int DEFAULT_BATCH_SIZE = 10;
    /** OTLP span kinds. */
    private static final int KIND_INTERNAL = 1;
    private static final int KIND_CLIENT = 3;
    private static final SecureRandom random = new SecureRandom();

    private final List defaultAttributes;
    private final int batchSize;
    private final String traceId = randomHex(16);
    private final Map<String, Span> startedSpans = new HashMap<>();
    private final Map<RequestType, Span> spansByType = new EnumMap<>(RequestType.class);
    private final List<Span> endedSpans = new ArrayList<>();
    private List<HttpExporter> exporters = Collections.emptyList();
    private Span rootSpan;

    public Tracer(List defaultAttributes, int batchSize) {
        this.defaultAttributes = defaultAttributes;
        this.batchSize = batchSize;
    }

    /**
     * Kotlin-style default constructor: bit 1 of mask leaves the default attributes empty, bit 2
     * leaves the batch size at its default.
     */
    public Tracer(List defaultAttributes, int batchSize, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Collections.emptyList() : defaultAttributes,
                (mask & 2) != 0 ? DEFAULT_BATCH_SIZE : batchSize);
    }

    public static Span startSpan$default(Tracer tracer, RequestType requestType, List attributes, int mask, Object marker) {
        if ((mask & 2) != 0) {
            attributes = Collections.emptyList();
        }
        return tracer.startSpan(requestType, attributes);
    }

    /**
     * Starts a span named after the request type, a child of the root span when there is one.
     */
    public synchronized Span startSpan(RequestType requestType, List attributes) {
        List spanAttributes = new ArrayList(defaultAttributes);
        spanAttributes.addAll(attributes);
        Span span = new Span(requestType.name(), nowNanos(), randomHex(8), traceId, null,
                requestType == RequestType.SHOW_CONV ? KIND_INTERNAL : KIND_CLIENT,
                rootSpan != null ? rootSpan.getSpanId() : null, spanAttributes, this);
        spansByType.put(requestType, span);
        span.start();
        return span;
    }

    /**
     * The last started span of this type that has not ended, or null.
     */
    public synchronized Span getSpan(RequestType requestType) {
        Span span = spansByType.get(requestType);
        return span != null && startedSpans.containsKey(span.getSpanId()) ? span : null;
    }

    public synchronized void setRootSpan(Span span) {
        rootSpan = span;
    }

    public synchronized void setExporters(List<HttpExporter> exporters) {
        this.exporters = exporters;
    }

    public synchronized void endRootSpan() {
        if (rootSpan != null) {
            rootSpan.end();
        }
    }

    /**
     * Hands the ended spans to the exporters. Without exporters they stay buffered.
     */
    public synchronized void flush() {
        if (exporters.isEmpty() || endedSpans.isEmpty()) {
            return;
        }
        List<Span> spans = new ArrayList<>(endedSpans);
        endedSpans.clear();
        for (HttpExporter exporter : exporters) {
            exporter.export(spans);
        }
    }

    /**
     * Drops the buffered ended spans.
     */
    public synchronized void clear() {
        endedSpans.clear();
    }

    @Override
    public synchronized void onSpanStarted(String spanId) {
        Span span = findSpan(spanId);
        if (span != null) {
            startedSpans.put(spanId, span);
        }
    }

    @Override
    public synchronized void onSpanEnded(String spanId) {
        Span span = startedSpans.remove(spanId);
        if (span == null) {
            return;
        }
        span.setEndTime(nowNanos());
        endedSpans.add(span);
        if (endedSpans.size() >= batchSize) {
            flush();
        }
    }

    private Span findSpan(String spanId) {
        for (Span span : spansByType.values()) {
            if (span.getSpanId().equals(spanId)) {
                return span;
            }
        }
        return startedSpans.get(spanId);
    }

    private static long nowNanos() {
        return TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis());
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder builder = new StringBuilder(bytes * 2);
        for (byte b : data) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
