package com.android.LGSetupWizard.us;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.*;

/**
 * A web site on loopback playing an HTTPS host: the JVM's proxy selector carries connections to
 * this server, which opens tunnels to that host only, speaks TLS with a certificate made for
 * the host (trusted by HTTPS connections while open) and answers each GET with `status`.
 */
final class LoopbackSite implements AutoCloseable {
    private static final String PASS = "loopback";
    private static KeyStore sKeys;

    final List<String> requests = new CopyOnWriteArrayList<>();
    volatile int status = 200;

    private final String mHost;
    private final ServerSocket mServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
    private final SSLContext mServerTls = SSLContext.getInstance("TLS", "SunJSSE");
    private final ProxySelector mOldSelector = ProxySelector.getDefault();
    private final SSLSocketFactory mOldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    LoopbackSite(String host) throws Exception {
        mHost = host;
        if (sKeys == null) {
            sKeys = certificateFor(host);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(sKeys, PASS.toCharArray());
        mServerTls.init(kmf.getKeyManagers(), null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(sKeys);
        SSLContext clientTls = SSLContext.getInstance("TLS", "SunJSSE");
        clientTls.init(null, tmf.getTrustManagers(), null);
        Thread thread = new Thread(this::serve, "loopback-site");
        thread.setDaemon(true);
        thread.start();

        ProxySelector.setDefault(
                ProxySelector.of((InetSocketAddress) mServer.getLocalSocketAddress()));
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
    }

    /** A key and self-signed certificate naming the host, made by the JDK's keytool. */
    private static KeyStore certificateFor(String host) throws Exception {
        File file = new File(Files.createTempDirectory("site").toFile(), "site.p12");
        Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "site", "-keyalg", "EC", "-dname", "CN=" + host,
                "-ext", "SAN=dns:" + host, "-validity", "2", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASS.toCharArray());
        }
        file.delete();
        return keys;
    }

    private void serve() {
        while (!mServer.isClosed()) {
            try (Socket plain = mServer.accept()) {
                if (!head(plain.getInputStream()).startsWith("CONNECT " + mHost + ":443 ")) {
                    continue;
                }
                write(plain, "HTTP/1.1 200 Connection established\r\n\r\n");
                try (SSLSocket tls = (SSLSocket) mServerTls.getSocketFactory()
                        .createSocket(plain, mHost, 443, false)) {
                    tls.setUseClientMode(false);
                    requests.add(head(tls.getInputStream()));
                    write(tls, "HTTP/1.1 " + status + " Status\r\nContent-Length: 0\r\n"
                            + "Connection: close\r\n\r\n");
                }
            } catch (IOException e) {
                // the client went away; serve the next one
            }
        }
    }

    private static void write(Socket socket, String text) throws IOException {
        socket.getOutputStream().write(text.getBytes(StandardCharsets.US_ASCII));
        socket.getOutputStream().flush();
    }

    /** Reads a request's head up to its empty line; gives its request line and Host line. */
    @SuppressWarnings("deprecation") // byte by byte: reads nothing past the head
    private static String head(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        String head = data.readLine();
        for (String line = data.readLine(); line != null && !line.isEmpty(); line = data.readLine()) {
            head += line.startsWith("Host:") ? " " + line : "";
        }
        return head == null ? "" : head;
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(mOldSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(mOldFactory);
        mServer.close();
    }
}
