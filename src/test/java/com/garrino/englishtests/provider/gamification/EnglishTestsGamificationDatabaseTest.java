package com.garrino.englishtests.provider.gamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrino.englishtests.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's trophies are in its gamification database from its first opening. */
@RunWith(RobolectricTestRunner.class)
public class EnglishTestsGamificationDatabaseTest {

    @Test
    public void firstOpeningSeedsEveryTrophyWithItsTextsAndImages() {
        Context context = RuntimeEnvironment.getApplication();
        EnglishTestsGamificationDatabase helper = new EnglishTestsGamificationDatabase(context,
                EnglishTestsGamificationDatabase.DATABASE_VERSION);
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT id, name, description, image_fk_id, image_locked_fk_id FROM trophy"
                + " WHERE hidden=0 ORDER BY id", null);
        assertEquals(14, c.getCount());
        for (int id = 1; c.moveToNext(); id++) {
            assertEquals(id, c.getInt(0));
            for (int col = 3; col <= 4; col++) {
                assertNotEquals(c.getString(col), 0, context.getResources()
                        .getIdentifier(c.getString(col), "drawable", context.getPackageName()));
            }
        }
        c.moveToPosition(EnglishTestsGamificationDatabase.TROPHY_ID_PHONE_BOX - 1);
        assertEquals(context.getString(R.string.trophy_phone_box_title), c.getString(1));
        assertEquals(context.getString(R.string.trophy_phone_box_desc), c.getString(2));
        c.close();

        c = db.rawQuery("SELECT id FROM trophy WHERE hidden=1", null);
        c.moveToFirst();
        assertEquals(EnglishTestsGamificationDatabase.USER_PROGRESS_ID_1, c.getInt(0));
        c.close();
        c = db.rawQuery("SELECT COUNT(*) FROM user_trophy", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        helper.close();
    }
}
