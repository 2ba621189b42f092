package com.cyvivik.feedget.learning.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.Spanned;

import com.cyvivik.feedget.learning.KTLearningApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Manage cache content used in Learning
 */
public class MediaCache {
    /*
        PUBLIC ATTRIBUT TERRITORY
     */

    /*
        PROTECTED ATTRIBUT(S) TERRITORY
     */

    /**
     * Buffer size used to read streams into byte arrays
     */
    protected static final int BUFFER_SIZE = 1024;

    protected static final boolean DEBUG_MODE = false;

    /*
       PRIVATE ATTRIBUT(S) TERRITORY
     */
    /**
     * Tag for logcat
     */
    private static final String TAG = MediaCache.class.getSimpleName();

    /*
        STATIC ATTRIBUT(S) TERRITORY
     */

    /*
        ATTRIBUT(S) TERRITORY
     */

    private final Context mContext;

    /*
        CONSTRUCTOR TERRITORY
     */

    public MediaCache(Context context) {
        mContext = context;
    }
    /*
        LIFE CYCLE TERRITORY
     */

    /*
        PUBLIC METHODS TERRITORY
     */
    public boolean isMediaFileAvailableLocally(String relativeUrl) {
        // Only the internal files directory is checked. The asset storage mode used by
        // getMediaImage is not consulted.
        File file = getInternalFile(relativeUrl);

        return file.exists();
    }

    public String getMediaLocalPath(String mediaRelativeUrl) {
        File file = getInternalFile(mediaRelativeUrl);

        return file.getAbsolutePath();
    }

    public File getInternalFile(String relativeUrl) {
        // The base path and the relative URL are joined with no separator, so one of them must
        // supply the slash. For example, "media/" + "img/a.png" resolves to
        // filesDir/media/img/a.png.
        return new File(getFilesDir(),
                KTLearningApplication.getInstance().getMediaDownloadEngine().getMediaDownloadedFullBasePath() + relativeUrl);
    }

    public File getFilesDir() {
        return mContext.getFilesDir();
    }

    public boolean createTreeDirectoriesFor(File path) {
        // This also returns true when the path exists as a plain file rather than a directory.
        if (path.exists()) {
            return true;
        } else {
            return path.mkdirs();
        }
    }

    public Bitmap getMediaImage(String mediaRelativeUrl) {
        ImageSize targetImageSize = new ImageSize(700, 700);
        return getMediaImage(mediaRelativeUrl, targetImageSize);
    }

    public Bitmap getMediaImage(String mediaRelativeUrl, ImageSize targetImageSize) {
        Bitmap bmp = null;

        // In asset mode the path is the engine base URL plus the relative URL. Otherwise the
        // internal file is used. Any failure on either branch leaves the result null.
        if (KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset()) {
            String path = KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl() + mediaRelativeUrl;
            try {
                final InputStream istr = mContext.getAssets().open(path);
                if (istr != null) {
                    try {
                        bmp = BitmapFactory.decodeStream(istr);
                    } finally {
                        istr.close();
                    }
                }
            } catch (Exception e) {
            }
        } else {
            File mediaFile = getInternalFile(mediaRelativeUrl);

            if (mediaFile.exists() == true) {
                try {
                    bmp = ImageDecoder.decodeFile(mediaFile.toURI().toURL(), targetImageSize);
                } catch (IOException e) {
                }
            }
        }
        return bmp;
    }

    public String getMediaHTMLForWebView(Context context, String mediaRelativeUrl) {
        String htmlData = null;
        File mediaFile = getInternalFile(mediaRelativeUrl);

        if (mediaFile.exists()) {
            // Returns null when the file is missing or cannot be read.
            htmlData = MediaCache.readFile(context, mediaFile);
        }

        return htmlData;
    }

    public Spanned getMediaHTMLForTextView(Context context, String mediaRelativeUrl) {
        Spanned htmlDataSpanned = null;

        File mediaFile = getInternalFile(mediaRelativeUrl);
        if (mediaFile.exists()) {
            String htmlData = MediaCache.readFile(context, mediaFile);
            htmlDataSpanned = Html.fromHtml(htmlData);
        }

        return htmlDataSpanned;
    }

    /**
     * Read value from file witch {@code fileToRead} pointer on.
     *
     * @param fileToRead File read.
     * @return Value return<p/>null if {@code fileToRead} is null or not exists</p>
     */
    public static String readFile(final Context context, final File fileToRead) {
        // Returns null for a null or missing file and for any read error. The stream is closed in
        // finally on every path once it has been opened.
        String s = null;

        if (fileToRead != null) {
            if (fileToRead.exists() == true) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(fileToRead);
                    final byte[] datas = convertInputStreamtoByteArray(fis);
                    s = convertBytesToString(datas);
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }

        return s;
    }

    private static byte[] convertInputStreamtoByteArray(final InputStream is) throws IOException {
        byte[] resultArray = null;

        if (is != null) {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final byte buf[] = new byte[BUFFER_SIZE];
            int len;
            // Copies in BUFFER_SIZE chunks until end of stream. A 2500-byte file is read as 1024,
            // 1024 and 452 bytes.
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                bos.write(buf, 0, len);
            }
            resultArray = bos.toByteArray();
        }

        return resultArray;
    }

    private static String convertBytesToString(final byte[] bytes) throws IOException {
        String s = null;

        if (bytes != null) {
            // The engine supplies the encoding name. An unsupported name throws
            // UnsupportedEncodingException, an IOException, and readFile turns that into null.
            final String encoding = KTLearningApplication.getInstance().getMediaDownloadEngine().getMediaEncoding();
            s = new String(bytes, encoding);
        }

        return s;
    }

    /**
     * Return the number of byte values available on internal storage
     *
     * @return Internal available space in bytes (-1 is return if an error is throwed)
     */
    public static long getInternalAvailableSpaceInBytes() {
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            stat.restat(Environment.getDataDirectory().getPath());
            // Both factors are widened to long before multiplying. For example, 3,000,000 blocks ×
            // 4096 bytes = 12,288,000,000, which is beyond the int maximum of 2,147,483,647.
            availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        } catch (Exception e) {
        }


        return availableSpace;
    }

    public boolean unzipFile(String zipFilePath, String outputDirectoryPath) {
        ZipInputStream zin = null;
        try {
            /**
             * First open a stream of the zip file
             */
            File zipFile = new File(zipFilePath);
            FileInputStream fin = new FileInputStream(zipFilePath);
            zin = new ZipInputStream(fin);
            FileOutputStream fout = null;
            // The trailing separator keeps a sibling such as "out2" from passing the prefix check
            // for "out".
            String outputCanonicalPath = new File(outputDirectoryPath).getCanonicalPath() + File.separator;


            ZipEntry ze = zin.getNextEntry();
            int i = 0;
            int nbFileUnzipped = 0;

            /**
             * Loop through every entry in the zip file which contains
             * folders and files. A missing first entry throws and is reported as a failure.
             */
            do {
                i++;
                String zipFilePathTemp = ze.getName();

                /*
                 * compute the real size of the unzipped file later used
                 * for the progress bar
                 */
                //TODO : a correctly make evaluation system for unzipping.
                long totalSize = (int) (APPROXIMATE_UNZIP_FACTOR * zipFile.length());

                /**
                 * If the zip file has folders then
                 * create them in the output directory.
                 */
                File f = new File(outputDirectoryPath + "/" + zipFilePathTemp);

                // Refuse entries that would be written outside of the output directory
                if (!f.getCanonicalPath().startsWith(outputCanonicalPath)) {
                    // Entries extracted before the rejected one stay on disk.
                    zin.close();
                    return false;
                }

                if (f.exists()) {
                    // An existing file at the entry path is removed before it is rewritten.
                    f.delete();
                }

                /**
                 * Create the folder in the output directory.
                 */
                if (createTreeDirectoriesFor(f.getParentFile()) == false) {
                    // The two closes are wrapped separately so the stream is still closed if
                    // closeEntry throws.
                    try {
                        zin.closeEntry();
                    } catch (IOException e) {
                    }
                    try {
                        zin.close();
                    } catch (IOException e) {
                    }
                    return false;
                }

                /**
                 * If it's a file and we have reached here,
                 * it means its a file and not a directory,
                 * so go ahead and the file.
                 */
                if (!ze.isDirectory()) {
                    fout = new FileOutputStream(f.getAbsolutePath());
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int length = 0;
                    int progressValue = 0;
                    int newProgressValue = 0;

                    try {
                        long pointeur = 0;

                        /**
                         * This while loop writes the read bytes into
                         * the newly created file.
                         */
                        while ((length = zin.read(buffer)) != -1) {
                            pointeur = pointeur + length;
                            if (totalSize != 0) {
                                // Progress runs from 0 to 25 against an estimate of 4.2 × the zip
                                // length. A 1,000,000-byte zip gives 4,200,000, and after
                                // 2,100,000 bytes the progress is 12. The zero check avoids
                                // dividing by zero for an empty zip file.
                                progressValue = (int) ((pointeur * 25) / totalSize);
                            }

                            if (progressValue > newProgressValue) {
                                newProgressValue = progressValue;
                            }

                            /**
                             * Write to the newly created file.
                             */
                            fout.write(buffer, 0, length);
                        }

                        // Reached only after the whole entry has been copied.
                        nbFileUnzipped++;
                    } catch (IOException ioe) {
                        // The entry is not counted as unzipped
                    } finally {
                        fout.close();
                    }
                } else {
                    // Directory entries always count as unzipped.
                    nbFileUnzipped++;
                }

                ze = zin.getNextEntry();
            } while (ze != null);
            /* close the zip previously opened */
            zin.closeEntry();
            zin.close();

            // Succeeds only if every entry was counted. With 5 entries and one failed copy, 5 != 4
            // and the result is false.
            return i != 0 && i == nbFileUnzipped;
        } catch (Exception e) {
            /* return false on any error */
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException ioe) {
                }
            }
            return false;
        }
    }

    /*
        PROTECTED METHODS TERRITORY
     */

    /*
        OVERRIDDEN METHODS TERRITORY
     */

    /*
        ACCESSORS TERRITORY
     */

    /*
        LISTENER TERRITORY
     */

    /*
        LISTENED TERRITORY
     */

    /*
        HANDLER TERRITORY
     */

    /*
        PRIVATE METHODS TERRITORY
     */

    /*
        CLASS(ES) TERRITORY
     */
    protected static final double APPROXIMATE_UNZIP_FACTOR = 4.2;
}
