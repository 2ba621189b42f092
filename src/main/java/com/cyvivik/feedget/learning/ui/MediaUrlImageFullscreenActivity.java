/*
 * Shows one image, given by URL in the launching intent, full screen: the window is switched to
 * fullscreen, the layout is inflated, and a MediaImageFullscreenFragment built from that URL is
 * added to the content container. The fragment is added only when none with its tag exists yet.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.cyvivik.feedget.learning.R;

public class MediaUrlImageFullscreenActivity extends GenericActivity {

	/**
	 * Extra key under which callers put the image URL; onCreate reads it back from the intent
	 * extras.
	 */
	public static final String EXTRA_MEDIA_URL = "com.cyvivik.feedget.learning.EXTRA_MEDIA_URL";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_media_url_image_fullscreen);
		
		// Acquire url
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
            String mediaUrl = data.getString(EXTRA_MEDIA_URL);

			FragmentManager fm = getSupportFragmentManager();
			// A fragment the system restored after recreation is found by its tag, so a second
			// copy is not stacked on top of it.
			if (fm.findFragmentByTag(MediaImageFullscreenFragment.TAG) == null) {
				Fragment mediaFullscreenFragment = MediaImageFullscreenFragment.newInstance(mediaUrl);
				fm.beginTransaction().add(R.id.content, mediaFullscreenFragment, MediaImageFullscreenFragment.TAG).addToBackStack(MediaImageFullscreenFragment.TAG).commit();
			}
		} else {
			finish();
		}
    }
	
	@Override
	public void onBackPressed() {
		// Back finishes the activity at once instead of popping the back-stack entry added in
		// onCreate, which would first leave the activity with an empty container.
		finish();
	}
}
