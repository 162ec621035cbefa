// Stand-in of the tones server: serves a catalogue folder as the app asks for it.
// /Ring/list_Tamil.php?AV=..&GING=<path> lists the folder Ring/R/Tamil/<path>, names joined by ***;
// any other path is that file of the catalogue. What is missing is a 404.
// Run: java -cp target/classes tonesserver.TonesServer <catalogue folder> <port>
package tonesserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class TonesServer {

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
    }

    public static HttpServer start(final File catalogue, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = new File(catalogue, path);
                byte[] body = null;
                if (path.equals("/Ring/list_Tamil.php")) {
                    String query = exchange.getRequestURI().getQuery();
                    String ging = query.substring(query.indexOf("GING=") + 5);
                    String[] names = new File(catalogue, "Ring/R/Tamil/" + ging).list();
                    if (names != null) {
                        Arrays.sort(names);
                        body = String.join("***", names).getBytes(StandardCharsets.UTF_8);
                    }
                } else if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                }
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }
}
