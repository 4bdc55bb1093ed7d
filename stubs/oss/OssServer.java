/*
 * Stand-in for the OSS server (see README.md, "Stand-ins"): serves one folder as the bucket
 * "appbbs", the way the OSS SDK calls it with a path-style endpoint such as http://127.0.0.1:PORT.
 * HEAD and GET give an object's bytes with Last-Modified (the file's time) and Content-Length,
 * PUT stores the body, and a missing key answers 404 with OSS's XML error. JDK only.
 *
 * Run: java stubs/oss/OssServer.java <folder> <port>
 */
package oss;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class OssServer {

    static final String BUCKET = "appbbs";

    private final File root;
    private final ServerSocket socket;
    private final AtomicLong requests = new AtomicLong();

    public OssServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/oss/OssServer.java <folder> <port>");
            System.exit(2);
        }
        OssServer server = new OssServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("OSS stand-in: bucket " + BUCKET + " = " + server.root + " on http://127.0.0.1:" + args[1]);
        server.serve();
    }

    /** Serves on a daemon thread and returns at once. */
    public OssServer start() {
        Thread t = new Thread(this::serve, "oss-standin");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                Thread t = new Thread(() -> handle(client), "oss-standin-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** One request a connection: the answer says Connection: close. */
    private void handle(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] request = readLine(in).split(" ");
            if (request.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            String method = request[0];
            // The query string is dropped, so a sub-resource request such as ?acl is served as a
            // plain object request. No header is checked, Authorization included, whereas OSS
            // refuses a request whose signature does not match.
            String path = URLDecoder.decode(request[1].split("\\?")[0], "UTF-8");
            File file = objectFile(path);
            OutputStream out = s.getOutputStream();
            if (file == null) {
                // Any path outside the bucket, and "/appbbs/" itself, answers NoSuchBucket; OSS
                // would list the bucket's objects for a GET on the bucket.
                error(out, method, 404, "NoSuchBucket", "The specified bucket does not exist.");
            } else if (method.equals("PUT")) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                // The request's Content-Type and other metadata are not kept, so a later GET
                // always says application/octet-stream, unlike OSS, which returns what was stored.
                answer(out, 200, "ETag: \"" + md5(body) + "\"\r\nContent-Length: 0\r\n", null);
            } else if (!method.equals("GET") && !method.equals("HEAD")) {
                error(out, method, 405, "MethodNotAllowed", "The specified method is not allowed.");
            } else if (!file.isFile()) {
                error(out, method, 404, "NoSuchKey", "The specified key does not exist.");
            } else {
                // A Range header is ignored and the whole object always comes back with 200, where
                // OSS answers a valid range with 206 and only that part.
                byte[] data = Files.readAllBytes(file.toPath());
                String head = "Last-Modified: " + httpDate(file.lastModified()) + "\r\n"
                        + "Content-Length: " + data.length + "\r\n"
                        + "ETag: \"" + md5(data) + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n";
                answer(out, 200, head, method.equals("GET") ? data : null);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** The file of "/appbbs/<key>" inside the folder; null for another bucket or a path outside it. */
    private File objectFile(String path) throws IOException {
        String prefix = "/" + BUCKET + "/";
        if (!path.startsWith(prefix)) {
            return null;
        }
        File file = new File(root, path.substring(prefix.length())).getCanonicalFile();
        return file.toPath().startsWith(root.toPath()) && !file.equals(root) ? file : null;
    }

    private void error(OutputStream out, String method, int status, String code, String message) throws IOException {
        String id = requestId();
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + id + "</RequestId><HostId>127.0.0.1</HostId></Error>")
                .getBytes(StandardCharsets.UTF_8);
        answer(out, status, "Content-Type: application/xml\r\nContent-Length: " + xml.length + "\r\n",
                method.equals("HEAD") ? null : xml);
    }

    private void answer(OutputStream out, int status, String headers, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Method Not Allowed";
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\n" + headers
                + "x-oss-request-id: " + requestId() + "\r\n"
                + "Date: " + httpDate(System.currentTimeMillis()) + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    private String requestId() {
        return String.format("%024X", requests.incrementAndGet());
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** RFC 822 in GMT, e.g. "Tue, 14 Nov 2023 22:13:20 GMT", the form the SDK parses. */
    static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
