package com.cyvivik.feedget.learning.model;

import java.util.List;

/**
 * a possible answer of a Selectable Question.
 * 
 * An Answer this kind of question can be choose or not (multiple or exclusif)
 */
public class SelectableAnswer extends Answer {

	SelectableAnswer(int id) {
		super(id);
	}

	SelectableAnswer(int id, String content, boolean isUtc, int position,
			String positionLabel, int holeIndex, List<Media> mediaList,
			String userInput, boolean isChoosen) {
		super(id, content, isUtc, position, positionLabel, holeIndex,
				mediaList, userInput, isChoosen);
	}

	/**
	 * do not use this method to get a user input answer !<br>
	 * will throws an {@link IllegalStateException} if called
	 */
	@Override
	public String getUserInput() {
		// Selectable answers only record whether they are chosen, so reading the text input is
		// treated as a usage error.
		throw new IllegalStateException(
				"the method getUserInput() should not be called with Exclusif or Multiple SubQuestion.Type");
	}

	/**
	 * do not use this method to set a user answer !<br>
	 * will throws an {@link IllegalStateException} if called
	 */
	@Override
	public void setUserInput(String mUserInput) {
		// Selectable answers hold no text, so setting the input is refused in the same way.
		throw new IllegalStateException(
				"the method setUserInput() should not be called with Exclusif or Multiple SubQuestion.Type");
	}

	@Override
	public String toString() {
		return "SelectableAnswer [mId=" + mId + ", mContent=" + mContent
				+ ", mIsValidAnswer=" + mIsValidAnswer + ", mPosition="
				+ mPosition + ", mPositionLabel=" + mPositionLabel
				+ ", mHoleIndex=" + mHoleIndex + ", mMedias=" + mMedias
				+ ", mUserInput=" + mUserInput + ", mIsChoosen=" + mIsChoosen
				+ "]";
	}

	@Override
	public boolean isSelected() {
		return mIsChoosen;
	}

	@Override
	public boolean isUserAnswerValid() {
		// The user is right when the choice matches the answer's validity: choosing a valid answer
		// and leaving an invalid one unchosen both count as correct.
		return mIsValidAnswer == mIsChoosen;
	}
	
}
