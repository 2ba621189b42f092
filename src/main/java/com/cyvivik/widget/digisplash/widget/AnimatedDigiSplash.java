/*
 * A RelativeLayout that inflates the splash layout into itself, keeps the gradient ImageView from
 * it and builds one AnimationSet during construction. startAnimationSplash plays that set on the
 * gradient image, and the set reports its start, repeat and end back to this view. These are
 * passed on to the SplashListener if one is set. The listener must be set before the animation
 * starts, or its start callback is missed.
 */
package com.cyvivik.widget.digisplash.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvivik.widget.digisplash.R;

public class AnimatedDigiSplash extends RelativeLayout implements Animation.AnimationListener {

    private AnimationSet mAnimationSet;
    private static final int TOTAL_TIME = 1000;
    private ImageView gradientEffectSplash;
    private SplashListener mListener = null;

    public AnimatedDigiSplash(Context context) {
        super(context);
        init();
    }

    // With layout

    public AnimatedDigiSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimatedDigiSplash(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflating must come before bindView, since findViewById only sees children once they are
     * added.
     */
    private void init() {
        // Init layout
        inflate(getContext(), R.layout.view_animate_splashscreen, this);
        bindView();
        initAnimation();
    }

    private void bindView() {
    	gradientEffectSplash = (ImageView) findViewById(R.id.splash_gradient_effect);
    }

    private void initAnimation() {
    	// false lets each child keep its own interpolator instead of sharing the set's.
    	mAnimationSet = new AnimationSet(false);
    	
    	// Pivot at 0.5 of the view's own width and height, which is its centre.
    	RotateAnimation rotate = new RotateAnimation(0.0f, 30.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    	rotate.setStartOffset(0);
    	rotate.setDuration(0);
    	// Slides from one view width left of its place to one width right, with no vertical
    	// motion.
    	TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnim.setDuration(TOTAL_TIME);
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(TOTAL_TIME/2);
        
        Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        // The fade out runs from 500 ms to 1500 ms, so the image is still fading after the 1000 ms
        // slide and 500 ms fade in are done.
        fadeOutAnimation.setStartOffset(TOTAL_TIME/2);
        fadeOutAnimation.setDuration(TOTAL_TIME);
        
        mAnimationSet.addAnimation(rotate);
        mAnimationSet.addAnimation(translateAnim);
        mAnimationSet.addAnimation(fadeIn);
        mAnimationSet.addAnimation(fadeOutAnimation);

        mAnimationSet.setAnimationListener(this);
    }

    public void startAnimationSplash() {
    	// Needs bindView to have found the view with id splash_gradient_effect.
    	gradientEffectSplash.startAnimation(mAnimationSet);
    }
    
    public void setSplashListener(SplashListener listener) {
    	mListener = listener;
    }


	@Override
	public void onAnimationStart(Animation animation) {
		// With no listener set, each callback does nothing.
		if(mListener!=null)
			mListener.onSplashAnimationStart();
		
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
		if(mListener!=null)
			mListener.onSplashAnimationRepeat();
		
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		if(mListener!=null)
			mListener.onSplashAnimationEnd();
		
	}
	
	public interface SplashListener {
		public void onSplashAnimationStart();
		public void onSplashAnimationRepeat();
		public void onSplashAnimationEnd();
	}
	
	

}
