/*
 * Stub server: stands in for the servers that the app names (stream.example, feeds.example and
 * itunes.apple.com), which stubs/hosts points at this machine. JDK only: HTTPS on 127.0.0.1 port
 * 443 with the certificate of stubs/keystore.p12 (trusted through stubs/truststore.p12). It serves
 * the files of its folder (the setting stub.www, default stubs/www); at /live/NAME a live MP3
 * stream of silent frames, with the ICY titles of live/NAME.txt in turn when the client asks for
 * them (Icy-MetaData: 1); at /search the titles of live/*.txt whose song matches the term, as JSON.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final char[] PASSWORD = "stubpass".toCharArray();
    /** Audio bytes between two ICY metadata blocks (icy-metaint). */
    private static final int META_INTERVAL = 8192;
    /** Metadata blocks that one title holds before the next line's title is sent. */
    private static final int BLOCKS_PER_TITLE = 20;
    /** A silent MPEG-1 layer III frame: 128 kbit/s, 44.1 kHz, mono. */
    private static final byte[] FRAME = new byte[417];

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0x64;
    }

    private static Path www;

    private StubServer() {
    }

    /** Starts the server once for this JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (www != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/keystore.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        ServerSocket server = tls.getServerSocketFactory()
                .createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        www = Paths.get(System.getProperty("stub.www", "stubs/www"));
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "stub-client");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            boolean icy = false;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                icy |= header.replace(" ", "").equalsIgnoreCase("Icy-MetaData:1");
            }
            // The target is taken up to the protocol, so a raw space in the query is kept.
            String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(" HTTP/"));
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : target.substring(q + 1);
            OutputStream out = s.getOutputStream();
            Path file = www.resolve(path.substring(1));
            Path titles = www.resolve("live/" + file.getFileName() + ".txt");
            if (path.startsWith("/live/") && Files.isRegularFile(titles)) {
                stream(out, Files.readAllLines(titles), icy);
            } else if (path.equals("/search")) {
                respond(out, "200 OK", "application/json", search(query).getBytes(StandardCharsets.UTF_8));
            } else if (Files.isRegularFile(file)) {
                respond(out, "200 OK", contentType(path), Files.readAllBytes(file));
            } else {
                respond(out, "404 Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no request
        }
    }

    /** Streams until the client goes away. */
    private static void stream(OutputStream out, List<String> titles, boolean icy) throws IOException {
        String head = "HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nConnection: close\r\n"
                + (icy ? "icy-metaint: " + META_INTERVAL + "\r\n" : "") + "\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        byte[] chunk = new byte[META_INTERVAL];
        long audioBytes = 0;
        for (int block = 0; ; block++) {
            for (int i = 0; i < chunk.length; i++, audioBytes++) {
                chunk[i] = FRAME[(int) (audioBytes % FRAME.length)];
            }
            out.write(chunk);
            if (icy) {
                out.write(metadata(block % BLOCKS_PER_TITLE == 0
                        ? titles.get(block / BLOCKS_PER_TITLE % titles.size()) : null));
            }
        }
    }

    /** An ICY metadata block: a length byte (in 16-byte units), then StreamTitle padded with zeros. */
    private static byte[] metadata(String title) {
        if (title == null) {
            return new byte[1];
        }
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
        block[0] = (byte) ((block.length - 1) / 16);
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    /** The term's song (braces dropped) is matched, in any case, against the song of each title. */
    private static String search(String query) throws IOException {
        String term = "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("term=")) {
                term = URLDecoder.decode(pair.substring(5), "UTF-8").replace("{", "").replace("}", "").trim();
            }
        }
        StringBuilder results = new StringBuilder();
        int count = 0;
        try (DirectoryStream<Path> lists = Files.newDirectoryStream(www.resolve("live"), "*.txt")) {
            for (Path list : lists) {
                for (String title : Files.readAllLines(list)) {
                    int dash = title.indexOf(" - ");
                    String artist = dash < 0 ? "" : title.substring(0, dash);
                    String song = dash < 0 ? title : title.substring(dash + 3);
                    if (!term.isEmpty() && song.toLowerCase().contains(term.toLowerCase())) {
                        results.append(count++ == 0 ? "" : ",").append("{\"trackName\":").append(json(song))
                                .append(",\"artistName\":").append(json(artist)).append('}');
                    }
                }
            }
        }
        return "{\"resultCount\":" + count + ",\"results\":[" + results + "]}";
    }

    private static String json(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String contentType(String path) {
        if (path.endsWith(".xml")) {
            return "text/xml";
        } else if (path.endsWith(".png")) {
            return "image/png";
        } else if (path.endsWith(".m3u")) {
            return "audio/x-mpegurl";
        }
        return "application/octet-stream";
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
