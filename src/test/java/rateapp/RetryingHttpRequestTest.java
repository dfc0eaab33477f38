package rateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import forgetserver.ForgetServer;

@RunWith(RobolectricTestRunner.class)
public class RetryingHttpRequestTest {
    private final SSLSocketFactory systemFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final Context context = RuntimeEnvironment.getApplication();
    private ForgetServer server;

    @Before
    public void startServer() throws Exception {
        server = new ForgetServer(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext.getSocketFactory());
    }

    @After
    public void stopServer() {
        HttpsURLConnection.setDefaultSSLSocketFactory(systemFactory);
        server.stop();
    }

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
        server.busyAnswers = 2;
        assertEquals(new HttpResponse("error 503", 503), post(server.url(), 1, "app=a&tp=g&id=8"));
        assertEquals(1, server.deletionRequests.size());
    }

    @Test
    public void otherStatusReturnsTheErrorBodyAtOnce() {
        server.busyAnswers = 0;
        assertEquals(new HttpResponse("error 400", 400), post(server.url(), 0, "id=7"));
    }

    @Test
    public void noResponseGivesCodesOneAndTwo() {
        HttpResponse plainHttp = post(server.url().replace("https", "http"), 0, "app=a&tp=g&id=7");
        assertEquals(1, plainHttp.code);
        assertTrue(plainHttp.body, plainHttp.body.contains("ClassCastException"));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        assertEquals(2, post(server.url(), 0, "app=a&tp=g&id=7").code);
        assertTrue(server.deletionRequests.isEmpty());
    }
}
