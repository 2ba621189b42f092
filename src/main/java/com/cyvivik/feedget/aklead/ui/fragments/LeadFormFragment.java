package com.cyvivik.feedget.aklead.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadDateField;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadForm;
import com.cyvivik.feedget.aklead.models.LeadSection;
import com.cyvivik.feedget.aklead.services.LeadOperationService;
import com.cyvivik.feedget.aklead.ui.dialogs.DatePickerDialogFragment;
import com.cyvivik.feedget.aklead.ui.views.LeadFieldWrapper;
import com.cyvivik.feedget.aklead.ui.views.LeadSectionViewWrapper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Displays an entry form containing a main description and some lines of entry.
 * <p/>
 * Activities containing this fragment MUST implement the {@link LeadFormFragmentListener} interface.
 */
public class LeadFormFragment extends GenericFragment implements View.OnClickListener, LeadSectionViewWrapper.OnLeadSectionListener,
		DatePickerDialogFragment.DatePickerDialogFragmentContract {

	@SuppressWarnings("unused")
    public static final String TAG = LeadFormFragment.class.getSimpleName();
    @SuppressWarnings("unused")
    public static boolean DEBUG_MODE = LeadEngine.getDebugMode();

	/** Bundle key for the form stored inside the bundle */
    protected static final String EXTRA_FORM = "com.cyvivik.feedget.aklead.EXTRA_FORM";
	/** Bundle key for the facebook fill required state stored inside the bundle */
    protected static final String STATE_FACEBOOK_FILL_REQUIRED = "com.cyvivik.feedget.aklead.STATE_FACEBOOK_FILL_REQUIRED";

	/** Main view of this fragment */
	protected View mFormView;
	/** Container view of all form fields */
	protected ViewGroup mFormContent;
	/** Root view of all facebook buttons */
	protected LinearLayout mFacebookContent;
	/** Facebook button presenting in this view */
	protected Button mFacebookLogin;
	/** Button that the user needs to click to validate all its datas */
	protected Button mValidateButton;
	/** The current form held by this fragment containing all its datas */
	protected LeadForm mForm;
	/** Contains all the wrappers around all the sections views */
	protected ArrayList<LeadSectionViewWrapper> mSectionsWrappers;
	/** Indicates if we should show the Facebook login or if we should make this disappear */
	protected boolean mDisplayFacebookLogin = true;
	/** Indicates if the user ask to reload its profile datas from Facebook */
	protected boolean mFacebookFillRequired = false;

	/**
	 * The callback method called from the Facebook registered callback when a
	 * status change happens (for example, when logging in or out).
	 */
	private final Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Creates a new instance of a {@link LeadFormFragment} and returns it.
	 *
	 * @param form The form prefilled by the user's datas
	 *
     * @return The {@link LeadFormFragment} instantiated view
	 */
	public static LeadFormFragment newInstance(LeadForm form) {
		// Create a new LeadFormFragment
        LeadFormFragment frag = new LeadFormFragment();
		// Add its the mForm associated object
		Bundle bundle = new Bundle();
		// The form is stored as a parcelable argument so the framework can recreate the fragment
		// with it. onCreate reads it back when no saved form exists.
		bundle.putParcelable(LeadFormFragment.EXTRA_FORM, form);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved form takes precedence over the arguments, so the user's input survives
		// recreation instead of reverting to the form given to newInstance.
		if (savedInstanceState != null) {
			// Retrieve the form from the saved instances
			mForm = savedInstanceState.getParcelable(EXTRA_FORM);
            // Retrieve the save state of the Facebook fill required
            mFacebookFillRequired = savedInstanceState.getBoolean(LeadFormFragment.STATE_FACEBOOK_FILL_REQUIRED, false);
		}
		// The arguments are used when there is no saved state or it held no form. A fragment
		// created without arguments keeps a null form, and buildFormView then adds nothing.
		if (mForm == null) {
			// Retrieve arguments
			Bundle arguments = getArguments();
			if (arguments != null) {
				mForm = arguments.getParcelable(EXTRA_FORM);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFormView = inflater.inflate(getContentLayoutId(), container, false);
		mFormContent = (ViewGroup) mFormView.findViewById(R.id.content);
		mFacebookContent = (LinearLayout) mFormView.findViewById(R.id.faceboook_content);
		mFacebookLogin = (Button) mFormView.findViewById(R.id.facebook_login_button);
		// The login button is looked up and wired before the visibility check, so every layout
		// must provide facebook_login_button even when Facebook login is hidden.
		mFacebookLogin.setOnClickListener(this);

        // The key hash is logged in debug mode only. This is the value Facebook asks for when
        // registering the app's signing key.
        if(DEBUG_MODE) Log.d(TAG, "Debug Hash Key : " + getAppKeyHash());

		// Manages facebook case
		if (!mDisplayFacebookLogin && (mFacebookContent != null)) {
            // Hide the facebook content
			mFacebookContent.setVisibility(View.GONE);
        } else {
			// Restores the facebook session
			Session session = Session.getActiveSession();
			// A session is restored from saved state only when none is active, so an already
			// active session is reused as it is.
			if ((session == null) && (savedInstanceState != null)) {
				Session.restoreSession(getActivity(), null, mFacebookCallback, savedInstanceState);
			}
		}

		// Manages dynamic build of the view
        buildFormView();

		return mFormView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The callback is attached only while the fragment is started. It must stay paired with
		// the removal in onStop, or it would be registered twice on the next start.
		if (mDisplayFacebookLogin) {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.addCallback(mFacebookCallback);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Mirrors onStart, so state changes are not delivered to a stopped fragment.
		if (mDisplayFacebookLogin) {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.removeCallback(mFacebookCallback);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (mDisplayFacebookLogin) {
			// The login result is handed to the active session so it can finish opening.
			// onFacebookClick sets that session as active before opening it.
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mDisplayFacebookLogin) {
			Session session = Session.getActiveSession();
			// The session is saved next to the form so onCreateView can bring it back through
			// Session.restoreSession.
			Session.saveSession(session, outState);
		}
		outState.putParcelable(EXTRA_FORM, mForm);
        // The pending-fill flag is saved so that a login finishing after recreation still triggers
        // the Facebook fill.
        outState.putBoolean(STATE_FACEBOOK_FILL_REQUIRED, mFacebookFillRequired);
	}

	/**
	 * An overriding layout must still contain the content, faceboook_content and
	 * facebook_login_button ids looked up in onCreateView.
	 */
	protected int getContentLayoutId() {
		// Override this method to change what is shown in your fragment
		return com.cyvivik.feedget.aklead.R.layout.fragment_lead_form;
	}

	/*==========================================
     * View setup
     *========================================*/
	/**
	 * The {@link LeadForm} is composed of a title, a description and a list of sections that holds many fields. The idea here is to create
	 * {@link LeadSectionViewWrapper} that have a title and create {@link LeadFieldWrapper} out of the fields.
	 */
	protected void buildFormView() {

		// Here we check that the fragment has been instantiated with a correct form, otherwise we do nothing
		if (mForm == null) {
            if(DEBUG_MODE) Log.d(TAG, "buildFormView() - No form datas");
			// In this case no sections and no validate button are added.
			return;
		}
        if(DEBUG_MODE) Log.d(TAG, "buildFormView()");

		// Initializes the sections wrappers list
		if (mSectionsWrappers == null) {
			// The same list instance is cleared on rebuilds. refreshFormView removes the old views
			// first, so the list and the container stay in step.
			mSectionsWrappers = new ArrayList<>();
		} else {
			mSectionsWrappers.clear();
		}

		// Managing all sections, one by one
		LeadEngine leadEngine = LeadEngine.getInstance();
		ArrayList<LeadSection> sections = mForm.getSections();
		for (LeadSection section : sections) {
			// Here we need to check if we should display this section
			if (shouldDisplaySection(section)) {
				// Initializing the view wrapper
				LeadSectionViewWrapper wrapper = leadEngine.createSectionViewWrapper(section, mFormContent, mForm.getLists());
				// The listener is set before filling. Field wrappers copy their listener into
				// sub-field wrappers when they create them, so a later change would not reach
				// those.
				wrapper.setLeadSectionListener(this);

				// Fill here the view
				wrapper.initView();
				// initView must run first because it inflates the view that fillView writes into.
				wrapper.fillView();

				// Add the view to all fields container
				View sectionView = wrapper.getView();
				// Sections are appended in form order. Only displayed sections get a wrapper, so
				// only they take part in validation.
				addSection(sectionView, mFormContent, section);

				// Add the wrapped section to the list of all sections
                mSectionsWrappers.add(wrapper);
			}
		}
		
		// Adding the "validate button" view at the very end
		generateBottomButtons();
	}

	/**
	 * Allows adding a section view to a container containing all the fields. Calling "super" will directly add the view to the parent. Here you
	 * can override this behavior to put a divider between all your sections or decorate it somehow.
	 *
	 * @param sectionView
	 *        : The view of the LeadStep section
	 * @param fieldsView
	 *        : The container containing all the fields
	 */
	@SuppressWarnings("UnusedParameters")
	protected void addSection(View sectionView, ViewGroup fieldsView, LeadSection step) {
		fieldsView.addView(sectionView);
	}

	/**
	 * Allows to not display some particular sections.
	 *
	 * @param section
	 *        :The section to consider
	 *
	 * @return Whether to display this section or not
	 */
	@SuppressWarnings("UnusedParameters")
	protected boolean shouldDisplaySection(LeadSection section) {
		// By default every section is shown. A section rejected here gets no wrapper, so its
		// fields are never validated.
		return true;
	}

	/**
	 * Generates the "validate button" that is always shown to allow submitting the form.
	 */
	protected void generateBottomButtons() {
		// Initialize the widget layers
		Context context = mFormContent.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// The button is inflated against mFormContent for its layout params but not attached yet.
		// addView below makes it the last child, after all sections.
		mValidateButton = (Button) inflater.inflate(R.layout.view_validate_button, mFormContent, false);
		mValidateButton.setOnClickListener(this);

		// Add the button to the holder view
		mFormContent.addView(mValidateButton);
	}

    /**
     * Helper method that redraw the form with the new form datas passed inside parameters
     *
     * @param form The form representation
     */
    public void setForm(LeadForm form) {
        // Save the form
        mForm = form;
        // Rebuild the form view
        refreshFormView();
    }
	
	/**
	 * Checks the form validity and then hands the form to the activity through onValidateForm.
	 */
	protected void validateForm() {
        // The listener call is skipped when the fragment has no activity or is detached. The
        // activity must implement LeadFormFragmentListener, or the cast throws.
        if(DEBUG_MODE) Log.d(TAG, "validateForm() ");

		// Check the fields validity
		if (checkFormValidity() && getActivity() != null && !isDetached()) {
			/* Start fill confirmation */
			((LeadFormFragmentListener) getActivity()).onValidateForm(mForm);
		}
	}
	
	/*==========================================
     * Logic helper
     *========================================*/
	/**
	 * This method allows to check the validity of the current state of the form.
	 *
	 * @return Whether the form is valid or not
	 */
	public boolean checkFormValidity() {
		// Check the validity for all the sections independently
		boolean isValid = true;
		// &= is used instead of && so every section is checked and shows its errors, even after
		// one has failed. With no sections the result is true.
		for (LeadSectionViewWrapper wrapper : mSectionsWrappers) {
			isValid &= wrapper.checkStepFieldValidity();
		}
		return isValid;
	}

	/*==========================================
	 * Listener :: View.OnClickListener
	 *========================================*/
	@Override
	public void onClick(View v) {
		// Views are compared by identity. Only the two views this fragment registered itself on
		// are handled.
		if (v == mValidateButton) {
			// Submit the form only when all its fields are valid
			if (checkFormValidity()) {
				validateForm();
			}
		} else if (v == mFacebookLogin) {
			onFacebookClick();
		}
	}

	/*==========================================
	 * Facebook helper
     *========================================*/
	/**
	 * Helper method that retrieves a key hash needed to register this application on Facebook services.
	 *
	 * @return The hash key required by Facebook
	 */
	private String getAppKeyHash() {
		String hash = null;
		try {
			// With several signatures, the hash of the last one is returned. The result is null
			// when the lookup fails or there are no signatures.
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// "SHA" is the standard name for SHA-1. Its 20-byte digest encodes to 28 Base64
				// characters, ending in one '=' of padding.
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());

				// Base64.DEFAULT ends the output with a line break, so the returned string carries
				// a trailing newline.
				hash = new String(Base64.encode(messageDigest.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("name not found", e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}
		// Errors are only logged. The caller gets null instead of an exception.
		return hash;
	}

	/*==========================================
     * Listener :: LeadSection
     *========================================*/
	/**
	 * Refresh the form view completely to redraw everything.
	 */
	protected void refreshFormView() {
		// Before onCreateView has run there is no container, so only the stored form changes.
		if (mFormContent != null) {
			// Removing every view, including the old validate button, keeps buildFormView from
			// adding a second copy.
			mFormContent.removeAllViews();
			buildFormView();
		}
	}

	/*==========================================
     * Listener :: Facebook
     *========================================*/
	/**
	 * Callback method for receiving Facebook session responses.
	 *
	 * @param session the active session
	 * @param state the new state
	 * @param exception any exception raised, if any
	 */
	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (mDisplayFacebookLogin) {
			// Only an opened session with a pending fill request is acted on. The flag is cleared
			// first so later opened-state callbacks do not start a second fill.
			if (state.isOpened()) {
                if(DEBUG_MODE) Log.d(TAG, "onSessionStateChange() Logged in...");

				if (mFacebookFillRequired) {
					mFacebookFillRequired = false;

					// We ask through the activity to start the filling through the service 
					String accessTokean = session.getAccessToken();
					// If the fragment has lost its activity, the token is not passed on. The flag
					// is already cleared, so the user has to tap again.
					if (getActivity() != null && !isDetached()) {
						((LeadFormFragmentListener) getActivity()).onFacebookSessionSet(accessTokean, mForm);
					}
				}
			} else if (state.isClosed()) {
                if(DEBUG_MODE) Log.d(TAG, "onSessionStateChange() Logged out..");
			}
		}
	}

	/**
	 * When the user asks for fetching data from Facebook
	 */
	protected void onFacebookClick() {
		if (mDisplayFacebookLogin) {
			// The flag is set before opening so the callback knows this login came from the button
			// and should start a fill.
			mFacebookFillRequired = true;

			Session session = Session.getActiveSession();
			if (session == null) {
				session = new Session(getActivity());
			}
			// The session is made active before opening so onActivityResult and getActiveSession
			// reach this same instance.
			Session.setActiveSession(session);
			// A session that is neither opened nor closed is opened for read with the service's
			// permissions. Otherwise openActiveSession sets up a new active session, because a
			// closed session cannot be reopened.
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(this).setPermissions(LeadOperationService.FACEBOOK_PERMISSIONS)
						.setCallback(mFacebookCallback));
			} else {
				Session.openActiveSession(getActivity(), this, true, mFacebookCallback);
			}
		}
	}

	/*==========================================
	 * Listener :: LeadSectionViewWrapper.OnLeadSectionListener
	 *========================================*/
	/**
	 * Called when the user clicks on a date field; opens the date picker dialog for that field.
	 *
	 * @param listener
	 *        the wrapper of the field that was clicked
	 * @param field
	 *        the field to which the date picker belongs to
	 * @param view
	 *        the view that is attached to this date picker
	 */
	@Override
	public void onOpenDatePickerClick(LeadFieldWrapper listener, LeadField field, View view) {

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialogFragment fragmentDialog = DatePickerDialogFragment.showDialog(this, field, listener);
        // showDialog may return null, and then no target is set. With a target set, the dialog can
        // reach this fragment again after recreation.
        if (fragmentDialog != null) {
            fragmentDialog.setTargetFragment(this, 1312161453);
        }
	}

    /*==========================================
     * Listener :: DatePickerDialogFragmentContract
     *========================================*/
	@Override
    public void onDateSet(long timeStamp, LeadField field) {
        // Non-date fields are ignored. The timestamp is stored on the model first so updateValue
        // formats the new value.
        if (field instanceof LeadDateField) {
            // Save the data picked by the user
            LeadDateField dateField = (LeadDateField) field;
            dateField.setUserValue(timeStamp);

            // Tell views to update themselves based on this new information
            for (int i = 0; i < mSectionsWrappers.size(); i++) {
                LeadSectionViewWrapper leadSectionViewWrapper = mSectionsWrappers.get(i);
                for (int j = 0; j < leadSectionViewWrapper.getFieldWrappers().size(); j++) {
                    LeadFieldWrapper leadFieldWrapper = leadSectionViewWrapper.getFieldWrappers().get(j);
                    // Wrappers are matched to the field by reference, and the search stops at the
                    // first match.
                    if (leadFieldWrapper != null && leadFieldWrapper.getField() == field) {
                        // updateValue re-checks validity and redraws the date text.
                        leadFieldWrapper.updateValue();
                        return;
                    }
                }
            }
        }
	}

    /**
     * Dismissing the picker leaves the field's value unchanged.
     */
    @Override
    public void onDateDismiss(LeadField field) {
    }

	/**
	 * The hosting activity must implement this. The fragment casts getActivity() to it without a
	 * check.
	 */
	public interface LeadFormFragmentListener {
		/**
		 * Will display the next step
		 *
		 * @param step
		 *        The index of the current active step
		 */
		void onDisplayNextStep(int step);

		/**
		 * Called when the user has finished re-entering all its datas and hit the validate button.
		 *
		 * @param leadForm
		 *        The form associated with the orignal form and the user's inputs
		 */
		void onValidateForm(LeadForm leadForm);

		/**
		 * Once we retrieve the tokean from facebook, we fill the values and reinit the views.
		 *
		 * @param accessToken
		 *        The tokean given by Facebook to that user
		 * @param formBuild
		 *        The original form with all it's datas, except this one is correctly updated.
		 */
		void onFacebookSessionSet(String accessToken, LeadForm formBuild);
	}

}
