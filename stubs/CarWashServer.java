// A stand-in for the app's servers, which can't be had here: the version and authorization API
// (/api.php), the transporters' phone list (/Phones.xml), the SMS gateway (an SMS is recorded, not
// sent) and the transporters' task service (/transporter/send.php). It answers from its own data:
// codes.txt (the authorization codes) and Phones.xml beside it, and the tasks it keeps, one per VIN.
// Start from the project's folder: java stubs/CarWashServer.java [port, 8080] [current version, 4]
// and point the app at it with -Dcarwash.server=http://localhost:8080

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CarWashServer {

    static final Path DATA = Path.of("stubs");
    static final Map<String, Map<String, String>> tasks = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String version = args.length > 1 ? args[1] : "4";
        List<String> codes = Files.readAllLines(DATA.resolve("codes.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        server.createContext("/api.php", exchange -> {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String token = form.remove("token");
            if (!token(form).equals(token)) {
                reply(exchange, 403, "{\"error\": \"wrong token\"}");
            } else if (form.containsKey("version8")) {
                reply(exchange, 200, "{\"version\": \"" + version + "\"}");
            } else if (form.containsKey("version1")) {
                reply(exchange, 200, "{\"result\": \"" + codes.contains(form.get("version1")) + "\"}");
            } else if (form.containsKey("send")) {
                System.out.println("SMS to " + form.get("smsnum") + ": " + form.get("Memo"));
                reply(exchange, 200, "{\"result\": \"true\"}");
            } else {
                reply(exchange, 400, "{\"error\": \"unknown request\"}");
            }
        });
        server.createContext("/Phones.xml", exchange ->
                reply(exchange, 200, Files.readString(DATA.resolve("Phones.xml"))));
        server.createContext("/transporter/send.php", exchange -> {
            Map<String, String> task = parse(exchange.getRequestURI().getRawQuery());
            String vin = task.get("vin");
            if (vin == null || vin.isEmpty()) {
                reply(exchange, 400, "{\"error\": \"no vin\"}");
                return;
            }
            boolean created = tasks.putIfAbsent(vin, task) == null;
            System.out.println((created ? "Task created: " : "Task already there: ") + tasks.get(vin));
            reply(exchange, 200, "{\"result\": \"" + (created ? "created" : "exists") + "\"}");
        });
        server.start();
        System.out.println("Stand-in server on http://localhost:" + port + ", current version " + version);
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    // The request token: md5 of the values, lowercased, sorted and joined, with the app's salt.
    static String token(Map<String, String> form) {
        List<String> values = new ArrayList<>();
        for (String value : form.values()) {
            values.add(value.toLowerCase());
        }
        Collections.sort(values);
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((String.join("", values) + "YOUR_TOKEN_SALT").getBytes());
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
