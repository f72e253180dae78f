// Stand-in for the network between the app and the outside servers on the placeholder hosts the code
// names (api.example, skills.example, device-setup.example, ...): one local server on a free port that
// the app's HTTP clients use as their proxy (start() sets http(s).proxyHost/Port). It answers CONNECT,
// speaks TLS with the certificate in stubs/resources/hosts.p12 (made once with keytool, its SAN lists
// each placeholder host; start() makes the clients trust it through javax.net.ssl.trustStore) and hands
// each request to the handler served for its host. A host with no handler is refused.
package com.tencent.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class HostsServer {
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params; // query and form fields, URL-decoded
        public final String body;

        Request(String method, String host, String path, Map<String, String> params, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.body = body;
        }
    }

    /** Returns the 200 response body (JSON text, or a byte[] sent as it is); throw to answer 500; return null to answer 404. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static ServerSocket server;
    private static SSLContext tls;
    private static String trustStore;

    public static synchronized void start() {
        if (server == null) {
            try {
                char[] password = "changeit".toCharArray();
                File store = File.createTempFile("hosts", ".p12");
                store.deleteOnExit();
                try (InputStream in = HostsServer.class.getResourceAsStream("/hosts.p12")) {
                    Files.copy(in, store.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, password);
                tls = SSLContext.getInstance("TLS"); // Conscrypt's under Robolectric, as the client's
                tls.init(kmf.getKeyManagers(), null, null);
                trustStore = store.getPath();
                server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (Exception e) {
                throw new RuntimeException("hosts server: " + e, e);
            }
            Thread accept = new Thread(HostsServer::accept, "hosts-server");
            accept.setDaemon(true);
            accept.start();
        }
        String port = String.valueOf(server.getLocalPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", trustStore);
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static void serve(String host, Handler handler) {
        handlers.put(host, handler);
    }

    private static void accept() {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> connection(socket), "hosts-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void connection(Socket raw) {
        try (Socket socket = raw) {
            InputStream in = socket.getInputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            if (line[0].equals("CONNECT")) {
                String host = line[1].substring(0, line[1].lastIndexOf(':'));
                if (!handlers.containsKey(host)) {
                    respond(socket.getOutputStream(), 404, "");
                    return;
                }
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, true);
                ssl.setUseClientMode(false);
                try (SSLSocket s = ssl) {
                    in = s.getInputStream();
                    String[] inner = readLine(in).split(" ");
                    exchange(inner[0], host, inner[1], readHeaders(in), in, s.getOutputStream());
                }
            } else {
                URI uri = URI.create(line[1]); // a proxy is sent the absolute URL
                String target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                exchange(line[0], uri.getHost(), target, headers, in, socket.getOutputStream());
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private static void exchange(String method, String host, String target, Map<String, String> headers,
                                 InputStream in, OutputStream out) throws IOException {
        // Only a body with a Content-Length header is read here. An HTTP/1.1 server must also
        // accept a chunked request body, but this stub does not decode one. A chunked request
        // therefore reaches its handler with an empty body and no form fields.
        byte[] bytes = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        for (int n = 0; n < bytes.length; ) {
            int r = in.read(bytes, n, bytes.length - n);
            if (r < 0) break;
            n += r;
        }
        String body = new String(bytes, StandardCharsets.UTF_8);
        int q = target.indexOf('?');
        Map<String, String> params = new LinkedHashMap<>();
        if (q >= 0) decode(target.substring(q + 1), params);
        if (headers.getOrDefault("content-type", "").contains("x-www-form-urlencoded")) decode(body, params);
        Handler handler = handlers.get(host);
        Object answer;
        int code;
        try {
            answer = handler == null ? null : handler.handle(
                    new Request(method, host, q >= 0 ? target.substring(0, q) : target, params, body));
            code = answer == null ? 404 : 200;
        } catch (Exception e) {
            answer = String.valueOf(e);
            code = 500;
        }
        respond(out, code, answer == null ? "" : answer);
    }

    private static void respond(OutputStream out, int code, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Internal Server Error";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + (body instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8") + "\r\n"
                + "Content-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(b);
        out.flush();
    }

    private static void decode(String form, Map<String, String> into) {
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                try {
                    into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
            int i = h.indexOf(':');
            if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
        }
        return headers;
    }

    /** Reads one line byte by byte, so nothing past the proxy's header is taken from the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("closed");
            if (c != '\r') b.write(c);
        }
        return b.toString("UTF-8");
    }
}
