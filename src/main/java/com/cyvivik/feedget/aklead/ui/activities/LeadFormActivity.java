/*
 * Loads a lead form in the background, shows it, and hands validation and Facebook prefill to
 * LeadOperationService, whose results come back through a local broadcast receiver. The form
 * appears either as one LeadFormFragment (NORMAL mode) or as a tabbed, swipeable step pager (STEP
 * mode). bindView chooses STEP whenever the layout holds both the pager and its indicator. A
 * ViewAnimator switches between the loading, form and save-success pages. The form, mode, current
 * step and furthest step reached are saved across recreation, so a recreated activity shows the
 * saved form instead of loading it again.
 */
package com.cyvivik.feedget.aklead.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ViewAnimator;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.io.BasicContent;
import com.cyvivik.feedget.aklead.io.LeadOperationResponse;
import com.cyvivik.feedget.aklead.loaders.LeadFormLoader;
import com.cyvivik.feedget.aklead.models.LeadForm;
import com.cyvivik.feedget.aklead.receivers.LeadOperationReceiver;
import com.cyvivik.feedget.aklead.services.LeadOperationService;
import com.cyvivik.feedget.aklead.ui.adapters.StepPagerAdapter;
import com.cyvivik.feedget.aklead.ui.fragments.LeadFormFragment;
import com.cyvivik.feedget.aklead.ui.fragments.LeadFormStepFragment;
import com.cyvivik.feedget.aklead.ui.views.blockable.BlockableTabPageIndicator;
import com.cyvivik.feedget.aklead.ui.views.blockable.BlockableViewPager;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Default LeadFormActivity to display lead form fragment <br/>
 * <p/>
 * It will display progress about form loading and saving, messages about succes or error.<br/>
 * Just launch the activity class and send the parameters specified at the keys EXTRA_* <br/>
 */
public class LeadFormActivity extends AppCompatActivity implements LeadFormLoader.LeadFormLoaderListener, LeadFormFragment.LeadFormFragmentListener, BlockableViewPager.OnPageChangeListener, LeadOperationReceiver.LeadOperationReceiverListener {
    /**
     * Both extras are read in initArgsWithStartIntent: the country identifier goes to
     * LeadFormLoader and the old email goes to the save request.
     */
    public static final String EXTRA_COUNTRY_IDENTIFIER = "com.cyvivik.feedget.aklead.EXTRA_COUNTRY_IDENTIFIER";
    public static final String EXTRA_OLD_EMAIL = "com.cyvivik.feedget.aklead.EXTRA_OLD_EMAIL";

    private static final String TAG = LeadFormActivity.class.getSimpleName();
    /**
     * Read once when the class is initialized; it only gates debug logging in this class.
     */
    public static boolean DEBUG_MODE = LeadEngine.getDebugMode();
    private static final String STATE_FORM = "com.cyvivik.feedget.aklead.STATE_FORM";
    private static final String STATE_MODE = "com.cyvivik.feedget.aklead.STATE_MODE";
    private static final String STATE_CURRENT_STEP = "com.cyvivik.feedget.aklead.STATE_CURRENT_STEP";
    private static final String STATE_CURRENT_MAX_STEP = "com.cyvivik.feedget.aklead.STATE_CURRENT_MAX_STEP";

    public static final String[][] STEP_SECTIONS_DISPLAYED = new String[][]{{"birthday-section"}, {"location-section", "status-section"}, {"email-section", "newsletter-section"}};

    protected LeadForm mForm;
    protected LeadFormFragment mSingleFragment;
    protected StepPagerAdapter mPagerAdapter;
    protected ViewAnimator mAnimator;
    protected LocalBroadcastManager mLocalBroadcastManager;
    protected LeadOperationReceiver mLeadOperationReceiver;
    private LeadFormLoader mFormLoader;

    protected String mOldEmail;
    protected String mCountryIdentifier;
    /**
     * Starts as NORMAL and may be restored from the bundle, but bindView replaces it with STEP
     * whenever the pager views exist.
     */
    protected LeadFormActitityMode mMode = LeadFormActitityMode.NORMAL;

    protected BlockableViewPager mViewPager;
    protected BlockableTabPageIndicator mTabIndicator;

    /**
     * boolean to know if dispatchPage changes is called because state change or by other state change
     */
    private boolean mNeedDispatchStepChanged = false;
    /**
     * Previous ViewPager scroll state (0 idle, 1 dragging, 2 settling), recorded so that reaching
     * idle can be told apart by what came before.
     */
    private int mViewPagerLastScrollState = 0;
    /**
     * Index of the step shown in STEP mode; NORMAL mode always keeps it at 0.
     */
    protected int mCurrentStep = 0;
    /**
     * Furthest step the user has reached; onDisplayNextStep only raises it, and it is passed to
     * the indicator as its maximum reachable page.
     */
    protected int mCurrentMax = 0;

    /**
     * The ordinal of this enum is what gets stored in the saved state bundle.
     */
    public static enum LeadFormActitityMode {
        NORMAL, STEP;
    }

    /**
     * Each ordinal must equal the index of a child in the lead_animator ViewAnimator (LOADING 0,
     * FORM 1, SAVE_SUCCESS 2), because showAnimatorPage moves by the difference between the
     * ordinal and the displayed child.
     */
    protected static enum AnimatorState {
        LOADING, FORM, SAVE_SUCCESS
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Launch extras are read on every creation, including recreation, because they are not
        // part of the saved state.
        initArgsWithStartIntent();

        if (savedInstance != null) {
            mForm = savedInstance.getParcelable(STATE_FORM);
            // Any stored value other than STEP's ordinal falls back to NORMAL.
            int mode = savedInstance.getInt(STATE_MODE, LeadFormActitityMode.NORMAL.ordinal());
            mMode = mode == LeadFormActitityMode.STEP.ordinal() ? LeadFormActitityMode.STEP : LeadFormActitityMode.NORMAL;
            mCurrentStep = savedInstance.getInt(STATE_CURRENT_STEP, mCurrentStep);
            mCurrentMax = savedInstance.getInt(STATE_CURRENT_MAX_STEP, mCurrentMax);
        }

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLeadOperationReceiver = new LeadOperationReceiver();

        // Operation results are delivered through a local broadcast between onCreate and
        // onDestroy, so a save or fill that ends while the activity is stopped still reaches
        // these callbacks.
        mLocalBroadcastManager.registerReceiver(mLeadOperationReceiver, LeadOperationReceiver.getIntentFilter());
        mLeadOperationReceiver.setListener(this);

        // The layout must be set before bindView, since bindView looks its views up by id.
        setContentView(getContentLayoutId());

        // bindView may switch the mode to STEP, so the branch below and every later mode check see
        // the mode taken from the layout.
        bindView();

        /**
         * Check if form is already set
         */
        if (mForm == null) {
            // The reference is kept only so that onDestroy can cancel the task; the result arrives
            // in onFormLoaderEnd.
            LeadFormLoader task = new LeadFormLoader(this, mCountryIdentifier, this);
            mFormLoader = task;
            // From API 11 the thread pool executor is requested explicitly so the load runs
            // alongside other AsyncTasks; older versions fall back to plain execute.
            if (Build.VERSION.SDK_INT >= 11)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                task.execute();
        } else {
            // A restored form is shown directly, without reloading it.
            displayCurrentForm();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Without a pager (NORMAL mode) the hook receives -1; otherwise it receives the restored
        // or current step.
        if (mViewPager == null) {
            onDisplayFormAtPosition(-1);
        } else {
            onDisplayFormAtPosition(mCurrentStep);
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(false) asks the task to stop without interrupting a running background thread.
        if (mFormLoader != null) {
            mFormLoader.cancel(false);
        }
        if (mLocalBroadcastManager != null && mLeadOperationReceiver != null) {
            // Unregistering and clearing the listener stop later broadcasts from calling back into
            // this destroyed activity.
            mLocalBroadcastManager.unregisterReceiver(mLeadOperationReceiver);
            mLeadOperationReceiver.setListener(null);
        }
        super.onDestroy();
    }

    protected int getContentLayoutId() {
        return R.layout.activity_lead_form;
    }

    protected void bindView() {
        mAnimator = (ViewAnimator) findViewById(R.id.lead_animator);
        // Shows the loading page as soon as the animator is found; the layout must contain
        // lead_animator, or showAnimatorPage fails on a null animator.
        showAnimatorPage(AnimatorState.LOADING);

        mViewPager = (BlockableViewPager) findViewById(R.id.lead_form_pager);
        mTabIndicator = (BlockableTabPageIndicator) findViewById(R.id.lead_form_indicator);

        // Both views must be present; if either one is missing, the adapter stays null and the
        // mode stays as restored or defaulted.
        if (mViewPager != null && mTabIndicator != null) {
            /**
             * If there is a viewpager we use the STEP mode
             */
            mMode = LeadFormActitityMode.STEP;
            mPagerAdapter = new StepPagerAdapter(this);
            mViewPager.setAdapter(mPagerAdapter);
            mTabIndicator.setBlockableViewPager(mViewPager);
        }
    }

    protected void initArgsWithStartIntent() {
        Intent launchIntent = getIntent();

        if (launchIntent != null) {
            mOldEmail = launchIntent.getStringExtra(EXTRA_OLD_EMAIL);
            mCountryIdentifier = launchIntent.getStringExtra(EXTRA_COUNTRY_IDENTIFIER);
        }
    }

    /**
     * Works only in NORMAL mode and returns null otherwise. A fragment restored under its tag is
     * reused and given the current form; otherwise a new one is added to R.id.content.
     */
    protected LeadFormFragment getAndAddFragment() {
        LeadFormFragment fragment = null;
        FragmentManager fm = getSupportFragmentManager();
        if (mMode == LeadFormActitityMode.NORMAL) {
            fragment = (LeadFormFragment) fm.findFragmentByTag(LeadFormFragment.TAG);
            if (fragment == null) {
                fragment = LeadFormFragment.newInstance(mForm);
                // commitAllowingStateLoss lets the add go through even when the loader callback
                // arrives after the instance state has been saved.
                getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, LeadFormFragment.TAG).commitAllowingStateLoss();
            } else {
                fragment.setForm(mForm);
            }
        }

        return fragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The form is parcelled so that a recreated activity skips the loader and shows it
        // straight away.
        outState.putParcelable(STATE_FORM, mForm);
        outState.putInt(STATE_MODE, mMode.ordinal());
        outState.putInt(STATE_CURRENT_STEP, mCurrentStep);
        outState.putInt(STATE_CURRENT_MAX_STEP, mCurrentMax);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // If the parent activity belongs to another task, the back stack is rebuilt;
                // otherwise the existing parent is brought back by clearing the activities above
                // it.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    navigateUpRecreatingBackStack();
                } else {
                    upIntent = addParentExtrasAndGetIntent(upIntent);
                    navigateUpTo(this, upIntent);
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    protected void navigateUpTo(Activity activity, Intent upIntent) {
        // CLEAR_TOP removes the activities above an existing parent instance, and finish closes
        // this activity as well.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(upIntent);
        activity.finish();
    }

    protected void navigateUpRecreatingBackStack() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent = addParentExtrasAndGetIntent(upIntent);
        TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
    }

    /**
     * Returns the intent unchanged; both Up paths pass their parent intent through here before
     * starting it.
     */
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        return parentIntent;
    }

    //	=================================== Form Loader job ===========================

    @Override
    public void onFormLoaderEnd(LeadForm form) {
        // The loaded form is kept in mForm, so later saves of the instance state carry it.
        mForm = form;
        displayCurrentForm();
    }

    protected LeadFormFragment getCurrentFormFragment() {
        // In NORMAL mode this returns the single fragment; in STEP mode it asks the adapter for
        // the item at the current step, or returns null when there is no adapter.
        return mMode == LeadFormActitityMode.NORMAL ? mSingleFragment : mPagerAdapter != null ? (LeadFormFragment) mPagerAdapter.getItem(mCurrentStep) : null;
    }

    protected void displayForm() {
        if (mMode == LeadFormActitityMode.NORMAL) {
            // A single-page form has only step 0.
            mCurrentStep = 0;
            mSingleFragment = getAndAddFragment();
        }
    }

    //    =================================== DISPLAY METHODS ===========================

    protected void displayCurrentForm() {
        // The animator switches to the form page before its content is filled, whichever mode is
        // active.
        showAnimatorPage(AnimatorState.FORM);
        if (mMode == LeadFormActitityMode.NORMAL) {
            displayForm();
        } else {
            displayPagerView();
        }
    }

    protected void onDisplayFormAtPosition(int position) {
        // Only logs here; onStart, onDisplayNextStep and dispatchPageChanged call it whenever the
        // displayed step is set or changes.
        if (DEBUG_MODE)
            Log.d(TAG, "onDisplayFormAtPosition() position=" + position);
    }

    @Override
    public void onFacebookSessionSet(String sessionToken, LeadForm form) {
        // Ignored unless both the token and the form are present. The fill result comes back in
        // onTaskRequestFacebookGraphFillFormEnd, which hides the progress indicator shown here.
        if (!TextUtils.isEmpty(sessionToken) && form != null) {
            Intent intentService = new Intent(this, LeadOperationService.class);
            intentService.setAction("com.cyvivik.feedget.aklead.services.ACTION_FILL_FORM_WITH_FACEBOOK_GRAPH");
            intentService.putExtra("com.cyvivik.feedget.aklead.services.EXTRA_USER_TOKEN", sessionToken);
            intentService.putExtra("com.cyvivik.feedget.aklead.services.EXTRA_USER_FORM", form);
            ComponentName serviceName = startService(intentService);
            // startService returns null when the service cannot be resolved, so a missing manifest
            // entry surfaces here as an exception.
            if (serviceName == null) {
                throw new IllegalStateException("LeadOperationService Service can't be found, don't forget to define the service in your manifest !");
            }
            setSupportProgressBarIndeterminateVisibility(true);
        }
    }

    @Override
    public void onDisplayNextStep(int position) {
        // Advances only in STEP mode, with a loaded form and a pager, and never past the last
        // step. Example: with 3 steps, position 1 moves to step 2 and raises the maximum to 2 if
        // it was lower, while position 2 is ignored.
        if (mMode == LeadFormActitityMode.STEP && mForm != null && position < (mForm.getSteps().size() - 1) && mViewPager != null) {
            mCurrentStep = position + 1;
            mCurrentMax = mCurrentStep > mCurrentMax ? mCurrentStep : mCurrentMax;

            mTabIndicator.setCurrentItem(mCurrentStep);
            mTabIndicator.setCurrentMaxPage(mCurrentMax);
            onDisplayFormAtPosition(mCurrentStep);
        }
    }


    @Override
    public void onValidateForm(LeadForm form) {
        /* Start the save service */
        Intent intentService = new Intent(this, LeadOperationService.class);
        // The old email is null when the launch intent had no EXTRA_OLD_EMAIL.
        intentService.putExtra("com.cyvivik.feedget.aklead.services.EXTRA_USER_FORM", form);
        intentService.putExtra("com.cyvivik.feedget.aklead.services.EXTRA_OLD_EMAIL", mOldEmail);
        intentService.setAction("com.cyvivik.feedget.aklead.services.ACTION_SAVE_USER");

        ComponentName serviceName = startService(intentService);
        if (serviceName == null) {
            throw new IllegalStateException("LeadOperationService Service can't be found, don't forget to define the service in your manifest !");
        }

        // The loading page stays visible until onTaskSaveUserStateEnd shows either the success
        // page or the form again.
        showAnimatorPage(AnimatorState.LOADING);
    }

    /**
     * Used by the successful facebook json to fill automatic field only<br/>
     * <p/>
     * Can be reused in some view (FB steps)
     */
    public void updateCurrentForm(LeadForm form) {
        // Replaces the form and redraws it; in STEP mode the current step and maximum are kept and
        // reapplied by displayPagerView.
        mForm = form;
        displayCurrentForm();
    }

    protected void displayPagerView() {
        if (mForm != null) {
            // Needs the adapter and pager views created in bindView. Setting the adapter on the
            // pager again makes the pages rebuild around the new form.
            mPagerAdapter.setLeadForm(mForm);
            mViewPager.setAdapter(mPagerAdapter);
            mTabIndicator.notifyDataSetChanged();
            // need to reset because if a form is reloaded the ViewPagerIndicator is recreated and not worrying about thoses values
            mTabIndicator.setOnPageChangeListener(this);
            mTabIndicator.setCurrentItem(mCurrentStep);
            mTabIndicator.setCurrentMaxPage(mCurrentMax);
        }
    }

    //		=============================OnPageChangeListener=====================================


    @Override
    public void onPageScrollStateChanged(int state) {

        // If idle (0) after dragging (1) or settling (2), dispatch the page change if not already done
        if (mNeedDispatchStepChanged && state == 0) {
            // Dispatches only when a selection flagged by onPageSelected is followed by idle
            // directly after dragging or settling; the flag is cleared on every state change.
            if (mViewPagerLastScrollState == 1 || mViewPagerLastScrollState == 2)
                dispatchPageChanged(mViewPager.getCurrentItem());
        }

        mNeedDispatchStepChanged = false;
        mViewPagerLastScrollState = state;
    }

    /**
     * A move forward is accepted only if the step being left passes checkFormValidity; a move back
     * is always accepted. Example: swiping from step 0 to 1 with invalid fields keeps mCurrentStep
     * at 0 and caps the indicator's maximum at 0.
     */
    protected void dispatchPageChanged(int newPosition) {

        int oldPosition = mCurrentStep;

        if (newPosition > mCurrentStep) {
            LeadFormStepFragment mCurrent = (LeadFormStepFragment) mPagerAdapter.getFragment(mCurrentStep);

            // If not valid revert displayment
            if (mCurrent != null && !mCurrent.checkFormValidity()) {
                mTabIndicator.setCurrentMaxPage(mCurrentStep);
                mTabIndicator.setCurrentItem(mCurrentStep);
            } else {
                mCurrentStep = newPosition;
            }
        } else {
            mCurrentStep = newPosition;
        }

        // The position hook fires only when the step actually changed.
        if (oldPosition != mCurrentStep)
            onDisplayFormAtPosition(mCurrentStep);

        if (mForm == null) {

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // NOTHING TO DO HERE
    }

    @Override
    public void onPageSelected(int position) {
        // Only sets a flag; the step change is handled once the scroll settles, in
        // onPageScrollStateChanged.
        mNeedDispatchStepChanged = true;
    }

    protected void showAnimatorPage(AnimatorState pageIndex) {
        // Steps one child at a time by the signed distance from the displayed child to the target.
        // Example: with SAVE_SUCCESS (2) shown, asking for LOADING (0) gives -2, so showPrevious
        // runs twice.
        int nbMove = pageIndex.ordinal() - mAnimator.getDisplayedChild();
        int i = nbMove;
        while (i != 0) {
            if (i < 0) {
                mAnimator.showPrevious();
                i += 1;
            } else if (i > 0) {
                mAnimator.showNext();
                i -= 1;
            }
        }
    }

    // ==================== LeadOperation Service Callback ============================

    @Override
    public void onTaskGetUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response) {
    }

    @Override
    public void onTaskSaveUserStateEnd(LeadOperationService.LeadOperationStatus status, String userEmail, LeadOperationResponse response) {
        if (DEBUG_MODE)
            Log.d(TAG, "onTaskSaveUserStateEnd() status=" + status.value() + " userEmail=" + userEmail + " response=" + response);
        // Success shows the success page. Any other status returns to the form so the user can
        // correct it.
        if (status == LeadOperationService.LeadOperationStatus.SUCCES) {
            showAnimatorPage(AnimatorState.SAVE_SUCCESS);
        } else {

            showAnimatorPage(AnimatorState.FORM);

            boolean alreadyExist = false;

            if (response != null) {
                // The content is cast to BasicContent. A value equal to "alreadyExist", ignoring
                // case, shows the duplicate-user alert in place of the generic error handling.
                BasicContent content = (BasicContent) response.getContent();

                if (content != null && content.getValue().equalsIgnoreCase("alreadyExist")) {
                    alreadyExist = true;
                    Crouton.makeText(this, R.string.lead_form_save_duplicate_user_messsage, Style.ALERT).show();
                }
            }

            if (!alreadyExist)
                displayOperationBasicError(status, response);
        }
    }

    @Override
    public void onTaskRequestFacebookGraphFillFormEnd(LeadOperationService.LeadOperationStatus status, LeadOperationResponse response) {
        if (DEBUG_MODE)
            Log.d(TAG, "onTaskRequestFacebookGraphFillFormEnd() status=" + status.value() + " response=" + response);

        // The progress indicator started by onFacebookSessionSet is hidden whatever the outcome.
        setSupportProgressBarIndeterminateVisibility(false);

        // Needs a SUCCES status, a true web-service status and non-null content, which is then
        // cast to LeadForm and redrawn through updateCurrentForm.
        if (status == LeadOperationService.LeadOperationStatus.SUCCES && response != null && response.getWsStatus() && response.getContent() != null) {
            LeadForm form = (LeadForm) response.getContent();

            if (form != null) {
                updateCurrentForm(form);
                Crouton.makeText(this, R.string.lead_ws_facebook_fill_correctly, Style.CONFIRM).show();
            }
        } else {
            displayOperationBasicError(status, response);
        }
    }

    /**
     * Display basic error for a Lead operation service result
     */
    protected void displayOperationBasicError(LeadOperationService.LeadOperationStatus status, LeadOperationResponse response) {

        // Only WS_ERROR shows a message to the user, the generic alert. BAD_PARAMETERS only logs,
        // and only in debug mode; SUCCES and any other status do nothing.
        switch (status) {
            case SUCCES:
                break;
            case BAD_PARAMETERS:
                if (DEBUG_MODE) {
                    Log.e(TAG, "BAD_PARAMETERS WS can't be called because needed parameters are missing");
                }
                break;
            case WS_ERROR:
                if (DEBUG_MODE) {
                    if (response == null) {
                        Log.e(TAG, "WS ERROR response is null impossible to read WS response");
                    } else {
                        Log.e(TAG, "WS ERROR status=" + response.getWsStatus() + " errorCode=" + response.getErrorCode() + " errorMessage=" + response.getErrorMessage());

                        if (response.getContent() instanceof BasicContent) {
                            BasicContent basic = (BasicContent) response.getContent();
                            if (basic != null) {
                                // Builds one debug line listing the missing, invalid and unknown
                                // field names, each followed by a comma. Example: missing
                                // {"email"} gives "Missing fields :  email,".
                                StringBuilder builder = new StringBuilder();
                                if (basic.getMissing() != null) {
                                    builder.append("Missing fields : ");
                                    for (int i = 0; i < basic.getMissing().length; i++) {
                                        builder.append(" ").append(basic.getMissing()[i]).append(",");
                                    }
                                }
                                if (basic.getInvalid() != null) {
                                    builder.append("\nInvalid fields : ");
                                    for (int i = 0; i < basic.getInvalid().length; i++) {
                                        builder.append(" ").append(basic.getInvalid()[i]).append(",");
                                    }
                                }
                                if (basic.getUnknow() != null) {
                                    builder.append("\nUnknow fields : ");
                                    for (int i = 0; i < basic.getUnknow().length; i++) {
                                        builder.append(" ").append(basic.getUnknow()[i]).append(",");
                                    }
                                }

                                Log.e(TAG, "WS ERROR basic content error=" + builder.toString());
                            }
                        }
                    }
                }
                Crouton.makeText(this, R.string.lead_ws_app_generic_error, Style.ALERT).show();
                break;
            default:
                break;
        }
    }
}
