// Stand-in for the remote services of DVPolicyEngine: the OAuth 2 authorization server (client credentials),
// the DataVaults API (organization attributes) and the policy API (dataset information), on the JDK alone.
//   java stubs/DataVaultsStub.java [dataFolder=stubs/data] [port=8089] [clientId] [clientSecret]
// Client id and secret default to those of src/main/resources/application.properties. It serves
// <dataFolder>/organizations/<DataSeekerId>.json and <dataFolder>/datasets/<DatasetId>.json as stored.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataVaultsStub {

    private static final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/data").toAbsolutePath();
        int port = Integer.parseInt(args.length > 1 ? args[1] : "8089");
        String expectedForm = "client_credentials " + (args.length > 2 ? args[2] : "dvpolicyengine") + " "
                + (args.length > 3 ? args[3] : "dvpolicyengine-secret");

        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/oauth/token", exchange -> {
            String form = "&" + body(exchange);
            // Credentials are looked for only in the form body, and a wrong grant_type also gets
            // 401 invalid_client. An OAuth 2 authorization server must also accept client
            // credentials through HTTP Basic, and it answers an unsupported grant with 400
            // unsupported_grant_type.
            if (!expectedForm.equals(formValue(form, "grant_type") + " " + formValue(form, "client_id") + " "
                    + formValue(form, "client_secret"))) {
                answer(exchange, 401, "{\"error\": \"invalid_client\"}");
                return;
            }
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            String token = HexFormat.of().formatHex(bytes);
            issuedTokens.add(token);
            answer(exchange, 200, "{\"access_token\": \"" + token + "\", \"token_type\": \"Bearer\"}");
        });
        server.createContext("/datavaults/organization", exchange -> {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            if (!authorization.startsWith("Bearer ") || !issuedTokens.contains(authorization.substring(7)))
                answer(exchange, 401, "{\"error\": \"invalid_token\"}");
            else
                serveFile(exchange, data.resolve("organizations"), jsonValue(body(exchange), "DataSeekerId"));
        });
        server.createContext("/policy/readDatasetId",
                exchange -> serveFile(exchange, data.resolve("datasets"), jsonValue(body(exchange), "DatasetId")));
        server.start();
        System.out.println("DataVaults stand-in on http://localhost:" + port + ", data from " + data);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String formValue(String form, String name) {
        Matcher m = Pattern.compile("&" + name + "=([^&]*)").matcher(form);
        return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
    }

    private static String jsonValue(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : "";
    }

    private static void serveFile(HttpExchange exchange, Path folder, String id) throws IOException {
        Path file = folder.resolve(id + ".json").normalize();
        if (folder.equals(file.getParent()) && Files.isRegularFile(file))
            answer(exchange, 200, Files.readString(file));
        else
            answer(exchange, 404, "{\"error\": \"not found\"}");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
