// Stand-in for the mail sender web service that com.cyvivik.feedget.rating.services.CommentService
// posts the users' comments to (its "mailsender/" form post under the service's base URL). The
// real service is not to be had: this one takes the form post on 127.0.0.1, keeps every mail it
// received (in memory, and appended to a file when one is given) and sends no mail.
package mailsender;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MailSenderServer {

    /** The port the app's setting (R.string.comment_service_base_url) points at */
    public static final int DEFAULT_PORT = 47615;
    /** Where the form is posted */
    public static final String PATH = "/ws/mailsender/";

    private final HttpServer mServer;
    private final File mLogFile;
    private final List<Map<String, String>> mReceived = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private MailSenderServer(int pPort, File pLogFile) throws IOException {
        mLogFile = pLogFile;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), pPort), 0);
        mServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange pExchange) throws IOException {
                onRequest(pExchange);
            }
        });
    }

    /**
     * Start a server on 127.0.0.1
     *
     * @param pPort    the port
     * @param pLogFile a file each received mail is appended to (may be null)
     */
    public static MailSenderServer start(int pPort, File pLogFile) throws IOException {
        MailSenderServer server = new MailSenderServer(pPort, pLogFile);
        server.mServer.start();
        return server;
    }

    /** The mails received so far, each as its form fields in the order sent */
    public List<Map<String, String>> received() {
        synchronized (mReceived) {
            return new ArrayList<Map<String, String>>(mReceived);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    private void onRequest(HttpExchange pExchange) throws IOException {
        int status;
        String answer;
        if (!"POST".equals(pExchange.getRequestMethod())) {
            status = 405;
            answer = "<status>method not allowed</status>";
        } else {
            Map<String, String> form = parseForm(readAll(pExchange.getRequestBody()));
            String to = form.get("to");
            String content = form.get("txtcontent") != null ? form.get("txtcontent") : form.get("htmlcontent");
            if (to == null || to.isEmpty() || content == null || content.isEmpty()) {
                // a mail needs an addressee and a content
                status = 400;
                answer = "<status>missing to or content</status>";
            } else {
                mReceived.add(form);
                keep(form);
                status = 200;
                answer = "<status>sent</status>";
            }
        }
        byte[] body = answer.getBytes("UTF-8");
        pExchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        pExchange.sendResponseHeaders(status, body.length);
        OutputStream out = pExchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void keep(Map<String, String> pForm) throws IOException {
        StringBuilder sb = new StringBuilder("--- mail received\n");
        for (Map.Entry<String, String> field : pForm.entrySet()) {
            sb.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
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

    private static String readAll(InputStream pIn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = pIn.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String pBody) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : pBody.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            form.put(key, value);
        }
        return form;
    }

    /**
     * Run the stand-in until killed: [port] [file the received mails are appended to]
     */
    public static void main(String[] pArgs) throws IOException {
        int port = pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : DEFAULT_PORT;
        File log = new File(pArgs.length > 1 ? pArgs[1] : "target/mailsender-received.txt");
        start(port, log);
        System.out.println("mail sender stand-in on http://127.0.0.1:" + port + PATH + ", keeping mails in " + log);
    }
}
