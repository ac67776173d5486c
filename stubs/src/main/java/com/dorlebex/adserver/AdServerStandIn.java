/*
 * Stand-in for the Dorlebex ad server (the real one can't be had): a small HTTPS server on
 * 127.0.0.1. It answers the SDK's requests (a POST to /<request type name>) from the data files
 * in the class-path folder adserver/, serves the ad pages and assets those answers name, answers
 * tracking calls (/track/...) with an empty 200, and keeps every request it received so that a run
 * can show them.
 *
 * Settings: the port comes from the SDK's server address "dorlebex.server.url" (default
 * https://127.0.0.1:18443/); the key pair from the PKCS12 file "dorlebex.standin.keystore"
 * (password "changeit"), which the build makes with keytool.
 */
package com.dorlebex.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServerStandIn {

    /** One request as the stand-in received it. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Received(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final String baseUrl;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    private AdServerStandIn(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("dorlebex.standin.keystore", "target/standin-keystore.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        baseUrl = "https://127.0.0.1:" + port + "/";
    }

    /** Starts the stand-in on the port of the SDK's server address. */
    public static AdServerStandIn start() throws Exception {
        String url = System.getProperty("dorlebex.server.url", "https://127.0.0.1:18443/");
        AdServerStandIn standIn = new AdServerStandIn(URI.create(url).getPort());
        standIn.server.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Every request received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<Received>(received);
        }
    }

    /** The requests received on one path, e.g. "/SEND_EVENTS". */
    public List<Received> received(String path) {
        List<Received> result = new ArrayList<Received>();
        for (Received request : received()) {
            if (request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        received.add(new Received(exchange.getRequestMethod(), path, params));

        byte[] body;
        String type = "application/json";
        if (path.equals("/LOAD_WATERFALL")) {
            body = dataFile("waterfall_" + params.get("widget_type") + ".json");
            if (body == null) {
                body = dataFile("waterfall.json");
            }
        } else if (path.equals("/GET_STYLE")) {
            body = dataFile("style_" + params.get("widget_type") + ".json");
        } else if (path.startsWith("/track/")) {
            body = new byte[0];
        } else if (path.equals("/SEND_EVENTS")) {
            body = "[{\"success\":true,\"messageCode\":\"1000\"}]".getBytes(StandardCharsets.UTF_8);
        } else if (path.lastIndexOf('/') == 0 && path.equals(path.toUpperCase())) {
            body = dataFile(path.substring(1).toLowerCase() + ".json");
        } else {
            body = dataFile(path.substring(1));
            type = path.endsWith(".html") ? "text/html" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        }

        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** A data file with "{{base}}" replaced by this stand-in's address, or null when there is none. */
    private byte[] dataFile(String name) throws IOException {
        try (InputStream in = AdServerStandIn.class.getClassLoader().getResourceAsStream("adserver/" + name)) {
            if (in == null) {
                return null;
            }
            byte[] data = readAll(in);
            if (name.endsWith(".png") || name.endsWith(".wav")) {
                return data;
            }
            return new String(data, StandardCharsets.UTF_8).replace("{{base}}", baseUrl).getBytes(StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int split = pair.indexOf('=');
                String key = split < 0 ? pair : pair.substring(0, split);
                String value = split < 0 ? "" : pair.substring(split + 1);
                values.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
