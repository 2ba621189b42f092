package com.cyvivik.feedget.networkclient;

import java.util.LinkedHashMap;

/**
 * The parameters of a request, kept in the order they were added.
 * A null value is kept in the map but is not sent.
 */
public class ParameterMap extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 4131524707245711384L;

    public ParameterMap() {
        super();
    }

    /**
     * Add a parameter
     *
     * @param pKey   the parameter name
     * @param pValue the parameter value (may be null)
     */
    public void add(String pKey, String pValue) {
        put(pKey, pValue);
    }
}
