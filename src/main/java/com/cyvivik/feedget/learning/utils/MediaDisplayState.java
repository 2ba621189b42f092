package com.cyvivik.feedget.learning.utils;

/**
 * <p>
 * Supported media display state :
 * </p>
 * <ul>
 * <li>{@link MediaDisplayState#LOADING} Media content and user action is not available, show
 * loading.</li>
 * <li>{@link MediaDisplayState#PLAY} Media content is ready and displaying, user action are
 * available and propose to play.</li>
 * <li>{@link MediaDisplayState#PAUSE} Sound media is playing, user action are available and
 * propose to pause.</li>
 * <li>{@link MediaDisplayState#NO_MEDIA} Media content is not available, user action is not
 * available.</li>
 * </ul>
 */
public enum MediaDisplayState {
    /**
     * Media content and user action is not available, show loading.
     */
    LOADING,
    /**
     * Media content is ready and displaying, user action is available and propose to play.
     */
    PLAY,
    /**
     * Sound media is ready and playing, user action is available and propose to pause.
     */
    PAUSE,
    /**
     * Media content is not available, user action is not available.
     */
    NO_MEDIA;
}
