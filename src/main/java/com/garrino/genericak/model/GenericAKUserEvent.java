/*
 * Turns learning-event Bundles into gamification UserEvents tagged with the GenericAK site, a verb
 * and an entity kind, and lets consumers classify events by those strings. Each createFrom method
 * returns null for a null Bundle; otherwise it reads a timestamp and event-specific values, copies
 * what it needs into a fresh extras Bundle, and passes them to createEvent, which adds the current
 * user id from GamificationEngine. Parceling is left entirely to UserEvent, and CREATOR rebuilds
 * instances through the Parcel constructor. The is predicates compare the inherited mSite, mVerb
 * and mEntity fields case-insensitively.
 */
package com.garrino.genericak.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyvivik.feedget.gamification.GamificationEngine;
import com.cyvivik.feedget.gamification.model.UserEvent;

import java.util.Date;

public class GenericAKUserEvent extends UserEvent {
	
	/**
	 * Site tag given to every event built here; isGenericAKSite checks against it.
	 */
	private static final String SITE_GAK = "GenericAK";
	
	private static final String ENTITY_CATEGORY = "Category";
	private static final String ENTITY_QUIZ = "Quiz";
	private static final String ENTITY_LESSON = "Lesson";
	private static final String ENTITY_SCORE = "Score";
	private static final String ENTITY_APP = "App";
	
	/**
	 * No factory here uses VERB_PURCHASED; only isPurchasedVerb reads it.
	 */
	private static final String VERB_START = "Start";
	private static final String VERB_FINISH = "Finish";
	private static final String VERB_PROGRESS = "Progress";
	private static final String VERB_SHARE = "Share";
	private static final String VERB_PURCHASED = "Purchased";
	private static final String VERB_READ = "Read";

	/**
	 * Parcelable creator that rebuilds events through the Parcel constructor, so the field order
	 * read is the one UserEvent writes.
	 */
	public static final Parcelable.Creator<GenericAKUserEvent> CREATOR = new Parcelable.Creator<GenericAKUserEvent>() {
        @Override
        public GenericAKUserEvent createFromParcel(Parcel in) {
        	return new GenericAKUserEvent(in);
        }

        @Override
        public GenericAKUserEvent[] newArray(int size) {
            return new GenericAKUserEvent[size];
        }
    };
	
	protected GenericAKUserEvent(int userId, long timestamp, String verb,
			String entity, int entityId, Bundle extras) {
		super(userId, SITE_GAK, timestamp, verb, entity, entityId, extras);
	}

	protected GenericAKUserEvent(Parcel in) {
        super(in);
    }

	/**
	 * The user id is read when the event is built, so each event carries whichever user
	 * GamificationEngine reports at that moment.
	 */
	private static UserEvent createEvent(long timestamp, String verb,
			String entity, int entityId, Bundle extras) {

		// A timestamp of 0 is replaced with the current time in milliseconds since the epoch.
		if (timestamp == 0) {
			timestamp = new Date().getTime();
		}
		
		int userId = GamificationEngine.getInstance().getUserId();
		
		return new GenericAKUserEvent(userId, timestamp, verb, entity, entityId, extras);
	}
	
	public static UserEvent createFromReadLessonEvent(Bundle args) {
		
		UserEvent event = null;
		if (args != null) {
			// Bundle.getLong returns 0 for a missing key, so an event without a timestamp is
			// stamped with the current time.
			long timestamp = args.getLong("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP");
			if (timestamp == 0) {
				timestamp = new Date().getTime();
			}
			// A missing lesson id reads as 0, and the event is still created with that id.
			int lessonId = args.getInt("com.cyvivik.feedget.learning.EXTRA_LESSON_ID");

			event = createEvent(timestamp, VERB_READ, ENTITY_LESSON, lessonId, null);
		}

		return event;
	}
	
	public static UserEvent createFromStartQuizEvent(Bundle args) {
		
		UserEvent event = null;
		if (args == null) {
			return event;
		} else {

			long timestamp = args.getLong("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP");
			if (timestamp == 0) {
				timestamp = new Date().getTime();
			}
			int quizId = args.getInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID");
			// The generated flag is read under the learning library's key but stored under the
			// genericak key, so consumers of the extras must use the genericak keys.
			boolean isGeneratedQuiz = args.getBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", false);
			boolean isCompleteQuiz = args.getBoolean("com.garrino.genericak.EXTRA_IS_COMPLETE_QUIZ", false);
			boolean isPremiumQuiz = args.getBoolean("com.garrino.genericak.EXTRA_IS_PREMIUM_QUIZ", false);

			Bundle extras = new Bundle();
			extras.putBoolean("com.garrino.genericak.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
			extras.putBoolean("com.garrino.genericak.EXTRA_IS_COMPLETE_QUIZ", isCompleteQuiz);
			extras.putBoolean("com.garrino.genericak.EXTRA_IS_PREMIUM_QUIZ", isPremiumQuiz);

			event = createEvent(timestamp, VERB_START, ENTITY_QUIZ, quizId, extras);

		}
		
		return event;
	}
	
	public static UserEvent createFromFinishQuizEvent(Bundle args) {
		
		UserEvent event = null;
		if (args == null) {
			return event;
		} else {

			long timestamp = args.getLong("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP");
			if (timestamp == 0) {
				timestamp = new Date().getTime();
			}
			int quizId = args.getInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID");
			// Missing marks read as 0f. Both floats are copied as they are, for example 7.0 and
			// 10.0; no ratio is computed here.
			float quizMark = args.getFloat("com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK");
			float quizMaxMark = args.getFloat("com.garrino.genericak.EXTRA_QUIZ_MAX_MARK");
			boolean isGeneratedQuiz = args.getBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", false);
			boolean isCompleteQuiz = args.getBoolean("com.garrino.genericak.EXTRA_IS_COMPLETE_QUIZ", false);
			boolean isPremiumQuiz = args.getBoolean("com.garrino.genericak.EXTRA_IS_PREMIUM_QUIZ", false);
			int categoryId = args.getInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID");

			Bundle extras = new Bundle();
			extras.putFloat("com.garrino.genericak.EXTRA_QUIZ_MARK", quizMark);
			extras.putFloat("com.garrino.genericak.EXTRA_QUIZ_MAX_MARK", quizMaxMark);
			extras.putBoolean("com.garrino.genericak.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
			extras.putBoolean("com.garrino.genericak.EXTRA_IS_COMPLETE_QUIZ", isCompleteQuiz);
			extras.putBoolean("com.garrino.genericak.EXTRA_IS_PREMIUM_QUIZ", isPremiumQuiz);
			// Unlike the other extras, the category id keeps the learning library's key.
			extras.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);

			// The quiz type is added only for generated quizzes and defaults to 0 when absent, so
			// non-generated finish events carry no type key.
			if (isGeneratedQuiz) {
				int typeQuiz = args.getInt("com.garrino.genericak.EXTRA_TYPE_QUIZ", 0);
				extras.putInt("com.garrino.genericak.EXTRA_TYPE_QUIZ", typeQuiz);
			}

			event = createEvent(timestamp, VERB_FINISH, ENTITY_QUIZ, quizId, extras);

		}
		return event;
	}
	
	public static UserEvent createFromProgressCategoryEvent(Bundle args) {
		UserEvent event = null;
		if (args == null) {
			return event;
		} else {

			long timestamp = args.getLong("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP");
			if (timestamp == 0) {
				timestamp = new Date().getTime();
			}
			int categoryId = args.getInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID");
			// Both progress values are copied unchanged; their difference is left to whoever
			// consumes the event.
			float newProgress = args.getFloat("com.cyvivik.feedget.learning.EXTRA_CATEGORY_NEW_QUIZ_PROGRESS");
			float oldProgress = args.getFloat("com.cyvivik.feedget.learning.EXTRA_CATEGORY_OLD_QUIZ_PROGRESS");

			Bundle extras = new Bundle();
			extras.putFloat("com.garrino.genericak.EXTRA_NEW_PROGRESS", newProgress);
			extras.putFloat("com.garrino.genericak.EXTRA_OLD_PROGRESS", oldProgress);

			event = createEvent(timestamp, VERB_PROGRESS, ENTITY_CATEGORY, categoryId, extras);

		}
		
		return event;
	}
	
	public static UserEvent createFromShareScoreEvent(Bundle args) {
		
		UserEvent event = null;
		if (args != null) {
			long timestamp = args.getLong("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP");
			if (timestamp == 0) {
				timestamp = new Date().getTime();
			}

			// A shared score names no particular entity, so its entity id is 0 and it has no
			// extras.
			event = createEvent(timestamp, VERB_SHARE, ENTITY_SCORE, 0, null);
		}

		return event;
	}
	
	public static UserEvent createFromStartAppEvent(Bundle args) {
		UserEvent event = null;
		if (args == null) {
			return event;
		} else {

			// A missing launch count reads as 0 and is copied as 0.
			int numberAppLaunch = args.getInt("com.garrino.genericak.EXTRA_APP_LAUNCH_NUMBER");
			Bundle extras = new Bundle();
			extras.putInt("com.garrino.genericak.EXTRA_APP_LAUNCH_NUMBER", numberAppLaunch);

			long timestamp = args.getLong("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP");
			if (timestamp == 0) {
				timestamp = new Date().getTime();
			}

			event = createEvent(timestamp, VERB_START, ENTITY_APP, 0, extras);

		}
		return event;
	}
	
	/**
	 * equalsIgnoreCase returns false for a null field, so these predicates never throw on unset
	 * values.
	 */
	public boolean isGenericAKSite() {
		return SITE_GAK.equalsIgnoreCase(mSite);
	}
	
	public boolean isStartVerb() {
		return VERB_START.equalsIgnoreCase(mVerb);
	}
	
	public boolean isFinishVerb() {
		return VERB_FINISH.equalsIgnoreCase(mVerb);
	}
	
	public boolean isProgressVerb() {
		return VERB_PROGRESS.equalsIgnoreCase(mVerb);
	}
	
	public boolean isShareVerb() {
		return VERB_SHARE.equalsIgnoreCase(mVerb);
	}
	
	public boolean isPurchasedVerb() {
		return VERB_PURCHASED.equalsIgnoreCase(mVerb);
	}

	public boolean isReadVerb() {
		return VERB_READ.equalsIgnoreCase(mVerb);
	}

	public boolean isScoreEntity() {
		return ENTITY_SCORE.equalsIgnoreCase(mEntity);
	}
	
	public boolean isCategoryEntity() {
		return ENTITY_CATEGORY.equalsIgnoreCase(mEntity);
	}
	
	public boolean isQuizEntity() {
		return ENTITY_QUIZ.equalsIgnoreCase(mEntity);
	}

	public boolean isLessonEntity() {
		return ENTITY_LESSON.equalsIgnoreCase(mEntity);
	}

	public boolean isAppEntity() {
		return ENTITY_APP.equalsIgnoreCase(mEntity);
	}

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The subclass adds no fields, so writing UserEvent's fields is enough for the Parcel
	 * constructor to read them back.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
	}
	
	@Override
	public String toString() {
		return "GAKUserEvent [mUserId=" + mUserId + ", mSite=" + mSite
				+ ", mTimestamp=" + mTimestamp + ", mVerb=" + mVerb
				+ ", mEntity=" + mEntity + ", mEntityId=" + mEntityId
				+ ", mExtras=" + mExtras + "]";
	}
}
