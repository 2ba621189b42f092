/*
 * Lists the quizzes of one category, acting as its own IRecyclerAdapter to create
 * GAKQuizViewHolder items tinted with the theme's primary color. The category id, name and media
 * come from buildBundle; the name becomes a subtitle once the quiz list loads. Premium status is
 * read at view creation and added to the bundle given to each item. Clicking a quiz that is not
 * pending shows the authentication dialog when the user is not connected, has no premium product
 * and has already made a free quiz; otherwise the base click handling runs.
 */
package com.garrino.genericak.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.GenericAKUserEngine;
import com.garrino.genericak.R;
import com.garrino.genericak.authentication.AuthenticationDialogFragment;
import com.garrino.genericak.ui.access.GAKQuizAccessDelegate;
import com.garrino.genericak.ui.viewHolder.GAKQuizViewHolder;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.QuizRecyclerFragment;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.viewHolder.ViewHolderAbstract;

public class GAKQuizRecyclerFragment extends QuizRecyclerFragment implements IRecyclerAdapter {
    protected static final String EXTRA_CATEGORY_NAME = "com.garrino.GAK.EXTRA_CATEGORY_NAME";
    protected static final String EXTRA_CATEGORY_MEDIA = "com.garrino.GAK.EXTRA_CATEGORY_MEDIA";
    private TextView mSubTitle;
    /**
     * Built in bindView and shared by every view holder created afterwards.
     */
    protected PorterDuffColorFilter mIvColorFilter;
    protected Media media;
    /**
     * Name and media are null, so the subtitle is hidden after loading.
     */
    public static Bundle buildBundle(int categoryId) {
        return buildBundle(categoryId, null, null);
    }

    public static Bundle buildBundle(int categoryId, String name, Media media) {
        Bundle b = new Bundle();
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putString(EXTRA_CATEGORY_NAME, name);
        b.putParcelable(EXTRA_CATEGORY_MEDIA, media);
        return b;
    }

    /**
     * Refreshed every time the view is created, and stays false if there is no activity at that
     * moment.
     */
    protected boolean mHasPremium = false;

    @Override
    protected QuizListAccessDelegate buildQuizAccessDelegate() {
        return new GAKQuizAccessDelegate(this, mIsGeneratedQuiz, mCategoryId, mQuizListMode, mIsCategoryWithExplanation, mLessonId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            GenericAKAppProductEngine appProductEngine = (GenericAKAppProductEngine) ((GenericAKApplication) getActivity().getApplication()).getAppProductEngine();
            mHasPremium = appProductEngine.hasPremiumProduct();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_grid_quiz_list;
    }

    @Override
    protected void bindView(View view) {
        super.bindView(view);
        mSubTitle = (TextView) view.findViewById(R.id.subTitle);
        initItemStyle(getActivity());
    }

    protected void initItemStyle(Context ctx) {
        // SRC_IN draws the primary color wherever the icon has alpha, keeping its shape.
        mIvColorFilter = new PorterDuffColorFilter(GAK_ResourcesHelper.GAKColorPrimary(getActivity().getTheme()), PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected Bundle buildBundle() {
        Bundle bundle = super.buildBundle();
        // Each view holder receives this flag through the bundle it is given.
        bundle.putBoolean("com.garrino.genericak.BUNDLE_PREMIUM_QUIZ", mHasPremium);
        return bundle;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The base handling runs first; the subtitle is only touched for the quiz list loader and
        // when arguments exist.
        super.onLoadFinished(loader, data);
        switch (loader.getId()) {
            case LOADER_QUIZ_LIST_ID:

                if (getArguments() != null) {
                    String parentCategoryName = getArguments().getString(EXTRA_CATEGORY_NAME);
                    // Both a null and an empty name hide the subtitle.
                    if (TextUtils.isEmpty(parentCategoryName)) {
                        mSubTitle.setVisibility(View.GONE);
                    } else {
                        mSubTitle.setText(parentCategoryName);
                        mSubTitle.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /*               !!! IRecyclerAdapter !!!                                   */
    @Override
    public ViewHolderAbstract OnCreateViewHolderListener(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.item_quiz_revise, parent, false);
        // Each holder gets a freshly built bundle, so it carries the premium flag current at that
        // time.
        GAKQuizViewHolder mQuizViewHolder = new GAKQuizViewHolder(getActivity(), contentView, mAdapter, buildBundle(), this);
        mQuizViewHolder.setTintColor(mIvColorFilter);
        return mQuizViewHolder;
    }

    @Override
    protected void onQuizItemClicked(Cursor cursor, int quizId) {
        GenericAKUserEngine userEngine = GenericAKApplication.getInstance().getUserEngine();
        GenericAKApplication app = GenericAKApplication.getInstance();

        boolean isConnected = userEngine.getUserConnected(getActivity());
        boolean hasPremiumDH = ((GenericAKAppProductEngine) app.getAppProductEngine()).hasPremiumProduct();


        // Pending quizzes skip both checks and go straight to the base handling.
        if (!mQuizAccessDelegate.isQuizPending(cursor)) {
            if (getActivity() == null || isDetached())
                return;

            // Example: not connected, no premium and one free quiz already made shows the dialog
            // and stops; flipping any one of the three lets the click through.
            if (!isConnected && !hasPremiumDH && hasUserMadeOneFreeQuiz()) {
                AuthenticationDialogFragment.showDialog(this);
                return;
            }
        }
        super.onQuizItemClicked(cursor, quizId);
    }

    protected boolean hasUserMadeOneFreeQuiz() {
        GenericAKUserEngine userEngine = GenericAKApplication.getInstance().getUserEngine();
        return userEngine.hasUserAlreadyMadeOneFreeQuiz(getActivity());
    }


    @Override
    protected void accessItemClick() {
        // The options menu is invalidated before the base access runs.
        getActivity().supportInvalidateOptionsMenu();
        super.accessItemClick();
    }
}
