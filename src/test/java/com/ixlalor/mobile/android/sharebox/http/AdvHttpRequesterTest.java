/*
 * Tests AdvHttpRequester against a JDK HttpServer bound to a free loopback port, with the app's
 * baseUrl pointed at it. The server counts requests in hits, delays only the first one, and
 * answers 404 on /missing and 200 elsewhere. That setup lets the tests cover the computed request
 * headers, check turning an error status into AdvHttpException, and checkAndRepeat retrying a
 * timed-out GET but not a POST.
 */
package com.ixlalor.mobile.android.sharebox.http;

import com.github.kevinsawicki.http.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static com.ixlalor.mobile.android.sharebox.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AdvHttpRequesterTest {

    private AdvHttpRequester requester;
    private HttpServer server;
    /**
     * Incremented on server threads and read by the test, hence atomic; a test sets it to 1
     * beforehand to skip the delayed first answer.
     */
    private final AtomicInteger hits = new AtomicInteger();

    /** A server whose first answer comes too late for a 200 ms read timeout, and 404 on /missing. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when baseUrl is built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the first request sleeps, for 600 ms, three times the 200 ms read timeout the
            // tests use; any repeat is answered at once.
            if (hits.incrementAndGet() == 1) {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException ignored) {
                }
            }
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, -1);
            exchange.close();
        });
        // With a pool, a repeated request is served while the first handler is still sleeping
        // instead of queuing behind it.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        app().getConfiguration().baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        requester = app().getAdvHttpRequester();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void headersCarryAuthorizationPassphraseAndTheJoinedCookies() {
        requester.setAuthorization("user", "pass");
        requester.setPassphrase("key");
        final CookieManager cookies = (CookieManager) CookieHandler.getDefault();
        cookies.getCookieStore().add(URI.create("http://127.0.0.1/"), new HttpCookie("a", "1"));
        cookies.getCookieStore().add(URI.create("http://127.0.0.1/"), new HttpCookie("b", "2"));

        final Map<String, String> headers = requester.computeHeaders();
        assertEquals("Basic dXNlcjpwYXNz", headers.get("Authorization"));
        assertEquals("key", headers.get("X-Passphrase"));
        // Cookies are joined in store order, each followed by "; ", including the last.
        assertEquals("a=1; b=2; ", headers.get("Cookie"));
        assertEquals(app().getConfiguration().userAgent, headers.get("User-Agent"));
    }

    @Test
    public void checkRejectsAnErrorStatus() {
        // Starting at 1 makes this request count 2, so it is answered without delay.
        hits.set(1);
        try {
            requester.check(requester.get("/missing"));
            fail();
        } catch (AdvHttpException e) {
            assertEquals(404, e.getHttpRequest().code());
            // The exception message is the method followed by the full URL.
            assertEquals("GET " + app().getConfiguration().baseUrl + "/missing", e.getMessage());
        }
    }

    @Test
    public void aTimedOutGetIsRepeatedOnce() {
        // The supplier lets checkAndRepeat build a fresh request. The first GET times out after
        // 200 ms and the repeat gets 200, so the server saw 2 hits.
        final HttpRequest request = requester.checkAndRepeat(() -> requester.get("/slow").readTimeout(200));
        assertEquals(200, request.code());
        assertEquals(2, hits.get());
    }

    @Test
    public void aTimedOutPostIsNotRepeatedAndFails() {
        try {
            requester.checkAndRepeat(() -> requester.post("/slow").readTimeout(200));
            fail();
        } catch (Exception e) {
            // A POST gets one attempt only: the timeout surfaces as AdvHttpException and hits
            // stays at 1.
            assertTrue(e instanceof AdvHttpException);
            assertEquals(1, hits.get());
        }
    }
}
