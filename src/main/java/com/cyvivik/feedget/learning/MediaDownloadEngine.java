/*
 * Default media source settings, meant to be overridden: media are read from assets under
 * "export", every download end URL is the "undefined_url" marker, and the downloaded-folder paths
 * are empty.
 */
package com.cyvivik.feedget.learning;

public class MediaDownloadEngine {

    public static final String DEFAULT_END_URL = "undefined_url";
    //The base asset medias url
    protected static final String DEFAULT_ASSET_MEDIA_BASE_URL = "export";

    public boolean areMediaStoredInAsset() {
        return true;
    }

    /**
     * Throws unless overridden, so callers check areMediaStoredInAsset first; the default there
     * returns true.
     */
    public String getDownloadBaseUrl() {
        throw new IllegalAccessError("Subclasses must implement this method if areMedieStoredInasset return false");
    }

    public String getBaseUrl() {
        return DEFAULT_ASSET_MEDIA_BASE_URL;
    }

    public String getDownloadEndUrlAllAsset() {
        return DEFAULT_END_URL;
    }

    public String getDownloadEndUrlCategories() {
        return DEFAULT_END_URL;
    }

    public String getDownloadEndUrlAllQuiz() {
        return DEFAULT_END_URL;
    }

    public String getMediaEncoding() {
        // the charset's own name: the enum's name (UTF_8) is known to Android's converters only
        return "UTF-8";
    }

    public String getDownloadedAssetBaseFolderPath() {
        return "";
    }

    public String getContainerAssetPath() {
        return "";
    }

    /**
     * With both defaults this is the empty string; overriding either part changes the joined
     * result.
     */
    public String getMediaDownloadedFullBasePath() {
        return getDownloadedAssetBaseFolderPath() + getContainerAssetPath();
    }
}
