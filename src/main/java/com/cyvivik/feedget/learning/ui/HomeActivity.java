/*
 * Home screen with five buttons, each of which starts a list screen through an intent from
 * IntentUtils. Both category buttons use the same category-list intent with argument 0 and differ
 * only in the mode extra, LESSON or QUIZ, which they pass as its value().
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.utils.IntentUtils;

public class HomeActivity extends GenericActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inherited setContentView also sets up the toolbar and action bar, so the button lookups
		// below must come after it.
		setContentView(R.layout.home);
		
		findViewById(R.id.lesson_by_categories).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = IntentUtils.getCategoryListIntent(0);
				i.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE", CategoryListActivity.Mode.LESSON.value());
				startActivity(i);
			}
		});
		
		findViewById(R.id.quiz_by_categories).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = IntentUtils.getCategoryListIntent(0);
				i.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE", CategoryListActivity.Mode.QUIZ.value());
				startActivity(i);
			}
		});
		
		findViewById(R.id.generated_quiz).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = IntentUtils.getGeneratedQuizListIntent();
				startActivity(i);
			}
		});
		
		findViewById(R.id.quiz_by_level).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The quiz and lesson level buttons both open their lists with level id 1.
				Intent i = IntentUtils.getQuizListIntentWithLevelId(1);
				startActivity(i);
			}
		});
		
		findViewById(R.id.lesson_by_level).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = IntentUtils.getLessonListIntentWithLevelId(1);
				startActivity(i);
			}
		});
	}
	
}
