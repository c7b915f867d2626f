/*
 * STAND-IN, not part of the app: a small bore tunnel server for runs and tests on this machine.
 * The real server is the Rust crate "bore" (bore-cli), which is not available here. This stand-in
 * speaks the wire protocol that core/tunnel/BoreClient.kt speaks and listens on 127.0.0.1 only:
 *
 *   every frame is compact JSON ending in a zero byte, at most 256 bytes;
 *   with a secret, each new connection first gets {"Challenge":"<uuid>"} and must answer
 *     {"Authenticate":"<hex HMAC-SHA256(SHA-256(secret), 16 uuid bytes)>"}, else {"Error":...};
 *   control connection: client {"Hello":<port, 0 = any>} -> server {"Hello":<assigned>}, then
 *     "Heartbeat" every heartbeat interval and {"Connection":"<uuid>"} per visitor on the
 *     assigned port (127.0.0.1);
 *   data connection: client {"Accept":"<uuid>"}, then bytes are relayed both ways between it and
 *     the waiting visitor (a visitor not taken within 10 s is dropped).
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *          -Dexec.mainClass=com.stubs.bore.BoreServerStub -Dexec.args="--port 7835 --secret s3cret"
 */
package com.stubs.bore;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BoreServerStub implements Closeable {
    private static final int MAX_FRAME = 256;
    private static final long PENDING_TTL_MS = 10_000L;
    private static final Pattern OBJECT = Pattern.compile("^\\{\"(\\w+)\":(\"([^\"]*)\"|(\\d+))\\}$");

    private final String secret;
    private final long heartbeatMs;
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final Map<String, Socket> pending = new ConcurrentHashMap<>();
    private final Set<Closeable> open = ConcurrentHashMap.newKeySet();
    /** Data connections handed to the relay threads, which close them when done. */
    private final Set<Socket> relaying = ConcurrentHashMap.newKeySet();
    private final AtomicLong relayed = new AtomicLong();
    private volatile int controlPort;
    private volatile ServerSocket control;
    private ScheduledExecutorService timer;

    /** controlPort 0 picks a free port at the first start; later starts reuse that port. */
    public BoreServerStub(int controlPort, String secret, long heartbeatMs) {
        this.controlPort = controlPort;
        this.secret = secret == null ? "" : secret;
        this.heartbeatMs = heartbeatMs;
    }

    public int controlPort() {
        return controlPort;
    }

    /** Visitor connections that were handed to a client and relayed. */
    public long relayedConnections() {
        return relayed.get();
    }

    public synchronized boolean isRunning() {
        return control != null;
    }

    public synchronized void start() throws IOException {
        if (control != null) return;
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(loopback, controlPort));
        controlPort = socket.getLocalPort();
        control = socket;
        timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "bore-stub-timer"));
        daemon(() -> acceptLoop(socket), "bore-stub-control").start();
        log("listening on 127.0.0.1:" + controlPort + (secret.isEmpty() ? "" : " (secret required)"));
    }

    /** Closes the control port and every connection, as if the server went away. */
    public synchronized void stop() {
        if (control == null) return;
        quietly(control);
        control = null;
        for (Closeable c : open) quietly(c);
        open.clear();
        for (Socket s : pending.values()) quietly(s);
        pending.clear();
        timer.shutdownNow();
        log("stopped");
    }

    @Override
    public void close() {
        stop();
    }

    private void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                open.add(socket);
                daemon(() -> handle(socket), "bore-stub-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            if (!secret.isEmpty() && !authenticate(in, out)) {
                send(out, "{\"Error\":\"invalid secret\"}");
                return;
            }
            String frame = recv(in);
            Matcher m = frame == null ? null : OBJECT.matcher(frame);
            if (m == null || !m.matches()) {
                if (frame != null) send(out, "{\"Error\":\"unexpected message\"}");
                return;
            }
            if ("Hello".equals(m.group(1)) && m.group(4) != null) {
                control(socket, in, out, Integer.parseInt(m.group(4)));
            } else if ("Accept".equals(m.group(1)) && m.group(3) != null) {
                accept(socket, m.group(3));
                return;
            } else {
                send(out, "{\"Error\":\"unexpected message\"}");
            }
        } catch (IOException | RuntimeException e) {
            // A client that goes away mid-handshake only ends its own connection.
        } finally {
            if (!relaying.contains(socket)) {
                quietly(socket);
                open.remove(socket);
            }
        }
    }

    private boolean authenticate(InputStream in, OutputStream out) throws IOException {
        UUID challenge = UUID.randomUUID();
        send(out, "{\"Challenge\":\"" + challenge + "\"}");
        String frame = recv(in);
        Matcher m = frame == null ? null : OBJECT.matcher(frame);
        if (m == null || !m.matches() || !"Authenticate".equals(m.group(1)) || m.group(3) == null) return false;
        byte[] expected = hmac(challenge).getBytes(StandardCharsets.US_ASCII);
        byte[] given = m.group(3).toLowerCase().getBytes(StandardCharsets.US_ASCII);
        return MessageDigest.isEqual(expected, given);
    }

    private String hmac(UUID challenge) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            ByteBuffer bytes = ByteBuffer.allocate(16);
            bytes.putLong(challenge.getMostSignificantBits()).putLong(challenge.getLeastSignificantBits());
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(bytes.array())) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Control connection: binds the public port, then heartbeats and announces visitors. */
    private void control(Socket socket, InputStream in, OutputStream out, int requested) throws IOException {
        ServerSocket visitors = new ServerSocket();
        visitors.setReuseAddress(true);
        try {
            visitors.bind(new InetSocketAddress(loopback, requested));
        } catch (IOException e) {
            quietly(visitors);
            send(out, "{\"Error\":\"port already in use\"}");
            return;
        }
        open.add(visitors);
        int port = visitors.getLocalPort();
        log("client " + socket.getRemoteSocketAddress() + " got public port " + port);
        // The client never writes on the control connection after Hello; end of stream means it
        // left, and closing the public port then frees it at once.
        daemon(() -> {
            try {
                while (in.read() >= 0) { /* ignored */ }
            } catch (IOException ignored) {
            }
            quietly(visitors);
            quietly(socket);
        }, "bore-stub-watch").start();
        try {
            visitors.setSoTimeout((int) Math.max(50, heartbeatMs));
            send(out, "{\"Hello\":" + port + "}");
            while (!visitors.isClosed()) {
                send(out, "\"Heartbeat\"");
                Socket visitor;
                try {
                    visitor = visitors.accept();
                } catch (SocketTimeoutException idle) {
                    continue;
                }
                String id = UUID.randomUUID().toString();
                pending.put(id, visitor);
                open.add(visitor);
                timer.schedule(() -> {
                    Socket stale = pending.remove(id);
                    if (stale != null) quietly(stale);
                }, PENDING_TTL_MS, TimeUnit.MILLISECONDS);
                send(out, "{\"Connection\":\"" + id + "\"}");
            }
        } finally {
            quietly(visitors);
            open.remove(visitors);
            log("public port " + port + " closed");
        }
    }

    /** Data connection: joins the client's socket with the visitor waiting under that id. */
    private void accept(Socket socket, String id) {
        Socket visitor = pending.remove(id);
        if (visitor == null) return;
        relayed.incrementAndGet();
        relaying.add(socket);
        Runnable closeBoth = () -> {
            quietly(socket);
            quietly(visitor);
            open.remove(socket);
            open.remove(visitor);
            relaying.remove(socket);
        };
        daemon(() -> pipe(visitor, socket, closeBoth), "bore-stub-up").start();
        daemon(() -> pipe(socket, visitor, closeBoth), "bore-stub-down").start();
    }

    private static void pipe(Socket from, Socket to, Runnable closeBoth) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeBoth.run();
        }
    }

    private static void send(OutputStream out, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_FRAME) throw new IOException("frame too long");
        synchronized (out) {
            out.write(bytes);
            out.write(0);
            out.flush();
        }
    }

    /** One frame up to its zero byte; null at end of stream. */
    private static String recv(InputStream in) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        while (true) {
            int b = in.read();
            if (b < 0) return null;
            if (b == 0) return frame.toString(StandardCharsets.UTF_8.name());
            frame.write(b);
            if (frame.size() > MAX_FRAME) throw new IOException("frame too long");
        }
    }

    private static Thread daemon(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        return thread;
    }

    private static void quietly(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static void log(String message) {
        System.err.println("[bore-stub] " + message);
    }

    /** --port N (default 7835), --secret S (default none), --heartbeat-ms N (default 500). */
    public static void main(String[] args) throws Exception {
        int port = 7835;
        String secret = "";
        long heartbeat = 500;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--secret": secret = args[i + 1]; break;
                case "--heartbeat-ms": heartbeat = Long.parseLong(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        BoreServerStub stub = new BoreServerStub(port, secret, heartbeat);
        stub.start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        Thread.currentThread().join();
    }
}
