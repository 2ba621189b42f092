package com.cyvivik.feedget.learning.task;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.utils.MediaCache;
import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.Response;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * IntentService that fetches media files, either one by one or as a zip. It reports START,
 * PROGRESS, FAIL or COMPLETE states through in-process local broadcasts. Intents are handled
 * sequentially on a single worker thread.
 */
public class MediaDownloadService extends IntentService {

    //region Constants
    private static final String TAG = MediaDownloadService.class.getSimpleName();

    protected static final boolean DEBUG_MODE = false;

    /**
     * Use this action to trigger a media download for a defined Quiz:
     * - if all the quiz's media are already cached on the device, they are not downloaded again
     * - the media missing on the device are downloaded one by one
     * <p/>
     * You must indicate a quizId by putting an int Extra in this Intent with the key EXTRA_QUIZ_ID
     * and whether the quiz is a generated quiz by putting a boolean Extra with the key EXTRA_IS_GENERATED_QUIZ.
     * If one of them is not set, the intent is ignored.
     * <p/>
     * This service sends broadcasts holding the state of the download in the EXTRA_STATE extra,
     * the quizId in the EXTRA_QUIZ_ID extra and, while downloading, the progress in the EXTRA_PROGRESS extra.
     */
    public static final String ACTION_LOAD_QUIZ_MEDIAS = "com.cyvivik.feedget.learning.ACTION_LOAD_QUIZ_MEDIAS";
    /**
     * Use this as an extra Key for an IntentService with the ACTION_LOAD_QUIZ_MEDIAS action.
     */
    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    /**
     * Use this as an extra Key for an IntentService with the ACTION_LOAD_QUIZ_MEDIAS action.
     */
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";


    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Generic action to load all media
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Use this action to trigger a media download for all the medias available, no matter which quiz it belongs to:
     * - if all the medias are already cached on the device, nothing is done
     * - if some medias are not downloaded on the device, it will download the all medias zip from the webservice
     * and then extract the medias to the media cache folder of the device
     * <p/>
     * This service sends broadcasts holding the state of the download in the EXTRA_STATE extra.
     */
    public static final String ACTION_LOAD_ALL_MEDIAS = "com.cyvivik.feedget.learning.ACTION_LOAD_ALL_MEDIAS";

    /**
     * Use this action to trigger a media download for all the quiz medias available, no matter which quiz it belongs to:
     * - if all the medias are already cached on the device, nothing is done
     * - if some medias are not downloaded on the device, it will download the all quiz medias zip from the webservice
     * and then extract the medias to the media cache folder of the device
     * <p/>
     * This service sends broadcasts holding the state of the download in the EXTRA_STATE extra.
     */
    public static final String ACTION_LOAD_ALL_QUIZ_MEDIAS = "com.cyvivik.feedget.learning.ACTION_LOAD_ALL_QUIZ_MEDIAS";

   /**
     * Use this action to trigger a media download for all the medias available in categories:
     * - if all the medias are already cached on the device, nothing is done
     * - if some medias are not downloaded on the device, it will download the categories medias zip from the webservice
     * and then extract the medias to the media cache folder of the device
     * <p/>
     * This service sends broadcasts holding the state of the download in the EXTRA_STATE extra.
     */
    public static final String ACTION_LOAD_CATEGORIES_MEDIAS = "com.cyvivik.feedget.learning.ACTION_LOAD_CATEGORIES_MEDIAS";
    /////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Replace unsupported space characters from URL.
     */
    public final static String URL_SPACE = "%20";

    //endregion

    //region Fields
    protected GenericHttpClient mHttpClient;
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected MediaCache mMediaCache;
    //endregion


    //region Constructor
    public MediaDownloadService() {
        // TAG also becomes the name of the IntentService worker thread.
        super(TAG);
        // The base URL is read once here for the HTTP client, while getMediaRemoteUrl and the zip
        // URL getters read it again on every call.
        String baseUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrl();
        mHttpClient = new GenericHttpClient(baseUrl);
        mMediaCache = new MediaCache(this);
    }
    //endregion

    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();

            // Unknown actions fall through as false and are ignored. A null action, or the quiz
            // action without extras, throws instead.
            if (checkParamsValidity(action, extras)) {
                if (ACTION_LOAD_QUIZ_MEDIAS.equalsIgnoreCase(action)) {
                    loadQuizMedias(extras);
                } else if (ACTION_LOAD_ALL_QUIZ_MEDIAS.equalsIgnoreCase(action)) {
                    loadAllQuizMedias(extras);
                } else if (ACTION_LOAD_CATEGORIES_MEDIAS.equalsIgnoreCase(action)) {
                    loadCategoriesMedias(extras);
                } else if (ACTION_LOAD_ALL_MEDIAS.equalsIgnoreCase(action)) {
                    loadAllMedias(extras);
                }
            }
        }
    }

    /**
     * Check that the action and the extras are correctly formated
     *
     * @return true if the action is known and its mandatory extras are present
     */
    protected boolean checkParamsValidity(String action, Bundle extras) {
        boolean isValid = false;

        if (action == null) {
            throw new IllegalArgumentException("Parameter action is required");
        }

        if (ACTION_LOAD_QUIZ_MEDIAS.equalsIgnoreCase(action)) {
            if (extras == null) {
                throw new IllegalArgumentException("Parameter extras is required");
            }

            // both the quizId and the generated quiz flag are mandatory
            if (extras.containsKey(EXTRA_QUIZ_ID) && extras.containsKey(EXTRA_IS_GENERATED_QUIZ)) {
                isValid = true;
            }
        } else if (ACTION_LOAD_ALL_QUIZ_MEDIAS.equalsIgnoreCase(action)) {
            // for now nothing extra is required
            isValid = true;
        } else if (ACTION_LOAD_CATEGORIES_MEDIAS.equalsIgnoreCase(action)) {
            // for now nothing extra is required
            isValid = true;
        } else if(ACTION_LOAD_ALL_MEDIAS.equalsIgnoreCase(action)) {
            // for now nothing extra is required
            isValid = true;
        }

        return isValid;
    }

    protected void loadQuizMedias(Bundle extras) {
        // Every broadcast of this action carries the quizId.
        notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE",
                "com.cyvivik.feedget.learning.STATE_DOWNLOAD_START", extras.getInt(EXTRA_QUIZ_ID, -1));

        // The keys are known to be present, but getInt falls back to -1 if the stored value is not
        // an int. getQuizMedias then rejects that -1.
        int quizId = extras.getInt(EXTRA_QUIZ_ID, -1);
        boolean isGeneratedQuiz = extras.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);

        boolean isDownloadQuizMediasSuccessful = downloadQuizMedias(quizId, isGeneratedQuiz);
        if (!isDownloadQuizMediasSuccessful) {
            notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE",
                    "com.cyvivik.feedget.learning.STATE_DOWNLOAD_FAIL", quizId);
        } else {
            notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE",
                    "com.cyvivik.feedget.learning.STATE_DOWNLOAD_COMPLETE", quizId);
        }
    }

    protected void loadAllQuizMedias(Bundle extras) {
        notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_ALL_QUIZ_MEDIAS_STATE",
                "com.cyvivik.feedget.learning.STATE_DOWNLOAD_START");

        boolean isDownloadAllQuizMediasSuccessful = downloadAllQuizMedias();
        if (!isDownloadAllQuizMediasSuccessful) {
            notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_ALL_QUIZ_MEDIAS_STATE",
                    "com.cyvivik.feedget.learning.STATE_DOWNLOAD_FAIL");
        } else {
            notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_ALL_QUIZ_MEDIAS_STATE",
                    "com.cyvivik.feedget.learning.STATE_DOWNLOAD_COMPLETE");
        }
    }

    protected void loadCategoriesMedias(Bundle extras) {
        notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_CATEGORIES_MEDIAS_STATE",
                "com.cyvivik.feedget.learning.STATE_DOWNLOAD_START");

        boolean isDownloadCategoriesMediasSuccessful = downloadCategoriesMedias();
        if (!isDownloadCategoriesMediasSuccessful) {
            notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_CATEGORIES_MEDIAS_STATE",
                    "com.cyvivik.feedget.learning.STATE_DOWNLOAD_FAIL");
        } else {
            notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_CATEGORIES_MEDIAS_STATE",
                    "com.cyvivik.feedget.learning.STATE_DOWNLOAD_COMPLETE");
        }
    }

    private void loadAllMedias(Bundle extras) {
        notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_ALL_MEDIAS_STATE",
                "com.cyvivik.feedget.learning.STATE_DOWNLOAD_START");

        boolean isDownloadAllMediasSuccessful = downloadAllMedias();
        if (!isDownloadAllMediasSuccessful) {
            notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_ALL_MEDIAS_STATE",
                    "com.cyvivik.feedget.learning.STATE_DOWNLOAD_FAIL");
        } else {
            notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_ALL_MEDIAS_STATE",
                    "com.cyvivik.feedget.learning.STATE_DOWNLOAD_COMPLETE");
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Load Quiz assets download
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /*-----------------------------------
    |
    | Main method to start the download
    |
    ------------------------------------*/

    /**
     * The progression notified is the number of media handled so far vs the total number of media of the quiz.
     *
     * @return true if every media of the quiz is available locally at the end
     */
    private boolean downloadQuizMedias(int quizId, boolean isGeneratedQuiz) {
        // Starts at true, so a quiz with no medias in the provider counts as fully downloaded.
        boolean isAllDownloaded = true;

        Cursor quizMediasCursor = getQuizMedias(quizId, isGeneratedQuiz);
        if (quizMediasCursor != null) {
            int nbSuccessfulDownload = 0;
            int currentMediaIndex = 0;
            int nbMediaToDownload = quizMediasCursor.getCount();
            int oldProgress = 0;
            // A do-while is used because getQuizMedias returns the cursor already positioned on
            // the first row.
            do {
                String mediaRelativeUrl = quizMediasCursor.getString(quizMediasCursor.getColumnIndex("url"));

                if (mMediaCache.isMediaFileAvailableLocally(mediaRelativeUrl)) {
                    nbSuccessfulDownload++;
                } else if (downloadMedia(mediaRelativeUrl)) {
                    nbSuccessfulDownload++;
                } // else the donwload fails and we simply do not increment nbSuccessfulDownload
                currentMediaIndex++;

                // nbMediaToDownload is at least 1 here, since empty results come back as null, so
                // the division never divides by zero. Example: with 250 medias, index 1 gives 0.4
                // (int 0, no broadcast) and index 3 gives 1.2 (broadcast). The last item always
                // gives exactly 100, so a 100% broadcast is always sent.
                float progress = (currentMediaIndex * 100.0f) / (float) nbMediaToDownload;

                // only notify when the integer percentage changes
                int progressInt = (int) progress;
                if (oldProgress != progressInt) {
                    // the progression has increased, we notify with a broadcast
                    notifyWithBroadcast("com.cyvivik.feedget.learning.ACTION_DOWNLOAD_QUIZ_MEDIAS_STATE",
                            "com.cyvivik.feedget.learning.STATE_DOWNLOAD_PROGRESS", quizId, progress);
                }
                oldProgress = progressInt;

            } while (quizMediasCursor.moveToNext());

            quizMediasCursor.close();

            // The result is all-or-nothing: one missing media makes the whole quiz fail, even
            // though the other files stay cached.
            if (nbMediaToDownload != nbSuccessfulDownload) {
                isAllDownloaded = false;
            }
        }

        return isAllDownloaded;
    }

    //region  DB Request
    private Cursor getQuizMedias(int quizId, boolean isGeneratedQuiz) {
        // -1 is the sentinel that loadQuizMedias gets from getInt when no usable id is present.
        if (quizId == -1) {
            throw new IllegalArgumentException("The quizId is required");
        }

        ContentResolver cr = getContentResolver();
        Uri uri = LearningContract.MediaTable.buildQuizMediasListUriWithQuizId(quizId, isGeneratedQuiz);

        Cursor quizMediasCursor = cr.query(uri, new String[]{"media.id", "media.name", "media.url", "media.type"}, null, null, null);

        // An empty result is turned into null so that every non-null cursor from this method
        // already sits on its first row; callers rely on that and use do-while loops without
        // calling moveToFirst.
        if (quizMediasCursor == null || !quizMediasCursor.moveToFirst()) {
            if (quizMediasCursor != null) {
                quizMediasCursor.close();
            }
            quizMediasCursor = null;
        }

        return quizMediasCursor;
    }
    //endregion

    protected boolean areAllQuizMediasAvailableLocally(int quizId) {
        boolean isAllAvailable = true;
        if (quizId == -1) {
            throw new IllegalArgumentException("areAllQuizMediasAvailableLocally() - the quizId is required for this method");
        }
        // Always queries the non-generated quiz list for this id, whatever kind of quiz it is.
        Cursor quizMediasCursor = getQuizMedias(quizId, false);

        if (quizMediasCursor != null) {
            do {
                if (!isMediaAvailableLocally(quizMediasCursor)) {
                    quizMediasCursor.close();
                    return false;
                }
            } while (quizMediasCursor.moveToNext());
            quizMediasCursor.close();
        }

        return isAllAvailable;
    }

    protected boolean isMediaAvailableLocally(Cursor quizMediasCursor) {
        String mediaRelativeUrl = quizMediasCursor.getString(quizMediasCursor.getColumnIndex("url"));

        return mMediaCache.isMediaFileAvailableLocally(mediaRelativeUrl);
    }

    /**
     * The remote size is multiplied by factor before comparing with free internal space. Example:
     * a 50 MB zip with factor 2.0 needs more than 100 MB free. A malformed URL gives false.
     */
    protected boolean hasEnoughtSpaceForNewInstall(String fileUrl, double factor) {
        // get download file size and check it factor time agaisnt the free data available on the device's disk

        boolean hasEnoughSpace = false;
        try {
            URL url = new URL(fileUrl);
            // If the HEAD request fails the size is 0, so any positive free space passes.
            long fileSize = getDownloadFileSize(url);

            long freeInternal = MediaCache.getInternalAvailableSpaceInBytes();

            if ((double) freeInternal > (fileSize * factor)) {
                hasEnoughSpace = true;
            }
        } catch (MalformedURLException e) {
            // do nothing but return false
        }
        return hasEnoughSpace;
    }

    protected long getDownloadFileSize(URL downloadURL) {
        // A HEAD request is used so the size can be read without fetching the body. A null
        // response gives 0.
        Response response = mHttpClient.head(downloadURL, null, this);
        long fileSize = 0;
        if (response != null) {
            fileSize = response.getFileSize();
        }
        return fileSize;
    }

    //region Download section
    private boolean downloadMedia(String relativeUrl) {
        // The same relative URL is the key for both the remote location and the local cache path,
        // which keeps isMediaFileAvailableLocally consistent with what was written.
        String mediaRemoteUrl = getMediaRemoteUrl(relativeUrl);
        String mediaLocalPath = mMediaCache.getMediaLocalPath(relativeUrl);

        return downloadFile(mediaRemoteUrl, mediaLocalPath, null);
    }

    protected String getMediaRemoteUrl(String mediaRelativeUrl) {
        // Check to have correct remote url call: remove space, add missing slash...

        String baseUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrl();

        // Check to avoid the != null but empty case
        String mediaRelativeUrlWithoutSpace = mediaRelativeUrl;
        // Only spaces are encoded. Example: "img/a b.png" becomes "/img/a%20b.png" after the slash
        // step below. An empty relative URL skips both steps and yields the base URL alone.
        if (!TextUtils.isEmpty(mediaRelativeUrlWithoutSpace)) {
            mediaRelativeUrlWithoutSpace = mediaRelativeUrl.replace(" ", URL_SPACE);
        }

        // Check to avoid the != null but empty case
        String mediaRelativeUrlWithoutSpaceWhithSlash = mediaRelativeUrlWithoutSpace;
        if (!TextUtils.isEmpty(mediaRelativeUrlWithoutSpaceWhithSlash)) {
            // A leading slash is added only when missing, so the base URL is expected not to end
            // with "/" or the result would contain "//".
            if (!mediaRelativeUrlWithoutSpaceWhithSlash.startsWith("/")) {
                mediaRelativeUrlWithoutSpaceWhithSlash = "/" + mediaRelativeUrlWithoutSpaceWhithSlash;
            }
        }

        return baseUrl + mediaRelativeUrlWithoutSpaceWhithSlash;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Load All Quiz assets download
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /*-----------------------------------
    |
    | Main method to start the download
    |
    ------------------------------------*/

    private boolean downloadAllQuizMedias() {
        // Starts at true, so no quiz medias in the provider means nothing to fetch and success.
        boolean isAllQuizMediaAvailable = true;

        Cursor quizMediasCursor = getAllQuizMedias();
        if (quizMediasCursor != null) {

            // first check that all media exist locally
            boolean isZipDownloadNeeded = false;
            // The scan stops at the first missing media, since a single one is enough to need the
            // whole zip.
            do {
                String mediaRelativeUrl = quizMediasCursor.getString(quizMediasCursor.getColumnIndex("url"));

                if (!mMediaCache.isMediaFileAvailableLocally(mediaRelativeUrl)) {
                    isZipDownloadNeeded = true;
                }
            } while (!isZipDownloadNeeded && quizMediasCursor.moveToNext());

            // if there is at least one media not downloaded, we download the zip
            if (isZipDownloadNeeded) {
                String urlZip = getAllQuizZipUrl();

                // Progress of the zip download is broadcast under this action without a quizId.
                String filename = downloadTempZip(urlZip, "com.cyvivik.feedget.learning.ACTION_DOWNLOAD_ALL_QUIZ_MEDIAS_STATE");
                // An empty filename is how downloadTempZip reports a failed download.
                if (TextUtils.isEmpty(filename)) {
                    quizMediasCursor.close();
                    return false;
                }

                boolean isExtractSuccessful = extractTempZipFile(filename);
                // The temp zip is deleted whether or not extraction succeeded, and before that
                // result is checked. The result of the delete itself is ignored.
                deletetempZipFile(filename);
                if (isExtractSuccessful) {
                    // check again that every media is now available locally
                    isAllQuizMediaAvailable = true;
                    // Rewinding is required because the first scan may have stopped on a missing
                    // media, or moved past the last row when all were present.
                    quizMediasCursor.moveToFirst();
                    do {
                        String mediaRelativeUrl = quizMediasCursor.getString(quizMediasCursor.getColumnIndex("url"));
                        if (!mMediaCache.isMediaFileAvailableLocally(mediaRelativeUrl)) {
                            isAllQuizMediaAvailable = false;
                        }
                    } while (isAllQuizMediaAvailable && quizMediasCursor.moveToNext());
                } else {
                    // the unzipping has failed: we handle it as in an error download for now
                    quizMediasCursor.close();
                    return false;
                }
            }
            quizMediasCursor.close();
        }
        return isAllQuizMediaAvailable;
    }

    //region  DB Request

    private Cursor getAllQuizMedias() {

        ContentResolver cr = getContentResolver();
        Uri uri = LearningContract.MediaTable.buildAllQuizMediasListUri();

        Cursor allQuizMediasCursor = cr.query(uri, new String[]{"media.id", "media.name", "media.url", "media.type"}, null, null, null);

        if (allQuizMediasCursor == null || !allQuizMediasCursor.moveToFirst()) {
            if (allQuizMediasCursor != null) {
                allQuizMediasCursor.close();
            }
            allQuizMediasCursor = null;
        }

        return allQuizMediasCursor;
    }

    //endregion

    /**
     * Provide the URL of the ZIP file containing all quiz medias
     * <p/>
     * It is built from the values returned by
     * KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrl();
     * KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadEndUrlAllQuiz();
     */
    protected String getAllQuizZipUrl() {
        String baseUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrl();
        String endUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadEndUrlAllQuiz();

        // "undefined_url" is the value the download engine returns when this endpoint is not
        // configured. IllegalAccessError is an Error, so onHandleIntent does not catch it.
        if ("undefined_url".equals(endUrl)) {
            throw new IllegalAccessError("Subclasses must implement the method getDownloadEndUrlCategories to download all Quiz media");
        }
        return baseUrl + endUrl;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Load Categories related assets download
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /*-----------------------------------
    |
    | Main method to start the download
    |
    ------------------------------------*/

    protected boolean downloadCategoriesMedias() {
        boolean isCategoriesMediaAvailable = true;

        Cursor categoriesMediasCursor = getCategoriesMedias();
        if (categoriesMediasCursor != null) {

            // first check that all media exist locally
            boolean isZipDownloadNeeded = false;
            // Same scheme as the all-quiz download: one missing media triggers the full categories
            // zip.
            do {
                String mediaRelativeUrl = categoriesMediasCursor.getString(categoriesMediasCursor.getColumnIndex("url"));

                if (!mMediaCache.isMediaFileAvailableLocally(mediaRelativeUrl)) {
                    isZipDownloadNeeded = true;
                }
            } while (!isZipDownloadNeeded && categoriesMediasCursor.moveToNext());

            // if there is at least one media not downloaded, we download the zip
            if (isZipDownloadNeeded) {
                String urlZip = getCategoriesZipUrl();

                String filename = downloadTempZip(urlZip, "com.cyvivik.feedget.learning.ACTION_DOWNLOAD_CATEGORIES_MEDIAS_STATE");

                if (TextUtils.isEmpty(filename)) {
                    categoriesMediasCursor.close();
                    return false;
                }

                boolean isExtractSuccessful = extractTempZipFile(filename);
                deletetempZipFile(filename);
                if (isExtractSuccessful) {
                    isCategoriesMediaAvailable = true;
                    // The cursor must be rewound to the first row before checking again.
                    categoriesMediasCursor.moveToFirst();
                    do {
                        String mediaRelativeUrl = categoriesMediasCursor.getString(categoriesMediasCursor.getColumnIndex("url"));
                        if (!mMediaCache.isMediaFileAvailableLocally(mediaRelativeUrl)) {
                            isCategoriesMediaAvailable = false;
                        }
                    } while (isCategoriesMediaAvailable && categoriesMediasCursor.moveToNext());

                } else {
                    // the unzipping has failed: we handle it as in an error download for now
                    categoriesMediasCursor.close();
                    return false;
                }
            }
            categoriesMediasCursor.close();
        }
        return isCategoriesMediaAvailable;
    }

    //region  DB Request
    private Cursor getCategoriesMedias() {

        ContentResolver cr = getContentResolver();
        Uri uri = LearningContract.MediaTable.buildCategoriesMediasListUri();

        Cursor categoriesMediasCursor = cr.query(uri, new String[]{"media.id", "media.name", "media.url", "media.type"}, null, null, null);

        if (categoriesMediasCursor == null || !categoriesMediasCursor.moveToFirst()) {
            if (categoriesMediasCursor != null) {
                categoriesMediasCursor.close();
            }
            categoriesMediasCursor = null;
        }

        return categoriesMediasCursor;
    }
    //endregion

    /**
     * Provide the URL of the ZIP file containing all medias needed for caetegories related assets
     * <p/>
     * It is built from the values returned by
     * KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrl();
     * KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadEndUrlCategories();
     */
    protected String getCategoriesZipUrl() {
        String baseUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrl();
        String endUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadEndUrlCategories();

        if ("undefined_url".equals(endUrl)) {
            throw new IllegalAccessError("Subclasses must implement the method getDownloadEndUrlCategories to download Categories media");
        }
        return baseUrl + endUrl;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Load All assets download
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /*-----------------------------------
    |
    | Main method to start the download
    |
    ------------------------------------*/

    private boolean downloadAllMedias() {
        boolean isAllMediaAvailable = true;

        Cursor allMediasCursor = getAllMedias();
        if (allMediasCursor != null) {

            // first check that all media exist locally
            boolean isZipDownloadNeeded = false;
            do {
                String mediaRelativeUrl = allMediasCursor.getString(allMediasCursor.getColumnIndex("url"));

                if (!mMediaCache.isMediaFileAvailableLocally(mediaRelativeUrl)) {
                    isZipDownloadNeeded = true;
                }
            } while (!isZipDownloadNeeded && allMediasCursor.moveToNext());

            // if there is at least one media not downloaded, we download the zip
            if (isZipDownloadNeeded) {
                // One missing media is enough to fetch the whole zip of every media.
                String urlZip = getAllMediasZipUrl();
                String filename = downloadTempZip(urlZip, "com.cyvivik.feedget.learning.ACTION_DOWNLOAD_ALL_MEDIAS_STATE");
                if (TextUtils.isEmpty(filename)) {
                    allMediasCursor.close();
                    return false;
                }

                boolean isExtractSuccessful = extractTempZipFile(filename);
                deletetempZipFile(filename);
                if (!isExtractSuccessful) {
                    // the unzipping has failed:
                    allMediasCursor.close();
                    return false;
                }
            }
            allMediasCursor.close();
        }
        // Unlike the quiz and categories variants, success here only means the zip was downloaded
        // and extracted. Medias are not checked again afterwards.
        return isAllMediaAvailable;
    }

    //region  DB Request
    private Cursor getAllMedias() {

        ContentResolver cr = getContentResolver();
        Uri uri = LearningContract.MediaTable.buildMediasListUri();

        Cursor allQuizMediasCursor = cr.query(uri, new String[]{"media.id", "media.name", "media.url", "media.type"}, null, null, null);

        if (allQuizMediasCursor == null || !allQuizMediasCursor.moveToFirst()) {
            if (allQuizMediasCursor != null) {
                allQuizMediasCursor.close();
            }
            allQuizMediasCursor = null;
        }

        return allQuizMediasCursor;
    }
    //endregion

    /**
     * Provide the URL of the ZIP file containing all medias
     * <p/>
     * It is built from the values returned by
     * KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrl();
     * KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadEndUrlAllAsset();
     */
    protected String getAllMediasZipUrl() {
        String baseUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrl();
        String endUrl = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadEndUrlAllAsset();

        if ("undefined_url".equals(endUrl)) {
            throw new IllegalAccessError("Subclasses must implement the method getDownloadEndUrlAllAsset to download all asset");
        }
        return baseUrl + endUrl;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // ZIP Download & Deletetion helpers
    /////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Download a zip file from the web into the app's cache dir. We will unzip it and delete it
     * later on. After the downloading operation, we receive the filename of the zip.
     */
    protected String downloadTempZip(String url, String notifyProgressAction) {
        // The temp file is named after the last URL path segment, so ".../medias/all.zip" becomes
        // "all.zip" in the cache dir. Zips with the same last segment share one path, but
        // IntentService handles intents one at a time, so two downloads never write it at once.
        String filename = Uri.parse(url).getLastPathSegment();
        String tempZipLocalPath = getTempZipPath(filename);

        boolean isDownloadSuccessful = downloadFile(url, tempZipLocalPath, notifyProgressAction);

        if (!isDownloadSuccessful) {
            // Null on failure; callers test the result with TextUtils.isEmpty.
            filename = null;
        }

        return filename;
    }

    /**
     * Extract the zip indicated by the filename into the media folder of the app
     */
    protected boolean extractTempZipFile(String filename) {
        String tempZipLocalPath = getTempZipPath(filename);

        // Plain string concatenation, so the engine folder path is expected to start with a
        // separator. Example: "/data/.../files" + "/medias".
        String outputDirectoryPath = mMediaCache.getFilesDir().getAbsolutePath() +
                KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadedAssetBaseFolderPath();

        return mMediaCache.unzipFile(tempZipLocalPath, outputDirectoryPath);
    }

    /**
     * Delete the Zip file indicated with its filename after it's been extracted.
     */
    protected boolean deletetempZipFile(String filename) {
        String tempZipLocalPath = getTempZipPath(filename);

        boolean isDeleted = false;
        File tempZipLocalFile = new File(tempZipLocalPath);
        // A file that is already absent counts as deleted.
        if (tempZipLocalFile.exists()) {
            isDeleted = tempZipLocalFile.delete();
        } else {
            isDeleted = true;
        }

        return isDeleted;
    }

    protected String getTempZipPath(String filename) {
        File file = new File(getCacheDir(), filename);
        return file.getAbsolutePath();
    }
    //endregion

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // File download
    /////////////////////////////////////////////////////////////////////////////////////////////////
    protected boolean downloadFile(String inputFileUrl, String ouputFilename, String notifyProgressAction) {
        boolean isDownloaded = false;
        try {
            URL url = new URL(inputFileUrl);
            isDownloaded = downloadFile(url, ouputFilename, notifyProgressAction);
        } catch (MalformedURLException e) {
            // do nothing <= isDownload is false
        }

        return isDownloaded;
    }

    protected boolean downloadFile(URL inputFileUrl, String ouputFilename, final String notifyProgressAction) {
        boolean isDownloaded = false;
        final File filePath = new File(ouputFilename);
        // Parent directories must exist before the client writes to disk. If they cannot be
        // created, no request is made and the result is false.
        if (mMediaCache.createTreeDirectoriesFor(filePath.getParentFile())) {
            final String diskPath = filePath.getAbsolutePath();
            // A null or empty action turns progress broadcasts off, which is how downloadMedia
            // downloads single files silently.
            final boolean shouldNotifyProgress = !TextUtils.isEmpty(notifyProgressAction);
            Response response = mHttpClient.getAndWriteToDisk(inputFileUrl, null, this, diskPath, new GenericHttpClient.SaveToDiskProgressionListener() {
                // Per-download state: each call creates a new listener, so the progress comparison
                // restarts at 0.
                int oldProgress = 0;

                @Override
                public void onProgress(String fileName, int bytesWrote, long total) {
                    if (shouldNotifyProgress) {

                        // Example: 512000 bytes of 1024000 gives 50.0. The float is sent, but only
                        // a change of its integer part triggers a broadcast.
                        float progress = (float) ((double) bytesWrote / (double) total * 100.0);

                        int progressInt = (int) progress;
                        if (oldProgress != progressInt) {
                            // the progression has increased, we notify with a broadcast
                            notifyWithBroadcast(notifyProgressAction, "com.cyvivik.feedget.learning.STATE_DOWNLOAD_PROGRESS", progress);
                        }
                        oldProgress = progressInt;
                    }
                }
            });

            // Success needs a response that is non-null and not an error, and that reports the
            // disk path it wrote.
            if (response != null && !response.isError() && !TextUtils.isEmpty(response.getDiskPath())) {
                isDownloaded = true;
            }
        }
        return isDownloaded;
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Broadcast
    /////////////////////////////////////////////////////////////////////////////////////////////////
    protected void notifyWithBroadcast(String action, String state) {
        // -1 and -1.0f mean "not sent": the matching extra is left out of the broadcast.
        notifyWithBroadcast(action, state, -1, -1.0f);
    }

    protected void notifyWithBroadcast(String action, String state, float progress) {
        notifyWithBroadcast(action, state, -1, progress);
    }

    protected void notifyWithBroadcast(String action, String state, int quizId) {
        notifyWithBroadcast(action, state, quizId, -1.0f);
    }

    protected void notifyWithBroadcast(String action, String state, int quizId, float progress) {

        Intent broadcast = new Intent(action);
        broadcast.putExtra("com.cyvivik.feedget.learning.EXTRA_STATE", state);
        // -1 means no quizId / no progress to send
        if (quizId != -1) {
            broadcast.putExtra(EXTRA_QUIZ_ID, quizId);
        }
        if (progress != -1.0f) {
            broadcast.putExtra("com.cyvivik.feedget.learning.EXTRA_PROGRESS", progress);
        }

        // Local broadcasts stay inside this process; receivers must register with
        // LocalBroadcastManager.
        mLocalBroadcastManager.sendBroadcast(broadcast);
    }
    /////////////////////////////////////////////////////////////////////////////////////////////////

}
