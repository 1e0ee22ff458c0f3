/*
 * Serializes a batch of spans into an OTLP/HTTP JSON body and posts it asynchronously through one
 * shared OkHttp client. A failed or non-2xx export is only logged, so those spans are dropped.
 * Every span in a batch goes under this exporter's single resource and one scopeSpans entry.
 */
package exporter;

import com.evdedex.infra.otel.models.OtlpResource;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;

import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import telemetry.Span;

/**
 * Sends ended spans as OTLP/HTTP JSON (one resourceSpans entry for the resource) to the traces
 * URL.
 */
public final class HttpExporter {

    private static final String TAG = "HttpExporter";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One client and one Gson are shared by every exporter instance.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Gson gson = new Gson();

    private final String url;
    private final OtlpResource resource;

    public HttpExporter(String url, OtlpResource resource) {
        this.url = url;
        this.resource = resource;
    }

    public void export(List<Span> spans) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(toJson(spans), JSON))
                .build();
        // enqueue returns at once; the callbacks below run later on OkHttp's threads, not the
        // caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The spans are not kept or retried; only their count is logged.
                Logger.appLog.warn(TAG, "Failed to export " + spans.size() + " spans: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    Logger.appLog.warn(TAG, "Span export answered " + response.code());
                }
                // Closing the response releases its connection even though the body is never read.
                response.close();
            }
        });
    }

    private String toJson(List<Span> spans) {
        JsonArray spanArray = new JsonArray();
        for (Span span : spans) {
            JsonObject item = new JsonObject();
            item.addProperty("traceId", span.getTraceId());
            item.addProperty("spanId", span.getSpanId());
            // A root span has no parent, so the key is omitted rather than written as null.
            if (span.getParentSpanId() != null) {
                item.addProperty("parentSpanId", span.getParentSpanId());
            }
            item.addProperty("name", span.getName());
            item.addProperty("kind", span.getKind());
            // Times are written as decimal strings, as the OTLP JSON mapping does for 64-bit
            // integers: a start time of 1500 becomes "1500".
            item.addProperty("startTimeUnixNano", String.valueOf(span.getStartTime()));
            // A span that has not ended has no end time, and the key is left out.
            if (span.getEndTime() != null) {
                item.addProperty("endTimeUnixNano", String.valueOf(span.getEndTime()));
            }
            // Attributes are converted by Gson from whatever structure the span returns, not
            // mapped to OTLP key/value entries.
            item.add("attributes", gson.toJsonTree(span.getAttributes()));
            spanArray.add(item);
        }
        JsonObject scopeSpans = new JsonObject();
        scopeSpans.add("spans", spanArray);
        JsonArray scopeSpansArray = new JsonArray();
        scopeSpansArray.add(scopeSpans);

        JsonObject resourceSpans = new JsonObject();
        // The body nests as resourceSpans[0] holding the resource and scopeSpans[0].spans, with no
        // scope name.
        resourceSpans.add("resource", gson.toJsonTree(resource));
        resourceSpans.add("scopeSpans", scopeSpansArray);
        JsonArray resourceSpansArray = new JsonArray();
        resourceSpansArray.add(resourceSpans);

        JsonObject body = new JsonObject();
        body.add("resourceSpans", resourceSpansArray);
        return gson.toJson(body);
    }
}
