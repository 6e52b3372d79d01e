package com.android.LGSetupWizard.vzw;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.*;

import javax.net.ssl.*;

/**
 * Stand-in for the carrier's order lookup, on loopback only: the JVM's proxy setting sends the
 * app's HTTPS call here, answered under a self-signed key for the host the app names.
 */
final class EasServer implements AutoCloseable {
    static final String HOST = "eas.carrier.example";
    /** Orders by IMSI: the reply's elements. */
    final Map<String, String> orders = new HashMap<>();

    private final String mAuth;
    private final ServerSocket mSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    private final SSLSocketFactory mTls;
    private final ProxySelector mOldProxy = ProxySelector.getDefault();
    private final SSLSocketFactory mOldTls = HttpsURLConnection.getDefaultSSLSocketFactory();

    EasServer(String user, String password) throws Exception {
        mAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(UTF_8));
        File store = File.createTempFile("eas", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] pw = "changeit".toCharArray();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "eas", "-keyalg", "RSA", "-validity", "2", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST, "-keystore", store.getPath(), "-storepass", "changeit")
                .inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance(store, pw);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, pw);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        mTls = server.getSocketFactory();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        tmf.init(keys);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);

        Thread thread = new Thread(this::serve);
        thread.setDaemon(true);
        thread.start();
        ProxySelector.setDefault(ProxySelector.of((InetSocketAddress) mSocket.getLocalSocketAddress()));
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
                String reply = "";
                String status = "401 Unauthorized";
                if (head.startsWith("POST /eas-ws/EASSelfActivation/LookupOrder ")
                        && mAuth.equals(find(head, "^Authorization: ([^\r]*)"))) {
                    status = "200 OK";
                    String order = orders.get(find(body, "<imsi>(.*)</imsi>"));
                    reply = "<service><requestID>" + find(body, "<requestID>(.*)<") + "</requestID>"
                            + (order == null ? "<orderFound>N</orderFound>" : order) + "</service>";
                }
                tls.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Type: application/xml"
                        + "\r\nContent-Length: " + reply.getBytes(UTF_8).length
                        + "\r\nConnection: close\r\n\r\n" + reply).getBytes(UTF_8));
                tls.close();
            } catch (IOException | RuntimeException e) {
                // that call ended; take the next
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
