/*
 * Preloads brand data in two phases and reports one outcome through a ChatCallback. preload turns
 * the domain/key pairs into "domain;key" strings and starts an LpTag request, whose service map
 * supplies the CDN domains for a site settings request and a configuration request; those two run
 * together while a latch blocks until both have called back. Retryable LpTag failures are
 * rescheduled with a rising attempt count until the exception's limit is reached. Settings-phase
 * results and non-retryable LpTag failures are posted to the main looper, while the retry-limit
 * error is reported on the thread that delivered the failure.
 */
package app.preload;

import logging.Logger;

import utils.AsyncExecutor;
import utils.CacheProvider;
import utils.KeyValidator;

import kotlin.TuplesKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import app.cache.CacheManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;

import core.AppContext;
import core.ChatCallback;

import app.push.ConfigurationRequest;
import app.push.LpTagRequest;
import app.push.SiteSettingsRequest;

import kotlin.text.StringsKt;

import sdk.SdkConfig;

public abstract class PreloadUtils {
    /**
     * Service map key whose value is the domain for the site settings request.
     */
    private static final String acCdnDomainKey = "acCdnDomain";
    /**
     * Service map key whose value is the domain for the configuration request.
     */
    private static final String leCdnDomainKey = "leCdnDomain";
    /**
     * Created when the class loads and bound to the main looper, so anything posted through it
     * runs on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends one LpTag request for the brand; attempt counts from 1 and is compared with the retry
     * exception's limit to decide whether to try again.
     */
    private static final void requestPreloadData(final CacheManager cacheManager, final String brandId, final List certs, final int attempt, final ChatCallback chatCallback) {
        // The host is read from the shared SDK configuration on every attempt.
        final String host = SdkConfig.getInstance().getDomain();
        LpTagRequest lpTagRequest = new LpTagRequest(host, brandId, certs, cacheManager, new ChatCallback() {
            @Override
            public void onSuccess(Object result) {
                handleSettingsResult((LpTagRequest.LpTagConfig) result);
            }

            public void handleSettingsResult(final LpTagRequest.LpTagConfig lpTagConfig) {
                // Scheduled with zero delay instead of run inline, so the latch wait in the
                // settings phase is not done inside this callback.
                AsyncExecutor.schedule(new Runnable() {
                    @Override
                    public final void run() {
                        applySettingsThenPreload(cacheManager, brandId, certs, lpTagConfig, chatCallback);
                    }
                }, 0L);
            }

            @Override
            public void onError(Throwable throwable) {
                handlePreloadFailure((Exception) throwable);
            }

            public void handlePreloadFailure(final Exception failure) {
                // Only RetryException is retried; with a limit of 3, attempts 1 and 2 each
                // schedule another try, and attempt 3 ends with a generic error, so three requests
                // are sent in all.
                if (failure instanceof LpTagRequest.RetryException) {
                    if (attempt >= ((LpTagRequest.RetryException) failure).getMaxRetries()) {
                        // This generic error replaces the original failure and is delivered
                        // directly, not through the main handler.
                        chatCallback.onError(new Exception("Failed to preload data."));
                        return;
                    } else {
                        // The delay before the next attempt is the timeout carried by the
                        // exception.
                        AsyncExecutor.schedule(new Runnable() {
                            @Override
                            public final void run() {
                                retryPreload(cacheManager, brandId, certs, attempt, chatCallback);
                            }
                        }, ((LpTagRequest.RetryException) failure).getTimeout());
                        return;
                    }
                }
                // Any other failure reaches the caller unchanged, on the main thread.
                PreloadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public final void run() {
                        reportPreloadError(chatCallback, failure);
                    }
                });
            }

            // A missing config or service map becomes an empty map, which makes the settings phase
            // report a missing site settings domain.
            private static final void applySettingsThenPreload(CacheManager cacheManager, String brandId, List certs, LpTagRequest.LpTagConfig lpTagConfig, ChatCallback chatCallback) {
                Map map;
                Intrinsics.checkNotNullParameter(cacheManager, "$this_performInternalPreload");
                Intrinsics.checkNotNullParameter(brandId, "$brandId");
                Intrinsics.checkNotNullParameter(certs, "$certs");
                Intrinsics.checkNotNullParameter(chatCallback, "$callback");
                if (lpTagConfig != null) {
                    map = lpTagConfig.getServiceMap();
                } else {
                    map = null;
                }
                if (map == null) {
                    map = MapsKt.emptyMap();
                }
                PreloadUtils.fetchSettings(cacheManager, brandId, certs, map, chatCallback);
            }

            // Re-enters through preloadWithRetry with the attempt count raised by one; the other
            // arguments pass through unchanged.
            private static final void retryPreload(CacheManager cacheManager, String brandId, List certs, int attempt, ChatCallback chatCallback) {
                Intrinsics.checkNotNullParameter(cacheManager, "$this_performInternalPreload");
                Intrinsics.checkNotNullParameter(brandId, "$brandId");
                Intrinsics.checkNotNullParameter(certs, "$certs");
                Intrinsics.checkNotNullParameter(chatCallback, "$callback");
                PreloadUtils.preloadWithRetry(cacheManager, brandId, certs, attempt + 1, chatCallback);
            }

            private static final void reportPreloadError(ChatCallback chatCallback, Exception failure) {
                Intrinsics.checkNotNullParameter(chatCallback, "$callback");
                chatCallback.onError(failure);
            }
        });
        lpTagRequest.execute();
    }

    /**
     * Runs the settings phase: it blocks the calling thread until both requests have called back,
     * then posts a single result to the main thread.
     */
    private static final void fetchSettingsInternal(final CacheManager cacheManager, String brandId, List certs, final Map map, final ChatCallback chatCallback) {
        // Waits for both the site settings and the configuration request
        final CountDownLatch countDownLatch = new CountDownLatch(2);
        // A missing site settings domain ends the phase before any request is built, reporting the
        // error on the main thread.
        final String siteSettingsDomain = (String) map.get(acCdnDomainKey);
        if (siteSettingsDomain == null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    reportSiteSettingsMissing(chatCallback);
                }
            });
            return;
        }
        // Holds only the first failure; compareAndSet from null stops a later failure from the
        // other request replacing it.
        final AtomicReference atomicReference = new AtomicReference();
        final SiteSettingsRequest siteSettingsRequest = new SiteSettingsRequest(siteSettingsDomain, brandId, certs, cacheManager, new ChatCallback() {
            @Override
            public void onSuccess(Object response) {
                onSiteSettingsResponse((String) response);
            }

            public void onSiteSettingsResponse(String response) {
                countDownLatch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                onSiteSettingsFailure((Exception) throwable);
            }

            public void onSiteSettingsFailure(Exception exc) {
                // A null failure is swapped for a descriptive exception, because a null reference
                // is read later as success.
                if (exc == null) {
                    exc = new Exception("Failed to perform site settings request");
                }
                atomicReference.compareAndSet(null, exc);
                // Counted down on failure as well as on success, so the await below returns in
                // either case.
                countDownLatch.countDown();
            }
        });
        final String configurationDomain = (String) map.get(leCdnDomainKey);
        // Checked after the site settings request is built but before either is executed, so a
        // missing configuration domain ends the phase with no request sent.
        if (configurationDomain == null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    reportConfigurationMissing(chatCallback);
                }
            });
            return;
        }
        // Built like the site settings request but without the brand id; its callbacks share the
        // same latch and failure reference.
        final ConfigurationRequest configurationRequest = new ConfigurationRequest(configurationDomain, certs, cacheManager, new ChatCallback() {
            @Override
            public void onSuccess(Object response) {
                onConfigurationResponse((String) response);
            }

            public void onConfigurationResponse(String response) {
                countDownLatch.countDown();
            }

            @Override
            public void onError(Throwable throwable) {
                onConfigurationFailure((Exception) throwable);
            }

            public void onConfigurationFailure(Exception exc) {
                if (exc == null) {
                    exc = new Exception("Failed to perform configuration request");
                }
                atomicReference.compareAndSet(null, exc);
                countDownLatch.countDown();
            }
        });
        // Both requests start before the wait, and the wait ends once each callback has counted
        // down.
        siteSettingsRequest.execute();
        configurationRequest.execute();
        try {
            countDownLatch.await();
        } catch (InterruptedException interrupted) {
            // An interrupt during the wait is rethrown unchecked, so nothing is posted to the
            // callback.
            throw sneakyThrow(interrupted);
        }
        // Read after the wait, so it holds the first failure from either request, or null when
        // both succeeded.
        final Exception exc = (Exception) atomicReference.get();
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                deliverSettingsResult(exc, chatCallback);
            }
        });
    }

    /**
     * Exposes the shared main-thread handler, which the LpTag callback uses to post failures.
     */
    public static final Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Entry used by the retry path; it sends the next request with the given attempt number.
     */
    public static final void preloadWithRetry(CacheManager cacheManager, String brandId, List certs, int attempt, ChatCallback chatCallback) {
        requestPreloadData(cacheManager, brandId, certs, attempt, chatCallback);
    }

    /**
     * Entry used once the LpTag service map is known; the map must hold both CDN domain keys for
     * any request to be sent.
     */
    public static final void fetchSettings(CacheManager cacheManager, String brandId, List certs, Map map, ChatCallback chatCallback) {
        fetchSettingsInternal(cacheManager, brandId, certs, map, chatCallback);
    }

    /**
     * Public entry point; pairs hold a domain first and a pinning key second, and the first
     * request uses attempt 1.
     */
    public static final void preload(String brandId, List pairs, ChatCallback chatCallback) {
        Intrinsics.checkNotNullParameter(brandId, "brandId");
        Intrinsics.checkNotNullParameter(pairs, "certs");
        Intrinsics.checkNotNullParameter(chatCallback, "callback");
        // The cache is looked up from the application context held by AppContext.
        Context context = AppContext.instance.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        final CacheManager cacheManager = CacheProvider.cacheFor(context);
        ArrayList validPairs = new ArrayList();
        for (Pair pair : (List<Pair>) pairs) {
            String domain = (String) pair.getFirst();
            String key = (String) pair.getSecond();
            Pair validPair = null;
            // Null and whitespace-only domains are treated alike: the pair is dropped with a
            // warning, so a domain of "  " never reaches the request.
            if (domain == null || StringsKt.isBlank(domain)) {
                domain = null;
            }
            if (domain == null) {
                Logger.appLog.warn("PreloadUtils", "Skipping pinning key " + key + ", because domain is empty");
            } else {
                String validKey = null;
                // Keys rejected by KeyValidator are skipped as well; only pairs passing both
                // checks reach validPairs.
                if (KeyValidator.isValidKey(key)) {
                    validKey = key;
                }
                if (validKey == null) {
                    Logger.appLog.warn("PreloadUtils", "Skipping pinning key " + key + ", because it is not valid");
                } else {
                    validPair = TuplesKt.to(domain, validKey);
                }
            }
            if (validPair != null) {
                validPairs.add(validPair);
            }
        }
        // Each kept pair becomes one "domain;key" string, e.g. domain d and key k give "d;k"; if
        // every pair is dropped, the request is sent with an empty list.
        ArrayList pinnedKeys = new ArrayList(CollectionsKt.collectionSizeOrDefault(validPairs, 10));
        for (Pair pair : (List<Pair>) validPairs) {
            pinnedKeys.add(pair.getFirst() + ";" + pair.getSecond());
        }
        requestPreloadData(cacheManager, brandId, pinnedKeys, 1, chatCallback);
    }

    /**
     * Posted when the service map has no site settings domain.
     */
    private static final void reportSiteSettingsMissing(ChatCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "$callback");
        callback.onError(new Exception("Failed to receive site cettings domain"));
    }

    /**
     * Posted when the service map has no configuration domain.
     */
    private static final void reportConfigurationMissing(ChatCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "$callback");
        callback.onError(new Exception("Failed to receive configuration settings domain"));
    }

    /**
     * A null failure means both requests succeeded, and success is reported with a null result.
     */
    private static final void deliverSettingsResult(Exception failure, ChatCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "$callback");
        if (failure != null) {
            callback.onError(failure);
        } else {
            callback.onSuccess(null);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the Throwable be thrown as it is; the declared return type only
        // lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
