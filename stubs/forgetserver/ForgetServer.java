// Stand-in for the data-deletion ("forget") server named by the string pref_policy, which is not here.
package forgetserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS on 127.0.0.1 with a self-signed key made by the JDK's keytool at start. POST /forget with
 * a body "app=<package>&tp=g&id=<id>" is recorded and answered 200; any other body gets 400.
 * While busyAnswers is above 0 each request is answered 503 instead (a server under load).
 */
public final class ForgetServer {
    private static final char[] PASSWORD = "forget".toCharArray();

    /** The deletion requests answered 200, in order. */
    public final List<String> deletionRequests = new CopyOnWriteArrayList<>();
    /** Holds the server's key and trusts its certificate, so a client made from it trusts this server. */
    public final SSLContext sslContext;
    public volatile int busyAnswers;
    private final HttpsServer server;

    public ForgetServer(int port) throws Exception {
        Path keyStoreFile = Files.createTempDirectory("forget").resolve("key.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", keyStoreFile.toString(), "-storetype", "PKCS12",
                "-storepass", new String(PASSWORD), "-alias", "forget", "-keyalg", "RSA", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        Files.delete(keyStoreFile);
        Files.delete(keyStoreFile.getParent());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/forget", this::answer);
        server.start();
    }

    /** The URL to give the app as its forget URL. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/forget";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code;
        if (busyAnswers > 0) {
            busyAnswers--;
            code = 503;
        } else if (exchange.getRequestMethod().equals("POST") && body.matches("app=[^&=]+&tp=g&id=[^&=]+")) {
            deletionRequests.add(body);
            code = 200;
        } else {
            code = 400;
        }
        byte[] answer = (code == 200 ? "deleted" : "error " + code).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Serves on the port given (default 8443, the port of pref_policy) until the process ends. */
    public static void main(String[] args) throws Exception {
        ForgetServer server = new ForgetServer(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Serving " + server.url());
    }
}
