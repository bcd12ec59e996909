/*
 * Stand-in for the vendor cloud (R.string.cloud_url, http://127.0.0.1:8081/api/), which checks the
 * basic authentication credentials of R.string.cloud_username and cloud_password:
 *   POST /api/activate           always refuses (the licence check stays in force): the activation
 *                                code is not known, error code 200
 *   POST /api/notifyonline       the log level to keep logs at (3, all) and "not active"
 *   POST /api/log                keeps the logs, in <standins dir>/cloud-logs.json
 *   POST /api/checkForAppUpdate  offers the newest file put in <standins dir>/updates, with its MD5
 *   GET  /updates/<file>         that file
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class CloudServer {

    public static final int PORT = 8081;
    private static final String CREDENTIALS = "Basic " + Base64.getEncoder().encodeToString("esdc:esdc".getBytes(StandardCharsets.UTF_8));
    private static final int LOG_LEVEL = 3;

    private final Gson gson = new Gson();
    private final Path logs;
    private final Path updates;

    CloudServer(Path dir) {
        logs = dir.resolve("cloud-logs.json");
        updates = dir.resolve("updates");
    }

    void start() throws IOException {
        Files.createDirectories(updates);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/api/", exchange -> {
            if (!CREDENTIALS.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                StandIns.send(exchange, 401, "{}");
                return;
            }
            JsonObject request = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            switch (exchange.getRequestURI().getPath()) {
                case "/api/activate":
                    StandIns.send(exchange, 400, gson.toJson(Map.of("errorCode", 200, "errorMessage", "The activation code is not known")));
                    break;
                case "/api/notifyonline":
                    StandIns.send(exchange, 200, gson.toJson(Map.of("debug", LOG_LEVEL, "isActive", 0)));
                    break;
                case "/api/log":
                    keepLogs(request.getAsJsonArray("logs"));
                    StandIns.send(exchange, 200, "{}");
                    break;
                case "/api/checkForAppUpdate":
                    StandIns.send(exchange, 200, appUpdate(exchange));
                    break;
                default:
                    StandIns.send(exchange, 404, "{}");
            }
        });
        server.createContext("/updates/", exchange -> {
            File file = updates.resolve(new File(exchange.getRequestURI().getPath()).getName()).toFile();
            if (!file.isFile()) {
                StandIns.send(exchange, 404, "{}");
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
        server.start();
    }

    private synchronized void keepLogs(JsonArray received) throws IOException {
        JsonArray kept = Files.exists(logs) ? gson.fromJson(Files.readString(logs), JsonArray.class) : new JsonArray();
        kept.addAll(received);
        Files.writeString(logs, gson.toJson(kept));
    }

    private String appUpdate(HttpExchange exchange) throws IOException {
        Optional<Path> newest;
        try (Stream<Path> files = Files.list(updates)) {
            newest = files.filter(Files::isRegularFile).max(Comparator.comparingLong(file -> file.toFile().lastModified()));
        }
        if (newest.isEmpty()) {
            return gson.toJson(Map.of("newVersionExists", 0));
        }
        try {
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(newest.get())));
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/updates/" + newest.get().getFileName();
            return gson.toJson(Map.of("newVersionExists", 1, "appFileDownloadURL", url, "fileMD5Hash", md5));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
