/*
 * Stand-in for the mediation configuration server (a remote service that is not here). It answers
 * GET ?apiKey=K with the file K.json from its folder, and an unknown key with 404 and an error
 * answer. Run on its own: java com.draratix.mediate.server.ConfigurationServer <folder> <port>
 */
package com.draratix.mediate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConfigurationServer {
    private final File folder;
    private final HttpServer server;

    /**
     * Binds to 127.0.0.1 on the port (0: any free one) and starts serving.
     */
    public ConfigurationServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/configuration";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String apiKey = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("apiKey="))
                apiKey = URLDecoder.decode(pair.substring("apiKey=".length()), StandardCharsets.UTF_8);
        }
        File file = apiKey == null ? null : new File(folder, apiKey + ".json");
        int status = 200;
        byte[] body;
        if (file != null && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
            body = ("{\"status\":\"error\",\"message\":\"Unknown API key " + apiKey + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ConfigurationServer server = new ConfigurationServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving configurations from " + args[0] + " at " + server.url());
    }
}
