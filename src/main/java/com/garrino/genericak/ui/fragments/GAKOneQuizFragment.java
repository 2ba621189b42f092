/*
 * Shows one quiz as a card with an optional header image, price logo, title and description, plus
 * a start or continue button. Subclasses supply the four resource ids, and a negative id hides the
 * matching view. The quiz id stored by buildBundle is read in onCreate and handed to the quiz list
 * loader. When the loaded cursor reaches displayQuizList, it is kept and the button is shown and
 * labelled by whether the delegate reports the quiz as pending. A click goes through the access
 * delegate, which either opens the quiz at once or first requests content access.
 */
package com.garrino.genericak.ui.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizListCursorLoader;
import com.cyvivik.feedget.learning.ui.QuizListActivity;
import com.cyvivik.feedget.learning.ui.QuizListFragmentAbstract;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;

public abstract class GAKOneQuizFragment extends QuizListFragmentAbstract<QuizListAccessDelegate>{
    /**
     * Key under which buildBundle stores the quiz id and onCreate reads it back.
     */
    public static final String EXTRA_ID_QUIZ = "com.garrino.genericak.EXTRA_IS_GENERATED_QUIZ";

    private ImageView header;
    private ImageView priceLogo;
    private TextView title;
    private TextView description;
    private Button quizAccessButton;

    /**
     * Stays -1 when no arguments or no id were given, and is then passed as is to
     * QuizListCursorLoader.
     */
    private int quizId = -1;
    /**
     * Latest cursor from displayQuizList, read by the button listener at click time rather than
     * when the listener is created.
     */
    private Cursor quizCursor;

    /**
     * Starts from the category bundle, whose name and media are null, then adds the generated
     * flag, forces category list mode and stores the quiz id.
     */
    public static Bundle buildBundle(int categoryId, boolean isGeneratedQuiz, int quizId) {
        Bundle b = GAKQuizRecyclerFragment.buildBundle(categoryId);
        b.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", QuizListActivity.MODE_CATEGORY);
        b.putInt(EXTRA_ID_QUIZ, quizId);
        return b;
    }

    /**
     * Shortcut that always marks the quiz as generated.
     */
    public static Bundle buildBundle(int categoryId, int quizId) {
        return buildBundle(categoryId, true, quizId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            quizId = args.getInt(EXTRA_ID_QUIZ, -1);
        }
    }

    /**
     * Drawable id for the header, where a negative value hides the header in initHeader.
     */
    protected abstract int getHeaderImageId();

    protected abstract int getPriceLogoImageId();

    protected abstract int getTitleId();

    protected abstract int getDecriptionId();

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_one_quiz;
    }

    /**
     * The views must be found before initHeader and initText run, because both write to these
     * fields.
     */
    @Override
    protected void bindView(View view) {
        header = (ImageView)view.findViewById(R.id.oneQuizHeaderImage);
        priceLogo = (ImageView)view.findViewById(R.id.oneQuizPriceLogo);
        title = (TextView)view.findViewById(R.id.oneQuizTitle);
        description = (TextView)view.findViewById(R.id.oneQuizDescription);
        quizAccessButton = (Button) view.findViewById(R.id.oneQuizAccess);
        initHeader();
        initText();
    }

    protected void initHeader() {
        if(getHeaderImageId() < 0) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
            header.setImageResource(getHeaderImageId());
        }
        if(getPriceLogoImageId() < 0) {
            priceLogo.setVisibility(View.GONE);
        } else {
            priceLogo.setVisibility(View.VISIBLE);
            priceLogo.setImageResource(getPriceLogoImageId());
        }
    }

    private void initText() {
        if(getTitleId() < 0) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(getTitleId());
        }
        if(getDecriptionId() < 0) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            description.setText(getDecriptionId());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader loader;
        switch(id) {
            // Example: in category mode with a quiz that is not generated, the loader is
            // QuizListCursorLoader filtered by category, level and quizId; a generated quiz gets a
            // GeneratedQuizListCursorLoader without those filters.
            case LOADER_QUIZ_LIST_ID :
                setActivityRefreshingState(true);
                // list modes 3 and 2 get no loader
                if (mQuizListMode == QuizListActivity.MODE_LEVEL || mQuizListMode == QuizListActivity.MODE_LESSON) {
                    loader = null;
                } else if (!mIsGeneratedQuiz) {
                    loader = new QuizListCursorLoader(getActivity(), mCategoryId, mLevelId, quizId);
                }
                else {
                    loader = new GeneratedQuizListCursorLoader(getActivity());
                }
                break;
            default:
                loader = super.onCreateLoader(id, bundle);
                break;
        }
        return loader;
    }

    @Override
    protected void displayQuizList(Cursor cursor) {
        // A null cursor leaves the button as it was.
        if (cursor != null) {
            quizCursor = cursor;
            quizAccessButton.setVisibility(View.VISIBLE);
            // The listener is replaced on each load; on an empty cursor moveToFirst fails and the
            // click does nothing.
            quizAccessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(quizCursor.moveToFirst()) {
                        onQuizItemClicked(quizCursor, quizId);
                    }
                }
            });
            // A pending quiz shows "continue", any other shows "start".
            if (mQuizAccessDelegate.isQuizPending(quizCursor)) {
                quizAccessButton.setText(R.string.continueButton);
            } else {
                quizAccessButton.setText(R.string.startButton);
            }
        }
    }

    @Override
    protected void onQuizItemClicked(Cursor cursor, int quizId) {
        // The intent is prepared first, so both the direct path and the content access path act on
        // the same restart or continue choice.
        mQuizAccessDelegate.prepareIntentRestartOrContinue(cursor, quizId);

        if (!needContentAccessManaging()) {
            accessItemClick();
        } else {
            ContentAccessBundleObject contentObject = mQuizAccessDelegate.createContentAccessBundleObjectForQuiz(cursor);
            requestContentAccess(contentObject);
        }
    }

    @Override
    protected void accessItemClick() {
        mQuizAccessDelegate.accessItemClick();
    }

    @Override
    protected QuizListAccessDelegate buildQuizAccessDelegate() {
        // Builds the base delegate from the list state held in the superclass fields.
        return new QuizListAccessDelegate(this, mIsGeneratedQuiz, mCategoryId, mQuizListMode, mIsCategoryWithExplanation, mLessonId);
    }
}
