/*
 * Stands in for the app's status API server (and the host of its logo): serves the paths of
 * app.api.StatusApi and /logo.png over HTTPS on 127.0.0.1, from the data.json and logo.png beside
 * this class.
 */
package stubs.server;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.Okio;

/**
 * GET api/status gives the newest status of each line (by criado, then id), ordered by line code;
 * api/status/id/{id} one status; api/status/codigo/{codigo} the ids of that line's statuses,
 * newest first; geo/stations.json the stations; logo.png the logo. POST fcm/register and
 * fcm/unregister add and remove the token of the body. Anything else is a 404.
 */
public final class StatusServer implements Closeable {

    public static final String TRUST_STORE_PASSWORD = "changeit";

    private static final String JSON = "application/json; charset=utf-8";

    /** One entry of data.json's "statuses"; the field names are the wire names. */
    static final class StatusEntry {
        Long id;
        Long codigo;
        String situacao;
        String descricao;
        Date criado;
        Date modificado;
    }

    /** One entry of data.json's "stations". */
    static final class StationEntry {
        Long codigo;
        Double lat;
        Double lon;
        String nome;
        String sigla;
    }

    static final class Data {
        List<StatusEntry> statuses;
        List<StationEntry> stations;
    }

    static final class TokenBody {
        String token;
    }

    private static final Comparator<StatusEntry> NEWEST_FIRST = (a, b) -> {
        final int byDate = b.criado.compareTo(a.criado);
        return byDate != 0 ? byDate : b.id.compareTo(a.id);
    };

    private final Moshi moshi = new Moshi.Builder()
            .add(Date.class, new Rfc3339DateJsonAdapter().nullSafe())
            .build();
    private final Set<String> tokens = Collections.synchronizedSet(new LinkedHashSet<>());
    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile String failing;
    private final MockWebServer server = new MockWebServer();
    private final Data data;
    private final byte[] logo;
    private File trustStore;

    private StatusServer() throws IOException {
        data = moshi.adapter(Data.class).fromJson(Okio.buffer(Okio.source(resource("data.json"))));
        logo = Okio.buffer(Okio.source(resource("logo.png"))).readByteArray();
    }

    /**
     * Binds 127.0.0.1 on a free port, serving HTTPS with a new self-signed certificate for
     * 127.0.0.1 and localhost, and makes clients built from now on in this JVM trust it (see
     * {@link #close()}).
     */
    public static StatusServer start() throws IOException {
        final StatusServer statusServer = new StatusServer();
        final HeldCertificate certificate = new HeldCertificate.Builder()
                .rsa2048()
                .commonName("127.0.0.1")
                .addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost")
                .build();
        final HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        statusServer.server.useHttps(serverCertificates.sslSocketFactory(), false);
        statusServer.server.setDispatcher(statusServer.new StatusDispatcher());
        statusServer.server.start(InetAddress.getByName("127.0.0.1"), 0);
        statusServer.trust(certificate);
        return statusServer;
    }

    /** "127.0.0.1:PORT", the value for the remote config key default_hostname. */
    public String hostAndPort() {
        return "127.0.0.1:" + server.getPort();
    }

    /** The https URL of a path on this server, e.g. url("logo.png"). */
    public String url(String path) {
        return "https://" + hostAndPort() + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** A snapshot of the registered tokens, in the order they were first registered. */
    public Set<String> tokens() {
        synchronized (tokens) {
            return new LinkedHashSet<>(tokens);
        }
    }

    /** A snapshot of the requests received so far, oldest first. */
    public List<RecordedRequest> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * From now on answers the requests whose path starts with pathPrefix with a body that is not
     * JSON, as a broken server would; null answers every request again.
     */
    public void failRequests(String pathPrefix) {
        failing = pathPrefix;
    }

    /** The PKCS12 trust store holding this server's certificate (password TRUST_STORE_PASSWORD). */
    public File trustStore() {
        return trustStore;
    }

    /**
     * Stops the server; clears the javax.net.ssl.trustStore properties if they still name this
     * server's trust store, and deletes it.
     */
    @Override
    public void close() throws IOException {
        server.shutdown();
        if (trustStore.getPath().equals(System.getProperty("javax.net.ssl.trustStore"))) {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
        }
        trustStore.delete();
    }

    /**
     * Writes the certificate into a new PKCS12 file (the JDK caches a loaded store by name) and
     * names it as the JVM-wide trust store.
     */
    private void trust(HeldCertificate certificate) throws IOException {
        trustStore = File.createTempFile("status-server-", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("status-server", certificate.certificate());
            keyStore.store(out, TRUST_STORE_PASSWORD.toCharArray());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static InputStream resource(String name) throws IOException {
        final InputStream in = StatusServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource stubs/server/" + name);
        }
        return in;
    }

    private final class StatusDispatcher extends Dispatcher {

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            requests.add(request);
            String path = request.getPath();
            final String failing = StatusServer.this.failing;
            if (failing != null && path.startsWith(failing)) {
                // A POST's answer is not read (Call<Void>): its 204 with a body fails it instead.
                return new MockResponse().setResponseCode("POST".equals(request.getMethod()) ? 204 : 200)
                        .setBody("<html>unavailable</html>");
            }
            final int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            final boolean get = "GET".equals(request.getMethod());
            final boolean post = "POST".equals(request.getMethod());
            if (get && path.equals("/api/status")) {
                return json(List.class, StatusEntry.class, latestPerLine());
            }
            if (get && path.startsWith("/api/status/id/")) {
                final Long id = parseId(path.substring("/api/status/id/".length()));
                for (StatusEntry status : data.statuses) {
                    if (status.id.equals(id)) {
                        return json(StatusEntry.class, null, status);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
            if (get && path.startsWith("/api/status/codigo/")) {
                final Long code = parseId(path.substring("/api/status/codigo/".length()));
                if (code == null) {
                    return new MockResponse().setResponseCode(404);
                }
                final List<StatusEntry> ofLine = new ArrayList<>();
                for (StatusEntry status : data.statuses) {
                    if (status.codigo.equals(code)) {
                        ofLine.add(status);
                    }
                }
                ofLine.sort(NEWEST_FIRST);
                final List<Map<String, Long>> ids = new ArrayList<>();
                for (StatusEntry status : ofLine) {
                    ids.add(Collections.singletonMap("id", status.id));
                }
                return json(List.class, Types.newParameterizedType(Map.class, String.class, Long.class), ids);
            }
            if (get && path.equals("/geo/stations.json")) {
                return json(List.class, StationEntry.class, data.stations);
            }
            if (get && path.equals("/logo.png")) {
                return new MockResponse()
                        .setHeader("Content-Type", "image/png")
                        .setBody(new Buffer().write(logo));
            }
            if (post && (path.equals("/fcm/register") || path.equals("/fcm/unregister"))) {
                final String token = token(request);
                if (token == null) {
                    return new MockResponse().setResponseCode(400);
                }
                if (path.equals("/fcm/register")) {
                    tokens.add(token);
                } else {
                    tokens.remove(token);
                }
                return new MockResponse().setResponseCode(200);
            }
            return new MockResponse().setResponseCode(404);
        }

        private List<StatusEntry> latestPerLine() {
            final List<StatusEntry> newestFirst = new ArrayList<>(data.statuses);
            newestFirst.sort(NEWEST_FIRST);
            final Map<Long, StatusEntry> byLine = new LinkedHashMap<>();
            for (StatusEntry status : newestFirst) {
                byLine.putIfAbsent(status.codigo, status);
            }
            final List<StatusEntry> latest = new ArrayList<>(byLine.values());
            latest.sort(Comparator.comparing(status -> status.codigo));
            return latest;
        }

        private Long parseId(String text) {
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** The non-empty "token" of the JSON body, or null. */
        private String token(RecordedRequest request) {
            try {
                final TokenBody body = moshi.adapter(TokenBody.class).fromJson(request.getBody().clone());
                return body == null || body.token == null || body.token.isEmpty() ? null : body.token;
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        /** Serializes value as rawType (parameterized by element when not null). */
        private MockResponse json(Class<?> rawType, java.lang.reflect.Type element, Object value) {
            final java.lang.reflect.Type type = element == null
                    ? rawType : Types.newParameterizedType(rawType, element);
            final JsonAdapter<Object> adapter = moshi.adapter(type);
            return new MockResponse()
                    .setHeader("Content-Type", JSON)
                    .setBody(adapter.toJson(value));
        }
    }

    /** Starts the server, prints its address and trust store, and runs until killed. */
    public static void main(String[] args) throws Exception {
        final StatusServer statusServer = start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                statusServer.close();
            } catch (IOException ignored) {
                // exiting anyway
            }
        }));
        System.out.println("Status server: " + statusServer.url(""));
        System.out.println("Trust store: " + statusServer.trustStore() + " (PKCS12, password "
                + TRUST_STORE_PASSWORD + ")");
        new CountDownLatch(1).await();
    }
}
