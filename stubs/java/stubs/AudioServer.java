/*
 * Serves the files of one folder over HTTP on the loopback address only, labelling every file
 * audio/mpeg whatever its extension, and reading each file whole into memory before sending it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * STAND-IN for the audio host that the app's tracks live on, which cannot be had here: a small
 * file server on this machine (loopback) that serves the files of stubs/audio/ as audio/mpeg and
 * answers 404 for a missing file. Its port is a setting: the system property audio.server.port,
 * 8765 unless set (the port the app's track urls name).
 */
public final class AudioServer {
    public static final int DEFAULT_PORT = 8765;

    private final HttpServer server;

    public AudioServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(folder, exchange));
    }

    public static int port() {
        return Integer.getInteger("audio.server.port", DEFAULT_PORT);
    }

    /** The server of stubs/audio on the configured port, relative to the project's folder. */
    public static AudioServer standard() throws IOException {
        return new AudioServer(new File("stubs/audio"), port());
    }

    public AudioServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        File file = new File(folder, name);
        if (name.isEmpty() || name.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        standard().start();
        System.out.println("Serving stubs/audio on http://localhost:" + port() + "/");
    }
}
