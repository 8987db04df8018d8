/*
 * Stand-in for the school's PHP backend (.../newapicalls/*.php), which cannot be had here: a small
 * HTTP server on 127.0.0.1 at a free port, one handler per script the app calls, answering from
 * and into data kept in memory and loaded from stubs/backend/seed.json. Started in-process by the
 * tests and by the start command; the system property school.api.url points the app at it.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backend {

    public interface Script {
        Object run(Request request) throws Exception;
    }

    private static Backend instance;

    private final HttpServer server;
    private final Map<String, Script> scripts = new HashMap<>();
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<>());
    public final List<Request> calls = Collections.synchronizedList(new ArrayList<>());
    public JsonObject data;

    public static synchronized Backend get() throws IOException {
        if (instance == null) instance = new Backend();
        return instance;
    }

    private Backend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("school.api.url", base + "newapicalls/");
        System.setProperty("school.update.url", base + "version.json");
        registerAll();
        reset();
    }

    private void registerAll() {
        StartScripts.register(this);
        TeamsScripts.register(this);
        NoticesScripts.register(this);
        ReportsScripts.register(this);
        TeachersScripts.register(this);
        AdminScripts.register(this);
        SettingsScripts.register(this);
        StudentsScripts.register(this);
    }

    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        files.clear();
        calls.clear();
    }

    public void script(String name, Script script) {
        scripts.put(name, script);
    }

    public JsonArray table(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    public List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement row : table(table)) {
            JsonObject object = row.getAsJsonObject();
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value)) {
                found.add(object);
            }
        }
        return found;
    }

    public JsonObject find(String table, String field, String value) {
        List<JsonObject> found = rows(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public String nextId(String table) {
        int max = 0;
        for (JsonElement row : table(table)) {
            JsonObject object = row.getAsJsonObject();
            if (object.has("id")) max = Math.max(max, Integer.parseInt(object.get("id").getAsString()));
        }
        return String.valueOf(max + 1);
    }

    public static JsonObject reply(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    /** A reply that carries its rows (or object) under "data". */
    public static JsonObject reply(String status, String message, JsonElement data) {
        JsonObject reply = reply(status, message);
        reply.add("data", data);
        return reply;
    }

    /** Keeps an upload (a photo) and gives the URL it is served at. */
    public String saveFile(byte[] bytes, String extension) {
        String name = UUID.randomUUID() + "." + extension;
        files.put(name, bytes);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Object answer;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                answer = files.get(path.substring(7));
                type = path.endsWith(".pdf") ? "application/pdf" : "image/jpeg";
            } else if (path.equals("/version.json")) {
                calls.add(new Request("version.json", exchange.getRequestMethod(), null, null, body));
                JsonObject document = new JsonObject();
                document.add("com.prilatia.ut.tarbiyah", data.get("version"));
                answer = document;
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Script script = scripts.get(name);
                if (script == null) {
                    send(exchange, 404, "text/plain", ("no script " + name).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Request request = new Request(name, exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body);
                calls.add(request);
                synchronized (this) {
                    answer = script.run(request);
                }
            }
            if (answer instanceof byte[]) {
                send(exchange, 200, type.startsWith("application/json") ? "application/pdf" : type, (byte[]) answer);
            } else {
                send(exchange, 200, type, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
