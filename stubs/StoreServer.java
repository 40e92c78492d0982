// Stand-in for the store server that Constant.URL names: serves on 127.0.0.1 the app list as JSON
// (GET /candy?box=…&username=…&password=…) and the files it lists (GET /candy/<file>), from a folder
// whose apps.txt has one app a line: name|packname|version|icon file|apk file|text.
// Run: java stubs/StoreServer.java [port] [folder]   (defaults: 8080 and stubs/store)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.StringJoiner;

public class StoreServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs/store");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/candy", exchange -> {
            try (exchange) {
                String file = exchange.getRequestURI().getPath().substring("/candy".length()).replaceFirst("^/", "");
                if (file.isEmpty()) {
                    send(exchange, 200, list(folder).getBytes(StandardCharsets.UTF_8));
                } else if (Files.isRegularFile(folder.resolve(file))) {
                    send(exchange, 200, Files.readAllBytes(folder.resolve(file)));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.start();
        System.out.println("Store server on http://127.0.0.1:" + port + "/candy, serving " + folder.toAbsolutePath());
    }

    private static String list(Path folder) throws Exception {
        StringJoiner apps = new StringJoiner(",", "[", "]");
        for (String line : Files.readAllLines(folder.resolve("apps.txt"))) {
            String[] f = line.split("\\|", 6);
            if (f.length < 6) {
                continue;
            }
            byte[] apk = Files.readAllBytes(folder.resolve(f[4]));
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(apk));
            apps.add("{" + field("name", f[0]) + "," + field("packname", f[1]) + "," + field("version", f[2])
                    + "," + field("size", String.format("%.1f KB", apk.length / 1024.0)) + "," + field("icon", f[3]) + "," + field("path", f[4])
                    + "," + field("md5", md5) + "," + field("textinfo", f[5]) + "}");
        }
        return "{\"msgcode\":true,\"apps\":" + apps + "}";
    }

    private static String field(String name, String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
