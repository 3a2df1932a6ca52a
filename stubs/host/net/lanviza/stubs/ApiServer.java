// Stand-in for the app's API server, which can't be had here. It listens on the loopback port that
// the string analyst_api names and answers the app's endpoints from a data folder: settings.json
// (GET Ayarlar), matches.json (GET Maclar), users.json (the users it starts with) and any other file
// (team logos). Users, their coins, spins and subscriptions and the purchase tokens used live in
// memory while it runs.
package net.lanviza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    private static final String[] FLAGS = {"over", "htft", "premium", "all"};

    private final Path data;
    private final HttpServer server;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Set<String> usedTokens = new HashSet<>();

    public ApiServer(Path data, int port) throws IOException, JSONException {
        this.data = data;
        Path usersFile = data.resolve("users.json");
        if (Files.exists(usersFile)) {
            JSONObject stored = new JSONObject(read(usersFile));
            for (Iterator<String> ids = stored.keys(); ids.hasNext(); ) {
                String id = ids.next();
                users.put(id, stored.getJSONObject(id));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The user's record as GET User answers it; an unknown id is a new user. */
    public synchronized JSONObject user(String uuid) throws JSONException {
        JSONObject user = users.get(uuid);
        if (user == null) {
            user = new JSONObject().put("coin", 0).put("spin", 0);
            for (String flag : FLAGS) {
                user.put(flagKey(flag), false);
            }
            users.put(uuid, user);
        }
        return user;
    }

    private static String flagKey(String flag) {
        return "is_" + (flag.equals("all") ? "allpremium" : flag);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        byte[] body;
        try {
            String answer;
            if (exchange.getRequestMethod().equals("POST")) {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                boolean ok;
                synchronized (this) {
                    ok = post(path, request);
                }
                answer = new JSONObject().put("status", ok ? "Success" : "Failed").toString();
            } else if (path.equals("Ayarlar")) {
                answer = read(data.resolve("settings.json"));
            } else if (path.equals("Maclar")) {
                answer = new JSONObject().put("maclar", new JSONArray(read(data.resolve("matches.json")))).toString();
            } else if (path.equals("User")) {
                String uuid = exchange.getRequestHeaders().getFirst("uuid");
                synchronized (this) {
                    answer = user(uuid == null ? "" : uuid).toString();
                }
            } else {
                answer = null;
            }
            if (answer != null) {
                body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } else if (!path.isEmpty() && Files.isRegularFile(data.resolve(path))) {
                body = Files.readAllBytes(data.resolve(path));
            } else {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private boolean post(String path, JSONObject request) throws JSONException {
        JSONObject user = user(request.optString("uuid"));
        switch (path) {
            case "CoinKayit": {
                // The spin wheel sends amounts such as "7.500", where dots group thousands.
                int amount = Integer.parseInt(request.getString("ggcoin").replace(".", ""));
                int coins = user.getInt("coin");
                if (request.getString("uutype").equals("plus")) {
                    user.put("coin", coins + amount);
                    return true;
                }
                if (request.getString("uutype").equals("minus") && coins >= amount) {
                    user.put("coin", coins - amount);
                    return true;
                }
                return false;
            }
            case "SpinKayit": {
                int spins = user.getInt("spin");
                if (spins < 1) {
                    return false;
                }
                user.put("spin", spins - 1);
                return true;
            }
            case "SatinAlmaKontrol": {
                String token = request.optString("token");
                if (token.isEmpty() || usedTokens.contains(token)) {
                    return false;
                }
                // The SKU is the package name and the product, as in "net.lanviza.spin_5".
                String sku = request.getString("is_sku");
                String[] product = sku.substring(sku.lastIndexOf('.') + 1).split("_");
                if (product[0].equals("spin") || product[0].equals("coin")) {
                    user.put(product[0], user.getInt(product[0]) + Integer.parseInt(product[1]));
                } else if (Arrays.asList(FLAGS).contains(product[0])) {
                    user.put(flagKey(product[0]), true);
                } else {
                    return false;
                }
                usedTokens.add(token);
                return true;
            }
            default:
                throw new JSONException("Unknown endpoint " + path);
        }
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }
}
