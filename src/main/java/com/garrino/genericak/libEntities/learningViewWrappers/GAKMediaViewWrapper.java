/*
 * Tints the play/pause button of sound and video media with the theme's accent colour. The tint is
 * applied once the view is built and again after each start, pause and stop handled by the base
 * wrapper. Other media types are left unchanged.
 */
package com.garrino.genericak.libEntities.learningViewWrappers;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.views.MediaSoundView;
import com.cyvivik.feedget.learning.ui.views.MediaVideoView;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;

public class GAKMediaViewWrapper extends MediaViewWrapper
{
    /**
     * The filter is static, so it is built once from the first wrapper's theme and then shared by
     * every instance; a later theme change does not update it.
     */
    private static ColorFilter accentColorFilter;

    public GAKMediaViewWrapper(Media media, ViewGroup viewGroup, QuizConfiguration quizConfiguration)
    {
        super(media, viewGroup, quizConfiguration);
    }

    /*
    ********************************************************************************

        Methods

    ********************************************************************************
     */

    @Override
    public void initView()
    {
        super.initView();
        checkPlayPauseColor();
    }

    @Override
    public void onStart(Media media)
    {
        super.onStart(media);
        checkPlayPauseColor();
    }

    @Override
    public void onPause(Media media)
    {
        super.onPause(media);
        checkPlayPauseColor();
    }

    @Override
    public void onStop(Media media)
    {
        super.onStop(media);
        checkPlayPauseColor();
    }

    private void checkPlayPauseColor()
    {
        if(accentColorFilter == null)
        {
            // SRC_IN keeps the shape and alpha of the button background and replaces its colour
            // with the accent.
            accentColorFilter = new PorterDuffColorFilter(GAK_ResourcesHelper.GAKColorAccent(mMediaView.getContext().getTheme()), PorterDuff.Mode.SRC_IN);
        }

        Media.MediaType mediaType = mMedia.getType();

        if(mediaType == Media.MediaType.Video)
        {
            // For a Video, the media view must be a MediaVideoView, otherwise the cast throws.
            MediaVideoView videoView = (MediaVideoView)mMediaView;
            setButtonColor(videoView.getPlayPauseImv());
        }
        else if(mediaType == Media.MediaType.Sound)
        {
            MediaSoundView soundView = (MediaSoundView)mMediaView;
            setButtonColor(soundView.getPlayPauseImv());
        }
    }

    private void setButtonColor(ImageView playPauseImv)
    {
        // The filter goes on the background drawable, not the image, so the button's circle is
        // tinted and its icon is left as drawn.
        playPauseImv.getBackground().setColorFilter(accentColorFilter);
    }
}
