/*
 * Extends Quiz with a Type enum mapping the integers 1, 2 and 3 to quiz kinds, and a class id
 * built from Quiz's simple name.
 */
package com.garrino.genericak.model;

import android.util.SparseArray;

import com.cyvivik.feedget.learning.model.Quiz;

public class GAKQuiz extends Quiz {

	public static enum Type {
		MegaQuiz(1),
		Lesson(2),
		Mini(3);
		
		private final int mValue;
		
		Type(int value) {
			mValue = value;
		}

		private static final SparseArray<Type> intToTypeMap = new SparseArray<Type>();
		static {
			for (Type type : Type.values()) {
				intToTypeMap.put(type.value(), type);
			}
		}

		/**
		 * Looks the value up in the map filled once when the enum loads; an unknown value such as
		 * 0 or 7 falls back to Lesson instead of returning null.
		 */
		public static Type fromInt(int i) {
			Type type = intToTypeMap.get(Integer.valueOf(i).intValue());
			if (type == null) {
				type = Type.Lesson;
			}

			return type;
		}

		public int value() {
			return mValue;
		}
	}
	
	public final static String CLASS_ID_MINI = "Mini" + Quiz.class.getSimpleName();
}
