/*
 * Starts a JDK HttpServer on a free local port that serves one media file, then runs
 * GenericHttpClient against it. head is expected to return the file size, and getAndWriteToDisk to
 * write the body and report progress. The failure test also checks post and getAndWriteToDisk in
 * three cases: a missing file, a stopped server and no active network. setUp builds the server and
 * a client rooted at its /media/ URL, and tearDown stops the server.
 */
package com.cyvivik.feedget.networkclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The media download rests on these: size by HEAD, body written to disk with progress, failures. */
@RunWith(RobolectricTestRunner.class)
public class GenericHttpClientTest {

    /**
     * 20000 bytes whose values follow the index modulo 256 (filled in setUp), so a misplaced or
     * missing chunk in the written file shows up in the array compare.
     */
    private static final byte[] MEDIA = new byte[20000];

    private Context mContext;
    private HttpServer mServer;
    private String mBase;
    private GenericHttpClient mClient;

    @Before
    public void setUp() throws IOException {
        mContext = RuntimeEnvironment.getApplication();
        for (int i = 0; i < MEDIA.length; i++) {
            MEDIA[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/media/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only this exact path exists; any other name under /media/ answers 404.
                boolean found = exchange.getRequestURI().getPath().equals("/media/sound.mp3");
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                if (found && head) {
                    // A HEAD response has no body (length -1 below), so the size is sent as an
                    // explicit Content-Length header for head to read.
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(MEDIA.length));
                }
                // For the 404 body, length 0 makes the JDK server use chunked encoding; closing
                // the stream then ends it empty.
                exchange.sendResponseHeaders(found ? 200 : 404, head ? -1 : (found ? MEDIA.length : 0));
                OutputStream out = exchange.getResponseBody();
                if (found && !head) {
                    out.write(MEDIA);
                }
                out.close();
            }
        });
        mServer.start();
        // Built from the port actually bound, which is only known once the server exists.
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/media/";
        mClient = new GenericHttpClient(mBase);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void headGivesTheSizeAndTheDownloadIsWrittenWithItsProgress() throws IOException {
        assertEquals(MEDIA.length, mClient.head(new URL(mBase + "sound.mp3"), null, mContext).getFileSize());

        File file = new File(mContext.getCacheDir(), "sound.mp3");
        final List<Integer> progress = new ArrayList<>();
        Response response = mClient.getAndWriteToDisk(new URL(mBase + "sound.mp3"), null, mContext, file.getPath(),
                new GenericHttpClient.SaveToDiskProgressionListener() {
                    @Override
                    public void onProgress(String fileName, int bytesWritten, long total) {
                        assertEquals("sound.mp3", fileName);
                        assertEquals(MEDIA.length, total);
                        progress.add(bytesWritten);
                    }
                });

        assertFalse(response.isError());
        assertEquals(file.getPath(), response.getDiskPath());
        assertArrayEquals(MEDIA, Files.readAllBytes(file.toPath()));
        // Only the last progress value is checked, and it must equal the whole size.
        assertEquals(MEDIA.length, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void failuresWriteNothing() throws IOException {
        File file = new File(mContext.getCacheDir(), "missing.mp3");
        // A null listener is passed, so no progress is reported for the failing download.
        Response missing = mClient.getAndWriteToDisk(new URL(mBase + "missing.mp3"), null, mContext, file.getPath(), null);
        assertEquals(404, missing.getStatus());
        assertNull(missing.getDiskPath());
        assertFalse(file.exists());

        // With the server gone nothing listens on the port, and post is expected to report a
        // network exception.
        mServer.stop(0);
        Response down = mClient.post("sound.mp3", new ParameterMap(), mContext);
        assertEquals(Response.STATUS_NETWORK_EXCEPTION, down.getStatus());
        assertTrue(down.isError());

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The server is still down, yet the expected status is no connectivity, so the client is
        // expected to check the active network before trying to connect.
        shadowOf(cm).setActiveNetworkInfo(null);
        Response offline = mClient.getAndWriteToDisk(new URL(mBase + "sound.mp3"), null, mContext, file.getPath(), null);
        assertEquals(Response.STATUS_NO_CONNECTIVITY, offline.getStatus());
        assertFalse(file.exists());
    }
}
