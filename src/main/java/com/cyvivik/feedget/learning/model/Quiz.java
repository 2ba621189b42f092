/*
 * Holds one quiz as read from a database cursor, together with its questions, its metadata and its
 * timing. createFromCursor, called on FACTORY, reads the quiz columns from the current row, then
 * scans the rest of the cursor for that quiz's question rows and puts the cursor back where it
 * was. The timing fields form a small state machine: startOrResume opens a session, pause closes
 * it and adds it to mLength, and end closes the last session and stamps the end time. Type and
 * ValidationMode map stored integer codes to constants, each with a fixed fallback for unknown
 * codes.
 */
package com.cyvivik.feedget.learning.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Quiz implements CursorCreator<Quiz>
{
	/**
	 * Quiz kind, stored as an int code in column 3 of the quiz cursor.
	 */
	public enum Type
	{
		MegaQuiz(1), Lesson(2);

		private final int	mValue;
		/**
		 * Filled once by the static block below, keyed by each constant's value().
		 */
		private static final SparseArray<Type>	intToTypeMap	= new SparseArray<Type>();

		static
		{
			for (Type type : Type.values())
			{
				intToTypeMap.put(type.value(), type);
			}
		}
		
		private Type(int value)
		{
			mValue = value;
		}
		
		public int value()
		{
			return mValue;
		}

		/**
		 * Looks up the constant whose value() equals i. Any code without a constant, such as 0 or
		 * 7, gives Lesson, so this never returns null.
		 */
		public static Type fromInt(int i)
		{
			Type type = intToTypeMap.get(Integer.valueOf(i));
			if (type == null)
				type = Lesson;
			return type;
		}
		
	}
	
	/**
	 * getSimpleName gives "Quiz", so these two ids are "Quiz" and "GeneratedQuiz".
	 */
	public static final String	CLASS_ID_QUIZ	= Quiz.class.getSimpleName();
	public static final String CLASS_ID_GENERATED	= "Generated" + Quiz.class.getSimpleName();
	
	/**
	 * Instance made by the no-arg constructor so that createFromCursor can be called without a
	 * real quiz; it has id -1 and a null question list.
	 */
	public static final Quiz FACTORY = new Quiz();
	
	protected final int				mId;
	protected final String	mName;
	protected final float	mPassMark;
	protected final Type	mType;
	protected final int mNbQuestion;
	
	protected int	mUserQuizId;
	protected long	mStartTime;
	protected long	mEndTime;
	/**
	 * length in ms between start time and end time, with potential pause
	 * duration removed
	 */
	protected long	mLength;
	protected int	mCurrentQuestionIndex;
	protected float	mCurrentMark;
	protected float	mBestMark;
	protected float	mTotalMark;
	
	protected final List<Question> mQuestions;
	
	/**
	 * Epoch milliseconds of the latest resume, or 0 when the quiz has not been resumed since the
	 * last pause.
	 */
	protected long mLastResumeTime = 0;
	
	/**
	 * Duration of the session closed by the latest pause, or 0 if no session was running then.
	 */
	protected long mLengthSession = 0;;

	/**
	 * True from startOrResume() to the next pause(): only then is a session measured.
	 */
	protected boolean mIsRunning = false;
	
	/**
	 * Keys come from a JSON object, and values are whatever JSONObject.get returns (strings, boxed
	 * numbers, booleans, nested JSONObject or JSONArray).
	 */
	protected Map<String, Object> mMetadatas;
	
	/**
	 * Leaves mQuestions and mMetadatas null, so getters that use them expect an instance built
	 * from a cursor.
	 */
	protected Quiz() {
		this.mId = -1;
		this.mName = null;
		this.mPassMark = 0;
		this.mType = Type.Lesson;
		this.mNbQuestion = 0;
		this.mUserQuizId = -1;
		this.mStartTime = 0;
		this.mEndTime = 0;
		this.mLength = 0;
		this.mCurrentQuestionIndex = 0;
		this.mCurrentMark = 0;
		this.mBestMark = 0;
		this.mTotalMark = 0;
		this.mQuestions = null;
	}
	
	protected Quiz(final int id, final String name, final float passMark, final Type type, final int nbQuestion,
			final int userQuizId, final long startTime, final long endTime, final long length, final int currentQuestionIndex, final float currentMark, final float bestMark, final float totalMark,
			final ArrayList<Question> questions, final Map<String, Object> metadatas) 
	{		
		this.mId = id;
		this.mName = name;
		this.mPassMark = passMark;
		this.mType = type;
		this.mNbQuestion = nbQuestion;
		this.mUserQuizId = userQuizId;
		this.mStartTime = startTime;
		this.mEndTime = endTime;
		this.mLength = length;
		this.mCurrentQuestionIndex = currentQuestionIndex;
		this.mCurrentMark = currentMark;
		this.mBestMark = bestMark;
		this.mTotalMark = totalMark;
		this.mQuestions = questions;
		this.mMetadatas = metadatas;
	}
	
	/**
	 * Returns null for a null cursor or when column 0 holds 0. The cursor must sit on a readable
	 * row of the quiz, and columns are read by position, so the query's column order must match
	 * these indexes.
	 */
	@Override
	public Quiz createFromCursor(Cursor c)
	{
		Quiz quiz;
		
		if (c == null)
		{
			quiz = null;
		}
		else
		{
			final int id = c.getInt(0);
			if (id == 0)
			{
				quiz = null;
			}
			else
			{
				String name = c.getString(1);
				float passMark = c.getFloat(2);
				Type type = Type.fromInt(c.getInt(3));
				// Read from column 18, out of step with the neighbouring columns, which run from 1
				// to 11.
				int nbQuestion = c.getInt(18);
				int userQuizId = c.getInt(4);
				long startTime = c.getLong(5);
				long endTime = c.getLong(6);
				long length = c.getLong(7);
				int currentQuestionIndex = c.getInt(8);
				float currentMark = c.getFloat(9);
				float bestMark = c.getFloat(10);
				float totalMark = c.getFloat(11);
				String metadata = null;
				// The column name only decides whether metadata is read; the value comes from
				// position 20, so that named column must be at index 20.
				if (c.getColumnIndex("quiz.metadata") != -1)
				{
					metadata = c.getString(20);
				}
				Map<String, Object> metadatas = new HashMap<String, Object>();
				if (!TextUtils.isEmpty(metadata))
				{
					// On malformed JSON the trace is printed, the map keeps any keys copied before
					// the error (possibly none), and the quiz is still built.
					try
					{
						JSONObject metaObject = new JSONObject(metadata);
						final Iterator<String> keys = metaObject.keys();
						while(keys.hasNext())
						{
							final String key = keys.next();
							metadatas.put(key, metaObject.get(key));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				
				// The question scan below moves the cursor to its end, so the position is saved
				// and restored afterwards for the caller.
				int oldPosition = c.getPosition();
				
				ArrayList<Question> questionsList = new ArrayList<Question>();
				int oldQuestionId = -1;
				int currentQuizId;
				int questionId;
				Question question;
				// The do-while reads the current row first and runs to the cursor's last row. Rows
				// of other quizzes are skipped. A question is built only when its id in column 14
				// differs from the previous row's, so rows with question ids 5, 5, 7 give
				// questions 5 and 7. A null from createFromQuizCursor is dropped.
				do
				{
					currentQuizId = c.getInt(0);
					questionId = c.getInt(14);
					if ((currentQuizId == id)&&(oldQuestionId != questionId))
					{
						question = Question.createFromQuizCursor(c);
						if (question != null)
						{
							questionsList.add(question);
						}
					}
					oldQuestionId = questionId;
				} while (c.moveToNext());
				
				c.moveToPosition(oldPosition);
				
				quiz = new Quiz(id, name, passMark, type, nbQuestion,
                        userQuizId, startTime, endTime, length, currentQuestionIndex, currentMark,
                        bestMark, totalMark,  questionsList, metadatas);
			}
		}
		return quiz;
	}

	public int getId()
	{
		return mId;
	}

	public String getName()
	{
		return mName;
	}

	public float getPassMark()
	{
		return mPassMark;
	}

	public Type getType()
	{
		return mType;
	}

	public int getNbQuestion()
	{
		return mNbQuestion;
	}

	/**
	 * Read-only view over the shared list: writes through it throw UnsupportedOperationException.
	 * On FACTORY the list is null, and unmodifiableList then throws NullPointerException.
	 */
	public List<Question> getQuestions()
	{
		return Collections.unmodifiableList(mQuestions);
	}
	
	public int getUserQuizId()
	{
		return mUserQuizId;
	}

	public long getStartTime()
	{
		return mStartTime;
	}

	public long getEndTime()
	{
		return mEndTime;
	}

	/**
	 * @return the mCurrentQuestionIndex
	 */
	public int getCurrentQuestionIndex()
	{
		return mCurrentQuestionIndex;
	}

	/**
	 * @return the mCurrentMark
	 */
	public float getCurrentMark()
	{
		return mCurrentMark;
	}

	public float getBestMark()
	{
		return mBestMark;
	}

	
	public float getTotalMark()
	{
		return mTotalMark;
	}

	/**
	 * @param currentQuestionIndex
	 *            the mCurrentQuestionIndex to set
	 */
	public void setCurrentQuestionIndex(int currentQuestionIndex)
	{
		mCurrentQuestionIndex = currentQuestionIndex;
	}

	/**
	 * @param currentMark
	 *            the mCurrentMark to set
	 */
	public void setCurrentMark(float currentMark)
	{
		mCurrentMark = currentMark;
	}

	public void setBestMark(float bestMark)
	{
		mBestMark = bestMark;
	}
	

	
	public long getLastResumeTime()
	{
		return mLastResumeTime;
	}

	public long getLengthSession()
	{
		return mLengthSession;
	}

	public Map<String, Object> getMetadatas()
	{
		return mMetadatas;
	}

	public void setMetadatas(Map<String, Object> metadatas)
	{
		mMetadatas = metadatas;
	}

	/**
	 * Leaves out mNbQuestion, mLength, the session fields and the metadata.
	 */
	@Override
	public String toString()
	{
		return "Quiz [mId=" + mId + ", mName=" + mName + ", mPassMark=" + mPassMark + ", mType=" + mType
				+ ", mQuestions=" + mQuestions + ", mUserQuizId=" + mUserQuizId + ", mStartTime="
				+ mStartTime + ", mEndTime=" + mEndTime + ", mCurrentQuestionIndex=" + mCurrentQuestionIndex
				+ ", mCurrentMark=" + mCurrentMark + ", mBestMark=" + mBestMark + ", mTotalMark=" + mTotalMark + "]";
	}

	/*
	 * Call when the quiz start or resume
	 */
	public void startOrResume() {
		// The first call, while mStartTime is 0, records the start. Later calls record only a
		// resume time. A quiz loaded with a nonzero start time is therefore treated as resumed.
		Calendar cal = GregorianCalendar.getInstance();
		final long currentTime = cal.getTimeInMillis();
		
		if (mStartTime > 0)
		{
			mLastResumeTime = currentTime;
		}
		else
		{
			mStartTime = currentTime;
		}	
		mIsRunning = true;
	}
	
	/*
	 * Call when the quiz is paused
	 */
	public void pause() {
		// Start at 1000 and pause at 4000 gives a length of 3000. Resume at 10000 and pause at
		// 12000 gives a session of 2000 and a length of 5000. A pause without a start or resume
		// since the last one gives a session of 0 and keeps mLength.
		Calendar cal = GregorianCalendar.getInstance();
		final long currentTime = cal.getTimeInMillis();
		
		// a resumed session is measured from the resume time, not from the quiz start
		final long sessionStart = (mLastResumeTime > 0) ? mLastResumeTime : mStartTime;
		mLengthSession = mIsRunning ? currentTime - sessionStart : 0;
		mIsRunning = false;
		mLength += mLengthSession;
		// Cleared so that getLastResumeTime reads 0 while paused; the next startOrResume sets it
		// again.
		mLastResumeTime = 0;
	}
	
	public void end() {
		// Pausing first adds any running session to mLength before the end time is stamped. On a
		// quiz that is already paused it adds 0.
		this.pause();
		Calendar cal = GregorianCalendar.getInstance();
		final long currentTime = cal.getTimeInMillis();
		mEndTime = currentTime;
	}
	

	/**
	 * Validation step, stored as codes 1 to 3. fromInt maps any other code to BySubQuestion.
	 */
	public static enum ValidationMode
	{
		BySubQuestion(1),
		ByQuestion(2),
		ByQuiz(3);

		private final int	mValue;
		private static final SparseArray<ValidationMode>	intToTypeMap	= new SparseArray<Quiz.ValidationMode>();

		static
		{
			for (ValidationMode type : ValidationMode.values())
			{
				intToTypeMap.put(type.value(), type);
			}
		}
		
		private ValidationMode(int value)
		{
			mValue = value;
		}
		
		public int value()
		{
			return mValue;
		}

		public static ValidationMode fromInt(int i)
		{
			ValidationMode type = intToTypeMap.get(Integer.valueOf(i));
			if (type == null)
				type = BySubQuestion;
			return type;
		}
	}
}
