/*
 * Runs PreloadUtils.preload against js.server and turns its callback into a value. Success becomes
 * the string "success" and an error becomes its message; both are queued in results and read back
 * once the queue is non-empty. The default pin is computed from the certificate that the server
 * itself serves, so in the first test only the retry count decides the outcome. The second test
 * swaps in a pin that cannot match.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import kotlin.Pair;
import okhttp3.CertificatePinner;
import okhttp3.tls.Certificates;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.preload.PreloadUtils;
import core.ChatCallback;

/**
 * The preload against the stand-in: the service-domain lookup asked to be retried once, then the
 * site settings and configuration; one result, on the main thread. Asked too often, it fails; so
 * does a lookup whose pin is not the stand-in's certificate's.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadTest {

    final LpMessagingAndroidModuleTest js = new LpMessagingAndroidModuleTest();
    final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        js.start();
        js.init(LpMessagingAndroidModuleTest.TOKEN);
    }

    @After
    public void stop() throws Exception {
        js.stop();
    }

    Object preload() throws Exception {
        // CertificatePinner.pin yields "sha256/" plus the Base64 hash of the certificate's public
        // key, which is the same form as the literal pin used below.
        return preload(CertificatePinner.pin(Certificates.decodeCertificatePem(js.server.getCertificatePem())));
    }

    Object preload(String pin) throws Exception {
        PreloadUtils.preload(js.BRAND, List.of(new Pair<>("localhost", pin), new Pair<>("", "k")),
                new ChatCallback<Object, Throwable>() {
                    @Override
                    public void onSuccess(Object value) {
                        results.add("success");
                    }

                    @Override
                    public void onError(Throwable error) {
                        results.add(error.getMessage());
                    }
                });
        ProactiveMessagesTest.await(() -> !results.isEmpty());
        // await gives up after about ten seconds. poll then takes only the first result, so a
        // second callback would stay in the queue.
        return results.poll();
    }

    @Test
    public void preloadRetriesTheLookupThenSucceeds() throws Exception {
        js.server.serviceDomainRetries = 1;
        assertEquals("success", preload());
        assertEquals(0, js.server.serviceDomainRetries);

        js.server.serviceDomainRetries = 5;
        assertEquals("Failed to preload data.", preload());
        // The counter ends at 2, three below where it started, when the preload gives up with its
        // generic message.
        assertEquals(2, js.server.serviceDomainRetries);
    }

    @Test
    public void aPinThatIsNotTheServersFailsThePreload() throws Exception {
        // Only the prefix is compared, because the rest of OkHttp's message lists the pins and
        // certificate hashes.
        assertTrue(String.valueOf(preload("sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=")).startsWith("Certificate pinning failure"));
    }
}
