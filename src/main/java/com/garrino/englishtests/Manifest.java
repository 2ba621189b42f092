/*
 * Holds the app's custom permission names as string constants, one for cloud messaging and one for
 * gamification.
 */
package com.garrino.englishtests;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.garrino.englishtests.gcm.permission.C2D_MESSAGE";
        public static final String GAMIFICATION = "com.garrino.englishtests.permission.GAMIFICATION";
    }
}
