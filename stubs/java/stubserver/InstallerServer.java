/*
 * Stand-in for the installer app's server, which can't be had here: a small HTTP server (the JDK's
 * HttpServer, Gson for JSON) that answers UploadAPIs' five POST calls from the records in
 * stubs/records.csv (reference number, mobile number, data), keeping its requests in memory.
 * A code "sent by SMS" is printed on the console; tests read it with codeFor(requestId).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InstallerServer {

    /** One line of records.csv. */
    private static final class Record {
        final String reference, mobile, data;

        Record(String reference, String mobile, String data) {
            this.reference = reference;
            this.mobile = mobile;
            this.data = data;
        }
    }

    /** A request id handed out by referenceno or mobile, and the code last sent for it. */
    private static final class Request {
        final Record record;
        String code;

        Request(Record record) {
            this.record = record;
        }
    }

    /** A refusal: answered with HTTP 400, status_cd "NOK" and this code and description. */
    private static final class Refused extends Exception {
        final String code;

        Refused(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private final List<Record> records = new ArrayList<>();
    private final Map<String, Request> requests = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    private InstallerServer(int port, Path recordsFile) throws IOException {
        for (String line : Files.readAllLines(recordsFile, StandardCharsets.UTF_8)) {
            String[] f = line.split(",");
            if (!line.startsWith("#") && f.length == 3) {
                records.add(new Record(f[0].trim(), f[1].trim(), f[2].trim()));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the loopback address at the port, with the records of the file. */
    public static InstallerServer start(int port, Path recordsFile) throws IOException {
        return new InstallerServer(port, recordsFile);
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last sent for the request id, or null. */
    public synchronized String codeFor(String requestId) {
        Request request = requests.get(requestId);
        return request == null ? null : request.code;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        int status = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !"InstallerApp".equals(exchange.getRequestHeaders().getFirst("clientID"))) {
                throw new Refused("E100", "Bad request");
            }
            JsonObject body = new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8), JsonObject.class);
            String[] success = answer(exchange.getRequestURI().getPath(), body == null ? new JsonObject() : body);
            JsonObject ok = new JsonObject();
            ok.addProperty("request_id", success[0]);
            ok.addProperty("data", success[1]);
            reply.addProperty("status_cd", "OK");
            reply.add("success", ok);
        } catch (Refused | RuntimeException e) {
            Refused refused = e instanceof Refused ? (Refused) e : new Refused("E100", "Bad request");
            status = 400;
            JsonObject error = new JsonObject();
            error.addProperty("code", refused.code);
            error.addProperty("desc", refused.getMessage());
            reply.addProperty("status_cd", "NOK");
            reply.add("error", error);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Does the work of one call and returns the reply's request id and data. */
    private String[] answer(String path, JsonObject body) throws Refused {
        switch (path) {
            case "/referenceno": {
                String reference = text(body, "reference_no");
                for (Record record : records) {
                    if (record.reference.equals(reference)) {
                        return new String[]{newRequest(record), record.data};
                    }
                }
                throw new Refused("E101", "Unknown reference number");
            }
            case "/mobile": {
                String mobile = text(body, "mobile");
                if (!mobile.matches("[0-9]{10}")) {
                    throw new Refused("E102", "Invalid mobile number");
                }
                for (Record record : records) {
                    if (record.mobile.equals(mobile)) {
                        String id = newRequest(record);
                        sendCode(id);
                        return new String[]{id, null};
                    }
                }
                throw new Refused("E103", "Unknown mobile number");
            }
            case "/otp": {
                Request request = request(body);
                String otp = text(body, "otp");
                if (request.code == null || !request.code.equals(otp)) {
                    throw new Refused("E105", "Wrong OTP");
                }
                // A code verifies once.
                request.code = null;
                return new String[]{text(body, "request_id"), request.record.data};
            }
            case "/download":
                return new String[]{text(body, "request_id"), request(body).record.data};
            case "/otp_resend": {
                request(body);
                String id = text(body, "request_id");
                sendCode(id);
                return new String[]{id, null};
            }
            default:
                throw new Refused("E100", "Bad request");
        }
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private Request request(JsonObject body) throws Refused {
        Request request = requests.get(text(body, "request_id"));
        if (request == null) {
            throw new Refused("E104", "Unknown request id");
        }
        return request;
    }

    private String newRequest(Record record) {
        String id = UUID.randomUUID().toString();
        requests.put(id, new Request(record));
        return id;
    }

    /** Draws a new six-digit code for the request and "sends" it to the record's mobile number. */
    private void sendCode(String requestId) {
        Request request = requests.get(requestId);
        request.code = String.format("%06d", random.nextInt(1_000_000));
        System.out.println("SMS to " + request.record.mobile + ": your ICE Installer code is " + request.code);
    }

    /** Arguments: [port, default 8765] [records file, default stubs/records.csv]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/records.csv");
        start(port, file);
        System.out.println("Installer server stand-in on http://127.0.0.1:" + port + "/");
    }
}
