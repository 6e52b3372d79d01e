package com.android.LGSetupWizard.vzw;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the carrier's order lookup service, on loopback only. The JVM's proxy setting
 * sends the app's HTTPS call here (CONNECT), where it is answered under a self-signed key for
 * the host name the app names. Each LookupOrder with the right Basic credentials gets the order
 * kept for the request's IMSI.
 */
final class EasServer implements AutoCloseable {
    static final String HOST = "eas.carrier.example";
    /** Orders by IMSI: the reply's serviceBody elements. */
    final Map<String, String> orders = new HashMap<>();
    volatile String lastBody;

    private final String mAuth;
    private final ServerSocket mSocket;
    private final SSLSocketFactory mTls;
    private final ProxySelector mOldProxy = ProxySelector.getDefault();
    private final SSLSocketFactory mOldTls = HttpsURLConnection.getDefaultSSLSocketFactory();

    EasServer(String user, String password) throws Exception {
        mAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(UTF_8));
        File store = File.createTempFile("eas", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] pw = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "eas", "-keyalg", "RSA", "-validity", "2",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance(store, pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, pw);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        mTls = server.getSocketFactory();

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("eas", keys.getCertificate("eas"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);

        mSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
        ProxySelector.setDefault(ProxySelector.of(
                (InetSocketAddress) mSocket.getLocalSocketAddress()));
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
            head.append((char) c);
        }
        return head.toString();
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private void serve() {
        while (!mSocket.isClosed()) {
            try (Socket plain = mSocket.accept()) {
                if (!head(plain.getInputStream()).startsWith("CONNECT " + HOST + ":443 ")) {
                    continue;
                }
                plain.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes(UTF_8));
                SSLSocket tls = (SSLSocket) mTls.createSocket(plain, HOST, 443, false);
                tls.setUseClientMode(false);
                String head = head(tls.getInputStream());
                String body = new String(tls.getInputStream().readNBytes(
                        Integer.parseInt(find(head, "^Content-Length: (\\d+)"))), UTF_8);
                lastBody = body;
                String reply = "";
                String status = "401 Unauthorized";
                if (head.startsWith("POST /eas-ws/EASSelfActivation/LookupOrder ")
                        && mAuth.equals(find(head, "^Authorization: ([^\r]*)"))) {
                    status = "200 OK";
                    String order = orders.get(find(body, "<imsi>(.*)</imsi>"));
                    reply = "<service><serviceHeader><requestID>" + find(body, "<requestID>(.*)<")
                            + "</requestID><statusCode>" + (order == null ? "00001" : "00000")
                            + "</statusCode></serviceHeader><serviceBody>"
                            + (order == null ? "<orderFound>N</orderFound>" : order)
                            + "</serviceBody></service>";
                }
                byte[] out = reply.getBytes(UTF_8);
                tls.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Type: application/xml"
                        + "\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n")
                        .getBytes(UTF_8));
                tls.getOutputStream().write(out);
                tls.close();
            } catch (IOException | RuntimeException e) {
                // the call ended; wait for the next one
            }
        }
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(mOldProxy);
        HttpsURLConnection.setDefaultSSLSocketFactory(mOldTls);
        mSocket.close();
    }
}
