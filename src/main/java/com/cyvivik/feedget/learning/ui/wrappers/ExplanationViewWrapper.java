/*
 * Builds the view for an explanation. After construction, initView inflates the explanation layout
 * and finds its text and media container. fillView then shows either the text or the media,
 * depending on the content type, and getView returns the root. Media views are created through the
 * application's QuizViewEngine without a listener, so media events from here are not forwarded
 * anywhere.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.QuizConfiguration;

import java.util.List;

public class ExplanationViewWrapper
{
	protected final Explanation mExplanation;
	protected ViewGroup mExplanationView;
	protected TextView mExplanationText;
	protected ViewGroup mMediasView;
	
	protected final ViewGroup mParent;
	protected final QuizConfiguration mQuizConfiguration;
	
	public ExplanationViewWrapper(Explanation explanation, ViewGroup parent, QuizConfiguration quizConfiguration)
	{
		mParent = parent;
		mExplanation = explanation;
		mQuizConfiguration = quizConfiguration;
	}
	
	public void initView()
	{
		Context ctx = mParent.getContext();
		
		// Inflate the View
		LayoutInflater inflater = LayoutInflater.from(ctx);
		mExplanationView = (ViewGroup)inflater.inflate(R.layout.view_explanation, mParent, false);
		mMediasView = (ViewGroup)mExplanationView.findViewById(R.id.explanation_medias);
		mExplanationText = (TextView)mExplanationView.findViewById(R.id.explanation_text);
	}
	
	public void fillView()
	{
		if (mExplanation == null)
		{
			throw new IllegalStateException("mExplanation should be initialized with the correct Explanation in the constructor");
		}
		
		// Only Text and Media content types are handled, and any other type leaves the view empty.
		// The Text branch expects the text view to exist, and the Media branch is skipped when the
		// media container is missing.
		int contentType = mExplanation.getContentType();
		if (Explanation.Type.fromInt(contentType) == Explanation.Type.Text)
		{
			mExplanationText.setText(mExplanation.getContent());
			mExplanationText.setVisibility(View.VISIBLE);
		}
		else if (mMediasView != null && Explanation.Type.fromInt(contentType) == Explanation.Type.Media)
		{
			generateMediaViews();
		}
	}
	
	/**
	 * Each media is created, initialised, filled and appended in list order. Unlike the answer
	 * wrapper, no listener is set and no sounds are collected for auto-play.
	 */
	protected void generateMediaViews()
	{
		List<Media> medias = mExplanation.getMedias();
		
		QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();
		
		for (Media media : medias)
		{
			MediaViewWrapper mediaWrapper = quizViewEngine.createMediaViewWrapper(media, mMediasView, mQuizConfiguration);
			
			mediaWrapper.initView();
			mediaWrapper.fillView();
			
			View mediaView = mediaWrapper.getView();
			addMedia(mediaView, mMediasView, media);
		}
	}
	
	/**
	 * Overridable hook. The base version appends the media view at the end of the parent.
	 */
	protected void addMedia(View mediaView, ViewGroup parent, Media media)
	{
		parent.addView(mediaView);
	}
	
	public ViewGroup getView()
	{
		// Fails fast if called before initView.
		if (mExplanationView == null)
		{
			throw new IllegalStateException("mExplanationView should be initialized by calling initView() method");
		}
		return mExplanationView;
	}

}
