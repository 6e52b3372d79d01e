package com.android.LGSetupWizard;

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
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTPS host that the app names, played on loopback only: while open, the JVM's proxy
 * selector carries the app's connections here; this server tunnels those to its host alone,
 * speaks TLS under a self-signed certificate made for the host by the JDK's keytool (trusted by
 * HTTPS connections while open), and answers each request (its head and body) through `answer`,
 * which gives the status line's code and text and the reply body.
 */
public final class LoopbackHttps implements AutoCloseable {
    private static final char[] PASS = "loopback".toCharArray();

    private final String mHost;
    private final BiFunction<String, String, String[]> mAnswer;
    private final ServerSocket mServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
    private final SSLSocketFactory mServerTls;
    private final ProxySelector mOldSelector = ProxySelector.getDefault();
    private final SSLSocketFactory mOldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    public LoopbackHttps(String host, BiFunction<String, String, String[]> answer)
            throws Exception {
        mHost = host;
        mAnswer = answer;
        File store = File.createTempFile("host", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "host", "-keyalg", "EC", "-validity", "2",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASS))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance(store, PASS);
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASS);
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);
        mServerTls = server.getSocketFactory();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(keys);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);

        Thread thread = new Thread(this::serve, "loopback-https");
        thread.setDaemon(true);
        thread.start();
        ProxySelector.setDefault(ProxySelector.of((InetSocketAddress) mServer.getLocalSocketAddress()));
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    /** The first group of the regex in the text (multi-line), or null. */
    public static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    /** Reads a request's head up to and with its empty line, byte by byte. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
            head.append((char) c);
        }
        return head.toString();
    }

    private void serve() {
        while (!mServer.isClosed()) {
            try (Socket plain = mServer.accept()) {
                if (!head(plain.getInputStream()).startsWith("CONNECT " + mHost + ":443 ")) {
                    continue;
                }
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(UTF_8));
                try (SSLSocket tls = (SSLSocket) mServerTls.createSocket(plain, mHost, 443, false)) {
                    tls.setUseClientMode(false);
                    String head = head(tls.getInputStream());
                    String length = find(head, "^Content-Length: (\\d+)");
                    String body = length == null ? "" : new String(
                            tls.getInputStream().readNBytes(Integer.parseInt(length)), UTF_8);
                    String[] reply = mAnswer.apply(head, body);
                    byte[] content = reply[1].getBytes(UTF_8);
                    tls.getOutputStream().write(("HTTP/1.1 " + reply[0] + "\r\nContent-Length: "
                            + content.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
                    tls.getOutputStream().write(content);
                    tls.getOutputStream().flush();
                }
            } catch (IOException | RuntimeException e) {
                // that call ended; take the next
            }
        }
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(mOldSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(mOldFactory);
        mServer.close();
    }
}
