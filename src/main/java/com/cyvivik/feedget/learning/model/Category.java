/*
 * Category model read from a cursor row through the shared FACTORY instance. createFromCursor
 * reads fixed column indexes and returns a new immutable Category. The state combines a database
 * state and a user state by keeping the larger code, and unknown codes become Unlocked.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.util.SparseArray;

public class Category implements CursorCreator<Category>{
	
	/**
	 * Placeholder instance with id -1, used as the receiver for createFromCursor.
	 */
	public static final Category FACTORY=new Category();
	
	protected final int mId;
	protected final int mParentId;
	protected final String mName;
	protected final State mState;
	protected final int mNbChild;
	protected final int mPosition;
	protected final String mPositionLabel;
	

	protected Category() {
		super();
		mId = -1;
		mParentId = 0;
		mName = null;
		mState = null;
		mNbChild = 0;
		mPosition = 0;
		mPositionLabel=null;
	}
	protected Category(int id, int parentId, String title, State state, int nbChild,int position,String positionLabel) {
		super();
		mId = id;
		mParentId = parentId;
		mName = title;
		mState = state;
		mNbChild=nbChild;
		mPosition = position;
		mPositionLabel = positionLabel;
	}

	@Override
	public Category createFromCursor(Cursor cursor) {
		if(cursor==null) return null;
		
		int id=cursor.getInt(0);
		// An id of 0 is treated as no category, and the method returns null.
		if(id==0) return null;
		
		int parentId = cursor.getInt(1);
		String name = cursor.getString(2);
		int dbState = cursor.getInt(4);
		int userState = cursor.getInt(5);
		// The higher code wins. For example, database 1 (Locked) with user 3 (Finished) gives
		// Finished, and database 4 (Buyable) beats user 2.
		int state = dbState>userState?dbState:userState;
		int nbChild = cursor.getInt(7);
		int position = cursor.getInt(8);
		String positionLabel = cursor.getString(9);

		return new Category(id,parentId,name, State.fromInt(state),nbChild,position,positionLabel);
	}
	
	public int getId() {
		return mId;
	}
	public int getParentId() {
		return mParentId;
	}
	public String getName() {
		return mName;
	}
	public State getState(){
		return mState;
	}
	public int getNbChild(){
		return mNbChild;
	}
	public int getPosition() {
		return mPosition;
	}
	public String getPositionLabel() {
		return mPositionLabel;
	}

	@Override
	public String toString() {
		return "Category [mId=" + mId + ", mParentId=" + mParentId
				+ ", mName=" + mName + ", mState=" + mState + ", mNbChild="
				+ mNbChild + ", mPosition=" + mPosition + ", mPositionLabel="
				+ mPositionLabel + "]";
	}
	
	public enum State{
		Locked(1),
		Unlocked(2),
		Finished(3),
		Buyable(4);
		
		/**
		 * Filled once when the enum class loads, mapping each code to its constant.
		 */
		private static final SparseArray<State> intToTypeMap = new SparseArray<State>();
		static {
		    for (State type : State.values()) {
		        intToTypeMap.put(type.value(), type);
		    }
		}
		
		private final int mValue;
		
		private State(int value){
			mValue=value;
		}
		
		public int value(){
			return mValue;
		}
		
		/**
		 * Codes missing from the map, such as 0 or 7, fall back to Unlocked.
		 */
		public static State fromInt(int i) {
		    State type = intToTypeMap.get(Integer.valueOf(i));
		    if (type == null) {
		        return State.Unlocked;
		    }
		    return type;
		}
	}

}
