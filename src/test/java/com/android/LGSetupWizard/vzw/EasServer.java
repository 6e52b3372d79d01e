package com.android.LGSetupWizard.vzw;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the carrier's order lookup service, on loopback only: an HTTPS server with a
 * self-signed key for the host name the app names, which the JVM's proxy setting sends it to
 * (a CONNECT tunnel on loopback), so nothing leaves this machine. It checks the Basic
 * credentials and answers each LookupOrder with the order kept for the request's IMSI.
 */
final class EasServer implements AutoCloseable {
    static final String HOST = "eas.carrier.example";
    /** Orders by IMSI: the reply's service body elements, as tag to text. */
    final Map<String, Map<String, String>> orders = new HashMap<>();
    volatile String lastAuthorization;
    volatile String lastBody;

    private final String mCredentials;
    private final HttpsServer mServer;
    private final ServerSocket mProxy;
    private final ProxySelector mOldSelector = ProxySelector.getDefault();
    private final SSLSocketFactory mOldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    EasServer(String user, String password) throws Exception {
        mCredentials = Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        File dir = Files.createTempDirectory("eas").toFile();
        File store = new File(dir, "eas.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "eas", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit",
                "-keypass", "changeit").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("eas", keys.getCertificate("eas"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        mServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        mServer.createContext("/eas-ws/EASSelfActivation/LookupOrder", this::lookup);
        mServer.start();

        mProxy = new ServerSocket(0, 5, loopback);
        Thread accept = new Thread(this::tunnel);
        accept.setDaemon(true);
        accept.start();
        final SocketAddress proxyAddress = mProxy.getLocalSocketAddress();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(HOST.equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, proxyAddress) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    private static String element(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private void lookup(HttpExchange exchange) throws IOException {
        lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        lastBody = body;
        StringBuilder reply = new StringBuilder();
        int status;
        if (!("Basic " + mCredentials).equals(lastAuthorization)) {
            status = 401;
        } else {
            status = 200;
            Map<String, String> order = orders.get(element(body, "imsi"));
            reply.append("<service><serviceHeader><requestID>").append(element(body, "requestID"))
                    .append("</requestID><statusCode>")
                    .append(order != null ? "00000" : "00001").append("</statusCode>");
            if (order == null) {
                reply.append("<errorCode>00001</errorCode>");
            }
            reply.append("</serviceHeader><serviceBody>");
            if (order == null) {
                reply.append("<orderFound>N</orderFound>");
            } else {
                for (Map.Entry<String, String> e : order.entrySet()) {
                    reply.append('<').append(e.getKey()).append('>').append(e.getValue())
                            .append("</").append(e.getKey()).append('>');
                }
            }
            reply.append("</serviceBody></service>");
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The proxy: takes CONNECT HOST:443 and joins it to the HTTPS server. */
    private void tunnel() {
        while (!mProxy.isClosed()) {
            try {
                Socket client = mProxy.accept();
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        client.getInputStream(), StandardCharsets.ISO_8859_1), 1);
                String request = in.readLine();
                for (String line = request; line != null && !line.isEmpty(); line = in.readLine()) {
                }
                if (request == null || !request.startsWith("CONNECT " + HOST + ":443 ")) {
                    client.close();
                    continue;
                }
                Socket server = new Socket(InetAddress.getLoopbackAddress(),
                        mServer.getAddress().getPort());
                client.getOutputStream().write(
                        "HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                pipe(client, server);
                pipe(server, client);
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException ignored) {
                // the other side closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(mOldSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(mOldFactory);
        mProxy.close();
        mServer.stop(0);
    }
}
