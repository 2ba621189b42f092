package com.cyvivik.feedget.learning.task;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cyvivik.feedget.learning.model.Category;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;

import java.util.Date;

/**
 * Background worker that applies category state and progress changes to the provider and then
 * announces them. Requests are handled one at a time, in arrival order.
 */
public class CategoryService extends IntentService {

	//region Members
	/**
	 * Enable or disable debug mode.
	 */
	protected static final boolean DEBUG_MODE = false;
	/**
	 * Use to tag class.
	 */
	protected static final String TAG = CategoryService.class.getSimpleName();
	/**
	 * LocalBroadcastManager use to notify local listeners that a category has changed.
	 */
    protected LocalBroadcastManager mLocalBroadcastManager;
	//endregion


	//region Constants
	/**
	 * Constant use to identify when we want to change the state of a category.
	 */
	public static final String ACTION_CHANGE_STATE_CATEGORY = "com.cyvivik.feedget.learning.ACTION_CHANGE_STATE_CATEGORY";
	/**
	 * Constant use to identify when we want to be notified that a progress category has changed.
	 */
	public static final String ACTION_UPDATE_PROGRESS_CATEGORY = "com.cyvivik.feedget.learning.ACTION_UPDATE_PROGRESS_CATEGORY";

	/**
	 * Constant used to identify the category id we want to change the progress or state in an intent.
	 */
	public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
	/**
	 * Constant used to identify the new state of the category.
	 */
	public static final String EXTRA_STATE = "com.cyvivik.feedget.learning.EXTRA_STATE";
	//endregion

	public CategoryService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	//region IntentService methods
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			final Bundle b = intent.getExtras();
			final ContentResolver cr = this.getContentResolver();

			// A null or unknown action fails both comparisons and the intent is ignored. Actions
			// are matched case-insensitively.
			if (ACTION_CHANGE_STATE_CATEGORY.equalsIgnoreCase(action)) {
				changeStateCategory(b, cr);
			} else if (ACTION_UPDATE_PROGRESS_CATEGORY.equalsIgnoreCase(action)) {
				updateProgressCategory(b, cr);
			}
		}
	}
	//endregion

	//region

	/**
	 * Change the state of a category in the database and broadcast the change.
	 * @param b Bundle containing the category id and the new state.
	 * @param cr ContentResolver used to query and update the category.
	 */
	protected void changeStateCategory(Bundle b, ContentResolver cr) {
		if (b != null) {
			// 0 is the "extra missing" value for both the id and the state. A request carrying
			// either one as 0 does nothing.
			final int categoryId = b.getInt(EXTRA_CATEGORY_ID, 0);
			if (categoryId != 0) {
				final int newState = b.getInt(EXTRA_STATE, 0);
				if (newState != 0) {
					Cursor categoryCursor = null;
					{
						final Uri categoryUri = LearningContract.CategoryTable.buildCategoryUriWithId(categoryId);
						final String[] projection = {"id", "category_fk_id"};
						final String selection = null;
						final String[] selectionArgs = null;
						final String sortOrder = null;

						categoryCursor = cr.query(categoryUri, projection, selection, selectionArgs, sortOrder);
					}

					// An id with no matching row writes nothing and broadcasts nothing.
					if (categoryCursor != null && categoryCursor.moveToFirst()) {
						// -1 stands for a null category_fk_id. It can never equal categoryId, so a
						// missing user row always leads to insert.
						int categoryFkId = -1;
						final int categoryFkIdColIdx = categoryCursor.getColumnIndex("category_fk_id");
						if (!categoryCursor.isNull(categoryFkIdColIdx)) {
							categoryFkId = categoryCursor.getInt(categoryFkIdColIdx);
						}
						// The cursor is closed before any write so it is not held open during
						// insert/update.
						categoryCursor.close();

						// Update user_state
						ContentValues values = new ContentValues();
						values.put("user_state", newState);

						// If the fetched foreign key does not match the category, the user row is
						// created. Otherwise the existing row is updated.
						if (categoryFkId != categoryId) {
							cr.insert(LearningContract.CategoryTable.buildCategoryUriWithId(categoryId), values);
						} else {
							cr.update(LearningContract.CategoryTable.buildCategoryUriWithId(categoryId), values, null, null);
						}

						final Category.State state = Category.State.fromInt(newState);

						// The app-wide event goes out through Context.sendBroadcast and the
						// in-process notice through LocalBroadcastManager, so listeners on either
						// channel see the change.
						sendBroadcastChangeState(categoryId, state, new Date().getTime());
						sendBroadcastCategory(ACTION_CHANGE_STATE_CATEGORY, categoryId, state);
					} else if (categoryCursor != null) {
						categoryCursor.close();
					}
				}
			}
		}
	}

	/**
	 * Recalculate and update the category progress from the IntentService. Broadcast events
	 * related with this update.
	 * @param b Bundle containing the category id.
	 * @param cr ContentResolver used to query and update the category.
	 */
	protected void updateProgressCategory(Bundle b, ContentResolver cr) {
		if (b != null) {
			final int categoryId = b.getInt(EXTRA_CATEGORY_ID, 0);
			if (categoryId != 0) {
				Cursor categoryCursor = null;
				{
					final Uri categoryUri = LearningContract.CategoryTable.buildCategoryUriWithId(categoryId);
					final String[] projection = {
							"category.id",
							"user_category.category_fk_id",
							"user_category.quiz_progress"
					};
					final String selection = null;
					final String[] selectionArgs = null;
					final String sortOrder = null;

					categoryCursor = cr.query(categoryUri, projection, selection, selectionArgs, sortOrder);
				}

				if (categoryCursor != null && categoryCursor.moveToFirst()) {
					int categoryFkId = -1;
					final int categoryFkIdColIdx = categoryCursor.getColumnIndex("category_fk_id");
					if (!categoryCursor.isNull(categoryFkIdColIdx)) {
						categoryFkId = categoryCursor.getInt(categoryFkIdColIdx);
					}
					// Read before the new value is computed, so both old and new progress can go
					// into the progress event.
					final float oldQuizProgress = categoryCursor.getFloat(categoryCursor.getColumnIndex("quiz_progress"));
					categoryCursor.close();

					// Recalculation of category progress from the quizzes of the category.
					Cursor quizListCursor = null;
					{
						final Uri quizListUri = LearningContract.QuizTable.buildQuizListUriWithCategoryId(categoryId);
						final String[] projection = {"pass_mark", "best_mark"};
						final String selection = null;
						final String[] selectionArgs = null;
						final String sortOrder = "category_quiz.position ASC";

						quizListCursor = cr.query(quizListUri, projection, selection, selectionArgs, sortOrder);
					}

					if (quizListCursor != null && quizListCursor.moveToFirst()) {
						final int passMarkIdx = quizListCursor.getColumnIndex("pass_mark");
						final int bestMarkIdx = quizListCursor.getColumnIndex("best_mark");

						// At least 1 here because moveToFirst succeeded, so the division below
						// never divides by zero.
						final int nbQuiz = quizListCursor.getCount();
						int nbQuizValidated = 0;
						// A do/while suits this loop because the cursor already sits on its first
						// row.
						do {
							final float passMark = quizListCursor.getFloat(passMarkIdx);
							final float bestMark = quizListCursor.getFloat(bestMarkIdx);

							// A quiz counts as validated when its best mark reaches or exceeds its
							// pass mark.
							if (passMark <= bestMark) {
								nbQuizValidated++;
							}

							quizListCursor.moveToNext();
						} while (!quizListCursor.isAfterLast());
						quizListCursor.close();

						// The float cast keeps the fraction. For example, 3 validated out of 4
						// gives 0.75, where integer division would give 0.
						final float newQuizProgress = (float) nbQuizValidated / nbQuiz;

						// Update category.user.*
						final ContentValues values = new ContentValues();
						values.put("quiz_progress", newQuizProgress);
						// This write always replaces user_state with Unlocked or Finished.
						// Finished is used only when every quiz is validated (exactly 1f).
						Category.State newState = Category.State.Unlocked;
						if (newQuizProgress == 1f) {
							newState = Category.State.Finished;
						}
						values.put("user_state", newState.value());

						// Same insert-or-update rule as in changeStateCategory.
						if (categoryFkId != categoryId) {
							cr.insert(LearningContract.CategoryTable.buildCategoryUriWithId(categoryId), values);
						} else {
							cr.update(LearningContract.CategoryTable.buildCategoryUriWithId(categoryId), values, null, null);
						}

						sendBroadcastProgress(categoryId, oldQuizProgress, newQuizProgress, new Date().getTime());
						sendBroadcastCategory(ACTION_UPDATE_PROGRESS_CATEGORY, categoryId, newQuizProgress);
					} else if (quizListCursor != null) {
						quizListCursor.close();
					}
				} else if (categoryCursor != null) {
					categoryCursor.close();
				}
			}
		}
	}

	/**
	 * Convenient method use to send broadcast with the change category state event.
	 * @param categoryId The category id was this action happens.
	 * @param newState The new category state.
	 * @param timestamp Timestamp when this action happens.
	 */
	protected void sendBroadcastChangeState(int categoryId, Category.State newState, long timestamp) {
		final Intent changeStateIntent = ProgressReceiver.getChangeCategoryStateEvent(categoryId, newState, timestamp);
		sendBroadcast(changeStateIntent);
	}

	/**
	 * Convenient method use to send broadcast with the update category quiz progress event.
	 * @param categoryId The category id was this action happen.
	 * @param oldQuizProgress The category old quiz progress.
	 * @param newQuizProgress The category new quiz progress.
	 * @param timestamp Timestamp when this action happens.
	 */
	protected void sendBroadcastProgress(int categoryId, float oldQuizProgress, float newQuizProgress, long timestamp) {
		final Intent progressIntent = ProgressReceiver.getUpdateCategoryQuizProgressEvent(categoryId, oldQuizProgress, newQuizProgress, timestamp);
		sendBroadcast(progressIntent);
	}

	/**
	 * Convenient method use to send a local broadcast with the {@code ACTION_CATEGORY_CHANGED_STATE} action.
	 * @param actionCategoryService {@code CategoryService.ACTION_CHANGE_STATE_CATEGORY} or {@code CategoryService.ACTION_UPDATE_PROGRESS_CATEGORY}
	 * @param categoryId
	 * @param newState
	 */
	protected void sendBroadcastCategory(final String actionCategoryService, final int categoryId, final Category.State newState) {
		// -1 keeps the progress extra out of the local broadcast.
		sendBroadcastCategory(actionCategoryService, categoryId, newState, -1);
	}

	/**
	 * Convenient method use to send a local broadcast with the {@code ACTION_CATEGORY_CHANGED_STATE} action.
	 * @param actionCategoryService {@code CategoryService.ACTION_CHANGE_STATE_CATEGORY} or {@code CategoryService.ACTION_UPDATE_PROGRESS_CATEGORY}
	 * @param categoryId
	 * @param quizProgress
	 */
	protected void sendBroadcastCategory(final String actionCategoryService, final int categoryId, final float quizProgress) {
		// A null state keeps the state extra out of the local broadcast.
		sendBroadcastCategory(actionCategoryService, categoryId, null, quizProgress);
	}

	/**
	 * Convenient method use to send a local broadcast with the {@code ACTION_CATEGORY_CHANGED_STATE} action.
	 * @param actionCategoryService {@code CategoryService.ACTION_CHANGE_STATE_CATEGORY} or {@code CategoryService.ACTION_UPDATE_PROGRESS_CATEGORY}
	 * @param categoryId
	 * @param newState
	 * @param quizProgress -1 if no progress is sent.
	 */
	protected void sendBroadcastCategory(final String actionCategoryService, final int categoryId, final Category.State newState, final float quizProgress) {
		if(TextUtils.isEmpty(actionCategoryService)) {

		}

		final Intent i = new Intent("com.cyvivik.feedget.learning.ACTION_CATEGORY_CHANGED_STATE");
		i.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_SERVICE_ACTION", actionCategoryService);
		i.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
		// Each extra is added only when a value is present. Receivers must handle a missing state
		// or progress.
		if(newState != null) {
			i.putExtra("com.cyvivik.feedget.learning.EXTRA_STATE", newState.value());
		}
		// -1 works as the "absent" marker because real progress always falls between 0 and 1.
		if(quizProgress != -1f) {
			i.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_PROGRESS", quizProgress);
		}
		mLocalBroadcastManager.sendBroadcast(i);
	}
	//endregion
}
