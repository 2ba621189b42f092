package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base subquestion built from quiz cursors. Equality and hash use only mId, while ordering uses
 * mPosition. So two different subquestions at the same position compare as 0 without being equal.
 */
public class SubQuestion implements Comparable<SubQuestion> {

	private static final String TAG = SubQuestion.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;
	protected static final String JSON_PUZZLE_INIT_KEY = "init";
	protected static final String JSON_PUZZLE_LEFT_KEY = "left";
	protected static final String JSON_PUZZLE_USER_KEY = "user";
	protected static final String JSON_VALUES_KEY = "v";
	protected static final String JSON_VALUES_PART_STATUS = "s";

	protected final int mId;
	protected final int mPosition;
	protected final String mPositionLabel;
	protected final Type mType;
	protected final DisplayType mDisplayType;
	protected final String mTitle;
	protected final Media mMedia;
	protected boolean mIsValidated;
	protected final List<Answer> mAnswers;
	protected final float mRating;
	/**
	 * -1 is the value before any count is known; the full constructor overwrites it with the given
	 * counts.
	 */
	protected int mNbNeutralAnswer = -1;
	protected int mNbWrongAnswer = -1;
	protected int mNbRightAnswer = -1;
	protected final String mUserAnswer;

	public enum Type {
		MultipleChoice(1), ExclusifChoice(2), UserInput(3);

		private final int mValue;
		private static final SparseArray<Type> intToTypeMap = new SparseArray<SubQuestion.Type>();
		static {
			for (Type type : Type.values()) {
				intToTypeMap.put(type.mValue, type);
			}
		}

		private Type(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}

		/**
		 * Unknown values fall back to MultipleChoice, so this never returns null.
		 */
		public static Type fromInt(int i) {
			Type type = intToTypeMap.get(Integer.valueOf(i));
			if (type == null) {
				type = Type.MultipleChoice;
			}
			return type;
		}
	}

	public enum DisplayType {
		QCM(1), QCMHoles(2), Holes(3), Puzzle(4), UserInput(5), HiddenAnswers(
				6);
		private final int mValue;
		private static final SparseArray<DisplayType> intToTypeMap = new SparseArray<SubQuestion.DisplayType>();
		static {
			for (DisplayType type : DisplayType.values()) {
				intToTypeMap.put(type.mValue, type);
			}
		}

		private DisplayType(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}

		/**
		 * Unknown values fall back to QCM, so this never returns null.
		 */
		public static DisplayType fromInt(int i) {
			DisplayType dType = intToTypeMap.get(Integer.valueOf(i));
			if (dType == null) {
				dType = DisplayType.QCM;
			}
			return dType;
		}
	}

	/**
	 * Only mId is set; everything else is null, 0 or -1. Because equals and hashCode read only
	 * mId, this is enough for lookups by id.
	 */
	public SubQuestion(int id) {
		this.mId = id;
		this.mPosition = 0;
		this.mPositionLabel = null;
		this.mType = null;
		this.mDisplayType = null;
		this.mTitle = null;
		this.mMedia = null;
		this.mIsValidated = false;
		this.mAnswers = null;
		this.mRating = 0;
		this.mNbNeutralAnswer = -1;
		this.mNbRightAnswer = -1;
		this.mNbWrongAnswer = -1;
		this.mUserAnswer = null;
	}

	public SubQuestion(int id, int position, String positionLabel, Type type,
			DisplayType displayType, String title, Media media,
			boolean isValidated, int nbNeutralAnswer, int nbRightAnswer,
			int nbWrongAnswer, String userInputAnswer, List<Answer> answers,
			float rating) {
		super();
		this.mId = id;
		this.mPosition = position;
		this.mPositionLabel = positionLabel;
		this.mType = type;
		this.mDisplayType = displayType;
		this.mTitle = title;
		this.mMedia = media;
		this.mIsValidated = isValidated;
		this.mAnswers = answers;
		this.mRating = rating;
		this.mNbNeutralAnswer = nbNeutralAnswer;
		this.mNbRightAnswer = nbRightAnswer;
		this.mNbWrongAnswer = nbWrongAnswer;
		this.mUserAnswer = userInputAnswer;
	}

	/**
	 * create a SubQuestion, with its answers, from a quiz cursor. <br>
	 * The answers are read from the following rows of the cursor, then the
	 * cursor is moved back to its starting <STRONG>position</STRONG>.
	 * 
	 * @param c
	 *            the {@link Cursor} used to create the subQuestion, with all
	 *            data needed.
	 * 
	 * @return a SubQuestion, or <code>null</code> if the cursor is
	 *         <code>null</code> or the subQuestion id of its current row is 0
	 */
	public static SubQuestion createFromQuestionCursor(Cursor c) {
		SubQuestion quest = null;
		if (c != null) {
			// A subquestion id of 0 means the row carries no subquestion, and null is returned.
			int id = c.getInt(11);
			if (id != 0) {
				int position = c.getInt(15);
				String positionLabel = c.getString(16);
				Type type = Type.fromInt(c.getInt(14));
				DisplayType displayType = DisplayType.fromInt(c.getInt(41));
				String title = c.getString(12);
				int isValidated = c.getInt(17);
				float rating = c.getFloat(13);
				int nbNeutralAnswer = c.getInt(18);
				int nbRightAnswer = c.getInt(19);
				int nbWrongAnswer = c.getInt(20);
				String userInputAnswer = c.getString(21);

				Media media = Media.createFromCursor(c, 22, 23, 24, 25, -1, -1);
				if (media != null) {
					media.generateHtml();
				}

				// The answer loop below runs the cursor to its end, so the starting row is kept to
				// restore it afterwards.
				int oldPosition = c.getPosition();

				List<Answer> answerList = new ArrayList<Answer>();
				// do/while reads the current row first. The scan goes to the end of the cursor;
				// rows of other subquestions are skipped by the id check rather than stopping the
				// loop.
				do {
					int currentId = c.getInt(11);
					int answerId = c.getInt(26);

					// One answer id can appear on several rows; probes carrying only that id, of
					// both answer subclasses, keep it from being added twice.
					if (currentId == id
							&& !answerList.contains(new SelectableAnswer(
									answerId))
							&& !answerList.contains(new UserInputAnswer(
									answerId))) {
						Answer a = Answer.createFromQuestionCursor(c, type);
						if (a != null) {
							answerList.add(a);
						}
					}
				} while (c.moveToNext());

				// Rows may arrive in any order, so answers are sorted with Answer's own ordering.
				Collections.sort(answerList);

				// The caller keeps iterating from this subquestion's row, not from the end of the
				// cursor.
				c.moveToPosition(oldPosition);

				quest = createSubQuestionWithParams(id, position, positionLabel,
						type, displayType, title, media,
						(isValidated == 1 ? true : false), nbNeutralAnswer,
						nbRightAnswer, nbWrongAnswer, userInputAnswer,
						answerList, rating);
				// Called after construction, not from a constructor. The hooks are overridden by
				// subclasses whose field initializers (such as mPartsInfos = null) would otherwise
				// run afterwards and wipe what the hooks built.
				quest.fillUserAnswerFromJsonAndDatasForSpecificDisplayType();
			}
		}
		return quest;
	}

	
	/**
	 * create a SubQuestion, without media nor answers, from a quiz summary
	 * cursor. The cursor position is not changed.
	 * 
	 * @param c
	 *            the {@link Cursor} used to create the subQuestion, with all
	 *            data needed.
	 * 
	 * @return a SubQuestion, or <code>null</code> if the cursor is
	 *         <code>null</code> or the subQuestion id of its current row is 0
	 */
	public static SubQuestion createFromQuestionSummaryCursor(Cursor c) {
		SubQuestion quest = null;
		if (c != null) {
			// The summary cursor uses a different column layout from the full question cursor.
			int id = c.getInt(7);
			if (id != 0) {
				int position = c.getInt(11);
				String positionLabel = c.getString(12);
				Type type = Type.fromInt(c.getInt(10));
				DisplayType displayType = DisplayType.fromInt(c.getInt(18));
				String title = c.getString(8);
				int isValidated = c.getInt(13);
				float rating = c.getFloat(9);
				int nbNeutralAnswer = c.getInt(14);
				int nbRightAnswer = c.getInt(15);
				int nbWrongAnswer = c.getInt(16);
				String userAnswer = c.getString(17);

				
				// Answers are null here. The hole subclass therefore builds no parts and skips
				// filling user answers, while the input subclass still reads its stored text.
				quest = createSubQuestionWithParams(id, position, positionLabel,
						type, displayType, title, null,
						(isValidated == 1 ? true : false), nbNeutralAnswer,
						nbRightAnswer, nbWrongAnswer, userAnswer,
						null, rating);
				quest.fillUserAnswerFromJsonAndDatasForSpecificDisplayType();
			}
		}
		return quest;
	}

	
	/**
	 * create the SubQuestion subclass matching the given display type
	 * ({@link SubQuestionQCM} by default)
	 */
	protected static SubQuestion createSubQuestionWithParams(int id,
			int position, String positionLabel, Type type,
			DisplayType displayType, String title, Media media,
			boolean isValidated, int nbNeutralAnswer, int nbRightAnswer,
			int nbWrongAnswer, String userInputAnswer, List<Answer> answers,
			float rating) {
		// QCMHoles, Holes, UserInput and Puzzle get their own subclass; QCM, HiddenAnswers and
		// null all end in SubQuestionQCM.
		return displayType == DisplayType.QCMHoles ? new SubQuestionQcmHole(id,
				position, positionLabel, type, displayType, title, media,
				isValidated, nbNeutralAnswer, nbRightAnswer, nbWrongAnswer,
				userInputAnswer, answers, rating)
				: displayType == DisplayType.Holes ? new SubQuestionHole(id,
						position, positionLabel, type, displayType, title,
						media, isValidated, nbNeutralAnswer, nbRightAnswer,
						nbWrongAnswer, userInputAnswer, answers, rating)
						: displayType == DisplayType.UserInput ? new SubQuestionInput(
								id, position, positionLabel, type, displayType,
								title, media, isValidated, nbNeutralAnswer,
								nbRightAnswer, nbWrongAnswer, userInputAnswer,
								answers, rating)
								: displayType == DisplayType.Puzzle ? new SubQuestionPuzzle(
										id, position, positionLabel, type,
										displayType, title, media, isValidated,
										nbNeutralAnswer, nbRightAnswer,
										nbWrongAnswer, userInputAnswer,
										answers, rating)
										: new SubQuestionQCM(id, position,
												positionLabel, type,
												displayType, title, media,
												isValidated, nbNeutralAnswer,
												nbRightAnswer, nbWrongAnswer,
												userInputAnswer, answers,
												rating);
	}

	/**
	 * 
	 * @return the subQuestion's id, only one with this specific id can exist at
	 *         a time
	 */
	public int getId() {
		return mId;
	}

	/**
	 * 
	 * @return the subQuestion's type, it is used to know how user can answer the valide problem
	 */
	public Type getType() {
		return mType;
	}

	/**
	 * 
	 * @return the subQuestion's display type, it is used to know how the subquestion should be display to the user
	 */
	public DisplayType getDisplayType() {
		return mDisplayType;
	}

	/**
	 * 
	 * @return the subQuestion's title
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * 
	 * @return one of the {@link Media} associated, associated to the subQuestion
	 */
	public Media getMedia() {
		return mMedia;
	}

	/**
	 * 
	 * @return the subQuestion's position in the multiQuestion, the position is used to sort the question.
	 */
	public int getPosition() {
		return mPosition;
	}

	/**
	 * 
	 * @return the subQuestion's position Label in the multiQuestion, the position label is used to show the question (e.g. : 'Question 1').
	 */
	public String getPositionlabel() {
		return mPositionLabel;
	}

	/**
	 * 
	 * @return the list of all answers associated to the subQuestion
	 */
	public List<Answer> getAnswers() {
		// Read-only view over the same list, not a copy.
		return Collections.unmodifiableList(mAnswers);
	}

	/**
	 * 
	 * @return the answers of this {@link SubQuestion} sorted by hole index, as an unmodifiable list of {@link Answer}
	 */
	public List<Answer> getAnswersError() {
		// Sorted on a copy so the position order of mAnswers is left untouched.
		List<Answer> newListAnwsers = new ArrayList<Answer>();
		newListAnwsers.addAll(mAnswers);
		Collections.sort(newListAnwsers, new Comparator<Answer>() {
			@Override
			public int compare(Answer lhs, Answer rhs) {
				return lhs.getHoleIndex() - rhs.getHoleIndex();
			}
		});
		return Collections.unmodifiableList(newListAnwsers);
	}

	/**
	 * 
	 * @return the subQuestion's average rating 
	 */
	public float getRating() {
		return mRating;
	}

	/**
	 * 
	 * @return <code>true</code> if validateAnswers has already be called on this subQuestion, <code>false</code> otherwise.
	 */
	public boolean isValidated() {
		return mIsValidated;
	}

	
	public int getNbNeutralAnswer() {
		return mNbNeutralAnswer;
	}

	public int getNbRightAnswer() {
		return mNbRightAnswer;
	}

	public int getNbWrongAnswer() {
		return mNbWrongAnswer;
	}

	/**
	 * 
	 * @return <code>true</code> if there is a least one answer wrong in the sbQuestion, from the last use input
	 */
	public boolean hasAnError() {
		// The initial -1 counts as no error.
		return mNbWrongAnswer > 0;
	}

	@Override
	public String toString() {
		return "SubQuestion [mId=" + mId + ", mPosition=" + mPosition
				+ ", mType=" + mType + ", mTitle=" + mTitle + ", mMedia="
				+ mMedia + ", mAnswers=" + mAnswers + ", mIsValidated="
				+ mIsValidated + ", mNbNeutralAnswer=" + mNbNeutralAnswer
				+ ", mNbRightAnswer=" + mNbRightAnswer + ", mNbWrongAnswer="
				+ mNbWrongAnswer + ", " + " mRating=" + mRating + "]";
	}

	/**
	 * generate a hashCode based on {@link #mId} only
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Depends only on mId, which keeps it consistent with equals.
		return mId + prime;
	}

	/**
	 * two SubQuestion are the same if they have the same {@link #mId} only
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = true;
		if (this == obj) {
			isEqual = true;
		} else if (obj == null) {
			isEqual = false;
		} else if (!(obj instanceof SubQuestion)) {
			isEqual = false;
		} else {
			SubQuestion other = (SubQuestion) obj;
			if (mId != other.mId) {
				isEqual = false;
			}
		}

		return isEqual;
	}

	/**
	 * 
	 * @param another
	 * @return the difference between this {@link #mPosition} and another
	 *         {@link SubQuestion}'s {@link #mPosition}
	 */
	@Override
	public int compareTo(SubQuestion another) {
		return mPosition - another.mPosition;
	}



	/**
	 * Validates the content of the answers by setting the number of wrong and
	 * right answers
	 * 
	 * @return <code>true</code> if the answers to this question are correct,
	 *         always <code>false</code> here
	 */
	public boolean validateAnswers() {
		// The base class only marks itself validated. It never sets the counts and always reports
		// a wrong answer.
		mIsValidated = true;
		return false;
	}

	/**
	 * Returns an array of user choices
	 * 
	 * @return an array of user answers
	 */
	public UserAnswer[] getUserAnswers() {
		// One slot per answer. If mType is null, the slots stay null.
		UserAnswer[] answers = new UserAnswer[mAnswers.size()];

		// getUserInput throws on SelectableAnswer, so answers of a UserInput subquestion must not
		// be selectable ones.
		if (mType == Type.UserInput) {
			int i = 0;
			for (Answer answer : mAnswers) {
				String content = answer.getUserInput();
				UserAnswer userAnswer = new UserAnswer(answer.getId(), content,
						answer.isSelected());
				answers[i++] = userAnswer;
			}
		} else if (mType == Type.ExclusifChoice
				|| mType == Type.MultipleChoice) {
			int i = 0;
			for (Answer answer : mAnswers) {
				UserAnswer userAnswer = new UserAnswer(answer.getId(), null,
						answer.isChoosen());
				answers[i++] = userAnswer;
			}
		}

		return answers;
	}

	/**
	 * fill user answers based on the given json data
	 */
	protected void fillUserAnswerFromJsonAndDatasForSpecificDisplayType() {
		// Must run first: the fill hook reads the hole data built here.
		buildDisplayTypeSpecificAnswerDatas();
		JSONObject jsonUserAnswers = null;
		// A missing or malformed stored answer becomes an empty object, so subclass hooks never
		// receive null.
		if (TextUtils.isEmpty(mUserAnswer)) {
			jsonUserAnswers = new JSONObject();
		} else {
			try {
				jsonUserAnswers = new JSONObject(mUserAnswer);
			} catch (JSONException e) {
				jsonUserAnswers = new JSONObject();
			}
		}

		fillUserInputAnswerFromJson(jsonUserAnswers);
	}

	protected void buildDisplayTypeSpecificAnswerDatas() {

	}

	/**
	 * for override by subclasses
	 * 
	 * @param jsonAnswer
	 *            : a json object
	 */
	protected void fillUserInputAnswerFromJson(JSONObject jsonAnswer) {

	}

	/**
	 * The base class stores no user answer, so this is always "{}".
	 */
	public String getUserInputAnswerToJsonString() {
		JSONObject jsonUserAnswer = new JSONObject();
		return jsonUserAnswer.toString();
	}
}
