/*
 * Abstract answer model built from one row of a question cursor, whose answer columns start at
 * index 26; media come from columns 34 to 39 across rows. The factory picks UserInputAnswer or
 * SelectableAnswer from the sub-question type. Content fields are final, while the user input and
 * the chosen flag change as the user answers. Equality and hashing use only the id, and sorting
 * uses the position. Subclasses define isSelected and isUserAnswerValid, and the right, wrong and
 * neutral checks are built on those two.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Answer implements Comparable<Answer> {
	
	protected final int mId;
	protected final String mContent;
	protected final boolean mIsValidAnswer;
	protected final int mPosition;
	protected final String mPositionLabel;
	protected final int mHoleIndex;
	protected final List<Media> mMedias;
	
	protected String mUserInput;
	protected boolean mIsChoosen;
	
	/**
	 * Holds only the id with every other field empty. Because equals compares ids alone, such an
	 * instance can act as a lookup key.
	 */
	protected Answer(int id) {
		super();
		mId = id;
		mContent = null;
		mIsValidAnswer=false;
		mPosition = 0;
		mPositionLabel = null;
		mHoleIndex=0;
		mMedias = null;
		mUserInput=null;
		mIsChoosen =false;
	}
	
	protected Answer(int id, String content, boolean isValidAnswer, int position, String positionLabel,
			int holeIndex, List<Media> medias, String userInput, boolean isChoosen) {
		super();
		mId = id;
		mContent = content;
		mIsValidAnswer = isValidAnswer;
		mPosition = position;
		mPositionLabel = positionLabel;
		mHoleIndex = holeIndex;
		mMedias = medias;
		mUserInput = userInput;
		mIsChoosen = isChoosen;
	}

	
	/**
	 * Reads the cursor's current row and returns null for a null cursor or an answer id of 0. It
	 * also returns null for question types other than UserInput, MultipleChoice and
	 * ExclusifChoice. The cursor is back on its starting row when this returns.
	 */
	static Answer createFromQuestionCursor(Cursor cursor, SubQuestion.Type questionType){
		if(cursor==null) return null;
		
		int id = cursor.getInt(26);
		if(id==0) return null;
		
		String content = cursor.getString(27);
		// Only the value 1 counts as true; 0, 2 or any other value gives false.
		boolean isValidAnswer = cursor.getInt(28)==1?true:false; 
		int position = cursor.getInt(29); 
		String positionLabel = cursor.getString(30); 
		int holeIndex = cursor.getInt(31); 
		String userInput = cursor.getString(32);
		boolean isChoosen = cursor.getInt(33)==1?true:false;
		
		
		//préparation des médias de la réponse
		int initPosition = cursor.getPosition();
		List<Media> medias = new ArrayList<Media>();
		// Scans from the current row to the end of the cursor. It takes media from every row
		// carrying this answer id, including non-adjacent ones, and skips a media id already
		// collected.
		do {
			int currentId = cursor.getInt(26);
			int mediaId = cursor.getInt(36);
			
			if(currentId == id && !medias.contains(new Media(mediaId))){
				Media media = Media.createFromCursor(cursor, 36, 37, 38, 39, 34, 35);
				if(media!=null){
					media.generateHtml();
					medias.add(media);
				}
			}
		}while(cursor.moveToNext());
		
		Collections.sort(medias);
		// Restores the starting row so the caller's own iteration carries on from this answer's
		// row.
		cursor.moveToPosition(initPosition);
		
		//réponse
		Answer answer = null;
		if(questionType == SubQuestion.Type.UserInput) {
			answer = new UserInputAnswer(id, content, isValidAnswer, position, positionLabel, holeIndex, medias, userInput, isChoosen);
		} else if( (questionType == SubQuestion.Type.MultipleChoice) || (questionType == SubQuestion.Type.ExclusifChoice)) {
			answer = new SelectableAnswer(id, content, isValidAnswer, position, positionLabel, holeIndex, medias, userInput, isChoosen);
		}
		
		return answer;
	}

	public int getId() {
		return mId;
	}

	public String getContent() {
		return mContent;
	}

	public int getPosition() {
		return mPosition;
	}
	
	public String getPositionLabel(){
		return mPositionLabel;
	}

	public int getHoleIndex() {
		return mHoleIndex;
	}

	public List<Media> getMedias() {
		return Collections.unmodifiableList(mMedias);
	}

	public String getUserInput() {
		return mUserInput;
	}
	
	public void setUserInput(String userInput) {
		mUserInput = userInput;
	}

	public boolean isChoosen() {
		return mIsChoosen;
	}

	/**
	 * Flips the flag each call, so two calls leave it unchanged.
	 */
	public void toggleIsChoosen() {
		this.mIsChoosen = !this.mIsChoosen;
	}

	@Override
	public String toString() {
		return "Answer [mId=" + mId + ", mContent=" + mContent
			+ ", mIsValidAnswer=" + mIsValidAnswer + ", mPosition="
			+ mPosition + ", mPositionLabel=" + mPositionLabel
			+ ", mHoleIndex=" + mHoleIndex + ", mMedias=" + mMedias
			+ ", mUserInput=" + mUserInput + ", mIsChoosen=" + mIsChoosen
			+ "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the same concrete subclass, so a UserInputAnswer and a SelectableAnswer with
		// the same id are not equal.
		if (getClass() != obj.getClass())
			return false;
		Answer other = (Answer) obj;
		if (mId != other.mId)
			return false;
		return true;
	}
	
	@Override
	public int compareTo(Answer another) {
		// Sorts by ascending position: positions 1 and 3 give -2, so position 1 comes first.
		return mPosition - another.mPosition;
	}
	
	/**
	 * Neutral means not selected but valid, right means selected and valid, and wrong means
	 * invalid whether or not it is selected.
	 */
	public boolean isUserAnswerNeutral() {return !isSelected() && isUserAnswerValid();}
	public boolean isUserAnswerWrong() {return !isUserAnswerValid();}
	public boolean isUserAnswerRight() {return isSelected() && isUserAnswerValid();}
	public boolean isValidAnswer() {return mIsValidAnswer;}
	
	public abstract boolean isSelected();
	public abstract boolean isUserAnswerValid();
}
