// Stand-in for the app's own backend: the ad switch (MyInterface/printerAppSwitchOnADDebug) and the office-to-PDF converter (api/app/v1/file/upload), which can't be reached from here.
package com.ralvolin.printer.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * 打印 App 后台的替身，只在 127.0.0.1 上监听。
 * <ul>
 * <li>GET .../MyInterface/printerAppSwitchOnADDebug：广告开关，回答启动时给定的 jumpIntent 和 adEjectCount；</li>
 * <li>POST /api/app/v1/file/upload：multipart 字段 "file"，交给 LibreOffice headless 转成 PDF，
 * 回答 {"data":"http://127.0.0.1:PORT/files/NAME.pdf"}，转换失败时回答 {"code":1,"msg":"转换失败"}；</li>
 * <li>GET /files/NAME：下载转换好的 PDF。</li>
 * </ul>
 * 启动：java stubs/server/com/ralvolin/printer/server/PrinterServer.java --port 8090 --jump-intent 0 --ad-eject-count 2
 */
public class PrinterServer {

    private static final String AD_SWITCH_SUFFIX = "/MyInterface/printerAppSwitchOnADDebug";
    private static final String UPLOAD_PATH = "/api/app/v1/file/upload";
    private static final String FILES_PREFIX = "/files/";
    private static final long MAX_UPLOAD_BYTES = 100L * 1024 * 1024;
    private static final long CONVERT_TIMEOUT_SECONDS = 120;
    private static final String LO_PROFILE = "-env:UserInstallation=file:///tmp/printer-server-lo-profile";
    /** 所有实例共用一个 LibreOffice 配置目录，转换一次只做一个。 */
    private static final Object CONVERT_LOCK = new Object();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path workDir;
    private final Path filesDir;
    private final String jumpIntent;
    private final String adEjectCount;
    private final AtomicInteger uploadCount = new AtomicInteger();

    private PrinterServer(int port, String jumpIntent, String adEjectCount) throws IOException {
        this.jumpIntent = jumpIntent;
        this.adEjectCount = adEjectCount;
        this.workDir = Files.createTempDirectory("printer-server");
        this.filesDir = Files.createDirectories(workDir.resolve("files"));
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** 在 127.0.0.1 上启动；port 为 0 时用任意空闲端口。 */
    public static PrinterServer start(int port, String jumpIntent, String adEjectCount) throws IOException {
        PrinterServer printerServer = new PrinterServer(port, jumpIntent, adEjectCount);
        printerServer.server.start();
        return printerServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try (Stream<Path> paths = Files.walk(workDir)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            System.err.println("PrinterServer: 临时目录没删掉 " + workDir + ": " + e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8090;
        String jumpIntent = "0";
        String adEjectCount = "2";
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (i + 1 >= args.length) {
                usage("缺少参数值: " + arg);
            }
            switch (arg) {
                case "--port":
                    port = Integer.parseInt(args[++i]);
                    break;
                case "--jump-intent":
                    jumpIntent = args[++i];
                    break;
                case "--ad-eject-count":
                    adEjectCount = args[++i];
                    break;
                default:
                    usage("未知参数: " + arg);
            }
        }
        PrinterServer printerServer = start(port, jumpIntent, adEjectCount);
        Runtime.getRuntime().addShutdownHook(new Thread(printerServer::stop));
        System.out.println("PrinterServer listening on http://127.0.0.1:" + printerServer.port()
                + " (jumpIntent=" + jumpIntent + ", adEjectCount=" + adEjectCount + ")");
    }

    private static void usage(String message) {
        System.err.println(message);
        System.err.println("用法: java PrinterServer.java [--port 8090] [--jump-intent 0] [--ad-eject-count 2]");
        System.exit(2);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            System.out.println("PrinterServer: " + method + " " + exchange.getRequestURI());
            if (path.endsWith(AD_SWITCH_SUFFIX)) {
                sendJson(exchange, 200, "{\"data\":{\"jumpIntent\":\"" + jsonEscape(jumpIntent)
                        + "\",\"adEjectCount\":\"" + jsonEscape(adEjectCount) + "\"}}");
            } else if (path.equals(UPLOAD_PATH)) {
                if (!"POST".equals(method)) {
                    sendJson(exchange, 405, "{\"code\":1,\"msg\":\"只接受 POST\"}");
                } else {
                    handleUpload(exchange);
                }
            } else if (path.startsWith(FILES_PREFIX) && ("GET".equals(method) || "HEAD".equals(method))) {
                serveFile(exchange, path.substring(FILES_PREFIX.length()));
            } else {
                sendJson(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, 500, "{\"code\":1,\"msg\":\"" + jsonEscape(String.valueOf(e.getMessage())) + "\"}");
        } finally {
            exchange.close();
        }
    }

    private void handleUpload(HttpExchange exchange) throws IOException, InterruptedException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = boundaryOf(contentType);
        if (boundary == null) {
            sendJson(exchange, 400, "{\"code\":1,\"msg\":\"不是 multipart 请求\"}");
            return;
        }
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readNBytes((int) MAX_UPLOAD_BYTES + 1);
        }
        if (body.length > MAX_UPLOAD_BYTES) {
            sendJson(exchange, 413, "{\"code\":1,\"msg\":\"文件太大\"}");
            return;
        }
        Part part = findFilePart(body, boundary, "file");
        if (part == null) {
            sendJson(exchange, 400, "{\"code\":1,\"msg\":\"缺少文件字段 file\"}");
            return;
        }

        // 每次上传放在自己的目录里，文件名只留安全字符，前面加序号避免重名
        String id = String.valueOf(uploadCount.incrementAndGet());
        String fileName = id + "-" + safeFileName(part.fileName);
        Path uploadDir = Files.createDirectories(workDir.resolve("upload-" + id));
        Path input = uploadDir.resolve(fileName);
        Files.write(input, part.content);

        Path pdf = convertToPdf(input, uploadDir);
        if (pdf == null) {
            sendJson(exchange, 200, "{\"code\":1,\"msg\":\"转换失败\"}");
            return;
        }
        Path target = filesDir.resolve(pdf.getFileName().toString());
        Files.move(pdf, target, StandardCopyOption.REPLACE_EXISTING);
        String url = "http://127.0.0.1:" + port() + FILES_PREFIX + target.getFileName();
        sendJson(exchange, 200, "{\"data\":\"" + jsonEscape(url) + "\"}");
    }

    /** LibreOffice headless 转 PDF；没有生成 PDF 时返回 null。 */
    private Path convertToPdf(Path input, Path outDir) throws IOException, InterruptedException {
        String office = findOffice();
        if (office == null) {
            System.err.println("PrinterServer: PATH 上没有 soffice 或 libreoffice");
            return null;
        }
        String name = input.getFileName().toString();
        int dot = name.lastIndexOf('.');
        Path pdf = outDir.resolve((dot > 0 ? name.substring(0, dot) : name) + ".pdf");
        synchronized (CONVERT_LOCK) {
            ProcessBuilder builder = new ProcessBuilder(office, LO_PROFILE, "--headless",
                    "--convert-to", "pdf", "--outdir", outDir.toString(), input.toString());
            builder.redirectErrorStream(true);
            builder.redirectOutput(outDir.resolve("soffice.log").toFile());
            Process process = builder.start();
            if (!process.waitFor(CONVERT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                System.err.println("PrinterServer: LibreOffice 超时 (" + CONVERT_TIMEOUT_SECONDS + " s): " + name);
                process.destroyForcibly();
                process.waitFor(10, TimeUnit.SECONDS);
                return null;
            }
            System.out.println("PrinterServer: LibreOffice exit " + process.exitValue() + " for " + name);
        }
        if (Files.isRegularFile(pdf) && Files.size(pdf) > 0) {
            return pdf;
        }
        return null;
    }

    private static String findOffice() {
        String pathEnv = System.getenv("PATH");
        if (pathEnv == null) {
            return null;
        }
        for (String program : new String[]{"soffice", "libreoffice"}) {
            for (String dir : pathEnv.split(File.pathSeparator)) {
                File candidate = new File(dir, program);
                if (candidate.isFile() && candidate.canExecute()) {
                    return candidate.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        Path file = name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
                ? null : filesDir.resolve(name);
        if (file == null || !Files.isRegularFile(file)) {
            sendJson(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(Files.size(file)));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String jsonEscape(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /** 只留字母、数字、点、横线和下划线；扩展名留给 LibreOffice 识别格式。 */
    private static String safeFileName(String fileName) {
        String name = fileName == null ? "" : fileName;
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        while (name.startsWith(".")) {
            name = name.substring(1);
        }
        return name.isEmpty() ? "upload" : name;
    }

    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String boundary = p.substring("boundary=".length());
                if (boundary.length() >= 2 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
                return boundary.isEmpty() ? null : boundary;
            }
        }
        return null;
    }

    private static final class Part {
        final String fileName;
        final byte[] content;

        Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    /** 在 multipart 正文里找名为 field 的文件部分。 */
    private static Part findFilePart(byte[] body, String boundary, String field) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--boundary--" 是结尾
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return null;
            }
            int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersStart < 0) {
                return null;
            }
            headersStart += 2;
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (headersEnd < 0) {
                return null;
            }
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String disposition = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    disposition = line;
                }
            }
            if (disposition != null && field.equals(dispositionParam(disposition, "name"))) {
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                return new Part(dispositionParam(disposition, "filename"), content);
            }
            pos = contentEnd + 2;
        }
        return null;
    }

    private static String dispositionParam(String disposition, String name) {
        for (String param : disposition.split(";")) {
            String p = param.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
                String value = p.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
