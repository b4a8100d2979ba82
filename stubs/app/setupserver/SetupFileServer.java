// Stand-in for the web server that hosts the app's setup file (the scanner libraries zip that
// app.imagepick.download.DownloadTask fetches from BitmapUriSaver.getDownloadUrl()). The real server can't be had.
// At its start it builds the zip: libopencv_java3.so = the OpenCV native library of org.openpnp:opencv (on the class
// path) for this machine's architecture, libScanner.so = a shared library that gcc builds from an empty C file.
// It serves the zip at http://127.0.0.1:<port>/setup.zip (default port 8765, the address getDownloadUrl() uses
// unless the system property setup.url says otherwise).
package app.setupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SetupFileServer {

    public static final int DEFAULT_PORT = 8765;
    public static final String PATH = "/setup.zip";
    /** The system property BitmapUriSaver.getDownloadUrl() reads. */
    public static final String URL_PROPERTY = "setup.url";

    public static final String OPENCV_ENTRY = "libopencv_java3.so";
    public static final String SCANNER_ENTRY = "libScanner.so";

    private final HttpServer server;
    private final ExecutorService executor;
    private final File workDir;
    private final File zipFile;

    private SetupFileServer(HttpServer server, ExecutorService executor, File workDir, File zipFile) {
        this.server = server;
        this.executor = executor;
        this.workDir = workDir;
        this.zipFile = zipFile;
    }

    /**
     * Builds the setup zip and serves it on 127.0.0.1:{@code port} ({@code 0} picks a free port).
     * The server runs until {@link #stop()}.
     */
    public static SetupFileServer start(int port) throws IOException {
        File workDir = Files.createTempDirectory("setup-file-server").toFile();
        File zipFile = new File(workDir, "setup.zip");
        try {
            buildZip(zipFile, workDir);
        } catch (IOException | RuntimeException e) {
            deleteTree(workDir);
            throw e;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "setup-file-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> handle(exchange, zipFile));
        server.start();
        return new SetupFileServer(server, executor, workDir, zipFile);
    }

    /** Starts the server and points the app's download address (system property {@value #URL_PROPERTY}) at it. */
    public static SetupFileServer startForApp(int port) throws IOException {
        SetupFileServer setupServer = start(port);
        System.setProperty(URL_PROPERTY, setupServer.getUrl());
        return setupServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address of the setup file, e.g. http://127.0.0.1:8765/setup.zip. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    /** The zip being served. */
    public File getZipFile() {
        return zipFile;
    }

    /** Stops serving and deletes the built files. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        deleteTree(workDir);
    }

    private static void handle(HttpExchange exchange, File zipFile) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                sendText(exchange, 404, "Not found: " + exchange.getRequestURI().getPath() + "\n");
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
                exchange.sendResponseHeaders(200, zipFile.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(zipFile.toPath(), out);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The zip: the OpenCV library of this architecture and the empty scanner library, at its root. */
    private static void buildZip(File zipFile, File workDir) throws IOException {
        File scannerLibrary = compileEmptyLibrary(workDir);
        String opencvResource = opencvResourceName();
        try (InputStream opencv = openResource(opencvResource);
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (opencv == null) {
                throw new IOException("OpenCV native library not on the class path: " + opencvResource
                        + " (org.openpnp:opencv)");
            }
            zip.setLevel(Deflater.BEST_SPEED);
            zip.putNextEntry(new ZipEntry(OPENCV_ENTRY));
            opencv.transferTo(zip);
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(SCANNER_ENTRY));
            Files.copy(scannerLibrary.toPath(), zip);
            zip.closeEntry();
        }
    }

    /** The resource of org.openpnp:opencv that holds the Linux library for this machine's architecture. */
    static String opencvResourceName() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (!os.contains("linux")) {
            throw new IllegalStateException("The setup-file server builds Linux libraries only, not for " + os);
        }
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        String dir;
        if (arch.equals("amd64") || arch.equals("x86_64")) {
            dir = "x86_64";
        } else if (arch.equals("aarch64") || arch.equals("arm64")) {
            dir = "ARMv8";
        } else if (arch.startsWith("arm")) {
            dir = "ARMv7";
        } else {
            throw new IllegalStateException("org.openpnp:opencv has no Linux library for " + arch);
        }
        return "nu/pattern/opencv/linux/" + dir + "/libopencv_java490.so";
    }

    private static InputStream openResource(String name) {
        ClassLoader loader = SetupFileServer.class.getClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(name);
        return in != null ? in : ClassLoader.getSystemResourceAsStream(name);
    }

    /** gcc -shared -fPIC of an empty C file. */
    private static File compileEmptyLibrary(File workDir) throws IOException {
        File source = new File(workDir, "empty.c");
        Files.write(source.toPath(), "/* the scanner library stand-in: no code */\n".getBytes(StandardCharsets.UTF_8));
        File library = new File(workDir, SCANNER_ENTRY);
        File log = new File(workDir, "gcc.log");
        Process gcc = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", library.getPath(), source.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            if (!gcc.waitFor(120, TimeUnit.SECONDS)) {
                gcc.destroyForcibly();
                throw new IOException("gcc did not finish in 120 s");
            }
        } catch (InterruptedException e) {
            gcc.destroyForcibly();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while gcc ran", e);
        }
        if (gcc.exitValue() != 0 || !library.isFile()) {
            throw new IOException("gcc failed (exit " + gcc.exitValue() + "): "
                    + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        }
        return library;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /** {@code SetupFileServer [port]}: serves the setup file until stopped (Ctrl-C); prints its address. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        SetupFileServer setupServer = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(setupServer::stop));
        System.out.println(setupServer.getUrl());
        System.out.flush();
        new CountDownLatch(1).await();
    }
}
