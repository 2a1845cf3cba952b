/*
 * Stand-in for the self-update server (the real one can't be had here). It offers one APK file:
 * POST /update answers the app's query (JSON with packageName and versionCode) with that file's
 * version, md5 and size when the app's version is older, else with {}; GET /apk serves the file,
 * honouring a Range header so that a download can resume.
 *
 *   java stubs/update-server/updateserver/UpdateServer.java --apk FILE --version-code N [--version-name NAME]
 *        [--type 1|2|4|5] [--port 8765] [--content TEXT] [--frequency HOURS] [--wrong-md5]
 *
 * --wrong-md5 advertises an md5 that doesn't match the file, as a broken download would have.
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateServer {
    /**
     * Finds the first "versionCode": digits pair anywhere in the request text without parsing the
     * JSON, so a nested or repeated key also matches.
     */
    private static final Pattern VERSION_CODE = Pattern.compile("\"versionCode\"\\s*:\\s*(\\d+)");
    /**
     * Accepts only "bytes=START-" or "bytes=START-END"; a suffix range such as "bytes=-500" or a
     * list of ranges fails to match, and the whole file is sent with 200.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    private final Path apk;
    private final int versionCode;
    private final String versionName;
    private final int type;
    private final String content;
    private final int frequency;
    /**
     * Lowercase hex digest advertised by /update, or its reversed text when wrong-md5 is set.
     */
    private final String md5;

    public UpdateServer(int port, Path apk, int versionCode, String versionName, int type, String content,
                        int frequency, boolean wrongMd5) throws Exception {
        this.apk = apk;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.type = type;
        this.content = content;
        this.frequency = frequency;
        String fileMd5 = md5(apk);
        // Reversing keeps the length and hex alphabet but changes the text unless it reads the
        // same both ways; for example "ab12" becomes "21ba".
        this.md5 = wrongMd5 ? new StringBuilder(fileMd5).reverse().toString() : fileMd5;
        // Listens on loopback only; backlog 0 takes the system default, and port 0 gives a free
        // port that port() reports.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update", this::query);
        server.createContext("/apk", this::download);
        // With no executor set, every request is handled on the single thread that start creates,
        // one at a time.
        server.start();
    }

    public int port() {
        // Reads the bound port, so the advertised url stays right even when the constructor was
        // given port 0.
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void query(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher asked = VERSION_CODE.matcher(body);
        // A body without versionCode counts as version 0, so any positive server version is
        // offered to it.
        int appVersion = asked.find() ? Integer.parseInt(asked.group(1)) : 0;
        String answer = "{}";
        // Only a strictly older app gets an offer; with a server version of 6, an app at 5 gets
        // the JSON and an app at 6 gets {}.
        if (appVersion < versionCode) {
            // The size is read from disk on every query, while the md5 is the one computed once in
            // the constructor.
            answer = "{\"versionCode\":" + versionCode + ",\"versionName\":\"" + json(versionName)
                    + "\",\"content\":\"" + json(content) + "\",\"type\":" + type
                    + ",\"url\":\"http://127.0.0.1:" + port() + "/apk\",\"md5\":\"" + md5
                    + "\",\"size\":" + Files.size(apk) + ",\"updateFrequency\":" + frequency + "}";
        }
        System.out.println("query versionCode=" + appVersion + " -> " + answer);
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        long size = Files.size(apk);
        long start = 0;
        // The end index is inclusive, so with no Range header the length below is the file size.
        long end = size - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            start = Long.parseLong(m.group(1));
            // An open end keeps the last byte, and a larger end is clipped to it: for a 1000-byte
            // file, "bytes=400-" and "bytes=400-5000" both give 400-999/1000 and 600 bytes.
            if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        System.out.println("download " + (range == null ? "whole file" : range) + " -> " + status);
        // Tells the client that it can resume with a Range request.
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        long length = end - start + 1;
        // The length is sent as a fixed Content-Length, so the loop below writes exactly that many
        // bytes unless the file ends first.
        exchange.sendResponseHeaders(status, length);
        try (RandomAccessFile file = new RandomAccessFile(apk.toFile(), "r"); OutputStream out = exchange.getResponseBody()) {
            file.seek(start);
            byte[] buffer = new byte[8192];
            while (length > 0) {
                // Each read is capped by the remaining length, so no byte past END is sent.
                int read = file.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (read < 0) break;
                out.write(buffer, 0, read);
                length -= read;
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // In HttpExchange, -1 means no body and 0 would mean chunked, so an empty body is sent as
        // -1.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(String text) {
        // Backslashes are doubled first so that those added for quotes and newlines are not
        // doubled again; a"b becomes a\"b.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    static String md5(Path file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        StringBuilder hex = new StringBuilder();
        // Loads the whole file into memory; %02x prints a negative byte as its unsigned value, so
        // 0xAB gives "ab" and the result is 32 characters long.
        for (byte b : digest.digest(Files.readAllBytes(file))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            // --wrong-md5 is the only flag without a value; every other "--name" takes the next
            // token, a trailing one with no value is dropped, and a repeated option keeps its last
            // value.
            if (args[i].equals("--wrong-md5")) options.put("wrong-md5", "true");
            else if (args[i].startsWith("--") && i + 1 < args.length) options.put(args[i].substring(2), args[++i]);
        }
        // Without the two required options the program exits with status 2 before binding any
        // port.
        if (!options.containsKey("apk") || !options.containsKey("version-code")) {
            System.err.println("usage: UpdateServer --apk FILE --version-code N [--version-name NAME] [--type 1|2|4|5]"
                    + " [--port 8765] [--content TEXT] [--frequency HOURS] [--wrong-md5]");
            System.exit(2);
        }
        // Defaults: port 8765, the version name taken from the version-code text, type 2, empty
        // content and a frequency of 24.
        UpdateServer server = new UpdateServer(Integer.parseInt(options.getOrDefault("port", "8765")),
                Path.of(options.get("apk")), Integer.parseInt(options.get("version-code")),
                options.getOrDefault("version-name", options.get("version-code")),
                Integer.parseInt(options.getOrDefault("type", "2")), options.getOrDefault("content", ""),
                Integer.parseInt(options.getOrDefault("frequency", "24")), options.containsKey("wrong-md5"));
        // Prints the md5 that is advertised, which is the reversed one when --wrong-md5 is given.
        System.out.println("update server on http://127.0.0.1:" + server.port() + " offering " + options.get("apk")
                + " version " + options.get("version-code") + " md5 " + server.md5);
    }
}
