package com.cyvivik.feedget.aklead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds the views of a built form by what they show. */
public class LeadTestViews {

	/** The first view of that class whose text or hint is the given one, or null */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, Class<T> type, String textOrHint) {
		if (type.isInstance(root) && root instanceof TextView) {
			TextView text = (TextView) root;
			if (textOrHint.equals(String.valueOf(text.getText())) || textOrHint.equals(String.valueOf(text.getHint()))) {
				return (T) root;
			}
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type, textOrHint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of that class under root, or null */
	@SuppressWarnings("unchecked")
	public static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = first(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
