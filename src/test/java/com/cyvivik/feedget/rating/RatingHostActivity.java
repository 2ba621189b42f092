package com.cyvivik.feedget.rating;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** A plain support-library activity that hosts the rating dialogs in the tests. */
public class RatingHostActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_DeviceDefault_Light);
        super.onCreate(savedInstanceState);
    }

    /** A started host, with the singletons of a former test (one class loader) forgotten. */
    static RatingHostActivity start() {
        forgetSingletons();
        return Robolectric.buildActivity(RatingHostActivity.class).setup().get();
    }

    /** As a new process: KTRating and the local broadcast manager are built again. */
    static void forgetSingletons() {
        setStatic(KTRating.class, "mInstance");
        setStatic(LocalBroadcastManager.class, "mInstance");
    }

    @SuppressWarnings("unchecked")
    <T> T find(String tag) {
        shadowOf(getMainLooper()).idle();
        FragmentManager fm = getSupportFragmentManager();
        return (T) fm.findFragmentByTag(tag);
    }

    private static void setStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
