package com.android.LGSetupWizard.us;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * A web site on loopback playing the named HTTPS host: the JVM's proxy selector carries
 * connections for that host (and only it) to this server, which opens the tunnel, speaks TLS
 * with a certificate made for the host (trusted by this JVM's HTTPS connections while open) and
 * answers each GET with the status it is given. Nothing leaves the machine.
 */
final class LoopbackSite implements AutoCloseable {
    private static final char[] PASS = "loopback".toCharArray();
    private static KeyStore sKeys;

    final List<String> requests = new CopyOnWriteArrayList<>();
    volatile int status = 200;

    private final String mHost;
    private final ServerSocket mServer;
    private final SSLContext mServerTls;
    private final ProxySelector mOldSelector = ProxySelector.getDefault();
    private final SSLSocketFactory mOldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    LoopbackSite(String host) throws Exception {
        mHost = host;
        if (sKeys == null) {
            sKeys = certificateFor(host);
        }
        KeyStore keys = sKeys;
        mServerTls = SSLContext.getInstance("TLS", "SunJSSE");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASS);
        mServerTls.init(kmf.getKeyManagers(), null, null);
        SSLContext clientTls = SSLContext.getInstance("TLS", "SunJSSE");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(keys);
        clientTls.init(null, tmf.getTrustManagers(), null);

        mServer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "loopback-site");
        thread.setDaemon(true);
        thread.start();

        final Proxy proxy = new Proxy(Proxy.Type.HTTP, mServer.getLocalSocketAddress());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(
                        mHost.equalsIgnoreCase(uri.getHost()) ? proxy : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
    }

    /** A key and self-signed certificate naming the host, made by the JDK's keytool. */
    private static KeyStore certificateFor(String host) throws Exception {
        File dir = Files.createTempDirectory("site").toFile();
        File file = new File(dir, "site.p12");
        Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "site", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", new String(PASS), "-keypass", new String(PASS))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, PASS);
        }
        file.delete();
        dir.delete();
        return keys;
    }

    private void serve() {
        while (!mServer.isClosed()) {
            try (Socket plain = mServer.accept()) {
                String connect = head(plain.getInputStream());
                if (!connect.startsWith("CONNECT " + mHost + ":443 ")) {
                    plain.getOutputStream().write(
                            "HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    continue;
                }
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                try (SSLSocket tls = (SSLSocket) mServerTls.getSocketFactory()
                        .createSocket(plain, mHost, 443, false)) {
                    tls.setUseClientMode(false);
                    requests.add(head(tls.getInputStream()));
                    OutputStream out = tls.getOutputStream();
                    out.write(("HTTP/1.1 " + status + " Status\r\nContent-Length: 0\r\n"
                            + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            } catch (IOException e) {
                // the client went away; serve the next one
            }
        }
    }

    /** Reads a request's head (up to the empty line); gives its request line and Host. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c != '\n') {
                if (c != '\r') {
                    line.append((char) c);
                }
                continue;
            }
            if (line.length() == 0) {
                break;
            }
            if (head.length() == 0 || line.toString().regionMatches(true, 0, "Host:", 0, 5)) {
                head.append(head.length() == 0 ? "" : " ").append(line);
            }
            line.setLength(0);
        }
        return head.toString();
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(mOldSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(mOldFactory);
        mServer.close();
    }
}
