/*
 * Walks the nested type classes (string, id, drawable and so on) of three hand-written R classes
 * by reflection. For every static int constant it asks the app's Resources what that number
 * resolves to, and requires the type and entry name to match the nested class and field names. The
 * final count check means the test cannot pass by finding no fields.
 */
package com.garrino.englishtests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R classes' numbers name the same resources in the apk that aapt built. */
@RunWith(RobolectricTestRunner.class)
public class FixedIdsTest {

    private static final Class<?>[] HAND_WRITTEN = {
        com.cyvivik.feedget.rating.R.class,
        com.cyvivik.widget.digisplash.R.class,
        com.cyvivik.feedget.customfont.R.class,
    };

    @Test
    public void everyHandWrittenIdResolvesToItsOwnTypeAndName() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> r : HAND_WRITTEN) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field f : type.getDeclaredFields()) {
                    // Skips instance fields, non-int fields such as int[] arrays, and every
                    // styleable field, since those ints are attribute indexes rather than resource
                    // ids.
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class
                            || type.getSimpleName().equals("styleable")) {
                        continue;
                    }
                    // A null receiver reads the static field.
                    int id = f.getInt(null);
                    // Names the failing constant in the assertion message, for example
                    // "...R$string.foo".
                    String where = r.getName() + "$" + type.getSimpleName() + "." + f.getName();
                    // getResourceTypeName gives the type as aapt named it, which must equal the
                    // nested class's simple name.
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                    assertEquals(where, f.getName(), res.getResourceEntryName(id));
                    checked++;
                }
            }
        }
        // Over 150 constants must have been checked, which guards against a class list that
        // resolves to nothing.
        assertTrue("checked " + checked, checked > 150);
    }
}
