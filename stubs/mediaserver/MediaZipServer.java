// Stand-in for the file server the app downloads each contest's media zip from (the theme value
// GAKAssetUrl, R.string.GAK_assetUrl_<contest>). The real server is not to be had: this one
// answers GET /media/<contest>.zip on 127.0.0.1 with a zip, made on each request, of every file
// under the media folder it is given (the app's src/main/assets/export), each entry named
// "<contest>/<path>" as the app's download engine unzips and looks them up.
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MediaZipServer {

    /** The port the app's settings (R.string.GAK_assetUrl_*) point at */
    public static final int DEFAULT_PORT = 18093;
    public static final String PATH = "/media/";

    private final HttpServer mServer;
    private final File mMediaRoot;
    private volatile int mRequests;

    private MediaZipServer(int pPort, File pMediaRoot) throws IOException {
        mMediaRoot = pMediaRoot;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), pPort), 0);
        mServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange pExchange) throws IOException {
                onRequest(pExchange);
            }
        });
    }

    /**
     * Start a server on 127.0.0.1 serving the files under pMediaRoot
     */
    public static MediaZipServer start(int pPort, File pMediaRoot) throws IOException {
        MediaZipServer server = new MediaZipServer(pPort, pMediaRoot);
        server.mServer.start();
        return server;
    }

    /** How many zips were asked for */
    public int requests() {
        return mRequests;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void onRequest(HttpExchange pExchange) throws IOException {
        mRequests++;
        String name = pExchange.getRequestURI().getPath().substring(PATH.length());
        byte[] body;
        int status;
        if (!"GET".equals(pExchange.getRequestMethod()) || !name.matches("[a-z_]+\\.zip") || !mMediaRoot.isDirectory()) {
            status = 404;
            body = "not found".getBytes("UTF-8");
        } else {
            status = 200;
            body = zip(name.substring(0, name.length() - ".zip".length()));
        }
        pExchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/zip" : "text/plain");
        pExchange.sendResponseHeaders(status, body.length);
        OutputStream out = pExchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private byte[] zip(String pContest) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        add(zip, mMediaRoot, pContest);
        zip.close();
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream pZip, File pDir, String pEntryPrefix) throws IOException {
        File[] files = pDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String entry = pEntryPrefix + "/" + file.getName();
            if (file.isDirectory()) {
                add(pZip, file, entry);
            } else if (!file.getName().startsWith(".")) {
                pZip.putNextEntry(new ZipEntry(entry));
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    pZip.write(buffer, 0, read);
                }
                in.close();
                pZip.closeEntry();
            }
        }
    }

    /**
     * java -cp target/classes mediaserver.MediaZipServer [port] [media folder]
     */
    public static void main(String[] pArgs) throws IOException {
        int port = pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : DEFAULT_PORT;
        File root = new File(pArgs.length > 1 ? pArgs[1] : "src/main/assets/export");
        start(port, root);
        System.out.println("media zip stand-in on http://127.0.0.1:" + port + PATH + "<contest>.zip, serving " + root.getAbsolutePath());
    }
}
