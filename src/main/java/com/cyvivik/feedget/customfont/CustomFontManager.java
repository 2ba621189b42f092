/*
 * Applies typefaces loaded from the app's assets to TextViews, taking the font name from an XML
 * attribute or style, from an explicit name, or for a whole view tree. Every path ends in getFont,
 * which loads a file under "fonts/" and keeps it in a static cache keyed by name and shared by all
 * callers. The caller then sets the typeface and adds subpixel text rendering. Views in edit mode
 * are skipped, so layout previews don't read assets.
 */
package com.cyvivik.feedget.customfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public class CustomFontManager {

    private static final String TAG = CustomFontManager.class.getSimpleName();

    /**
     * Maps each font name, as given, to its loaded Typeface; entries are never removed, so later
     * calls with the same name reuse the first load.
     */
    private static HashMap<String, Typeface> sFonts = new HashMap<String, Typeface>();


    /**
     * Logs and returns null when the context is null or the name is empty; otherwise a name such
     * as "a.ttf" is looked up in the cache and, on a miss, loaded from the asset path
     * "fonts/a.ttf" and stored.
     */
    public static Typeface getFont(String fontName, Context ctx) {

        Typeface font = null;

        if(ctx == null) {
            Log.w(TAG, "The Context is null");
        }
        else if(TextUtils.isEmpty(fontName)) {
            Log.w(TAG, "Bad font name provided");
        }
        else {
            font = sFonts.get(fontName);
            if(font == null) {
                font = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + fontName);
                sFonts.put(fontName, font);
            }
        }
        return font;
    }

    public static void init(TextView txtV, Context context, AttributeSet attrs, int defStyle) {

        if(txtV == null) {
            Log.w(TAG, "The TextView provided is null !");
        }
        else if(!txtV.isInEditMode()) {
            TypedArray typedArray = null;
            try {
                if(attrs != null) {
                    // With XML attributes, defStyle is used as the default style attribute;
                    // without them, defStyle is read directly as a style resource id.
                    typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFont, defStyle, 0);
                }
                else {
                    typedArray = context.obtainStyledAttributes(defStyle,R.styleable.CustomFont);
                }
                // An unset font attribute gives a null or empty name, which leaves the view's
                // typeface untouched.
                final String fontName = typedArray.getString(R.styleable.CustomFont_font);
                if(!TextUtils.isEmpty(fontName)) {
                    txtV.setTypeface(getFont(fontName, context));
                    // ORing keeps the view's existing paint flags while adding subpixel text
                    // rendering.
                    txtV.setPaintFlags(txtV.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                }
            }
            finally {
                // Recycled in finally so the TypedArray is released even if reading the attribute
                // or setting the font throws.
                if(typedArray != null) {
                    typedArray.recycle();
                }
            }


        }
    }

    public static void init(TextView txtV, Context ctx, String font) {
        if(txtV == null) {
            Log.w(TAG, "The TextView provided is null !");
        }
        else if(!txtV.isInEditMode() && !TextUtils.isEmpty(font)){
            txtV.setTypeface(getFont(font, ctx));
            txtV.setPaintFlags(txtV.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }


    /**
     * Walks the view tree depth first; a ViewGroup only passes the name on to its children, and
     * each TextView leaf goes through init, which ignores an empty name.
     */
    public static void setFontForAllTextView(View v, Context ctx, String fontName) {
        if(v == null || v.isInEditMode()) {
            return;
        }

        if(v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)v;
            final int childCount = viewGroup.getChildCount();

            for( int i = 0 ; i < childCount ; i++) {
                View child = viewGroup.getChildAt(i);
                setFontForAllTextView(child, ctx, fontName);
            }
        }

        else if(v instanceof TextView) {
            TextView tv = (TextView) v;
            CustomFontManager.init(tv, ctx, fontName);

        }
    }

    public static void setFontWithTextAppearance(TextView txtV, Context context, int resId) {
        TypedArray typedArray = null;
        try {

            // resId is read as a style or text appearance resource, and only the custom font
            // attribute is taken from it.
            typedArray = context.obtainStyledAttributes(resId, R.styleable.CustomFont);
            final String fontName = typedArray.getString(R.styleable.CustomFont_font);
            if(!TextUtils.isEmpty(fontName)) {
                txtV.setTypeface(getFont(fontName, context));
                txtV.setPaintFlags(txtV.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
        finally {
            if(typedArray != null) {
                typedArray.recycle();
            }
        }
    }
}
