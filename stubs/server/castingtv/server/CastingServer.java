// Replacement for the app's web server, which can't be had: it answers the four paths the app
// calls, on every host name it uses, over http (port 80) and https (port 443). Users are kept by
// e-mail and device id, applications by device id, uploaded files by name in the folder it is given.
// By hand: java stubs/server/castingtv/server/CastingServer.java <upload folder>
package castingtv.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CastingServer {
    private final File uploads;
    private final Map<String, String> imeiByEmail = new HashMap<>();
    private final Map<String, String> emailByImei = new HashMap<>();
    private final Map<String, Integer> applicationsByImei = new HashMap<>();
    private final Map<String, Map<String, String>> lastApplicationByImei = new HashMap<>();
    private final Set<String> uploadedFiles = new HashSet<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "castingtv-server");
        thread.setDaemon(true);
        return thread;
    });
    private HttpServer http;
    private HttpsServer https;

    public CastingServer(File uploads) {
        this.uploads = uploads;
    }

    public static void main(String[] args) throws Exception {
        CastingServer server = new CastingServer(new File(args.length > 0 ? args[0] : "uploads"));
        server.start(80, 443, System.getProperty("server.keystore", "target/server.p12"),
                System.getProperty("server.keystorePassword", "castingtv"));
        System.out.println("CastingTV server on 127.0.0.1:80 (http) and :443 (https)");
    }

    public void start(int httpPort, int httpsPort, String keystore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(workers);
            server.start();
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        workers.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String reply;
        switch (exchange.getRequestURI().getPath()) {
            case "/castingtv/fb_reg_1.php":
                reply = register(form(body));
                break;
            case "/castingtv/UAS.php":
                reply = details(form(body));
                break;
            case "/castingtv/appFormSubmit.php":
                reply = submit(form(body));
                break;
            case "/castingtv/upload.php":
                reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Sign-up: "working:" and the user's upload folder, or an error code. */
    private synchronized String register(Map<String, String> f) {
        if (missing(f, "manual", "name", "imei", "email", "pwd", "screen")) {
            return "notworking0";
        }
        String email = f.get("email");
        String imei = f.get("imei");
        if (imeiByEmail.containsKey(email)) {
            return "sgnpFault0";
        }
        if (emailByImei.containsKey(imei)) {
            return "notworking1";
        }
        imeiByEmail.put(email, imei);
        emailByImei.put(imei, email);
        return "working:user" + imeiByEmail.size();
    }

    /** Details form: every field it sends, and a date of birth (d/m/yyyy) at least 13 years ago. */
    private String details(Map<String, String> f) {
        if (missing(f, "manual", "imei", "name", "gender", "dob", "email", "country", "city", "state", "pincode",
                "screen", "reg") || missing(f, "true".equals(f.get("manual")) ? "hash" : "fbUserID")) {
            return "notworking0";
        }
        String[] dob = f.get("dob").split("/");
        try {
            LocalDate born = LocalDate.of(Integer.parseInt(dob[2]), Integer.parseInt(dob[1]), Integer.parseInt(dob[0]));
            return born.plusYears(13).isAfter(LocalDate.now()) ? "invalid_age" : "working";
        } catch (RuntimeException e) {
            return "notworking0";
        }
    }

    /** dtrx: an audition form, 200OK for a device's first, 100OK after; vhrx: a video's upload finalized. */
    private synchronized String submit(Map<String, String> f) {
        if ("dtrx".equals(f.get("mode")) && !missing(f, "imei")) {
            lastApplicationByImei.put(f.get("imei"), f);
            return applicationsByImei.merge(f.get("imei"), 1, Integer::sum) == 1 ? "200OK" : "100OK";
        }
        if ("vhrx".equals(f.get("mode")) && !missing(f, "imei") && uploadedFiles.contains(f.get("videoHandle"))) {
            return "201OK";
        }
        return "notworking0";
    }

    /** The last audition form a device sent, as the server received it. */
    public synchronized Map<String, String> lastApplication(String imei) {
        return lastApplicationByImei.get(imei);
    }

    /** Stores the multipart field myFile (under uploadDir when given): 1, or 0 without a file. */
    private String upload(String contentType, byte[] body) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return "0";
        }
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        String uploadDir = "";
        String fileName = null;
        byte[] content = new byte[0];
        for (int at = indexOf(data, delimiter, 0); at >= 0; ) {
            int partStart = at + delimiter.length + 2;
            int next = indexOf(data, delimiter, partStart);
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(data, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
            byte[] value = Arrays.copyOfRange(data, headersEnd + 4, next);
            String name = attribute(headers, "name");
            if ("myFile".equals(name) && attribute(headers, "filename") != null) {
                fileName = new File(attribute(headers, "filename")).getName();
                content = value;
            } else if ("uploadDir".equals(name)) {
                uploadDir = new String(value, StandardCharsets.UTF_8);
            }
            at = next;
        }
        if (fileName == null || fileName.isEmpty() || content.length == 0) {
            return "0";
        }
        File folder = new File(uploads, new File(uploadDir).getName());
        folder.mkdirs();
        Files.write(new File(folder, fileName).toPath(), content);
        synchronized (this) {
            uploadedFiles.add(fileName);
        }
        return "1";
    }

    private static boolean missing(Map<String, String> f, String... names) {
        for (String name : names) {
            if (f.get(name) == null || f.get(name).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("(?<![A-Za-z])" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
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
}
