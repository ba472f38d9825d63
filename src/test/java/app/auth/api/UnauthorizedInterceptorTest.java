/*
 * Runs UnauthorizedInterceptor as an OkHttp network interceptor against an in-process JDK
 * HttpServer that gzips every response. setUp starts the server with one handler, which compresses
 * whatever the body field holds and sends it with the status field. call sets those two fields,
 * builds a client with the interceptor and sends a GET. One test checks that a normal gzip body
 * reaches the caller unchanged. The other checks that a 403 carrying the missing-token message
 * reaches the caller as a 401 with a fixed JSON body.
 */
package app.auth.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * UnauthorizedInterceptor as ZalteVelApiFactory adds it (a network interceptor, so it sees the
 * body as sent), against a server that answers gzip, as OkHttp asks it to.
 */
public class UnauthorizedInterceptorTest {

    private HttpServer server;

    /**
     * The status and body the handler answers with: call sets them before each request, and the
     * server's thread reads them when that request arrives.
     */
    private int status;

    private String body;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which call reads back through getAddress. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The body is compressed into memory first so its exact compressed length can go into
            // sendResponseHeaders. The try block closes the gzip stream, which writes its trailer
            // before size() is read.
            try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
                gzip.write(body.getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Because the body is marked as gzip, OkHttp decompresses it only after the network
            // interceptors have run, so the interceptor sees the compressed bytes.
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(status, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                bytes.writeTo(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, with no grace period for open exchanges.
        server.stop(0);
    }

    private Response call(int status, String body) throws IOException {
        this.status = status;
        this.body = body;
        // A new client for each call, so every request passes through only this interceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new UnauthorizedInterceptor(null))
                .build();
        return client.newCall(new Request.Builder()
                .url("http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/vehicles").build()).execute();
    }

    @Test
    public void gzipBodyComesThroughWhole() throws IOException {
        try (Response response = call(200, "{\"Success\":true,\"ReturnCode\":0}")) {
            assertEquals(200, response.code());
            assertEquals("{\"Success\":true,\"ReturnCode\":0}", response.body().string());
        }
    }

    @Test
    public void gzipMissingTokenBecomesA401() throws IOException {
        // The 401 and the synthesized body can only appear if the interceptor reads the message
        // through the gzip encoding.
        try (Response response = call(403, "{\"Message\":\"Missing access token\"}")) {
            assertEquals(401, response.code());
            assertEquals("{\"Success\":false,\"ReturnCode\":401}", response.body().string());
        }
    }
}
