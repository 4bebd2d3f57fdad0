/*
 * Drives stats reporting end to end. The shared StatsReporter gets identities through App and
 * report calls through execute. Each test then reads back what reached the MockWebServer,
 * gunzipping bodies and skipping the proxy's CONNECT requests. A volatile flag, shared with the
 * server's dispatcher, makes the server cut connections. This checks that a failed report is
 * logged under StatService and that the reporter keeps working afterwards.
 */
package com.callenia.chhota;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.callenia.chhota.stats.SessionReportCall;
import com.callenia.chhota.stats.StatsReporter;
import com.callenia.chhota.stats.UserInfoReportCall;
import com.callenia.chhota.utils.AuthUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.GzipSource;
import okio.Okio;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

/**
 * The stats jobs, against a MockWebServer that stands in for the stats server: the JVM's https
 * proxy tunnels to it, and the JVM's trust store trusts its certificate for the server's host.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Path of the device binding request, which an identity delivered through App triggers once.
     */
    private static final String BINDING = "/v1/device/update/";
    /**
     * Static, so one server and port serve the whole class; the proxy properties set in
     * startServer point at it for every test.
     */
    private static final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher reads it on MockWebServer's threads while the test thread
     * sets it.
     */
    private static volatile boolean failing;

    private final App app = (App) RuntimeEnvironment.getApplication();
    /**
     * getInstance gives back the same reporter across tests, so its params carry over from one
     * test to the next.
     */
    private final StatsReporter reporter = StatsReporter.getInstance(app);

    @BeforeClass
    public static void startServer() throws Exception {
        // The certificate names the stats host, so the TLS handshake inside the tunnel passes the
        // hostname check for that host.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("stats.api.example").build();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // load with nulls creates an empty store before the certificate entry is added.
        trust.load(null, null);
        trust.setCertificateEntry("stats", certificate.certificate());
        // Written to a temp file because the javax.net.ssl trust store properties take a path, not
        // an in-memory store.
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trust.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        // UPGRADE_TO_SSL_AT_END answers a CONNECT and then switches the socket to TLS, so the
        // client's tunnel ends at this same server.
        final MockResponse tunnel = new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // While failing, every request, the CONNECT included, has its connection cut once
                // it has been read.
                if (failing) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
                // Anything but a CONNECT is a stats call arriving inside the tunnel, answered with
                // an empty JSON object.
                return "CONNECT".equals(request.getMethod()) ? tunnel : new MockResponse().setBody("{}");
            }

            @Override
            public MockResponse peek() {
                return failing ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START) : tunnel;
            }
        });
        // The second argument, true, makes the server act as a proxy, expecting a CONNECT first
        // and switching to TLS only after it.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        server.start();
        // Routes https connections that use the JVM's default proxy settings through this server.
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /** The reporter is one per JVM, while Robolectric gives each test a new device: forget the identity. */
    @After
    public void forgetIdentity() {
        reporter.params.put("osglid", "");
    }

    /**
     * Drains requests until one with the given path arrives, skipping CONNECTs and other calls. A
     * null result means nothing matched in time. The wait restarts after each skipped request, so
     * the total can exceed the given seconds.
     */
    private static RecordedRequest take(String path, int seconds) throws InterruptedException {
        RecordedRequest request;
        do {
            request = server.takeRequest(seconds, TimeUnit.SECONDS);
        } while (request != null && !path.equals(request.getPath()));
        return request;
    }

    /** The body as the server reads it: labelled gzip, so gunzipped. */
    private static String body(RecordedRequest request) throws IOException {
        // The body must be labelled gzip, and it is read through GzipSource because the raw bytes
        // are compressed.
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        return Okio.buffer(new GzipSource(request.getBody())).readUtf8();
    }

    @Test
    public void startHoldsDeviceParamsAndSendsNothingWithoutIdentity() throws Exception {
        assertEquals("APP_KEY_PLACEHOLDER", reporter.params.get("appkey"));
        assertEquals(Build.DEVICE, reporter.params.get("dd"));
        assertEquals(Build.VERSION.RELEASE, reporter.params.get(""));
        // mid already holds a value at start, before any identity has arrived.
        assertFalse(reporter.params.get("mid").isEmpty());
        assertFalse(reporter.params.containsValue(null));
        assertTrue(reporter.isIdentityMissing());
        // One quiet second on the binding path shows that no binding call starts without an
        // identity.
        assertNull(take(BINDING, 1));
    }

    @Test
    public void identityIsSavedAndReportsTheBindingOnce() throws Exception {
        // Delivering both ids must trigger one binding report carrying both ids, the app key and
        // an auth field, and must save both ids in preferences.
        app.onIdentityReceived("m1", "o1");
        String body = body(take(BINDING, 10));
        for (String field : new String[]{"mid=m1", "osglid=o1", "appkey=APP_KEY_PLACEHOLDER", "auth="}) {
            assertTrue(body, body.contains(field));
        }
        // The ids are read back from default shared preferences under the keys the reporter
        // writes.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(reporter.appContext);
        assertEquals("m1", prefs.getString("_____MID____", null));
        assertEquals("o1", prefs.getString("_____ONESIGNALID____", null));

        // Even a different identity must not bind again within the two-second wait.
        app.onIdentityReceived("m2", "o2");
        assertNull(take(BINDING, 2));
    }

    @Test
    public void emptyOneSignalIdSendsNothing() throws Exception {
        // A missing second id must not trigger the binding.
        app.onIdentityReceived("m1", "");
        assertNull(take(BINDING, 2));
    }

    @Test
    public void signatureDependsOnParamsAndKeyNotOnOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        String signature = AuthUtils.sign("key", params);
        // HashMap and TreeMap may iterate in different orders, yet the signatures must match
        // because sign sorts the names.
        assertEquals(signature, AuthUtils.sign("key", new TreeMap<>(params)));
        assertNotEquals(signature, AuthUtils.sign("other", params));
        params.put("a", "3");
        // Changing one value, here a from 1 to 3, must change the signature.
        assertNotEquals(signature, AuthUtils.sign("key", params));
    }

    @Test
    public void userInfoReportReachesTheServer() throws Exception {
        reporter.execute(app, new UserInfoReportCall(reporter, Map.of("name", "ann")));
        // The gunzipped body must carry exactly the call's params as name=value.
        assertEquals("name=ann", body(take("/v1/user/info/update/", 10)));
    }

    @Test
    public void sessionReportReachesTheServer() throws Exception {
        reporter.execute(app, new SessionReportCall(reporter, Map.of("session", "s1")));
        assertEquals("session=s1", body(take("/v1/device/session/", 10)));
    }

    @Test
    public void failedReportIsLoggedAndTheNextStillArrives() throws Exception {
        // Set before execute, so the first connection attempt is already cut.
        failing = true;
        reporter.execute(app, new UserInfoReportCall(reporter, Map.of("name", "ann")));
        // Polls for up to about ten seconds, 100 tries of 100 ms, stopping as soon as the
        // StatService tag has an entry.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("StatService").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // Cleared before asserting, so a failed assertion cannot leave the server cutting
        // connections for later tests.
        failing = false;
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("StatService").get(0);
        // The logged entry must carry the exception, not only a message.
        assertNotNull(item.throwable);

        // With the server healthy again, a later report must still arrive despite the earlier
        // failure.
        reporter.execute(app, new SessionReportCall(reporter, Map.of("session", "s2")));
        assertEquals("session=s2", body(take("/v1/device/session/", 10)));
    }
}
