// Stand-in for the notification bar's campaign server (kr.co.belvavan.lib's CampaignController,
// ReferTracker and web pages talk to it): serves JSON files from a folder.
//   GET /config                       -> config.json
//   GET /news                         -> news.json
//   GET /partners                     -> partners.json
//   GET /partners/{package}/campaigns -> campaigns/{package}.json
//   GET /track?REF_...                -> 204, logged
//   GET /                             -> index.html
// Files are read on each request, so editing them changes the answers. Run:
//   java stubs/campaignserver/CampaignServer.java stubs/campaignserver/sample 8080
package campaignserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class CampaignServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args.length > 0 ? args[0] : "stubs/campaignserver/sample"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("campaign server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves folder on 127.0.0.1:port (0 for a free port); stop it with stop(0). */
    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static void handle(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        File file = null;
        String type = "application/json; charset=utf-8";

        if (path.equals("/config") || path.equals("/news") || path.equals("/partners")) {
            file = new File(folder, path.substring(1) + ".json");
        } else if (parts.length == 4 && parts[1].equals("partners") && parts[3].equals("campaigns")
                && parts[2].matches("[A-Za-z0-9_.]+")) {
            file = new File(new File(folder, "campaigns"), parts[2] + ".json");
        } else if (path.equals("/track")) {
            System.out.println("track " + exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(204, -1);
            return;
        } else if (path.equals("/")) {
            file = new File(folder, "index.html");
            type = "text/html; charset=utf-8";
        }

        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
