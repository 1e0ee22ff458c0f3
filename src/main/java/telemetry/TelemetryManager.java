/*
 * Process-wide tracing state, held in static fields and reached through INSTANCE. init must run
 * first to build the OTLP resource and the default tracer. createTracerSpan replaces the current
 * tracer with a fresh one rooted at a new span. startSpan draws spans from the current tracer, or
 * else from the default one. startup and shutdown apply the endpoint URL, which sets sampling and
 * the HTTP exporter, and then flush or clear the tracers.
 */
package telemetry;

import android.os.Build;

import sdk.CampaignInfo;

import com.evdedex.infra.otel.models.OtlpAttribute;
import com.evdedex.infra.otel.models.OtlpResource;
import com.evdedex.infra.otel.models.OtlpValueData;

import exporter.HttpExporter;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

import text.StringChecks;

public final class TelemetryManager {

    public static final TelemetryManager INSTANCE = new TelemetryManager();
    /**
     * Drawn once per process from 1 to 99, because the upper bound of nextInt is exclusive.
     * updateEndpoint compares it with the URL's sample value.
     */
    private static final int sampleThreshold = Random.Default.nextInt(1, 100);
    private static boolean enabled = true;
    private static Tracer defaultTracer;
    private static Tracer tracer;
    /**
     * Evaluated at class load, when both tracers are still null, so it starts out null.
     * startSpanWithAttributes sets it and getActiveSpan reads it.
     */
    private static Tracer activeTracer = tracer == null ? defaultTracer : tracer;
    private static List defaultAttributes = CollectionsKt.emptyList();
    private static OtlpResource otlpResource;

    private TelemetryManager() {
    }

    private final void reset() {
        enabled = false;
        defaultTracer = null;
        tracer = null;
    }

    private final void enable() {
        enabled = true;
    }

    /**
     * Must come before startup and shutdown. Without the resource, updateEndpoint attaches no
     * exporter. Without the default tracer, startSpan returns null until createTracerSpan sets a
     * tracer.
     */
    public static final void init(String accountId) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        otlpResource = INSTANCE.buildResource(accountId);
        defaultTracer = new Tracer(null, 5, 1, null);
    }

    /**
     * Builds the attributes sent with every export: service and SDK identity, the OS and device
     * from android.os.Build, and the given id under the account key.
     */
    private final OtlpResource buildResource(String brandId) {
        List resourceAttributes = CollectionsKt.listOf(new OtlpAttribute(TelemetryAttribute.SERVICE_NAME.getKey(), new OtlpValueData.StringValue("android.com.example.messagingsdk")), new OtlpAttribute(TelemetryAttribute.TELEMETRY_SDK_LANGUAGE.getKey(), new OtlpValueData.StringValue("Kotlin")), new OtlpAttribute(TelemetryAttribute.TELEMETRY_SDK_NAME.getKey(), new OtlpValueData.StringValue("android.mobile.traces")), new OtlpAttribute(TelemetryAttribute.OS_TYPE.getKey(), new OtlpValueData.StringValue("Android")), new OtlpAttribute(TelemetryAttribute.OS_VERSION.getKey(), new OtlpValueData.StringValue(Build.VERSION.RELEASE)), new OtlpAttribute(TelemetryAttribute.TELEMETRY_SDK_VERSION.getKey(), new OtlpValueData.StringValue("5.26.0")), new OtlpAttribute(TelemetryAttribute.DEVICE_MODEL_IDENTIFIER.getKey(), new OtlpValueData.StringValue(Build.MANUFACTURER + "," + Build.MODEL)), new OtlpAttribute(TelemetryAttribute.LP_ACCOUNT_ID.getKey(), new OtlpValueData.StringValue(brandId)));

        return new OtlpResource(resourceAttributes);
    }

    private final void updateEndpoint(String otelFullUrl) {
        EndpointParser endpointParser = EndpointParser.INSTANCE;
        String otlpUrl = endpointParser.getHost(otelFullUrl);
        int porcentage = sampleThreshold;
        int sampleValue = endpointParser.getSampleValue(otelFullUrl);

        if (porcentage > sampleValue) {
            reset();
        } else {
            enable();
        }

        if (enabled && otlpUrl.length() != 0 && !StringChecks.matches(otlpUrl, "empty.tracing.example", true)) {
            if (otlpResource == null)
                return;

            String tracesUrl = String.format("https://%s/v1/traces", otlpUrl);
            Intrinsics.checkNotNullExpressionValue(tracesUrl, "format(format, *args)");

            OtlpResource resource = otlpResource;
            if (resource == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mOtlpResource");
                resource = null;
            }

            HttpExporter httpWithExporter =
                    new HttpExporter(tracesUrl, resource);

            Tracer tmp = defaultTracer;
            if (tmp != null) {
                tmp.setExporters(CollectionsKt.listOf(httpWithExporter));
            }

            tmp = tracer;
            if (tmp != null) {
                tmp.setExporters(CollectionsKt.listOf(httpWithExporter));
            }
        }
    }

    /**
     * Bit 2 of mask marks an omitted attributes argument, which becomes an empty list. The
     * trailing Object is ignored.
     */
    public static Span startSpanWithAttributes$default(TelemetryManager telemetryManager, RequestType requestType, List list, int mask, Object obj) {
        if ((mask & 2) != 0) {
            list = CollectionsKt.emptyList();
        }
        return telemetryManager.startSpanWithAttributes(requestType, list);
    }

    public final Span startSpan(RequestType dataType) {
        Intrinsics.checkNotNullParameter(dataType, "dataType");

        return startSpanWithAttributes$default(this, dataType, null, 2, null);
    }

    /**
     * NOT_TRACKING returns null and changes no state. Otherwise the current tracer is used, or
     * else the default tracer, and that choice becomes the active tracer. The result is null when
     * neither tracer exists.
     */
    public final Span startSpanWithAttributes(RequestType dataType, List attributes) {
        Tracer tmp;

        Intrinsics.checkNotNullParameter(dataType, "dataType");
        Intrinsics.checkNotNullParameter(attributes, "attributes");
        if (RequestType.NOT_TRACKING == dataType) {
            return null;
        }

        tmp = tracer;

        if (tmp == null) {
            tmp = defaultTracer;
        }

        activeTracer = tmp;

        return tmp != null ? tmp.startSpan(dataType, attributes) : null;
    }

    /**
     * The URL is applied first, so the exporter is in place before the current tracer ends its
     * root span and flushes. The current tracer is then dropped while the default tracer is kept.
     * When the run is sampled out, reset has already cleared both tracers, so nothing is flushed.
     */
    public final void shutdown(String otelFullUrl) {
        Intrinsics.checkNotNullParameter(otelFullUrl, "otelFullUrl");
        updateEndpoint(otelFullUrl);
        Tracer activeTracer;

        activeTracer = tracer;
        if (activeTracer != null) {
            activeTracer.endRootSpan();
        }


        activeTracer = tracer;
        if (activeTracer != null) {
            activeTracer.flush();
        }

        tracer = null;
    }

    /**
     * When the run is sampled out this returns after the URL is applied. Otherwise the default
     * tracer flushes, the current tracer ends its root span and flushes, and then both are
     * cleared. All of this follows exporter setup.
     */
    public final void startup(String otelFullUrl) {
        Tracer activeTracer;
        Intrinsics.checkNotNullParameter(otelFullUrl, "otelFullUrl");
        updateEndpoint(otelFullUrl);
        if (!enabled) {
            return;
        }

        activeTracer = defaultTracer;
        if (activeTracer != null) {
            activeTracer.flush();
        }

        activeTracer = tracer;
        if (activeTracer != null) {
            activeTracer.endRootSpan();
        }

        activeTracer = tracer;
        if (activeTracer != null) {
            activeTracer.flush();
        }

        activeTracer = defaultTracer;
        if (activeTracer != null) {
            activeTracer.clear();
        }

        activeTracer = tracer;
        if (activeTracer != null) {
            activeTracer.clear();
        }
    }

    /**
     * Reads the tracer last chosen by startSpanWithAttributes, so after shutdown it can still
     * return spans from the dropped tracer.
     */
    public final Span getActiveSpan(RequestType traceType) {
        Intrinsics.checkNotNullParameter(traceType, "traceType");
        Tracer activeTracer;

        activeTracer = TelemetryManager.activeTracer;

        return activeTracer != null ? activeTracer.getSpan(traceType) : null;
    }

    /**
     * Campaign and engagement ids are turned into strings. Null ids, or a null campaignInfo, add
     * no attribute.
     */
    public final void recordConversationShown(String brandId, CampaignInfo campaignInfo) {
        Intrinsics.checkNotNullParameter(brandId, "brandId");

        Span span = createTracerSpan(RequestType.SHOW_CONV);
        span.addAttribute(TelemetryAttribute.LP_ACCOUNT_ID, brandId);

        if (campaignInfo != null) {

            span.addAttribute(
                    TelemetryAttribute.LP_CAMPAIGN_ID,
                    campaignInfo.getCampaignId() != null ? String.valueOf(campaignInfo.getCampaignId()) : null
            );
            span.addAttribute(
                    TelemetryAttribute.LP_ENGAGEMENT_ID,
                    campaignInfo.getEngagementId() != null ? String.valueOf(campaignInfo.getEngagementId()) : null
            );
            span.addAttribute(TelemetryAttribute.LP_SESSION_ID, campaignInfo.getSessionId());
            span.addAttribute(TelemetryAttribute.LP_VISITOR_ID, campaignInfo.getVisitorId());
            span.addAttribute(TelemetryAttribute.LP_CONTEXT_ID, campaignInfo.getContextId());
        }
    }

    /**
     * Each call swaps in a new tracer built from defaultAttributes, whose root span is the
     * returned span. The previous tracer is neither ended nor flushed here.
     */
    public final Span createTracerSpan(RequestType dataType) {
        Tracer tmpTracer = new Tracer(defaultAttributes, 0, 2, null);

        Span span = Tracer.startSpan$default(tmpTracer, dataType, null, 2, null);

        tmpTracer.setRootSpan(span);

        tracer = tmpTracer;

        return span;
    }

}
