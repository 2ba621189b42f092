// Stand-in for the push server the app registers its GCM registration id with
// (com.garrino.genericak.utils.ServerUtils: GET register-android.php and unregister-android.php under
// the setting R.string.GAK_pushServerUrl). The real server is not to be had: this one answers those
// two GETs on 127.0.0.1, keeps every registration and unregistration it received
// (in memory, and appended to a file when one is given), and sends no push.
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PushServer {

    /** The port the app's setting (R.string.GAK_pushServerUrl) points at */
    public static final int DEFAULT_PORT = 18095;
    public static final String REGISTER_PATH = "/register-android.php";
    public static final String UNREGISTER_PATH = "/unregister-android.php";

    private static final String PARAM_PUSH_TOKEN = "push_token";

    private final HttpServer mServer;
    private final File mLogFile;
    private final List<Map<String, String>> mRegistrations = new ArrayList<Map<String, String>>();
    private final List<String> mUnregistrations = new ArrayList<String>();

    private PushServer(int pPort, File pLogFile) throws IOException {
        mLogFile = pLogFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), pPort), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange pExchange) throws IOException {
                onRequest(pExchange);
            }
        };
        mServer.createContext(REGISTER_PATH, handler);
        mServer.createContext(UNREGISTER_PATH, handler);
    }

    /**
     * Start a server on 127.0.0.1
     *
     * @param pPort    the port
     * @param pLogFile a file each call received is appended to (may be null)
     */
    public static PushServer start(int pPort, File pLogFile) throws IOException {
        PushServer server = new PushServer(pPort, pLogFile);
        server.mServer.start();
        return server;
    }

    /** The registrations received so far, each as its query parameters in the order sent */
    public synchronized List<Map<String, String>> registrations() {
        return new ArrayList<Map<String, String>>(mRegistrations);
    }

    /** The push tokens unregistered so far */
    public synchronized List<String> unregistrations() {
        return new ArrayList<String>(mUnregistrations);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void onRequest(HttpExchange pExchange) throws IOException {
        String path = pExchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(pExchange.getRequestURI().getRawQuery());
        String token = query.get(PARAM_PUSH_TOKEN);
        int status;
        String answer;
        if (!"GET".equals(pExchange.getRequestMethod())) {
            status = 405;
            answer = "method not allowed";
        } else if (!REGISTER_PATH.equals(path) && !UNREGISTER_PATH.equals(path)) {
            status = 404;
            answer = "not found";
        } else if (token == null || token.isEmpty()) {
            status = 400;
            answer = "missing push_token";
        } else {
            synchronized (this) {
                if (REGISTER_PATH.equals(path)) {
                    mRegistrations.add(query);
                } else {
                    mUnregistrations.add(token);
                }
            }
            keep(path, query);
            status = 200;
            answer = "ok";
        }
        byte[] body = answer.getBytes("UTF-8");
        pExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        pExchange.sendResponseHeaders(status, body.length);
        OutputStream out = pExchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void keep(String pPath, Map<String, String> pQuery) throws IOException {
        StringBuilder sb = new StringBuilder("--- ").append(pPath.substring(1)).append('\n');
        for (Map.Entry<String, String> param : pQuery.entrySet()) {
            sb.append(param.getKey()).append(": ").append(param.getValue()).append('\n');
        }
        System.out.print(sb);
        if (mLogFile != null) {
            Writer writer = new OutputStreamWriter(new FileOutputStream(mLogFile, true), "UTF-8");
            try {
                writer.write(sb.toString());
            } finally {
                writer.close();
            }
        }
    }

    private static Map<String, String> parseQuery(String pRawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (pRawQuery == null) {
            return query;
        }
        for (String pair : pRawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.put(key, value);
        }
        return query;
    }

    /**
     * Run the stand-in until killed: [port] [file the received calls are appended to]
     */
    public static void main(String[] pArgs) throws IOException {
        int port = pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : DEFAULT_PORT;
        File log = new File(pArgs.length > 1 ? pArgs[1] : "target/pushserver-received.txt");
        start(port, log);
        System.out.println("push server stand-in on http://127.0.0.1:" + port + " (" + REGISTER_PATH + ", "
                + UNREGISTER_PATH + "), keeping calls in " + log);
    }
}
