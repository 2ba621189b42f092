/*
 * Finds a section's icon among the app's drawables by a name built from the section identifier.
 */
package com.cyvivik.feedget.aklead.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Locale;

public class AKLeadUtils {

	/**
	 * The drawable "ic_lead_section_&lt;identifier&gt;" ('-' read as '_'), or null when there is none.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getSectionIcon(Context ctx, String sectionIdentifier) {
		if (ctx == null || TextUtils.isEmpty(sectionIdentifier)) {
			return null;
		}
		// For example, "Email-Section" becomes "ic_lead_section_email_section"; Locale.ROOT keeps
		// the lowercasing the same in every locale.
		String name = "ic_lead_section_" + sectionIdentifier.toLowerCase(Locale.ROOT).replace('-', '_');
		int resId = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
		// getIdentifier returns 0 when no such drawable exists.
		return resId > 0 ? ctx.getResources().getDrawable(resId) : null;
	}
}
