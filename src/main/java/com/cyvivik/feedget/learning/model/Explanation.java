/*
 * Explanation model read from a cursor in which one explanation may span several rows, one per
 * media. createListFromCursor walks from the current row to the end and builds one Explanation per
 * new id through createExplanationFromCursor. That method gathers the media for its id and puts
 * the cursor back where it was. Instances are immutable and Parcelable; equality and hashing use
 * only the id, and sorting uses the position.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Explanation implements CursorCreatorList<Explanation>, Comparable<Explanation>, Parcelable {
	
	/**
	 * Placeholder instance with ids of -1, used as the receiver for createListFromCursor.
	 */
	public static final Explanation FACTORY_LIST=new Explanation();

	protected final int mId;
	protected final int mSubQuestionFkId;
	protected final int mPosition;
	protected final String mPositionLabel;
	protected final List<Media> mMedias;
	protected final String mContent;
	protected final int mContentType;
	
	protected Explanation() {
		super();
		mId = -1;
		mSubQuestionFkId=-1;
		mPosition = 0;
		mPositionLabel=null;
		mMedias = null;
		mContent = null;
		mContentType = -1;
	}
	
	/**
	 * Id-only instance, used as a key for contains because equals compares ids alone.
	 */
	protected Explanation(int id) {
		super();
		mId = id;
		mSubQuestionFkId=-1;
		mPosition = 0;
		mPositionLabel=null;
		mMedias = null;
		mContent = null;
		mContentType = -1;
	}
	
	protected Explanation(int id, int subQuestionFkId, int position, String label, String content, int contentType, List<Media> medias) {
		super();
		mId = id;
		mSubQuestionFkId = subQuestionFkId;
		mPosition=position;
		mPositionLabel = label;
		mMedias = medias;
		mContent = content;
		mContentType = contentType;
	}

	@Override
	public List<Explanation> createListFromCursor(Cursor cursor) {
		if(cursor==null) return null;
		
		int previousid=-1;
		List<Explanation> explanations = new ArrayList<Explanation>();
		do{
			int currentId = cursor.getInt(0);
			
			// previousid skips consecutive rows of the same explanation, and contains catches an
			// id that reappears later. For example, ids 5, 5, 7, 5 yield explanations 5 and 7.
			// Rows with id 0 produce null and are skipped.
			if(currentId != previousid && !explanations.contains(new Explanation(currentId))){
				Explanation explanation = createExplanationFromCursor(cursor); 
				if(explanation!=null){
					explanations.add(explanation);
					previousid=currentId;
				}
			}
		}while(cursor.moveToNext());
		
		return explanations;
	}
	
	protected static Explanation createExplanationFromCursor(Cursor cursor){
		if(cursor==null) return null;
		
		int id = cursor.getInt(0);
		// An id of 0 means no explanation, and the method returns null.
		if(id==0) return null;
		
		int subQuestionFkId = cursor.getInt(1);
		int position = cursor.getInt(2); 
		String positionLabel = cursor.getString(3);
		String content = cursor.getString(6);
		int contentType = cursor.getInt(7);
		
		//préparation des médias de l'explication
		int initPosition = cursor.getPosition();
		List<Media> medias = new ArrayList<Media>();
		// Collects the media of every row with this id, down to the end of the cursor. Duplicates
		// of a media id are skipped, then the list is sorted and the starting row restored.
		do {
			int currentId = cursor.getInt(0);
			int mediaId = cursor.getInt(8);
			
			if(currentId == id && !medias.contains(new Media(mediaId))){
				Media media = Media.createFromCursor(cursor, 8, 9, 10, 11, 4, 5);
				if(media!=null){
					media.generateHtml();
					medias.add(media);
				}
			}
		}while(cursor.moveToNext());
		
		Collections.sort(medias);
		cursor.moveToPosition(initPosition);
		
		return new Explanation(id, subQuestionFkId, position, positionLabel, content, contentType, medias);
	}

	/**
	 * Two explanations are the same if they have the same id.
	 */
	@Override
	public boolean equals(Object obj) {
		// Accepts any Explanation, subclasses included, and stays consistent with hashCode, which
		// returns the same id.
		return obj instanceof Explanation && mId == ((Explanation) obj).mId;
	}

	@Override
	public int hashCode() {
		return mId;
	}

	public int getId() {
		return mId;
	}

	public int getSubQuestionId(){
		return mSubQuestionFkId;
	}

	public int getPosition() {
		return mPosition;
	}
	
	public String getPositionLabel(){
		return mPositionLabel;
	}
	
	public List<Media> getMedias() {
		return Collections.unmodifiableList(mMedias);
	}

	public String getContent() {
		return mContent;
	}
	
	public int getContentType() {
		return mContentType;
	}

	@Override
	public String toString() {
		return "Explanation [mId=" + mId + ", mSubQuestionFkId="
				+ mSubQuestionFkId + ", mPosition=" + mPosition
				+ ", mPositionLabel=" + mPositionLabel + ", mContent="
				+ mContent + ", mContentType=" + mContentType + ", mMedias="
				+ mMedias + "]";
	}

	@Override
	public int compareTo(Explanation another) {
		// Ascending position: positions 2 and 5 give -3, so position 2 comes first.
		return mPosition - another.mPosition;
	}


	public enum Type {
		Media(0),
		Text(1);
		
		private static final SparseArray<Type> intToTypeMap = new SparseArray<Type>();
		static {
		    for (Type type : Type.values()) {
		        intToTypeMap.put(type.value(), type);
		    }
		}
		
		private final int mValue;
		
		private Type(int value){
			mValue=value;
		}
		
		public int value(){
			return mValue;
		}
		
		public static Type fromInt(int i) {
		    Type type = intToTypeMap.get(Integer.valueOf(i));
		    if (type == null) {
		        // Unknown codes, for example 5, fall back to Media.
		        return Media;
		    }
		    return type;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor. Changing one side
		// without the other corrupts every field after the change.
		dest.writeInt(mId);
		dest.writeInt(mSubQuestionFkId);
		dest.writeInt(mPosition);
		dest.writeString(mPositionLabel);
		dest.writeString(mContent);
		dest.writeInt(mContentType);
		dest.writeTypedList(mMedias);
	}
	
	 /**
	  * Parcelable requires this creator; it rebuilds instances through the Parcel constructor.
	  */
	 public static final Parcelable.Creator<Explanation> CREATOR = new Parcelable.Creator<Explanation>() {
		@Override
		public Explanation createFromParcel(Parcel in) {
		    return new Explanation(in);
		}
	
		 @Override
		 public Explanation[] newArray(int size) {
		     return new Explanation[size];
		 }
	 };
	
	 public Explanation(Parcel in) {
		 mId = in.readInt();
		 mSubQuestionFkId = in.readInt();
		 mPosition = in.readInt();
		 mPositionLabel = in.readString();
		 mContent = in.readString();
		 mContentType = in.readInt();
		 // The list is allocated here so that readTypedList can fill it.
		 mMedias = new ArrayList<Media>();
		 in.readTypedList(mMedias,Media.CREATOR);
	 }
		
}
