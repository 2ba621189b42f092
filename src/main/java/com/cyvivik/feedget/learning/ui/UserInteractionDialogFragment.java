/*
 * Shows a non-cancelable confirmation dialog built from a ContentAccessUserInteraction, with its
 * title, message and button labels resolved to string resources through Utils.getStringResId. The
 * static showDialog methods reuse a fragment already registered under TAG, refreshing its
 * interaction and content object, or create one through newInstance, which stores both as
 * parcelable arguments that onCreate reads back through init. When a button is pressed, the target
 * fragment receives the matching action Bundle and its position in the action list, and then the
 * dialog dismisses itself. A target fragment implementing the nested contract must be set before
 * any button is pressed.
 */
package com.cyvivik.feedget.learning.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessUserInteraction;
import com.cyvivik.feedget.learning.utils.Utils;

public class UserInteractionDialogFragment extends SimpleDialogFragment{

    /**
     * Callback for the target fragment: it gets the content object, the chosen action Bundle and
     * that action's index in the interaction's action list.
     */
    public interface UserInteractionDialogFragmentContract{

        void onUserConfirmAction(ContentAccessObject contentObject, Bundle action, int actionIndex);

    }

    public static final String TAG = UserInteractionDialogFragment.class.getSimpleName();
    public static final boolean DEBUG_MODE = false;

    public static final String EXTRA_USER_INTERACTION = "com.cyvivik.garrino.codedelaroute.EXTRA_USER_INTERACTION";
    public static final String EXTRA_CONTENT_OBJECT = "com.cyvivik.garrino.codedelaroute.EXTRA_CONTENT_OBJECT";

    public static final int REQUEST_CONFIRMATION = 140107;

    ContentAccessObject mContentObject;
    ContentAccessUserInteraction mUserInteraction;

    /**
     * Resolves the fragment's host activity and delegates to the activity overload. It returns
     * null when the fragment is null, detached or has no activity, so callers must null-check the
     * result.
     */
    public static UserInteractionDialogFragment showDialog(Fragment source, ContentAccessUserInteraction userInteraction, ContentAccessObject contentObject) {
        if (source == null || source.isDetached()){
            return null;
        }
        FragmentActivity activity = source.getActivity();
        if (activity != null){
            return showDialog(activity, userInteraction, contentObject);
        }
        return null;
    }

    public static UserInteractionDialogFragment showDialog(FragmentActivity source, ContentAccessUserInteraction userInteraction, ContentAccessObject contentObject) {
        if (source == null){
            return null;
        }
        FragmentManager fm = source.getSupportFragmentManager();

        // Lookup by TAG lets an existing dialog in this fragment manager be reused rather than
        // creating a second one.
        UserInteractionDialogFragment instance = (UserInteractionDialogFragment) fm.findFragmentByTag(TAG);

        if (instance == null){
            instance = newInstance(userInteraction, contentObject);
            // Non-cancelable, so back press or an outside touch does not close it and the user
            // must pick one of the action buttons.
            instance.setCancelable(false);
        }
        else{
            // A reused instance keeps its original arguments Bundle, and only the fields are
            // replaced. If the fragment is recreated, onCreate restores the values from those
            // original arguments.
            instance.setUserInteraction(userInteraction);
            instance.setContentObject(contentObject);
        }

        // When the activity is finishing or the instance is already added, nothing is shown and
        // null is returned. A reused instance still has its fields replaced by the branch above in
        // that case.
        if (!source.isFinishing() && !instance.isAdded() && !instance.isDetached()){
            instance.show(fm, TAG);
        }
        else{
            return null;
        }

        return instance;

    }


    /**
     * Both objects go into the arguments so they survive recreation. Passing null for either makes
     * init throw when onCreate runs.
     */
    public static UserInteractionDialogFragment newInstance(ContentAccessUserInteraction userInteraction, ContentAccessObject contentObject) {
        UserInteractionDialogFragment instance = new UserInteractionDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_USER_INTERACTION, userInteraction);
        args.putParcelable(EXTRA_CONTENT_OBJECT, contentObject);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        init(arguments);
    }

    /**
     * With a non-null Bundle, a missing interaction or content object throws
     * IllegalArgumentException. A null Bundle is accepted and leaves the fields as they were, for
     * example as set through the setters.
     */
    protected void init(Bundle arguments){
        if (arguments != null){
            mUserInteraction = arguments.getParcelable(EXTRA_USER_INTERACTION);
            if (mUserInteraction == null){
                throw new IllegalArgumentException("The "+UserInteractionDialogFragment.class.getSimpleName()+" must be created using the method newInstance, in order to have a userInteraction ("+EXTRA_USER_INTERACTION+")");
            }
            mContentObject = arguments.getParcelable(EXTRA_CONTENT_OBJECT);
            if (mContentObject == null){
                throw new IllegalArgumentException("The "+UserInteractionDialogFragment.class.getSimpleName()+" must be created using the method newInstance, in order to have a contentObject ("+EXTRA_CONTENT_OBJECT+")");
            }
        }
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // Title and message are resource names, resolved against the activity's resources each
        // time the dialog is built.
        builder.setTitle(Utils.getStringResId(getActivity(), mUserInteraction.getTitle()));
        builder.setMessage(Utils.getStringResId(getActivity(), mUserInteraction.getMessage()));
        int index = 0;
        // Up to three actions are mapped to the positive, neutral and negative buttons
        for (final Bundle action : mUserInteraction.getActions()) {
            // Each action Bundle carries its own button label under EXTRA_INTERACTION_TITLE,
            // resolved the same way as the title.
            String buttonTitle = action.getString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE);
            if (index == 0){
                builder.setPositiveButton(Utils.getStringResId(getActivity(), buttonTitle), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback runs before dismiss, so getTargetFragment is still reached
                        // while the dialog is attached.
                        validateButton(action);
                        dismiss();
                    }
                });
            }else if (index == 1){
                builder.setNeutralButton(Utils.getStringResId(getActivity(), buttonTitle), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validateButton(action);
                        dismiss();
                    }
                });
            }else if (index == 2){
                builder.setNegativeButton(Utils.getStringResId(getActivity(), buttonTitle), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validateButton(action);
                        dismiss();
                    }
                });
            }
            index++;
        }

        return builder;
    }

    /**
     * Used by showDialog to refresh a reused instance; it changes the field only, not the
     * arguments.
     */
    protected void setUserInteraction(ContentAccessUserInteraction userInteraction) {
        mUserInteraction = userInteraction;
    }

    protected void setContentObject(ContentAccessObject contentObject) {
        mContentObject = contentObject;
    }

    /**
     * The index passed on comes from indexOf on the current action list. For example, the neutral
     * button's Bundle at position 1 yields 1.
     */
    protected void validateButton(Bundle action){
        UserInteractionDialogFragmentContract contract = getContract();
        ContentAccessUserInteraction.ContentAccessUserInterractionAction actionType = ContentAccessUserInteraction.ContentAccessUserInterractionAction.fromInt(action.getInt(ContentAccessUserInteraction.EXTRA_INTERACTION_ACTION));
        contract.onUserConfirmAction(mContentObject, action, mUserInteraction.getActions().indexOf(action));
    }

    /**
     * Throws IllegalStateException when no target fragment is set or the target does not implement
     * the contract. A missing target therefore surfaces on the first button press, not when the
     * dialog is shown.
     */
    protected UserInteractionDialogFragmentContract getContract() {
        Fragment targetFrag = getTargetFragment();
        if (targetFrag == null){
            throw new IllegalStateException("The "+UserInteractionDialogFragment.class.getSimpleName()+" must be created with a TargetFragment");
        }
        if (!(targetFrag instanceof UserInteractionDialogFragmentContract)){
            throw new IllegalStateException("The target fragment "+targetFrag.getClass().getSimpleName()+" must implement "+UserInteractionDialogFragmentContract.class.getSimpleName());
        }
        return (UserInteractionDialogFragmentContract) targetFrag;
    }

}
