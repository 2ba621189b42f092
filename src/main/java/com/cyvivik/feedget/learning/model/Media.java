/*
 * Represents one medium of a question (image, video, sound, HTML or video URL), built from a
 * database cursor row or rebuilt from a Parcel. equals and hashCode use only the id, while
 * compareTo orders by position, so lists can be deduplicated by id and then sorted for display.
 * For HTML media, generateHtml and generateRawHtml load the file on demand, either from the APK
 * assets or through a MediaCache, as the application's media download engine decides. One static
 * MediaCache is created lazily and shared by all instances.
 */
package com.cyvivik.feedget.learning.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.utils.MediaCache;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Media implements Comparable<Media>, Parcelable {

	private final static String TAG = Media.class.getSimpleName();
	private static final boolean DEBUG_MODE = false;

	protected final int mId;
	protected final String mName;
	protected final String mUrl;
	protected final MediaType mType;
	protected final int mPosition;
	protected final String mPositionLabel;

	protected boolean mIsAutoPlay;
	protected Spanned mHtml;
	protected String mRawHtml;

	private static MediaCache mMediaCache;
	
	/**
	 * Id-only instance for list lookups such as contains(), which works because equals compares
	 * the id alone; type, name and URL stay null.
	 */
	protected Media(int id) {
		mId = id;
		mName = null;
		mUrl = null;
		mType = null;
		mPosition = 0;
		mPositionLabel = null;

		mIsAutoPlay = false;
	}

	protected Media(int id, String name, String url, MediaType type, int position, String positionLabel) {
		mId = id;
		mName = name;
		// Normalises the URL to start with a slash, e.g. "img/a.png" becomes "/img/a.png", while
		// "/img/a.png" and null are kept as they are.
		if(url != null && !url.startsWith("/")){
			mUrl = "/"+url;
		} else {
			mUrl = url;
		}
		mType = type;
		mPosition = position;
		mPositionLabel = positionLabel;

		mIsAutoPlay = false;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public String getUrl() {
		return mUrl;
	}

	public MediaType getType() {
		return mType;
	}

	public String getPositionLabel() {
		return mPositionLabel;
	}

	public int getPosition() {
		return mPosition;
	}

	public Spanned getHtml() {
		return mHtml;
	}

	public String getRawHtml() {
		return mRawHtml;
	}

	public boolean isAutoPlay() {
		return mIsAutoPlay;
	}
	
	public void setIsAutoPlay(boolean autoplay) {
		mIsAutoPlay = autoplay;
	}
	
	/**
	 * Returns null for a null cursor or an id of 0. A column index of -1 marks an absent column
	 * and gives position 0 or a null label, and unknown type codes become HTML.
	 */
	public static Media createFromCursor(Cursor cursor, int colId, int colName, int colUrl,
			int colType, int colPosition, int colPositionLabel) {
		Media media = null;
		if(cursor != null) {
			final int id = cursor.getInt(colId);
			if(id != 0) {
				final String name = cursor.getString(colName);
				final String url = cursor.getString(colUrl);
				final int typeInt = cursor.getInt(colType);
				int position = 0;
				if (colPosition != -1){
					position = cursor.getInt(colPosition);
				}
				String positionLabel = null;
				if (colPositionLabel != -1){
					positionLabel = cursor.getString(colPositionLabel);
				}
				final MediaType type = MediaType.fromInt(typeInt);
				media = new Media(id, name, url, type, position, positionLabel);
			}
		}
		return media;
	}

	@Override
	public String toString() {
		return "Media [mId=" + mId + ", mName=" + mName + ", mUrl=" + mUrl
				+ ", mType=" + mType + ", mPosition=" + mPosition
				+ ", mPositionLabel=" + mPositionLabel + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With id 5 the hash is 31 * 1 + 5 = 36; it uses only the id, matching equals.
		result = prime * result + mId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match is required, so a subclass instance with the same id is not equal
		// to a plain Media.
		if (getClass() != obj.getClass())
			return false;
		Media other = (Media) obj;
		if (mId != other.mId)
			return false;
		return true;
	}

	@Override
	public int compareTo(Media another) {
		// Sorts ascending by position, e.g. positions 2 and 5 give -3, so the medium at 2 comes
		// first.
		return mPosition - another.mPosition;
	}

	public enum MediaType {
		Image(1), Video(2), Sound(3), HTML(4), VideoURL(5);

		/**
		 * Maps each integer code to its constant; the static block below fills it once when the
		 * enum loads.
		 */
		private static final SparseArray<MediaType> intToTypeMap = new SparseArray<MediaType>();
		private final int mValue;

		static {
			for (MediaType type : MediaType.values()) {
				intToTypeMap.put(type.value(), type);
			}
		}

		MediaType(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}

		public static MediaType fromInt(int value) {
			MediaType type = intToTypeMap.get(Integer.valueOf(value));
			// Any code without a constant, such as 0, falls back to HTML.
			if (type == null) {
				type = MediaType.HTML;
			}
			return type;
		}
	}

	/**
	 * Acts only on HTML media; mHtml stays unchanged when readFile returns null. Neither this nor
	 * mRawHtml is parcelled, so after unparcelling they must be generated again.
	 */
	public void generateHtml() {
		if (mType == MediaType.HTML) {
			final String file = readFile(mUrl);
			if (file != null) {
				mHtml = Html.fromHtml(file);
			}
		}
	}

	public void generateRawHtml() {
		if (mType == MediaType.HTML) {
			mRawHtml = readFile(mUrl);
		}
	}

	/*
	 * Read file for HTML.fromHTML() and WebView
	 */
	private String readFile(String fileName) {
		String content;
		// The engine decides the source: asset files are opened directly by path, otherwise the
		// MediaCache resolves the file.
		if(KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset()) {
			// Asset file are readable from path only straight
			content = readFromAssetFile(fileName);
		} else {
			// External Media outside asset can be read in special folders.
			final Context context = KTLearningApplication.getInstance().getApplicationContext();
			content = getMediaCache(context).getMediaHTMLForWebView(context, fileName);
		}
		return content;
	}

	/**
	 * The first call creates the cache with the context it is given; later calls reuse it whatever
	 * context is passed.
	 */
	private MediaCache getMediaCache(Context context) {
		if (mMediaCache == null) {
			mMediaCache = new MediaCache(context);
		}
		return mMediaCache;
	}

	private String readFromAssetFile(String fileName){
		// Stays empty for a null or empty name, or when the asset cannot be opened or read.
		String fileString = "";
		if(!TextUtils.isEmpty(fileName)) {
			final Context context = KTLearningApplication.getInstance().getApplicationContext();
			final AssetManager assetMgr = context.getAssets();
			InputStream inputStream = null;
			try {
				final String path = KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl();
				// The asset path is the engine's base URL followed by the slash-prefixed media
				// URL, e.g. "media" + "/a.html" gives "media/a.html".
				inputStream = assetMgr.open(path + fileName);
				if (inputStream != null) {
					final String encoding = KTLearningApplication.getInstance().getMediaDownloadEngine().getMediaEncoding();
					final InputStreamReader inputStreamReader = new InputStreamReader(inputStream, encoding);
					final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

					String line;
					final StringBuilder stringBuilder = new StringBuilder();

					// readLine drops line terminators and lines are joined with nothing between
					// them, so "<p>a\nb</p>" becomes "<p>ab</p>".
					while ( (line = bufferedReader.readLine()) != null ) {
						stringBuilder.append(line);
					}

					// A second close in the finally block follows; any IOException from it is
					// ignored.
					inputStream.close();
					fileString = stringBuilder.toString();
				}
			} catch (FileNotFoundException e) {
				// missing asset: empty content
			} catch (IOException e) {
				// unreadable asset: empty content
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						// already closed or not closable: nothing more to release
					}
				}
			}
		}
		return fileString;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in Media(Parcel). mType must be non-null here,
		// which the id-only constructor does not provide.
		dest.writeInt(mId);
		dest.writeString(mName);
		dest.writeString(mUrl);
		dest.writeInt(mType.value());
		dest.writeInt(mPosition);
		dest.writeString(mPositionLabel);

		final boolean[] booleans = new boolean[]{mIsAutoPlay};
		dest.writeBooleanArray(booleans);
	}

	public static final Parcelable.Creator<Media> CREATOR
	= new Parcelable.Creator<Media>() {
		@Override
		public Media createFromParcel(Parcel in) {
			return new Media(in);
		}

		@Override
		public Media[] newArray(int size) {
			return new Media[size];
		}
	};


	public Media(Parcel in) {

		mId = in.readInt();
		mName = in.readString();
		mUrl = in.readString();
		// Codes are turned back into constants with the same HTML fallback used for cursor rows.
		mType = MediaType.fromInt(in.readInt());
		mPosition = in.readInt();
		mPositionLabel = in.readString();

		// The length of one matches the single flag written by writeToParcel.
		final boolean[] booleans = new boolean[1];
		in.readBooleanArray(booleans);
		mIsAutoPlay = booleans[0];	
	}

}
