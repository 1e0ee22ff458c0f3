/*
 * Builds and caches the app's shared OkHttpClient and sends each BaseRequest through it
 * asynchronously. getClient rebuilds the client whenever the configured trusted certificate
 * differs from the one it was built with. enqueue derives a per-request client from it when the
 * request needs a timeout, an HTTP cache or certificate pins. Each send opens a telemetry span
 * that is ended before the request hears the outcome, and the request's own onResponse or
 * onFailure receives that outcome.
 */
package network;

import logging.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.tls.Certificates;
import okhttp3.tls.HandshakeCertificates;

import sdk.SdkConfig;

import telemetry.Span;
import telemetry.TelemetryManager;
import utils.AsyncExecutor;

/**
 * Sends HTTPS requests on OkHttp's dispatcher threads. The one OkHttpClient of the app (HTTP and
 * the socket) is built here, so its TLS trust is set in one place.
 */
public final class RequestManager {

    private static final String TAG = "RequestManager";
    private static OkHttpClient client;
    /**
     * The certificate the current client was built with; Objects.equals makes a null certificate
     * match a null one, so no rebuild happens then.
     */
    private static String clientCertificate;

    private RequestManager() {
    }

    /**
     * Synchronized so concurrent callers never build two clients at once; the certificate is read
     * on every call, so a changed SdkConfig value takes effect on the next request.
     */
    public static synchronized OkHttpClient getClient() {
        String certificate = SdkConfig.getInstance().getTrustedCertificate();
        if (client == null || !Objects.equals(certificate, clientCertificate)) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The PEM certificate is trusted in addition to the platform's roots, not instead of
            // them, so ordinary public servers still verify.
            if (certificate != null) {
                HandshakeCertificates trust = new HandshakeCertificates.Builder()
                        .addTrustedCertificate(Certificates.decodeCertificatePem(certificate))
                        .addPlatformTrustedCertificates()
                        .build();
                builder.sslSocketFactory(trust.sslSocketFactory(), trust.trustManager());
            }
            client = builder.build();
            clientCertificate = certificate;
        }
        return client;
    }

    public static void enqueue(final BaseRequest<?> request) {
        enqueue(request, null);
    }

    /**
     * Sends the request after the given delay.
     */
    public static void enqueueDelayed(final BaseRequest<?> request, int delayMs) {
        AsyncExecutor.schedule(() -> enqueue(request), delayMs);
    }

    /**
     * Sends the request, keeping its reply in the given HTTP cache (when not null).
     */
    public static void enqueue(final BaseRequest<?> request, Cache cache) {
        OkHttpClient requestClient = getClient();
        List<String> pins = request.getCertificatePins();
        // A derived client is built only when the request asks for something the shared one lacks;
        // newBuilder keeps the shared client's connection pool and dispatcher.
        if (request.getTimeout() > 0 || cache != null || !pins.isEmpty()) {
            OkHttpClient.Builder builder = requestClient.newBuilder();
            if (request.getTimeout() > 0) {
                builder.callTimeout(request.getTimeout(), TimeUnit.MILLISECONDS);
            }
            if (cache != null) {
                builder.cache(cache);
            }
            if (!pins.isEmpty()) {
                CertificatePinner.Builder pinner = new CertificatePinner.Builder();
                for (String pin : pins) {
                    // Each pin is "domain;key", split at the first semicolon only, so
                    // "host;sha256/AAA" adds pin sha256/AAA for host.
                    String[] domainAndKey = pin.split(";", 2);
                    pinner.add(domainAndKey[0], domainAndKey[1]);
                }
                builder.certificatePinner(pinner.build());
            }
            requestClient = builder.build();
        }
        final Span span = TelemetryManager.INSTANCE.startSpan(request.getRequestType());
        final Call call;
        // An unparseable URL makes the call throw IllegalArgumentException; the span is still
        // ended and the request is failed at once on the caller's thread.
        try {
            call = requestClient.newCall(request.buildRequest());
        } catch (IllegalArgumentException e) {
            // A malformed URL never reaches the network.
            Logger.appLog.warn(TAG, "Bad request url " + request.getUrl(), e);
            endSpan(span);
            request.onFailure(e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.appLog.debug(TAG, "Request failed: " + request.getUrl() + " " + e);
                endSpan(span);
                request.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The span ends before the handler runs, so the handler's own processing time is
                // not counted.
                endSpan(span);
                // try-with-resources closes the reply once onResponse returns or throws, so
                // handlers must read the body inside onResponse; an IOException there becomes
                // onFailure.
                try (Response reply = response) {
                    request.onResponse(reply);
                } catch (IOException e) {
                    request.onFailure(e);
                }
            }
        });
    }

    /**
     * Tolerates a null span from startSpan.
     */
    private static void endSpan(Span span) {
        if (span != null) {
            span.end();
        }
    }
}
