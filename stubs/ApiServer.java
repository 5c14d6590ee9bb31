// Stand-in for the app's two servers, which can't be had here: the expiry server and the
// device-check (activation) server, both on 127.0.0.1. Run: java stubs/ApiServer.java <port> <expiry file>
// GET /api/check_expire.php?mac=M answers {"expire_date":"yyyy-MM-dd"} with the date that the
// expiry file (lines "M yyyy-MM-dd", read on each request) gives for M, or {} when M isn't listed.
// GET /api/check_mac.php?mac=M always answers {"exists": false}: activation is a licence check,
// and this stand-in refuses every device.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ApiServer {

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    Path expiryFile = Path.of(args[1]);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/api/check_expire.php", exchange -> {
      String mac = null;
      for (String param : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
        if (param.startsWith("mac=")) mac = param.substring(4);
      }
      String answer = "{}";
      for (String line : Files.readAllLines(expiryFile)) {
        String[] fields = line.trim().split("\\s+");
        if (fields.length == 2 && fields[0].equals(mac)) {
          answer = "{\"expire_date\":\"" + fields[1] + "\"}";
        }
      }
      send(exchange, answer);
    });
    server.createContext("/api/check_mac.php", exchange -> send(exchange, "{\"exists\": false}"));
    server.start();
    System.out.println("ApiServer on http://127.0.0.1:" + port);
  }

  private static void send(HttpExchange exchange, String answer) throws IOException {
    byte[] body = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }
}
