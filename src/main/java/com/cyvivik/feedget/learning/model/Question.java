/*
 * Models a quiz question and builds it from joined database cursors, where one question covers
 * several rows, one per media or sub-question. The FACTORY instance gives access to the
 * CursorCreator methods. createListFromCursor walks the rows, and for each new question id
 * createQuestionFromCursor scans forward to collect sub-questions, then moves the cursor back so
 * the walk can go on. Validation, error and best-mark queries are delegated to each sub-question.
 * Equality and hashing use the id, ordering uses the position.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Question implements CursorCreator<Question>, CursorCreatorList<Question>, Comparable<Question>{

	/**
	 * Id -1 instance whose only role is to give access to the instance methods of the
	 * cursor-creator interfaces.
	 */
	public final static Question FACTORY = new Question();

	protected final int mId;
	protected final String mTitle;
	protected final int mLevel;
	protected final List<Media> mMedias;
	protected final List<SubQuestion> mSubQuestions;
	protected final int mPosition;
	protected final String mPositionLabel;
	protected float mCurrentMark;
	protected long mElapsedTime;

	protected Question() {
		mId = -1;
		mTitle = null;
		mLevel = 0;
		mMedias = null;
		mCurrentMark = 0;
		mSubQuestions = null;
		mElapsedTime = 0;
		mPosition = 0;
		mPositionLabel = null;
	}

	/**
	 * Id-only key for contains() lookups, which works because equals compares ids.
	 */
	protected Question(int id) {
		mId = id;
		mTitle = null;
		mLevel = 0;
		mMedias = null;
		mCurrentMark = 0;
		mSubQuestions = null;
		mElapsedTime = 0;
		mPosition = 0;
		mPositionLabel = null;
	}

	protected Question(int id,
			String title,
			int level,
			List<Media> medias,
			float currentMark,
			List<SubQuestion> subQuestion,
			long elapsedTime,
			int position,
			String positionLabel){

		mId = id;
		mTitle = title;
		mLevel = level;
		mMedias = medias;
		mCurrentMark = currentMark;
		mSubQuestions = subQuestion;
		mElapsedTime = elapsedTime;
		mPosition = position;
		mPositionLabel = positionLabel;
	}

	/**
	 * Reads fixed column indexes 12 to 17 of the quiz query; medias and sub-questions stay null
	 * and the mark is 0.
	 */
	public static Question createFromQuizCursor(Cursor cursor) {
		Question question = null;
		if(cursor != null) {
			int id = cursor.getInt(14);
			String title = cursor.getString(15);
			int level = cursor.getInt(16);
			long elapsedTime = cursor.getLong(17);
			int position = cursor.getInt(12);
			String positionLabel = cursor.getString(13);

			question = new Question(id, title, level, null, 0f,null, elapsedTime, position, positionLabel);
		}
		return question;
	}

	@Override
	public List<Question> createListFromCursor(Cursor cursor) {
		List<Question> questionList;
		if(cursor == null) {
			questionList = null;
		} else {
			questionList = new ArrayList<Question>();
			int lastQuestionId = -1;
			do {
				final int currentQuestionId = cursor.getInt(0);
				if(currentQuestionId != lastQuestionId
						&& !questionList.contains(new Question(currentQuestionId))) {
					final Question question = createQuestionFromCursor(cursor);
					if(question != null) {
						questionList.add(question);
						lastQuestionId = currentQuestionId;
					}
				}
			} while (cursor.moveToNext());
		}
		return questionList;
	}

	/**
	 * Scans from the current row to the end of the cursor and keeps only the rows whose column 0
	 * equals this id. Sub-questions are deduplicated by their id in column 7.
	 */
	protected static Question createQuestionFromCursor(Cursor cursor) {
		Question question = null;
		if(cursor != null) {
			final int id = cursor.getInt(0);
			if(id != 0) {
				final String title = cursor.getString(1);
				final int level = cursor.getInt(2);
				final float currentMark = cursor.getFloat(3);
				final long elapsedTime = cursor.getLong(4);
				final int position = cursor.getInt(5);
				final String positionLabel = cursor.getString(6);

				final int oldPosition = cursor.getPosition();
				final List<SubQuestion> subQuestionsList = new ArrayList<SubQuestion>();
				int currentQuestionId;
				do {
					currentQuestionId = cursor.getInt(0);
					final int subQuestionId = cursor.getInt(7);
					if(currentQuestionId == id && !subQuestionsList.contains(new SubQuestion(subQuestionId))) {
						final SubQuestion subQuestion = SubQuestion.createFromQuestionSummaryCursor(cursor);
						if(subQuestion != null) {
							subQuestionsList.add(subQuestion);
						}
					}
				} while(cursor.moveToNext());
				Collections.sort(subQuestionsList);
				// Restoring the start row is required; without it the caller's moveToNext would
				// find the cursor past the end and stop the list early.
				cursor.moveToPosition(oldPosition);
				question = new Question(id, title, level, null, currentMark, subQuestionsList, elapsedTime, position, positionLabel);
			}
		}
		return question;
	}

	@Override
	public Question createFromCursor(Cursor cursor) {
		Question question = null;
		if(cursor != null) {
			final int id = cursor.getInt(0);
			if(id != 0) {
				final String title = cursor.getString(1);
				final int level = cursor.getInt(2);
				final float currentMark = cursor.getFloat(4);
				final long elapsedTime = cursor.getLong(40);
				final int position = 0;
				final String positionLabel = null;

				// Medias
				int oldPosition = cursor.getPosition();
				final List<Media> mediasList = new ArrayList<Media>();
				do {
					final int currentQuestionId = cursor.getInt(0);
					// stop at the first row without media
					if(cursor.isNull(7)) {
						break;
					}
					final int mediaId = cursor.getInt(7);
					if(currentQuestionId == id && !mediasList.contains(new Media(mediaId))) {
						final Media media = Media.createFromCursor(
								cursor,
								7,
								8,
								9,
								10,
								5,
								6);
						if(media != null) {
							// HTML media load their file content here, while the cursor is being
							// parsed.
							media.generateHtml();
							mediasList.add(media);
						}
					}
				} while (cursor.moveToNext());
				Collections.sort(mediasList);
				// Rewinds so the sub-question pass scans the same rows from the question's first
				// row.
				cursor.moveToPosition(oldPosition);

				// SubQuestions
				final List<SubQuestion> subQuestionsList = new ArrayList<SubQuestion>();
				do {
					final int currentQuestionId = cursor.getInt(0);
					final int subQuestionId = cursor.getInt(11);
					if(currentQuestionId == id && !subQuestionsList.contains(new SubQuestion(subQuestionId))) {
						final SubQuestion subQuestion = SubQuestion.createFromQuestionCursor(cursor);
						if(subQuestion != null) {
							subQuestionsList.add(subQuestion);
						}
					}
				} while (cursor.moveToNext());

				Collections.sort(subQuestionsList);
				cursor.moveToPosition(oldPosition);

				question = new Question(id, title, level, mediasList, currentMark,  subQuestionsList, elapsedTime, position, positionLabel);
			}
		}
		return question;
	}

	public int getId() {
		return mId;
	}

	public float getCurrentMark() {
		return mCurrentMark;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getLevel() {
		return mLevel;
	}

	public List<Media> getMedias() {
		// Read-only view; callers cannot change the list held by the question. Null when the
		// question was built without its medias (quiz and summary cursors).
		return mMedias == null ? null : Collections.unmodifiableList(mMedias);
	}

	/**
	 * Read-only view like getMedias; null when built from the quiz cursor.
	 */
	public List<SubQuestion> getSubQuestions() {
		return mSubQuestions == null ? null : Collections.unmodifiableList(mSubQuestions);
	}

	public int getPosition() {
		return mPosition;
	}

	public String getPositionLabel() {
		return mPositionLabel;
	}

	public long getElapsedTime() {
		return mElapsedTime;
	}

	public void setElapsedTime(long elapsedTime) {
		mElapsedTime = elapsedTime;
	}

	@Override
	public String toString() {
		return "Question [mId=" + mId + ", mTitle=" + mTitle + ", mLevel="
				+ mLevel + ", mMedias=" + mMedias + ", mCurrentMark="
				+ mCurrentMark + ", mElapsedTime=" + mElapsedTime
				+ ", mSubQuestions=" + mSubQuestions + "]";
	}

	public void validateAnswers() {
		if(mSubQuestions != null) {
			for (SubQuestion subQuestion : mSubQuestions) {
				subQuestion.validateAnswers();
			}
		}
	}

	/**
	 * True when there are no sub-questions (null or empty); otherwise it stops at the first
	 * sub-question that is not validated.
	 */
	public boolean isValidated() {
		boolean validate = true;
		if(mSubQuestions != null) {
			for (SubQuestion subQuestion : mSubQuestions) {
				if(!subQuestion.isValidated()) {
					validate = false;
					break;
				}
			}
		}
		return validate;
	}

	public void startOrResume() {}
	public void end() {}

	/**
	 * False when there are no sub-questions; otherwise it returns true at the first sub-question
	 * reporting an error.
	 */
	public boolean hasAnError() {
		boolean hasError = false;
		if(mSubQuestions != null) {
			for (SubQuestion subQuestion : mSubQuestions) {
				hasError = subQuestion.hasAnError();
				if(hasError) {
					break;
				}
			}
		}
		return hasError;
	}

	/**
	 * Sums each sub-question's rating, e.g. ratings 1 and 2.5 give 3.5; the current mark plays no
	 * part.
	 */
	public float getBestMark() {
		float bestMark;
		if(mSubQuestions == null) {
			bestMark = 0f;
		} else {
			bestMark = 0f;
			for (SubQuestion subQuestion : mSubQuestions) {
				bestMark+= subQuestion.getRating();
			}
		}

		return bestMark;
	}

	/**
	 * Two questions are the same if they have the same {@link #mId}.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof Question && mId == ((Question) obj).mId;
	}

	@Override
	public int hashCode() {
		// Returning the id keeps the hash consistent with equals. Because equals uses instanceof,
		// subclass instances with the same id also compare equal.
		return mId;
	}

	@Override
	public int compareTo(Question another) {
		// Ascending by position; questions built by createFromCursor all have position 0 and
		// compare as equal.
		return mPosition - another.mPosition;
	}

}
