/*
 * A mutable record of one trace span, with fixed identity and timing fields and a growing list of
 * OTLP string attributes. start and end only notify the optional SpanListener with the span id and
 * set no times. endTime changes only through setEndTime.
 */
package telemetry;

import com.evdedex.infra.otel.models.OtlpAttribute;
import com.evdedex.infra.otel.models.OtlpValueData;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.Util;

public final class Span {
    private final List attributes;
    private final String name;
    private final long startTime;
    private final String spanId;
    private final String traceId;
    private Long endTime;
    private final int kind;
    private final String parentSpanId;
    private final SpanListener listener;

    public Span(String name, long startTime, String spanId, String traceId, Long endTime, int kind, String parentSpanId, List attributes, SpanListener listener) {

        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(spanId, "spanId");
        Intrinsics.checkNotNullParameter(traceId, "traceId");
        Intrinsics.checkNotNullParameter(attributes, "attributes");

        this.name = name;
        this.startTime = startTime;
        this.spanId = spanId;
        this.traceId = traceId;
        this.endTime = endTime;
        this.kind = kind;
        this.parentSpanId = parentSpanId;
        this.listener = listener;
        // Copied into a new mutable list, so addAttribute never changes the caller's list and
        // still works when the given list is read-only.
        this.attributes = CollectionsKt.toMutableList(attributes);
    }

    /**
     * A null value is dropped, so callers can pass optional fields directly. A repeated key is
     * appended, not replaced.
     */
    public final void addAttribute(TelemetryAttribute key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");

        if (value != null) {
            this.attributes.add(new OtlpAttribute(key.getKey(), new OtlpValueData.StringValue(value)));
        }
    }

    public final void end() {
        SpanListener listener = this.listener;

        if (listener != null) {
            listener.onSpanEnded(this.spanId);
        }
    }

    public final void start() {
        SpanListener listener = this.listener;

        if (listener != null) {
            listener.onSpanStarted(this.spanId);
        }
    }

    /**
     * Returned as an immutable list, so attributes can be added only through addAttribute.
     */
    public final List getAttributes() {
        return Util.toImmutableList(this.attributes);
    }

    public final Long getEndTime() {
        return this.endTime;
    }

    public final int getKind() {
        return this.kind;
    }

    public final String getName() {
        return this.name;
    }

    public final String getParentSpanId() {
        return this.parentSpanId;
    }

    public final String getSpanId() {
        return this.spanId;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final String getTraceId() {
        return this.traceId;
    }

    /**
     * The only way endTime changes after construction, and null is accepted.
     */
    public final void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
}
