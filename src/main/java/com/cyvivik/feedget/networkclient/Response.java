package com.cyvivik.feedget.networkclient;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Represent a Http response
 */
public class Response {
    /**
     * These sentinel statuses lie far outside the HTTP range (100-599), so they cannot collide
     * with a real response code.
     */
    public static final int STATUS_NO_CONNECTIVITY = 120629201;
    public static final int STATUS_NETWORK_EXCEPTION = 120629202;
    public static final int STATUS_CALLING_EXCEPTION = 120629203;
    private static final String TAG = Response.class.getSimpleName();
    private static boolean DEBUG_MODE = GenericHttpClient.DEBUG_MODE;
    // Header
    private static final String HTTP_HEADER_CONTENT_SIZE = "content-length";
    private int mStatus;
    private String mUrl;
    private Map<String, List<String>> mHeaders;
    private byte[] mBody;
    private String mDiskPath;
    // The size of the file
    private long mFileSize;
    // An occurred Exception
    private Exception mException;

    private Response() {
        super();
    }

    /**
     * Constructor that create a result from an HttpURLConnection (Gets status, headers ...)
     *
     * @param pUrlConnection the HTTP connection
     */
    public Response(HttpURLConnection pUrlConnection) {
        // A failure here leaves later fields at their defaults. If getResponseCode throws, status
        // stays 0 and url stays null. A missing content-length header makes parseLong(null) throw
        // NumberFormatException, so file size stays 0.
        try {
            this.mStatus = pUrlConnection.getResponseCode();
            this.mUrl = pUrlConnection.getURL().toString();
            this.mFileSize = Long.parseLong(pUrlConnection.getHeaderField(HTTP_HEADER_CONTENT_SIZE));
        } catch (IOException e) {
            this.mException = e;
            Log.e(TAG, "Impossible to get size of file in Long value", e);
        } catch (NumberFormatException e) {
            if (DEBUG_MODE) {
                Log.e(TAG, "Impossible to get size of file in Long value", e);
            } else {
                Log.w(TAG, "Impossible to get size of file in Long value");
            }
        }
        // Headers are read even when the status read failed above.
        this.mHeaders = pUrlConnection.getHeaderFields();
        this.mBody = null;
        this.mDiskPath = null;
    }

    /**
     * Constructor that create a result from an HttpURLConnection and bytes content (if there is no error)
     *
     * @param pUrlConnection the HTTP connection
     * @param pContent       bytes content
     */
    public Response(HttpURLConnection pUrlConnection, byte[] pContent) {
        this(pUrlConnection);
        this.mBody = pContent;
    }

    /**
     * Constructor that create a result from an HttpURLConnection and disk path (if there is no error)
     *
     * @param pUrlConnection the HTTP connection
     * @param pDiskPath      the disk path
     */
    public Response(HttpURLConnection pUrlConnection, String pDiskPath) {
        this(pUrlConnection);
        this.mDiskPath = pDiskPath;
    }

    /**
     * Constructor that create a result from an HttpResponse (Gets status, headers ...)
     *
     * @param pHttpResponse the HTTP response
     * @param pUrl          url of http response
     */
    public Response(HttpResponse pHttpResponse, String pUrl) {
        // Unlike the HttpURLConnection constructor, this one reads no network stream, so status
        // and URL are always set.
        this.mStatus = pHttpResponse.getStatusLine().getStatusCode();
        this.mUrl = pUrl;
        Header[] headers = pHttpResponse.getAllHeaders();
        this.mHeaders = NetworkClientUtils.transformHeaderToMap(headers);
        this.mBody = null;
        this.mDiskPath = null;
        try {
            Header theHeader = pHttpResponse.getFirstHeader(HTTP_HEADER_CONTENT_SIZE);
            // A missing header leaves file size at 0 instead of throwing.
            if (theHeader != null) {
                this.mFileSize = Long.parseLong(theHeader.getValue());
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Impossible to get size of file in Long value", e);
        }
    }

    /**
     * Constructor that create a result from an HttpResponse and bytes content (if there is no error)
     *
     * @param pHttpResponse the HTTP response
     * @param pContent      bytes content
     * @param pUrl          url of http response
     */
    public Response(HttpResponse pHttpResponse, byte[] pContent, String pUrl) {
        this(pHttpResponse, pUrl);
        this.mBody = pContent;
    }

    /**
     * Constructor that create a result from an HttpResponse and a disk path (if there is no error)
     *
     * @param pHttpResponse the HTTP response
     * @param pUrl          url of http response
     * @param pDiskPath
     */
    public Response(HttpResponse pHttpResponse, String pDiskPath, String pUrl) {
        this(pHttpResponse, pUrl);
        this.mDiskPath = pDiskPath;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return this.mStatus;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return this.mUrl;
    }

    /**
     * @return the headers
     */
    public Map<String, List<String>> getHeaders() {
        return this.mHeaders;
    }

    /**
     * @return the body
     */
    public byte[] getBody() {
        return this.mBody;
    }

    /**
     * @return the diskPath
     */
    public String getDiskPath() {
        return this.mDiskPath;
    }

    /**
     * @return the file size in long value
     */
    public long getFileSize() {
        return this.mFileSize;
    }

    /**
     * @return the body as string
     */
    public String getBodyAsString() {
        String result = null;
        if (this.mBody != null) {
            try {
                // Decodes with the platform default charset. Returns null when there is no body or
                // when the copy runs out of memory.
                result = new String(this.mBody);
            } catch (OutOfMemoryError e) {
                return null;
            }
        }
        return result;
    }

    /**
     * @return the Exception
     */
    public Exception getException() {
        return this.mException;
    }

    //-----------------------------------------------------------------
    // Static build for special case
    //-----------------------------------------------------------------

    /**
     * Build a Response when there is no connectivity
     *
     * @return Response instance
     */
    public static Response buildNoConnectivity() {
        Response response = new Response();
        response.mStatus = STATUS_NO_CONNECTIVITY;
        return response;
    }

    /**
     * Build a Response when there is an Exception in calling time
     *
     * @param pException the exception to set
     * @param pUrl       Url of response
     * @return Response instance
     */
    public static Response buildCallingException(Exception pException, String pUrl) {
        Response response = new Response();
        response.mStatus = STATUS_CALLING_EXCEPTION;
        response.mException = pException;
        response.mUrl = pUrl;
        return response;
    }

    /**
     * Build a Response when there is an Exception in IO reading time
     *
     * @param pException the exception to set
     * @param pUrl       Url of response
     * @param pStatus    status of response
     * @return Response instance
     */
    public static Response buildReadingStreamException(Exception pException, int pStatus, String pUrl) {
        // This keeps the real HTTP status. isError() is still true here as long as pException is
        // non-null.
        Response response = new Response();
        response.mStatus = pStatus;
        response.mException = pException;
        response.mUrl = pUrl;
        return response;
    }

    /**
     * Build a Response when there is a Network Exception
     *
     * @param pException the exception to set
     * @param pUrl       Url of response
     * @return Response instance
     */
    public static Response buildNetworkException(Exception pException, String pUrl) {
        Response response = new Response();
        response.mStatus = STATUS_NETWORK_EXCEPTION;
        response.mException = pException;
        response.mUrl = pUrl;
        return response;
    }

    /**
     * Check if the current Response is an error Response
     * (has one of the pre-defined error statuses or an exception)
     *
     * @return true if it is an error. Otherwise false
     */
    public boolean isError() {
        // Only the three sentinel statuses or a stored exception count as errors. An HTTP 404 or
        // 500 built from a connection, with no exception, returns false.
        return this.mStatus == STATUS_CALLING_EXCEPTION || this.mStatus == STATUS_NETWORK_EXCEPTION
                || this.mStatus == STATUS_NO_CONNECTIVITY || this.mException != null;
    }
}
