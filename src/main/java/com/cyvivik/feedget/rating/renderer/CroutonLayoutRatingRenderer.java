/*
 * Shows the rating prompt as a banner view inserted into a caller-supplied ViewGroup at a fixed
 * child index, rather than as a dialog. show builds a RatingLayout, wires its close button to "not
 * now" and a click anywhere on it to "rate", then adds it with the given layout params; dismiss
 * removes it again. isShowing recognises a banner already sitting at that index and adopts it into
 * mRatingV, which lets the inherited onStart rebind listeners to it. The parent, like the
 * activity, is held weakly, so each public method first checks it is still reachable and otherwise
 * returns without doing anything.
 */
package com.cyvivik.feedget.rating.renderer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.R;

import java.lang.ref.WeakReference;

public class CroutonLayoutRatingRenderer extends KTRatingRenderer {

	private static final String TAG = CroutonLayoutRatingRenderer.class.getSimpleName();

	/**
	 * Held weakly so the renderer does not keep the parent layout alive; show, dismiss and
	 * isShowing all return early once it has been collected.
	 */
	private final WeakReference<ViewGroup> mParentLayout;
	/**
	 * Position passed to addView and also the only slot isShowing inspects, so the banner must
	 * still sit at this index for it to be recognised later.
	 */
	private final int mIndex;
	private final ViewGroup.LayoutParams mLayoutParams;
	/**
	 * The banner currently attached, or null before show and after dismiss; setListeners
	 * dereferences it, so it must only run after show or a true isShowing has set it.
	 */
	private RatingLayout mRatingV;

	public CroutonLayoutRatingRenderer(Activity activity, ViewGroup parentLayout, int index,
                                       ViewGroup.LayoutParams params) {
		super(activity);
		this.mParentLayout = new WeakReference<>(parentLayout);
		this.mIndex = index;
		this.mLayoutParams = params;
	}

	@Override
	protected void setListeners(final KTRating rating) {
		mRatingV.setOnCloseListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rating != null) {
					if (mDebugMode) {
						Log.d(TAG, "OnClose()");
					}
					// Closing the banner is reported as "not now", not as "never".
					rating.setUserAction(KTRating.LAST_ACTION_NOT_NOW, CroutonLayoutRatingRenderer.this);
				}
			}
		});
		this.mRatingV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rating != null) {
					if (mDebugMode) {
						Log.d(TAG, "OnRateClick()");
					}
					rating.setUserAction(KTRating.LAST_ACTION_RATE, CroutonLayoutRatingRenderer.this);
				}
			}
		});
	}

	@Override
	public void show(final KTRating rating) {
		if (mDebugMode) {
			Log.d(TAG, "show()");
		}
		if (this.mRefActivity == null) {
			if (mDebugMode) {
				Log.d(TAG, "show()- mRefActivity is null");
			}
			return;
		}
		Context ctx = this.mRefActivity.get();
		if (ctx == null) {
			if (mDebugMode) {
				Log.d(TAG, "show()- ctx is null");
			}
			return;
		}
		if (this.mParentLayout == null) {
			if (mDebugMode) {
				Log.d(TAG, "show()- mParentLayout is null");
			}
			return;
		}
		final ViewGroup viewGroup = this.mParentLayout.get();
		if (viewGroup == null) {
			if (mDebugMode) {
				Log.d(TAG, "show()- viewGroup is null");
			}
			return;
		}
		// Each call builds a new banner and repoints mRatingV to it before setListeners, which
		// reads that field.
		this.mRatingV = new RatingLayout(ctx, rating, this);
		setListeners(rating);
		viewGroup.addView(this.mRatingV, this.mIndex, this.mLayoutParams);
	}

	@Override
	public void dismiss(KTRating rating) {
		if (mDebugMode)
			Log.d(TAG, "dismiss()");
		if (this.mRefActivity == null) {
			if (mDebugMode) {
				Log.d(TAG, "dismiss()- mRefActivity is null");
			}
			return;
		}
		Context ctx = this.mRefActivity.get();
		if (ctx == null) {
			if (mDebugMode) {
				Log.d(TAG, "dismiss()- ctx is null");
			}
			return;
		}
		if (this.mParentLayout == null) {
			if (mDebugMode) {
				Log.d(TAG, "dismiss()- mParentLayout is null");
			}
			return;
		}
		final ViewGroup viewGroup = this.mParentLayout.get();
		if (viewGroup == null) {
			if (mDebugMode) {
				Log.d(TAG, "dismiss()- viewGroup is null");
			}
			return;
		}
		// Clearing the field after removal makes a second dismiss a no-op.
		if (this.mRatingV != null) {
			viewGroup.removeView(this.mRatingV);
			this.mRatingV = null;
		}
	}

	@Override
	public boolean isShowing() {
		if (this.mParentLayout == null) {
			if (mDebugMode) {
				Log.d(TAG, "isShowing()- mParentLayout is null");
			}
			return false;
		}
		final ViewGroup viewGroup = this.mParentLayout.get();
		if (viewGroup == null) {
			if (mDebugMode) {
				Log.d(TAG, "isShowing()- viewGroup is null");
			}
			return false;
		}
		// getChildAt returns null for an index beyond the child count, which fails the instanceof
		// test, so an empty or shorter parent reads as not showing.
		if (viewGroup.getChildAt(this.mIndex) instanceof RatingLayout) {
			this.mRatingV = (RatingLayout) viewGroup.getChildAt(this.mIndex);
			return true;
		}
		return false;
	}

	/**
	 * Banner view: a FrameLayout coloured and sized from resources, with the crouton_rating layout
	 * inflated inside it.
	 */
	private static final class RatingLayout extends FrameLayout {

		private View mCloseBt;

		public RatingLayout(Context context, KTRating rating, KTRatingRenderer renderer) {
			super(context);
			init(rating, renderer);
		}

		public RatingLayout(Context context, AttributeSet attrs, KTRating rating, KTRatingRenderer renderer) {
			super(context, attrs);
			init(rating, renderer);
		}

		public RatingLayout(Context context, AttributeSet attrs, int defStyle, KTRating rating,
				KTRatingRenderer renderer) {
			super(context, attrs, defStyle);
			init(rating, renderer);
		}

		private void init(final KTRating rating, final KTRatingRenderer renderer) {
			final Context context = getContext();
			final Resources res = context.getResources();
			this.setBackgroundColor(res.getColor(R.color.bkg_crouton));
			this.setMinimumHeight(res.getDimensionPixelSize(R.dimen.rating_renderer_crouton_min_height));
			final LayoutInflater inflater = LayoutInflater.from(context);
			// attachToRoot is true, so the inflated views become children of this frame and
			// findViewById can reach close_bt on the next line.
			inflater.inflate(R.layout.crouton_rating, this, true);
			this.mCloseBt = this.findViewById(R.id.close_bt);
		}

		/**
		 * If the layout has no close_bt view, the listener is dropped and only the whole-banner
		 * rate click remains.
		 */
		private void setOnCloseListener(OnClickListener mOnCloseClickListener) {
			if (this.mCloseBt != null) {
				this.mCloseBt.setOnClickListener(mOnCloseClickListener);
			}
		}

	}
}
