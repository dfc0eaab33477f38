/*
 * Runs RetryingHttpRequest against a fresh ForgetServer per test on a loopback port. The default
 * HTTPS socket factory is swapped for one that trusts that server's own certificate, and it is
 * restored afterwards. Each test sends a form body through post and checks the returned
 * HttpResponse: the 200 body, 503 answers retried up to maxRetries, other statuses returned as
 * they are, code 1 for a failed exchange and code 2 with no network.
 */
package rateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import forgetserver.ForgetServer;

@RunWith(RobolectricTestRunner.class)
public class RetryingHttpRequestTest {
    /**
     * Saved before any test changes it, so stopServer can put it back and later HTTPS connections
     * in the same JVM do not trust only a stopped server's certificate.
     */
    private final SSLSocketFactory systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final Context context = RuntimeEnvironment.getApplication();
    private ForgetServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reads back the port actually bound.
        server = new ForgetServer(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext.getSocketFactory());
    }

    @After
    public void stopServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
        server.stop();
    }

    /**
     * Builds a new request for each call with the given URL, retry count and form body, method
     * "post" and no extra headers; invoke hands back its HttpResponse.
     */
    private HttpResponse post(String url, int maxRetries, String body) {
        return new RetryingHttpRequest(null, new NetworkHelper(context), url, maxRetries, 2000, 5000, false,
                Collections.emptyMap(), "post", body).invoke();
    }

    @Test
    public void okAnswerReturnsItsBody() {
        assertEquals(new HttpResponse("deleted", 200), post(server.url(), 1, "app=a&tp=g&id=7"));
        assertEquals("app=a&tp=g&id=7", server.deletionRequests.get(0));
    }

    @Test
    public void retryableStatusIsRetriedAndTheLastOneReturned() {
        server.busyAnswers = 1;
        assertEquals(200, post(server.url(), 1, "app=a&tp=g&id=7").code);
        // With maxRetries 1, one 503 is followed by a 200, but two 503s use up both attempts, so
        // the last 503 comes back. Only the first call's deletion is recorded, hence a list of
        // one.
        server.busyAnswers = 2;
        assertEquals(new HttpResponse("error 503", 503), post(server.url(), 1, "app=a&tp=g&id=8"));
        assertEquals(1, server.deletionRequests.size());
    }

    @Test
    public void otherStatusReturnsTheErrorBodyAtOnce() {
        // The body id=7 has no app or tp, so the server's pattern rejects it with 400.
        server.busyAnswers = 0;
        assertEquals(new HttpResponse("error 400", 400), post(server.url(), 0, "id=7"));
    }

    @Test
    public void okWhoseBodyCannotBeReadThenNoAnswerIsNoSuccess() throws Exception {
        // The first answer is a 200 labelled gzip whose body is not gzip; later requests get no answer.
        HttpsServer gzip = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Reusing ForgetServer's SSL context means the factory set in startServer also trusts this
        // second server.
        gzip.setHttpsConfigurator(new HttpsConfigurator(server.sslContext));
        AtomicInteger requests = new AtomicInteger();
        gzip.createContext("/forget", exchange -> {
            if (requests.getAndIncrement() == 0) {
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                // Seven bytes of plain "deleted" under a gzip label, so decoding the 200 body
                // fails.
                exchange.sendResponseHeaders(200, 7);
                exchange.getResponseBody().write("deleted".getBytes(StandardCharsets.UTF_8));
            }
            // Later requests are closed with no status sent, so the client gets no response.
            exchange.close();
        });
        gzip.start();
        try {
            HttpResponse response = post("https://127.0.0.1:" + gzip.getAddress().getPort() + "/forget", 1, "app=a&tp=g&id=7");
            assertEquals(1, response.code);
            // More than one request shows that the unreadable 200 led to another attempt; the
            // final result is code 1.
            assertTrue(requests.get() > 1);
        } finally {
            gzip.stop(0);
        }
    }

    @Test
    public void noResponseGivesCodesOneAndTwo() {
        // An http URL gives a connection that is not an HttpsURLConnection; the request reports
        // the resulting ClassCastException as code 1, with its text in the body.
        HttpResponse plainHttp = post(server.url().replace("https", "http"), 0, "app=a&tp=g&id=7");
        assertEquals(1, plainHttp.code);
        assertTrue(plainHttp.body, plainHttp.body.contains("ClassCastException"));
        // Robolectric's shadow then reports no networks, and the request returns code 2; neither
        // call reaches the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        assertEquals(2, post(server.url(), 0, "app=a&tp=g&id=7").code);
        assertTrue(server.deletionRequests.isEmpty());
    }
}
