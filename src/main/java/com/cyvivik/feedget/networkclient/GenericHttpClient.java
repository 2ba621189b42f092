package com.cyvivik.feedget.networkclient;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A small HTTP client over HttpURLConnection: HEAD, GET written to disk, and form POST.
 * Every call checks the connectivity first and never throws: failures come back as error
 * Responses (see {@link Response#isError()}).
 */
public class GenericHttpClient {

    private static final String TAG = GenericHttpClient.class.getSimpleName();

    /**
     * If true, debug messages are displayed
     */
    public static boolean DEBUG_MODE = false;

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final int BUFFER_SIZE = 8192;
    private static final String CHARSET = "UTF-8";

    /**
     * Told of each chunk written to disk by {@link #getAndWriteToDisk}
     */
    public interface SaveToDiskProgressionListener {
        /**
         * @param fileName     the name of the file being written
         * @param bytesWritten the bytes written so far
         * @param total        the size announced by the server, -1 if unknown
         */
        void onProgress(String fileName, int bytesWritten, long total);
    }

    /**
     * The start of the URLs given as relative paths to {@link #post}
     */
    private final String mBaseUrl;

    public GenericHttpClient(String pBaseUrl) {
        this.mBaseUrl = pBaseUrl;
    }

    public static void setDebugMode(boolean pState) {
        DEBUG_MODE = pState;
    }

    /**
     * Make a HEAD request (the Response holds the status, the headers and the content-length)
     *
     * @param pUrl     the URL
     * @param pParams  the query parameters (may be null)
     * @param pContext a context to check the connectivity
     * @return the Response
     */
    public Response head(URL pUrl, ParameterMap pParams, Context pContext) {
        if (!isConnected(pContext)) {
            return Response.buildNoConnectivity();
        }
        HttpURLConnection connection = null;
        try {
            connection = open(withQuery(pUrl, pParams), "HEAD");
            connection.connect();
            return new Response(connection);
        } catch (IOException e) {
            logError("head()", e);
            return Response.buildNetworkException(e, String.valueOf(pUrl));
        } catch (RuntimeException e) {
            logError("head()", e);
            return Response.buildCallingException(e, String.valueOf(pUrl));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Make a GET request and write the body to a file
     *
     * @param pUrl      the URL
     * @param pParams   the query parameters (may be null)
     * @param pContext  a context to check the connectivity
     * @param pDiskPath the file to write; it is removed again when the download fails
     * @param pListener told of the progression (may be null)
     * @return the Response, holding the disk path when the file has been written
     */
    public Response getAndWriteToDisk(URL pUrl, ParameterMap pParams, Context pContext, String pDiskPath,
                                      SaveToDiskProgressionListener pListener) {
        if (!isConnected(pContext)) {
            return Response.buildNoConnectivity();
        }
        HttpURLConnection connection = null;
        int status = -1;
        try {
            connection = open(withQuery(pUrl, pParams), "GET");
            status = connection.getResponseCode();
        } catch (IOException e) {
            logError("getAndWriteToDisk()", e);
            if (connection != null) {
                connection.disconnect();
            }
            return Response.buildNetworkException(e, String.valueOf(pUrl));
        } catch (RuntimeException e) {
            logError("getAndWriteToDisk()", e);
            return Response.buildCallingException(e, String.valueOf(pUrl));
        }

        try {
            if (status != HttpURLConnection.HTTP_OK) {
                // Nothing is written: the Response holds the status and no disk path
                return new Response(connection);
            }
            File file = new File(pDiskPath);
            long total = connection.getContentLength();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = connection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[BUFFER_SIZE];
                int written = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    if (pListener != null) {
                        pListener.onProgress(file.getName(), written, total);
                    }
                }
                out.flush();
            } catch (IOException e) {
                logError("getAndWriteToDisk()", e);
                close(out);
                out = null;
                file.delete();
                return Response.buildReadingStreamException(e, status, String.valueOf(pUrl));
            } finally {
                close(in);
                close(out);
            }
            return new Response(connection, pDiskPath);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * POST the parameters as a form (application/x-www-form-urlencoded)
     *
     * @param pRelativePath the path after the base URL
     * @param pParams       the form fields; null values are not sent
     * @param pContext      a context to check the connectivity
     * @return the Response, holding the body
     */
    public Response post(String pRelativePath, ParameterMap pParams, Context pContext) {
        String url = this.mBaseUrl + pRelativePath;
        if (!isConnected(pContext)) {
            return Response.buildNoConnectivity();
        }
        HttpURLConnection connection = null;
        int status;
        try {
            byte[] form = encode(pParams).getBytes(CHARSET);
            connection = open(new URL(url), "POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(form.length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form);
            } finally {
                out.close();
            }
            status = connection.getResponseCode();
        } catch (IOException e) {
            logError("post()", e);
            if (connection != null) {
                connection.disconnect();
            }
            return Response.buildNetworkException(e, url);
        } catch (RuntimeException e) {
            logError("post()", e);
            return Response.buildCallingException(e, url);
        }

        try {
            InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = read(in);
            if (DEBUG_MODE) {
                Log.d(TAG, "post() " + url + " -> " + status);
            }
            return new Response(connection, body);
        } catch (IOException e) {
            logError("post()", e);
            return Response.buildReadingStreamException(e, status, url);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(URL pUrl, String pMethod) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) pUrl.openConnection();
        connection.setRequestMethod(pMethod);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    private static boolean isConnected(Context pContext) {
        ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && DEBUG_MODE) {
            Log.d(TAG, "no connectivity");
        }
        return connected;
    }

    private static URL withQuery(URL pUrl, ParameterMap pParams) throws MalformedURLException, UnsupportedEncodingException {
        if (pParams == null || pParams.isEmpty()) {
            return pUrl;
        }
        String url = pUrl.toString();
        return new URL(url + (url.indexOf('?') < 0 ? '?' : '&') + encode(pParams));
    }

    private static String encode(ParameterMap pParams) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (pParams != null) {
            for (Map.Entry<String, String> entry : pParams.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    private static byte[] read(InputStream pIn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (pIn != null) {
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = pIn.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                pIn.close();
            }
        }
        return out.toByteArray();
    }

    private static void close(Closeable pCloseable) {
        if (pCloseable != null) {
            try {
                pCloseable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    private static void logError(String pWhere, Exception pException) {
        if (DEBUG_MODE) {
            Log.e(TAG, pWhere, pException);
        } else {
            Log.w(TAG, pWhere + ": " + pException);
        }
    }
}
