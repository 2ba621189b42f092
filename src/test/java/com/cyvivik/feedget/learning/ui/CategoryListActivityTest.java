/*
 * Checks the top-level category list of the TOEIC content and the drill-down from a category with
 * children. setUp takes the shared AppRun through the home flow into the TOEIC content, and
 * tearDown ends it. The test opens list 0, reads the row texts through rows, then clicks the first
 * row and reads the list that opens. rows must run before the click, because its measure and
 * layout are what create the row views that getChildAt returns.
 */
package com.cyvivik.feedget.learning.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.garrino.englishtests.AppRun;
import com.garrino.englishtests.HomeSectionsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The category list screen, opened in the app as the learning screens open it, on the TOEIC content. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

    private final AppRun mRun = new AppRun();

    @Before
    public void setUp() {
        HomeSectionsTest.flowDone(mRun, "TOEIC");
    }

    @After
    public void tearDown() {
        mRun.end();
    }

    private static List<String> rows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // RecyclerView only adds row views when it is laid out, so the list gets a fixed 480 px
        // width and up to 4000 px of height, enough for every row to be created before the texts
        // are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        List<String> names = new ArrayList<>();
        texts(list, names);
        return names;
    }

    /**
     * Depth-first over the view tree, so names keep the rows' on-screen order. Every TextView adds
     * one entry, so a row holding two texts would add two names to the expected list.
     */
    private static void texts(View view, List<String> found) {
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void topCategoriesAreListedAndOneWithChildrenOpensThem() {
        // Category 0 is the list whose rows are expected to be the four top categories.
        Activity activity = mRun.show(IntentUtils.getCategoryListIntent(0));
        assertEquals(CategoryListActivity.class, activity.getClass());
        assertEquals(Arrays.asList("Grammar", "Vocabulary", "Listening", "Course rules"), rows(activity));

        // Grammar has a sub-category: its row opens another category list, of Tenses
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Child 0 exists only because rows has already laid the list out, and it is the Grammar
        // row.
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Tenses"), rows(mRun.next(activity)));
    }
}
