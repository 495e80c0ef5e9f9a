// Stand-in for the tracking / registration / address API that the app calls over HTTP and that
// cannot be reached here: a small HTTP server on loopback. Its answers are computed from each
// request and from a JSON data file read anew on every request:
//   {"correios": {code: [events]}, "globalcainiao": {code: [events]}, "enderecos": [addresses]}
// Start: java -cp <classes and gson> apiserver.ApiServer <port, 0 for a free one> <data file>
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ApiServer implements HttpHandler {

    private static final String PREFIX = "/api/v1/";
    private final Gson gson = new Gson();
    private final File dataFile;
    /** Registrations by device id, each with the codigo it was given. */
    private final Map<String, JsonObject> registrations = new LinkedHashMap<>();

    private ApiServer(File dataFile) {
        this.dataFile = dataFile;
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one (see getAddress()). */
    public static HttpServer start(int port, File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, new ApiServer(dataFile));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getRawPath().substring(PREFIX.length()).split("/");
            JsonElement answer = answer(exchange.getRequestMethod(), path, exchange);
            byte[] body = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** The answer's JSON, or null for 404. */
    private JsonElement answer(String method, String[] path, HttpExchange exchange) throws IOException {
        JsonObject data = read(Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8), JsonObject.class);
        String route = method + " " + path[0] + "/" + path[1];
        if (method.equals("GET") && path.length == 3 && path[1].equals("rastreamento")
                && (path[0].equals("correios") || path[0].equals("globalcainiao"))) {
            return events(data, path[0], path[2]);
        }
        if (route.equals("POST correios/rastreamento") && path.length == 2) {
            JsonArray answer = new JsonArray();
            for (JsonElement code : read(requestBody(exchange), JsonArray.class)) {
                JsonArray events = events(data, "correios", code.getAsString());
                answer.add(events == null ? new JsonArray() : events);
            }
            return answer;
        }
        if (route.equals("POST localizemeapp/cadastro") && path.length == 2) {
            return register(read(requestBody(exchange), JsonObject.class));
        }
        if (route.equals("GET correios/enderecocep") && path.length == 3) {
            return addresses(data, URLDecoder.decode(path[2], "UTF-8"));
        }
        return null;
    }

    private JsonArray events(JsonObject data, String service, String code) {
        JsonObject byCode = data.getAsJsonObject(service);
        return byCode != null && byCode.has(code) ? byCode.getAsJsonArray(code) : null;
    }

    /** Keeps the device's registration (its codes, as JSON text) and answers with it. */
    private synchronized JsonArray register(JsonObject request) {
        String device = request.has("idDevice") ? request.get("idDevice").getAsString() : "";
        JsonObject registration = registrations.get(device);
        if (registration == null) {
            registration = new JsonObject();
            registration.addProperty("codigo", registrations.size() + 1);
            registration.addProperty("idDevice", device);
            registrations.put(device, registration);
        }
        registration.add("codeRastreio", request.get("codeRastreio"));
        JsonArray answer = new JsonArray();
        answer.add(registration);
        return answer;
    }

    /** Addresses whose CEP equals the text's digits, or whose street, district or city holds it. */
    private JsonArray addresses(JsonObject data, String text) {
        String digits = text.replaceAll("\\D", "");
        String lower = text.toLowerCase(Locale.ROOT);
        JsonArray answer = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("enderecos")) {
            JsonObject endereco = element.getAsJsonObject();
            boolean cep = !digits.isEmpty() && endereco.get("cep").getAsString().replaceAll("\\D", "").equals(digits);
            boolean name = false;
            for (String field : new String[]{"logradouro", "bairro", "localidade"}) {
                name |= endereco.get(field).getAsString().toLowerCase(Locale.ROOT).contains(lower);
            }
            if (cep || name) {
                answer.add(endereco);
            }
        }
        return answer.size() == 0 ? null : answer;
    }

    private static Reader requestBody(HttpExchange exchange) {
        return new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8);
    }

    private <T> T read(Reader reader, Class<T> type) throws IOException {
        try (Reader r = reader) {
            return gson.fromJson(r, type);
        }
    }
}
