// Stand-in for the company panel, the web server that PanelSyncService talks to (records, roster, novedad
// videos, activation, licence and version checks); it also takes the webhook posts of CloudSyncManager.
// It is a licence server that refuses every activation code and every licence check, always.
// Run on loopback (README): java stubs/panelserver/PanelServer.java [port, 0 = any free] [records.jsonl]
package panelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public final class PanelServer {
    private final HttpServer server;
    private final Path storeFile;
    /** Every record posted, in arrival order: {path, JSON text}. */
    private final List<String[]> records = new ArrayList<>();

    private PanelServer(HttpServer server, Path storeFile) {
        this.server = server;
        this.storeFile = storeFile;
    }

    public static void main(String[] args) throws IOException {
        PanelServer panel = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Paths.get(args[1]) : null);
        String url = "http://127.0.0.1:" + panel.port();
        System.out.println("Panel stand-in listening. Panel URL: " + url + "  Webhook URL: " + url + "/webhook");
    }

    /** Starts the server on 127.0.0.1; records are also appended, a JSON line each, to storeFile when given. */
    public static PanelServer start(int port, Path storeFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PanelServer panel = new PanelServer(server, storeFile);
        server.createContext("/", exchange -> {
            try {
                panel.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return panel;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON texts posted to a path, oldest first. */
    public synchronized List<String> records(String path) {
        List<String> found = new ArrayList<>();
        for (String[] record : records) {
            if (record[0].equals(path)) found.add(record[1]);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String key = exchange.getRequestHeaders().getFirst("X-License-Key");
        if (path.equals("/api/activar")) {
            System.out.println("activation refused: " + new String(body, StandardCharsets.UTF_8));
            reply(exchange, 403, "{\"ok\":false,\"mensaje\":\"Código de activación inválido o vencido\"}");
        } else if (path.equals("/api/licencia")) {
            boolean noKey = key == null || key.isBlank();
            System.out.println("licence check refused, key: " + (noKey ? "(none)" : key));
            reply(exchange, noKey ? 404 : 403, noKey
                    ? "{\"licensed\":false,\"mensaje\":\"Este equipo no está registrado en el panel\"}"
                    : "{\"licensed\":false,\"mensaje\":\"Licencia no habilitada por el panel\"}");
        } else if (exchange.getRequestMethod().equals("GET")) {
            if (path.equals("/api/roster")) {
                reply(exchange, 200, "[" + String.join(",", records(path)) + "]");
            } else if (path.equals("/api/version")) {
                List<String> versions = records(path);
                reply(exchange, 200, versions.isEmpty() ? "{\"versionCode\":0}" : versions.get(versions.size() - 1));
            } else if (path.equals("/") || path.equals("/registros")) {
                reply(exchange, 200, allRecords());
            } else {
                reply(exchange, 404, "{\"ok\":false}");
            }
        } else {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String json = type.contains("json") ? new String(body, StandardCharsets.UTF_8)
                    : "{\"bytes\":" + body.length + ",\"contentType\":\"" + type.replace("\"", "\\\"") + "\"}";
            store(path, json);
            reply(exchange, 200, "{\"ok\":true,\"status\":\"success\"}");
        }
    }

    private synchronized void store(String path, String json) throws IOException {
        records.add(new String[] {path, json});
        String line = "{\"path\":\"" + path + "\",\"body\":" + json + "}";
        System.out.println(line);
        if (storeFile != null) {
            Files.writeString(storeFile, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    private synchronized String allRecords() {
        List<String> lines = new ArrayList<>();
        for (String[] record : records) lines.add("{\"path\":\"" + record[0] + "\",\"body\":" + record[1] + "}");
        return "[" + String.join(",", lines) + "]";
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
