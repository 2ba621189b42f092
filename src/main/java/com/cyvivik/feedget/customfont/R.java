package com.cyvivik.feedget.customfont;

public final class R {
	public static final class attr {
		public static final int font = 0x7f010082;
	}
	public static final class styleable {

        /**
         * Attributes that can be used with a CustomFont.
         *
         * @see #CustomFont_font
         */
		public static final int[] CustomFont = { 0x7f010082 };
		/**
		 * Offset where the {@link R.attr#font} attribute's value can be
		 * found in the {@link #CustomFont} array.
		 */
		public static final int CustomFont_font = 0;
    }
}
