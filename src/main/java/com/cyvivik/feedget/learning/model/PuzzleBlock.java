/*
 * Groups a puzzle sub-question with two lists of view rows; the constructor sets only the
 * sub-question, so both lists start null.
 */
package com.cyvivik.feedget.learning.model;

import android.view.ViewGroup;

import java.util.ArrayList;

public class PuzzleBlock {

	protected SubQuestionPuzzle mSubQuestionPuzzle;
	protected ArrayList<ViewGroup> mLeftLines;
	protected ArrayList<ViewGroup> mAnswerLines;

	public PuzzleBlock(SubQuestionPuzzle subQuestionPuzzle) {
		mSubQuestionPuzzle = subQuestionPuzzle;
	}
	
}
