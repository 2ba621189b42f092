package com.cyvivik.feedget.learning.ui;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.utils.IntentUtils;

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

    @Before
    public void setUp() {
        LearningScreens.startApp();
    }

    @After
    public void tearDown() {
        LearningScreens.reset();
    }

    private static List<String> rows(CategoryListActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        LearningScreens.layout(list);
        List<String> names = new ArrayList<>();
        for (TextView row : LearningScreens.views(list, TextView.class)) {
            names.add(row.getText().toString());
        }
        return names;
    }

    @Test
    public void topCategoriesAreListedAndOneWithChildrenOpensThem() {
        CategoryListActivity activity = LearningScreens.start(IntentUtils.getCategoryListIntent(0), CategoryListActivity.class).get();
        assertEquals(Arrays.asList("Grammar", "Vocabulary", "Listening", "Course rules"), rows(activity));

        // Grammar has a sub-category: its row opens another category list, of Tenses
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        CategoryListActivity sub = LearningScreens.start(next, CategoryListActivity.class).get();
        assertEquals(Arrays.asList("Tenses"), rows(sub));
    }
}
