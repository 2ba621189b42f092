/*
 * Form where the user sets the contest date, target score and name, each field backed by
 * preferences. Any field change re-checks whether the whole contest configuration is done, then
 * puts the activity's floating button in its check state or clears it. Tapping that button, or the
 * keyboard's done action on the name field, completes the form only when the configuration is
 * done. Completing notifies the host activity if it implements OnContestFormConfigListener, starts
 * the notification service for the exam notification, hides the button and ends editing.
 */
package com.garrino.englishtests.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garrino.englishtests.R;
import com.garrino.englishtests.services.EnglishTestsNotificationService;
import com.garrino.englishtests.ui.widget.InputWithImage;
import com.garrino.englishtests.ui.widget.ScoreContestListDialogInput;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.PreferencesUtils;
import com.garrino.genericak.utils.fab.FABState;
import com.garrino.genericak.utils.fab.GAK_ButtonState;
import com.telly.mrvector.MrVector;

public class ContestFormConfigFragment extends Fragment {
    public static final String TAG = ContestFormConfigFragment.class.getName();
    private InputWithImage date;
    private ScoreContestListDialogInput score;
    private InputWithImage name;
    private FABState fabButton;
    /**
     * Shared by all three fields, so a change to any of them re-evaluates the whole form.
     */
    private  InputWithImage.OnDataChangeListener fieldChangeListener = new InputWithImage.OnDataChangeListener() {
        @Override
        public void dataChanged(String newData) {
            checkAllConfigDone();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.newfragment_contest_config, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Done first: the floating button lives in the activity layout, and checkAllConfigDone
        // needs it once the field listeners are attached below.
        initFabButton();

        date = (InputWithImage) view.findViewById(R.id.date);
        score = (ScoreContestListDialogInput) view.findViewById(R.id.score);
        name = (InputWithImage) view.findViewById(R.id.name);
        name.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Returning true only when the form completes consumes the action; otherwise
                    // false leaves the done action to the editor's default handling.
                    if (PreferencesUtils.checkAllContestTypeConfigDone(getActivity())) {
                        formCompleted();
                        return true;
                    }
                }
                return false;
            }
        });

        date.initFromPrefAndWatcher(null);
        score.initFromPrefAndWatcher("PREF_CONTEST_TYPESCORE");
        name.initFromPrefAndWatcher("PREF_USER_NAME");

        score.setDataChangeListener(fieldChangeListener);
        date.setDataChangeListener(fieldChangeListener);
        name.setDataChangeListener(fieldChangeListener);

        imagesInit();
    }

    private void initFabButton() {
        fabButton = (FABState) getActivity().findViewById(R.id.fab);
        fabButton.setOnClickListener(getFabClickListener());
    }

    private void formCompleted() {
        // An activity that implements the listener gets the callback; otherwise the fragment's own
        // empty hook is called, which a subclass can override.
        if (getActivity() instanceof OnContestFormConfigListener) {
            ((OnContestFormConfigListener) getActivity()).onContestFormConfigDone();
        } else {
            onContestFormConfigDone();
        }
        ensureExamNotification();

        fabButton.hide();
        endFieldEdition();
    }

    /**
     * Empty hook, used only when the host activity does not implement OnContestFormConfigListener.
     */
    public void onContestFormConfigDone() {

    }

    private View.OnClickListener getFabClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferencesUtils.checkAllContestTypeConfigDone(getActivity())) {
                    formCompleted();
                }
            }
        };
    }

    /**
     * Moves focus from the name field to its parent view, then hides the soft keyboard using the
     * name field's window token.
     */
    private void endFieldEdition() {
        //Remove cursor focus
        name.clearFocus();
        ((View) name.getParent()).requestFocus();

        //Hide keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
    }

    /**
     * Tints all three icons with the theme's primary color, and SRC_IN keeps each icon's shape
     * while replacing its color. The date and name icons are inflated as vectors through MrVector,
     * while the score icon is loaded with ResourcesCompat against the current theme.
     */
    private void imagesInit() {
        int gakPrimaryColor = GAK_ResourcesHelper.GAKColorPrimary(getActivity().getTheme());
        PorterDuffColorFilter appPrimaryColorFilter = new PorterDuffColorFilter(gakPrimaryColor, PorterDuff.Mode.SRC_IN);
        setVectorImageColored(date, R.drawable.ic_event, appPrimaryColorFilter);
        setVectorImageColored(name, R.drawable.ic_name, appPrimaryColorFilter);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_score, getContext().getTheme());
        drawable.setColorFilter(appPrimaryColorFilter);
        score.setImage(drawable);
    }

    private void setVectorImageColored(InputWithImage container, int vectorImageResId, PorterDuffColorFilter appPrimaryColor) {
        Drawable image = MrVector.inflate(getResources(), vectorImageResId);
        image.setColorFilter(appPrimaryColor);
        container.setImage(image);
    }

    /**
     * A null state takes the check state off the button while the configuration is incomplete.
     */
    private void checkAllConfigDone() {
        if (PreferencesUtils.checkAllContestTypeConfigDone(getActivity())) {
            fabButton.setState(GAK_ButtonState.Check);
        } else {
            fabButton.setState(null);
        }
    }

    private void ensureExamNotification() {
        // Started on every completion, with the generic init-or-update exam notification action
        // addressed to this app's notification service.
        Intent intentService = new Intent(getActivity(), EnglishTestsNotificationService.class);
        intentService.setAction("com.garrino.genericak.ACTION_INIT_OR_UPDATE_EXAM_NOTIFICATION");
        getActivity().startService(intentService);
    }

    /**
     * Host activities implement this to learn that the form was completed.
     */
    public interface OnContestFormConfigListener {
        void onContestFormConfigDone();
    }
}
