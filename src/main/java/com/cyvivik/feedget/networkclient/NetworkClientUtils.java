package com.cyvivik.feedget.networkclient;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the network client classes
 */
public final class NetworkClientUtils {

    private NetworkClientUtils() {
    }

    /**
     * Group the headers by name, in the shape HttpURLConnection.getHeaderFields() gives.
     *
     * @param pHeaders the headers (may be null)
     * @return the values of each header name, in their order
     */
    public static Map<String, List<String>> transformHeaderToMap(Header[] pHeaders) {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        if (pHeaders != null) {
            for (Header header : pHeaders) {
                List<String> values = map.get(header.getName());
                if (values == null) {
                    values = new ArrayList<String>();
                    map.put(header.getName(), values);
                }
                values.add(header.getValue());
            }
        }
        return map;
    }
}
