/*
 * Builds a cursor loader for one category, chosen by id, whose row carries its name, its parent id
 * and two quiz counts, ordered by category position.
 */
package com.garrino.genericak.loaders;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class CategoryDescriptionCursorLoader extends CursorLoader {

	/**
	 * COLS and the index constants must stay in step, since each constant is the cursor column
	 * position of the matching COLS entry; for example, NB_QUIZ_DONE = 4 reads "nb_quiz_ended".
	 */
	public static interface PROJ_ITEM{
		final static String []COLS = new String[] {
				"category.id AS _id",
				"category.name",
				"category.parent_id",
				
				"COUNT(category_quiz.quiz_fk_id) AS nb_quiz_total",
				"COUNT(user_quiz.quiz_fk_id) AS nb_quiz_ended"
		};

		public final static int ID = 0;
		public final static int NAME = 1;
		public final static int PARENT_CATEGORY_ID = 2;
		public final static int NB_QUIZ = 3;
		public final static int NB_QUIZ_DONE = 4;
 	}


	public CategoryDescriptionCursorLoader(FragmentActivity activity, int categoryId) {
		// Passing a null selection and null arguments leaves the row choice to the category URI
		// alone.
		this(activity, categoryId, null, null);
	}

	public CategoryDescriptionCursorLoader(FragmentActivity activity, int categoryId, String selection, String[] selectionArgs) {
		super(activity, 
				LearningContract.CategoryTable.buildCategoryUriWithId(categoryId),
				PROJ_ITEM.COLS,
				selection,
				selectionArgs,
				"category.position ASC");
	}
}
