/*
 * Models an answer that the user types instead of picking. The choice-toggling methods throw, the
 * answer counts as selected once any input is stored, and it is valid only when the input equals
 * the content exactly, since the content holds the expected text.
 */
package com.cyvivik.feedget.learning.model;

import java.util.List;

public class UserInputAnswer extends Answer {

    protected UserInputAnswer(int id) {
        super(id);
    }

    protected UserInputAnswer(int id, String content, boolean isValidAnswer, int position, String positionLabel, int holeIndex, List<Media> medias, String userInput, boolean isChoosen) {
        super(id, content, isValidAnswer, position, positionLabel, holeIndex, medias, userInput, isChoosen);
    }

    @Override
    public boolean isChoosen() {
        throw new IllegalStateException("the method isChoosen() should not be called with UserInput SubQuestion.Type");
    }

    @Override
    public void toggleIsChoosen() {
        throw new IllegalStateException("the method toggleIsChoosen() should not be called with UserInput SubQuestion.Type");
    }

    @Override
    public String toString() {
        return "UserInputAnswer [mId=" + mId
                                     + ", mContent=" + mContent
                                     + ", mIsValidAnswer=" + mIsValidAnswer
                                     + ", mPosition=" + mPosition
                                     + ", mPositionLabel=" + mPositionLabel
                                     + ", mHoleIndex=" + mHoleIndex
                                     + ", mMedias=" + mMedias
                                     + ", mUserInput=" + mUserInput
                                     + ", mIsChoosen=" + mIsChoosen
                                     + "]";
    }

    /* Accessors */

    @Override
    public boolean isSelected() {
        // Only null counts as not selected, so an empty string counts as selected.
        return mUserInput != null;
    }

    @Override
    public boolean isUserAnswerValid() {
        // A null content throws, because content is the expected text for typed answers.
        if (mContent == null) {
            throw new IllegalStateException("validateAnswer() requires a content because the content is the valid Answer in UserInput type of Answer");
        }
        // The match is exact and case-sensitive, and a null input gives false.
        return mContent.equals(mUserInput);
    }
}
