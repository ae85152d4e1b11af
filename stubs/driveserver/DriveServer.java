/*
 * Stand-in for Google Drive (the Drive v3 REST API behind com.google.api.services.drive.Drive),
 * which cannot be had: a small HTTP server on this machine that keeps files in memory, one store
 * per account. It serves the calls ui.export.DriveService makes:
 *   GET  drive/v3/files?q=name='...'            files.list (only the name clause of q is applied)
 *   GET  drive/v3/files/{id}[?alt=media]        files.get, metadata or content (Range honoured)
 *   POST upload/drive/v3/files?uploadType=media|multipart|resumable          files.create
 *   PATCH upload/drive/v3/files/{id}?uploadType=media|multipart|resumable    files.update
 * (PATCH also as POST with "X-HTTP-Method-Override: PATCH", as the Java client sends it; a
 * resumable upload answers with a Location that takes the content by PUT). Gzip request bodies
 * are accepted. Every call needs "Authorization: Bearer local:<account>", the token the
 * GoogleAuthUtil stand-in hands out, and answers 401 without it.
 *
 * Start: DriveServer.main([port [host]]), default the loopback address, port 8095; set the app's Drive root URL
 * (preference key_drive_root_url) to the printed address. In code: DriveServer.start(0).
 */
package driveserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer {

    private static final String TOKEN_PREFIX = "Bearer local:";
    /**
     * Only the first name='...' term of q is used; other terms such as trashed, mimeType or
     * parents, and any and/or logic, are ignored, where Drive applies the whole query.
     */
    private static final Pattern NAME_CLAUSE = Pattern.compile("name\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Gson GSON = new Gson();

    /** A stored file */
    static final class StoredFile {
        String id;
        String name;
        String mimeType;
        Instant modifiedTime;
        byte[] content = new byte[0];

        /**
         * Every call returns this same full set of properties; the fields parameter, which Drive
         * uses to choose the returned properties, is never read.
         */
        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("kind", "drive#file");
            json.addProperty("id", id);
            json.addProperty("name", name);
            json.addProperty("mimeType", mimeType);
            json.addProperty("modifiedTime", modifiedTime.toString());
            json.addProperty("size", String.valueOf(content.length));
            return json;
        }
    }

    /** A resumable upload waiting for its content */
    private static final class Upload {
        String owner;
        String fileId;          // null: a new file
        JsonObject metadata;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    private final HttpServer server;
    /** account -> (file id -> file) */
    private final Map<String, Map<String, StoredFile>> files = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    private DriveServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on the loopback address (port 0: any free port) */
    public static DriveServer start(int port) throws IOException {
        return start(InetAddress.getLoopbackAddress().getHostAddress(), port);
    }

    public static DriveServer start(String host, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
        DriveServer drive = new DriveServer(http);
        http.createContext("/", drive::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "drive-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return drive;
    }

    /** The root URL to give the Drive client (Drive.Builder.setRootUrl) */
    public String getRootUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The names of an account's files, for checks from outside */
    public List<String> fileNames(String account) {
        List<String> names = new ArrayList<>();
        for (StoredFile f : store(account).values()) {
            names.add(f.name);
        }
        return names;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        String host = args.length > 1 ? args[1] : InetAddress.getLoopbackAddress().getHostAddress();
        DriveServer drive = start(host, port);
        System.out.println("Drive stand-in at " + drive.getRootUrl());
    }

    private Map<String, StoredFile> store(String owner) {
        return files.computeIfAbsent(owner, k -> new ConcurrentHashMap<>());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override.toUpperCase();
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());

            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any non-empty name after "local:" is taken as the account and gets its own store; no
            // token is checked against a sign-in, unlike Drive, which validates the OAuth token.
            if (auth == null || !auth.startsWith(TOKEN_PREFIX) || auth.length() == TOKEN_PREFIX.length()) {
                error(ex, 401, "Request is missing valid authentication credentials.");
                return;
            }
            String owner = auth.substring(TOKEN_PREFIX.length());

            if (path.equals("/drive/v3/files") && method.equals("GET")) {
                list(ex, owner, query);
            } else if (path.startsWith("/drive/v3/files/") && method.equals("GET")) {
                get(ex, owner, path.substring("/drive/v3/files/".length()), query);
            } else if (path.equals("/upload/drive/v3/files") && method.equals("POST")) {
                upload(ex, owner, null, query);
            } else if (path.startsWith("/upload/drive/v3/files/") && method.equals("PATCH")) {
                upload(ex, owner, path.substring("/upload/drive/v3/files/".length()), query);
            } else if (path.equals("/upload/resumable") && method.equals("PUT")) {
                resumeUpload(ex, owner, query.get("upload_id"));
            } else {
                error(ex, 404, "No such call: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 400, "Bad request: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    private void list(HttpExchange ex, String owner, Map<String, String> query) throws IOException {
        String q = query.get("q");
        String name = null;
        if (q != null) {
            Matcher m = NAME_CLAUSE.matcher(q);
            if (m.find()) {
                name = m.group(1).replace("\\'", "'").replace("\\\\", "\\");
            }
        }
        List<StoredFile> found = new ArrayList<>();
        for (StoredFile f : store(owner).values()) {
            if (name == null || name.equals(f.name)) {
                found.add(f);
            }
        }
        // Newest first
        found.sort(Comparator.comparing((StoredFile f) -> f.modifiedTime).reversed());
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        com.google.gson.JsonArray array = new com.google.gson.JsonArray();
        for (StoredFile f : found) {
            array.add(f.toJson());
        }
        result.add("files", array);
        json(ex, 200, result);
    }

    private void get(HttpExchange ex, String owner, String id, Map<String, String> query) throws IOException {
        StoredFile f = store(owner).get(id);
        if (f == null) {
            error(ex, 404, "File not found: " + id + ".");
            return;
        }
        if (!"media".equals(query.get("alt"))) {
            json(ex, 200, f.toJson());
            return;
        }
        byte[] content = f.content;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", f.mimeType == null ? "application/octet-stream" : f.mimeType);
        if (range != null && range.startsWith("bytes=") && content.length > 0) {
            // Only a single "start-end" or "start-" range is read, while Drive also serves other
            // forms of the Range header.
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            int start = Integer.parseInt(bounds[0].trim());
            long endAsked = bounds.length > 1 && !bounds[1].trim().isEmpty() ? Long.parseLong(bounds[1].trim()) : content.length - 1;
            int end = (int) Math.min(endAsked, content.length - 1);
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
            send(ex, 206, Arrays.copyOfRange(content, start, end + 1));
        } else {
            send(ex, 200, content);
        }
    }

    /** files.create (fileId null) or files.update, in the upload type the client chose */
    private void upload(HttpExchange ex, String owner, String fileId, Map<String, String> query) throws IOException {
        if (fileId != null && !store(owner).containsKey(fileId)) {
            error(ex, 404, "File not found: " + fileId + ".");
            return;
        }
        String type = query.getOrDefault("uploadType", "media");
        byte[] body = readBody(ex);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        switch (type) {
            case "media":
                // The request's Content-Type is not read, so a new file created this way keeps the
                // type application/octet-stream, where Drive takes or detects a type for the
                // content.
                json(ex, 200, save(owner, fileId, new JsonObject(), body).toJson());
                break;
            case "multipart": {
                List<byte[]> parts = multipartParts(body, contentType);
                if (parts.size() != 2) {
                    error(ex, 400, "A multipart upload has two parts, metadata and media.");
                    return;
                }
                JsonObject metadata = JsonParser.parseString(new String(parts.get(0), StandardCharsets.UTF_8)).getAsJsonObject();
                json(ex, 200, save(owner, fileId, metadata, parts.get(1)).toJson());
                break;
            }
            case "resumable": {
                Upload upload = new Upload();
                upload.owner = owner;
                upload.fileId = fileId;
                upload.metadata = body.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                String uploadId = UUID.randomUUID().toString();
                uploads.put(uploadId, upload);
                ex.getResponseHeaders().set("Location", getRootUrl() + "upload/resumable?upload_id=" + uploadId);
                ex.sendResponseHeaders(200, -1);
                break;
            }
            default:
                error(ex, 400, "Unknown uploadType " + type);
        }
    }

    /** The content of a resumable upload, in one or more chunks ("Content-Range: bytes a-b/total") */
    private void resumeUpload(HttpExchange ex, String owner, String uploadId) throws IOException {
        Upload upload = uploadId == null ? null : uploads.get(uploadId);
        if (upload == null || !upload.owner.equals(owner)) {
            error(ex, 404, "No such upload.");
            return;
        }
        byte[] chunk = readBody(ex);
        upload.received.write(chunk);
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        long total = -1;
        if (range != null && range.contains("/") && !range.endsWith("/*")) {
            total = Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
        }
        if (total >= 0 && upload.received.size() < total) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.received.size() - 1));
            ex.sendResponseHeaders(308, -1);
            return;
        }
        uploads.remove(uploadId);
        json(ex, 200, save(owner, upload.fileId, upload.metadata, upload.received.toByteArray()).toJson());
    }

    private StoredFile save(String owner, String fileId, JsonObject metadata, byte[] content) {
        StoredFile f;
        if (fileId == null) {
            f = new StoredFile();
            f.id = UUID.randomUUID().toString().replace("-", "");
            f.name = "Untitled";
            f.mimeType = "application/octet-stream";
        } else {
            f = store(owner).get(fileId);
        }
        // Of the metadata only name and mimeType are kept; other properties such as parents or
        // description are dropped, and modifiedTime is always the save time even when the metadata
        // gives one.
        if (metadata.has("name")) {
            f.name = metadata.get("name").getAsString();
        }
        if (metadata.has("mimeType")) {
            f.mimeType = metadata.get("mimeType").getAsString();
        }
        f.content = content;
        f.modifiedTime = Instant.now();
        store(owner).put(f.id, f);
        return f;
    }

    // --- HTTP helpers ---

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    /** The bodies of the parts of a multipart/related body */
    static List<byte[]> multipartParts(byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            throw new IllegalArgumentException("no multipart boundary");
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int contentStart = indexOf(body, headerEnd, partStart);
            if (contentStart < 0 || contentStart > next) {
                throw new IllegalArgumentException("part without headers");
            }
            contentStart += headerEnd.length;
            int contentEnd = next;
            // The CRLF before a delimiter belongs to the delimiter
            if (contentEnd >= 2 && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                contentEnd -= 2;
            }
            parts.add(Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd)));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.put(key, value);
        }
        return query;
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, status, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", "global");
        detail.addProperty("reason", status == 404 ? "notFound" : status == 401 ? "authError" : "badRequest");
        detail.addProperty("message", message);
        com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject body = new JsonObject();
        body.add("error", error);
        json(ex, status, body);
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
