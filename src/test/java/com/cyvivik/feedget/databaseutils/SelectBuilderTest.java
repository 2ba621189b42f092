/*
 * Exercises SelectBuilder on an in-memory SQLite database holding three items and three marks. The
 * tests cover a left join whose right side is a filtered sub query, null and limit arguments, and
 * toRawQuery's inlining of escaped arguments into another query's where clause. rows() reads the
 * first two columns of each row as "a:b" and closes the cursor.
 */
package com.cyvivik.feedget.databaseutils;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The providers' requests: sub queries as join sides, inlined sub queries, limits. */
@RunWith(RobolectricTestRunner.class)
public class SelectBuilderTest {

    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        // create(null) opens a fresh in-memory database, so each test starts from these rows
        // alone.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, level INTEGER)");
        mDb.execSQL("CREATE TABLE mark (item_fk_id INTEGER, user_fk_id INTEGER, value INTEGER)");
        // The doubled quote stores the name it's, which the escaping test then matches.
        mDb.execSQL("INSERT INTO item VALUES (1, 'it''s', 1), (2, 'b', 2), (3, 'c', 2)");
        mDb.execSQL("INSERT INTO mark VALUES (1, 7, 10), (2, 7, 20), (2, 8, 30)");
    }

    @After
    public void tearDown() {
        mDb.close();
    }

    /**
     * A NULL column comes back from getString as null and is written as "null", as in "3:null".
     */
    private static List<String> rows(Cursor c) {
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + ":" + c.getString(1));
        }
        c.close();
        return rows;
    }

    @Test
    public void subQueryArgumentsAreBoundBeforeTheOuterOnes() {
        // The user filter sits in the joined sub query, so items without a mark of that user stay.
        SelectBuilder marks = new SelectBuilder().table(new Table("mark")).where("mark.user_fk_id=?", "8").mapTo("mark");
        // Items 2 and 3 have level 2, and only mark (2, 8, 30) passes the sub query's user 8
        // filter, so item 2 gets 30 and item 3 keeps a null mark. The where(null, null) call is
        // expected to leave the query unchanged.
        Cursor c = new SelectBuilder()
                .table(new Join(new Table("item"), Join.JoinType.LEFT_JOIN, marks, "item.id=mark.item_fk_id"))
                .where("item.level=?", "2").where(null, (String[]) null)
                .addColumns(new String[]{"item.id", "mark.value"}).orderBy("item.id").select(mDb);
        assertEquals("[2:30, 3:null]", rows(c).toString());

        // A null argument is bound as NULL (no row), a limit as a bound value.
        assertEquals(0, new SelectBuilder().table(new Table("item")).where("item.name=?", (String) null).select(mDb).getCount());
        assertEquals(2, new SelectBuilder().table(new Table("item")).limit("2").select(mDb).getCount());
    }

    @Test
    public void rawQueryInlinesItsEscapedArguments() {
        SelectBuilder names = new SelectBuilder().table(new Table("item", "i")).addColumn("i.id")
                .where("i.name=? OR i.name=?", "it's", "c");
        // Each ? is replaced in order by its argument in quotes, with any single quote doubled,
        // and the whole condition is wrapped in parentheses.
        assertEquals("SELECT i.id FROM item AS i WHERE (i.name='it''s' OR i.name='c')", names.toRawQuery());
        Cursor c = new SelectBuilder().table(new Table("item")).addColumn("item.id").addColumn("item.name")
                .where("item.id IN (" + names.toRawQuery() + ")").orderBy("item.id").select(mDb);
        // The inlined sub query matches ids 1 and 3, so the outer query returns those two rows.
        assertEquals("[1:it's, 3:c]", rows(c).toString());
    }
}
