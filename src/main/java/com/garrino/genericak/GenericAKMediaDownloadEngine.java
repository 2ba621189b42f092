/*
 * Resolves media download locations and versions from attributes of the current contest type's
 * theme, and tracks whether the downloaded media match the online version. areMediaReady compares
 * the theme's asset version with the version stored in preferences. updateCurrentVersionMedia
 * stores the theme version, after which areMediaReady reports true until the theme version
 * changes.
 */
package com.garrino.genericak;

import android.content.Context;

import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.PreferencesUtils;
import com.cyvivik.feedget.learning.MediaDownloadEngine;

public class GenericAKMediaDownloadEngine extends MediaDownloadEngine {

    protected static final String BASE_URL = "export/EnglishTest";

    /**
     * Tag value if we cannot retrieve any version from online server
     */
    protected static final int NO_ASSET_ONLINE_VERSION_FOUND = -1;

    /**
     * Tag value if we cannot retrieve any version from local app
     */
    protected static final int NO_ASSET_LOCAL_VERSION_FOUND = -2;

    @Override
    public String getDownloadedAssetBaseFolderPath() {

        return GAK_ResourcesHelper.getThemedString(GAK_ResourcesHelper.buildCurrentContestTypeTheme(), R.attr.GAKBaseFolderMediaPath);
    }
    
    @Override
    public String getBaseUrl() {
        return BASE_URL;
    }
    
    @Override
    public String getContainerAssetPath() {

        return GAK_ResourcesHelper.getThemedString(GAK_ResourcesHelper.buildCurrentContestTypeTheme(), R.attr.GAKContainerFolderMediaPath);
    }
    
    @Override
    public String getDownloadEndUrlAllAsset() {

        return GAK_ResourcesHelper.getThemedString(GAK_ResourcesHelper.buildCurrentContestTypeTheme(), R.attr.GAKAssetUrl);
    }

    @Override
    public String getDownloadEndUrlCategories() {
        // the contest's media zip holds the category media too
        return getDownloadEndUrlAllAsset();
    }
    
    @Override
    public String getDownloadBaseUrl() {
        return "";
    }
    
    @Override
    public boolean areMediaStoredInAsset() {
        return false;
    }

    public int getCurrentOnlineVersionMedia() {

        return GAK_ResourcesHelper.getThemedInt(GAK_ResourcesHelper.buildCurrentContestTypeTheme(), R.attr.GAKAssetVersion, NO_ASSET_ONLINE_VERSION_FOUND);
    }

    public boolean areMediaReady(Context ctx) {
        int onlineVersionMedia = getCurrentOnlineVersionMedia();
        // The two fallbacks differ (-1 online, -2 local), so a missing version on both sides never
        // counts as a match. With theme version 3 and stored 3 the result is true; with nothing
        // stored, 3 is compared to -2 and the result is false.
        int currentMediaLocalVersion = PreferencesUtils.getContestMediaLocalVersion(ctx, NO_ASSET_LOCAL_VERSION_FOUND);
        // areMediaStoredInAsset returns false here, so only the version match decides.
        return (onlineVersionMedia == currentMediaLocalVersion) || (areMediaStoredInAsset());
    }

    public void updateCurrentVersionMedia(Context ctx) {
        PreferencesUtils.setContestMediaLocalVersion(ctx, getCurrentOnlineVersionMedia());
    }

}
