/*
 * Extends the library category list loader, querying the children of a parent category ordered by
 * position. It uses the base projection with two quiz counts appended at the end.
 */
package com.garrino.genericak.loaders;

import android.content.Context;

import com.cyvivik.feedget.learning.loaders.CategoryListCursorLoader;
import com.cyvivik.feedget.learning.provider.LearningContract;

import java.util.Arrays;

public class GAKCategoryListCursorLoader extends CategoryListCursorLoader {

	public interface PROJ_FULL extends CategoryListCursorLoader.PROJ_FULL {


		/**
		 * These positions point at the appended count columns only while the base PROJ_FULL.COLS
		 * has exactly 15 entries.
		 */
		public final static int NB_QUIZ = 15;
		public final static int NB_QUIZ_DONE = 16;

		final static String []COLS = GAKCategoryListCursorLoader.extendWith(
				"COUNT(category_quiz.quiz_fk_id) AS nb_quiz_total",
				"COUNT(user_quiz.quiz_fk_id) AS nb_quiz_ended"
				);
	}

	public GAKCategoryListCursorLoader(Context context, int parentCategoryId) {
		this(context, parentCategoryId, null, null);
	}

	public GAKCategoryListCursorLoader(Context context, int parentCategoryId,
			String selection, String[] selectionArgs) {
		super(context, 
				LearningContract.CategoryTable.buildCategoryUriWithParentId(parentCategoryId), 
				PROJ_FULL.COLS, 
				selection, 
				selectionArgs,
				"category.position ASC");
	}

	/**
	 * Copies the base projection into a longer array and writes toAdd after it; with 15 base
	 * columns and two additions, the result has 17 entries and the counts land at 15 and 16.
	 */
	private static String[] extendWith(String ...toAdd) {

		String[] result = Arrays.copyOf(CategoryListCursorLoader.PROJ_FULL.COLS, CategoryListCursorLoader.PROJ_FULL.COLS.length + toAdd.length);
		for(int i = 0; i < toAdd.length; i++) {
			String addItem = toAdd[i];
			result[result.length - toAdd.length + i] = addItem;
		}
		return result;
	}
}
