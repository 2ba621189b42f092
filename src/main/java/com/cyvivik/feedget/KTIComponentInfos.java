package com.cyvivik.feedget;

/**
 * What every feedget component tells about itself
 */
public interface KTIComponentInfos {

    /**
     * @return the name and version of the component
     */
    String componentVersion();

    /**
     * @param pState true to output the debug messages of the component
     */
    void setDebugMode(boolean pState);
}
