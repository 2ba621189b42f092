/*
 * Lesson model built from a cursor row through FACTORY. createFromCursor reads fixed columns and
 * parses a JSON metadata column into a map. It then gathers the lesson's media from its own row
 * and every later row with the same id, and restores the cursor position afterwards. Most fields
 * are final. The read flag can only be set to true through read(), and the metadata map can be
 * replaced.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Lesson implements CursorCreator<Lesson> {
	
	/**
	 * Placeholder instance with id -1, used as the receiver for createFromCursor.
	 */
	public static final Lesson FACTORY=new Lesson();

	protected final int mId;
	protected final String mTitle;
	protected final long mLastModifiedTimestamp;
	protected final int mLevel;
	protected final List<Media> mMedias;
	protected boolean mIsRead;
	protected final int mPosition;
	protected final String mPositionLabel;
	protected final int mCategoryId;
	protected final int mCountLinkedQuiz;
	protected Map<String, Object> mMetadatas;

	/**
	 * Leaves mMetadatas null, unlike instances built from a cursor, which always hold a map.
	 */
	protected Lesson() {
		super();
		mId = -1;
		mTitle = null;
		mLastModifiedTimestamp = 0;
		mLevel = 0;
		mMedias = null;
		mIsRead=false;
		mPosition = 0;
		mPositionLabel=null;
		mCategoryId = -1;
		mCountLinkedQuiz = 0;
	}
	
	protected Lesson(int id, String title, long lastModifiedTimestamp, int level, boolean isRead, int position, String positionLabel, 
			int catId, int countLinkedQuiz,List<Media> medias, Map<String, Object> metadatas) {
		super();
		mId = id;
		mTitle = title;
		mLastModifiedTimestamp = lastModifiedTimestamp;
		mLevel = level;
		mMedias = medias;
		mIsRead = isRead;
		mPosition=position;
		mPositionLabel=positionLabel;
		mCategoryId = catId;
		mCountLinkedQuiz = countLinkedQuiz;
		mMetadatas = metadatas;
	}
	
	@Override
	public Lesson createFromCursor(Cursor cursor) {
		if(cursor==null) return null;
		
		int id = cursor.getInt(0);
		// An id of 0 means no lesson, and the method returns null.
		if(id==0) return null;

		String title = cursor.getString(1); 
		long lastModifiedTimestamp = cursor.getLong(2); 
		int level = cursor.getInt(3); 
		int dbIsRead = cursor.getInt(4); 
		int position = cursor.getInt(5);
		String positionLabel = cursor.getString(6);
		int categoryId = cursor.getInt(7);
		// Columns 8 to 13 are not read here; they are passed to Media.createFromCursor below.
		int countLinkedQuiz = cursor.getInt(14);
		
		
		
		// A null or empty string leaves the map empty. Each JSON key maps to the value
		// JSONObject.get returns: for example, {"a":1} gives a mapped to 1. Malformed JSON fails
		// in the JSONObject constructor, before any key is added, so the map stays empty.
		String metadatas = cursor.getString(15);
		Map<String, Object> mMetadata = new HashMap<String, Object>();
		
		if (!TextUtils.isEmpty(metadatas)){
			//fill the metatadas map with data parse from the metadatas JSON string
			JSONObject jMetadatas;
			try {
				jMetadatas = new JSONObject(metadatas);
				Iterator<String> keys = jMetadatas.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					mMetadata.put(key, jMetadatas.get(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		//préparation des médias de la leçon
		int initPosition = cursor.getPosition();
		List<Media> medias = new ArrayList<Media>();
		// Scans to the end of the cursor for rows with this lesson id, skipping media ids already
		// collected. It then sorts the media and restores the starting row so the caller's
		// iteration is unaffected.
		do {
			int currentId = cursor.getInt(0);
			int mediaId = cursor.getInt(10);
			
			if(currentId == id && !medias.contains(new Media(mediaId))){
				Media media = Media.createFromCursor(cursor, 10, 11, 12, 13, 8, 9);
				if(media!=null){
					// Lesson media use generateRawHtml, whereas answers and explanations call
					// generateHtml.
					media.generateRawHtml();
					medias.add(media);
				}
			}
		}while(cursor.moveToNext());
		
		Collections.sort(medias);
		cursor.moveToPosition(initPosition);
		
		// Only a stored value of exactly 1 marks the lesson as read.
		return new Lesson(id, title, lastModifiedTimestamp, level, dbIsRead==1, position, positionLabel, categoryId, 
				countLinkedQuiz,medias, mMetadata);
	}

	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public long getLastModifiedTimestamp() {
		return mLastModifiedTimestamp;
	}

	public int getLevel() {
		return mLevel;
	}
	
	public int getCategoryId() {
		return mCategoryId;
	}

	public int getCountLinkedQuiz() {
		return mCountLinkedQuiz;
	}

	public int getPosition() {
		return mPosition;
	}
	
	public String getPositionLabel(){
		return mPositionLabel;
	}

	public List<Media> getMediaList() {
		return Collections.unmodifiableList(mMedias);
	}
	
	public boolean isRead() {
		return mIsRead;
	}

	/**
	 * There is no way to clear the flag once it is set.
	 */
	public void read() {
		mIsRead=true;
	}
	
	

	/**
	 * Returns the stored map itself, so changes a caller makes to it show up in this lesson.
	 */
	public Map<String, Object> getMetadatas() {
		return mMetadatas;
	}

	public void setMetadatas(Map<String, Object> metadatas) {
		mMetadatas = metadatas;
	}

	@Override
	public String toString() {
		// Leaves out the position label, the linked quiz count and the metadata.
		return "Lesson [mId=" + mId + ", mTitle=" + mTitle
				+ ", mLastModifiedTimestamp=" + mLastModifiedTimestamp
				+ ", mLevel=" + mLevel + ", mMedias=" + mMedias + ", mIsRead="
				+ mIsRead + ", mPosition=" + mPosition + ", mCategoryId="
				+ mCategoryId + "]";
	}


}
