package com.cyvivik.feedget.aklead.ui.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.aklead.R;
import com.cyvivik.feedget.aklead.models.LeadField;
import com.cyvivik.feedget.aklead.models.LeadList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Base wrapper implementation that holds the view of the lead field and manages the complex logic inside here.
 */
public abstract class LeadFieldWrapper {

	/** TAG to display logs for the applications **/
	@SuppressWarnings("unused")
    private static final String TAG = LeadFieldWrapper.class.getSimpleName();
	/** Debug flag to debug or not this class */
	public static boolean DEBUG_MODE = LeadEngine.getDebugMode();

	/** Parent of the view */
	protected ViewGroup mParent;
	/** The {@link OnLeadFieldListener} to receive callback about the different actions that the user is doing on the view */
	protected OnLeadFieldListener mListener;
	/** Main view of the lead field */
	protected View mFieldView;
	/** All the lists holding data that fields can consume */
	protected HashMap<String, LeadList> mLists;
	/** Container view all the sub fields */
	protected ViewGroup mSubFieldsParent;
	/** Field view logo that represents the field */
	protected ImageView mImageField;
	/** An object holding the data for that specific field */
	protected LeadField mField;
	/** Contains all the wrappers around all the sub fields */
    ArrayList<LeadFieldWrapper> mSubFieldWrappers;

	/**
	 * Constructor of the wrapper that only allows configuring some fields at the very beginning
	 *
	 * @param field
	 *        : A field holding the datas for that specific field
	 * @param fieldsView
	 *        : The parent where the field view should be inflated into
	 * @param lists
	 *        : HashMap holding all the lists present in the form
	 */
	public LeadFieldWrapper(LeadField field, ViewGroup fieldsView, HashMap<String, LeadList> lists) {
		// Check for invalid parameters
		if (field == null) {
			// Only the field is required here. The parent is checked in initView, and lists may be
			// null.
			throw new IllegalArgumentException("LeadFieldWrapper : field should not be null");
		}

		// Save all the values
		mField = field;
		mParent = fieldsView;
		mLists = lists;
	}

	/**
	 * Register the listener that will listen to events from views in the LeadField and its sub-views.
	 *
	 * @param listener
	 *        The listener implementing this specific interface
	 */
	public void setLeadFieldListener(OnLeadFieldListener listener) {
		// This must be set before fillView, because sub-field wrappers copy the listener when they
		// are created.
		mListener = listener;
	}

	/**
	 * Initializes the view to the correct type that should be inflated based on the field content.
	 */
	public void initView() {
        if (mField == null) {
            throw new IllegalArgumentException("initView() - mField should not be null");
        }
		if (mParent == null) {
			throw new IllegalArgumentException("initView() - mParent should not be null");
		}

		// Find the corresponding XML correctly from the media type
		int xmlToInflate = -1;
		LeadField.LeadFieldType type = mField.getType();
		if (type == LeadField.LeadFieldType.BOOLEAN) {
			xmlToInflate = R.layout.view_field_boolean;
		} else if (type == LeadField.LeadFieldType.DATE) {
			xmlToInflate = R.layout.view_field_date;
		} else if (type == LeadField.LeadFieldType.LIST_ITEM) {
			xmlToInflate = R.layout.view_field_list;
		} else if (type == LeadField.LeadFieldType.STRING) {
			xmlToInflate = R.layout.view_field_string;
		} else {
			if(DEBUG_MODE) Log.i(TAG, "initView() - This kind of media is not currently managed");
		}
		
		if (xmlToInflate != -1) {
			// Inflate the correct XML for the field media type
			Context context = mParent.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			// The view is inflated against the parent for its layout params but not attached. The
			// caller adds it through addSection or addField.
			mFieldView = inflater.inflate(xmlToInflate, mParent, false);
			// Sub-field wrappers are inflated into this container and added to it.
			mSubFieldsParent = (ViewGroup) mFieldView.findViewById(R.id.field_subfields);
		}
	}

	/**
	 * This view fill the view with the field value. Here the concrete implementation will only have to fill it's own issues related to the logic
	 * of the field view. This base class implementation only hides the view if the field is not activated.
	 */
	public void fillView() {
        if (mField == null) {
            throw new IllegalStateException("mField should be initialized with the correct LeadFormField in the constructor");
        }
		// Subclass filling runs before the activation check, so a hidden field still has a filled
		// view that refreshFieldView can show later.
		fillFieldView();

		// If the field is not activated, then hide the view
		if (!mField.isActivated()) {
			mFieldView.setVisibility(View.GONE);
		}
		
		// Create all views of sub fields if needed
		if (mParent != null) {
			// Sub-fields are built recursively, each by its own wrapper. They are added to this
			// field's sub-field container, not to the section.
			generateSubFieldsViews();
		}
	}

	public void updateValue() {
		// Save the previous state of the value and check again after the user input for validity
		boolean currentValidityState = mField.isValid();
		boolean newState = mField.checkValidity();
		if (currentValidityState != newState) {
			// Refresh the view when the validity changed
			refreshFieldView();
		}
	}

	public void refreshFieldView() {
		if (mFieldView != null) {
            // Visibility follows activation on every refresh, whereas fillView only ever hides.
            if (mField != null && mField.isActivated()) {
                // If the field is activated
                mFieldView.setVisibility(View.VISIBLE);
            } else {
                // If the field is not activated, hide the view
                mFieldView.setVisibility(View.GONE);
            }
		}
	}

	/*==========================================
     * Abstract definition
     *========================================*/
	/**
	 * The implementation of this method should focus on how to fill the corresponding view with the informations retrieved from the mField.
	 */
	public abstract void fillFieldView();

	/*==================================
	 * Manages sub fields
	 *================================*/
	protected void generateSubFieldsViews() {
        // Get all the sub fields
        List<LeadField> fields = mField.getSubFields();

        // Initializes the fields wrappers list
        if (mSubFieldWrappers == null) {
            // The list is cleared on refills so wrappers from a previous fill are not kept.
            mSubFieldWrappers = new ArrayList<>(fields.size());
        } else {
            mSubFieldWrappers.clear();
        }

		// Managing all sub fields, one by one
		LeadEngine leadEngine = LeadEngine.getInstance();
		for (LeadField field : fields) {
			
			// Initializing the view wrapper
			LeadFieldWrapper wrapper = leadEngine.createFieldViewWrapper(field, mSubFieldsParent, mLists);
			// The listener is copied at this point. Sub-fields get whatever listener this wrapper
			// holds when it is filled.
			wrapper.setLeadFieldListener(mListener);
			
			// Fill here the corresponding view
			wrapper.initView();
			wrapper.fillView();
			
			// Add the view to all fields container
			View fieldView = wrapper.getView();
			addField(fieldView, mSubFieldsParent, field);

			// Add the wrapped field to the parent's wrapper
			mSubFieldWrappers.add(wrapper);
		}
	}

	/**
	 * Allows adding a field view to a container containing all the fields. Calling "super" will directly add the view to the parent. Here you can
	 * override this behavior to put a divider between all your fields or decorate it somehow.
	 *
	 * @param fieldView
	 *        : The view of the corresponding field to be displayed
	 * @param viewFields
	 *        : The ViewGroup where the corresponding view should be appended to
	 */
	@SuppressWarnings("UnusedParameters")
	protected void addField(View fieldView, ViewGroup viewFields, LeadField field) {
		viewFields.addView(fieldView);
	}

	/*==========================================
     * Getters / Setters
     *========================================*/
	/**
	 * Returns the corresponding inflated view that is displayed either on screen or waiting to be displayed.
	 *
	 * @return The corresponding {@link View} of the LeadField
	 */
	public View getView() {
		// getView throws instead of returning null. For an unsupported field type, initView
		// inflates nothing and this throws.
		if (mFieldView == null) {
			throw new IllegalStateException("mFieldView should be initialized by calling initView() method");
		}
		return mFieldView;
	}

	/**
	 * Allows to retrieve the underlying mField field within that wrapper.
	 *
	 * @return The LeadField held by this implementation
	 */
	public LeadField getField() {
		return mField;
	}

	/*==========================================
     * Logic helper
     *========================================*/
	/**
	 * Each field needs to know how to check their own validity and also the validity of the fields underneath.
	 *
	 * @return The current validity of this field
	 */
	public boolean checkStepFieldValidity() {
		// The field's own check and refresh come first. Sub-fields are combined with &= so each
		// one shows its own error.
		boolean isValid = mField.checkValidity();
		refreshFieldView();

		// Checks the validity for all sub fields independently
		for (LeadFieldWrapper wrapper : mSubFieldWrappers) {
			// Check only for displayed fields or in other words, hidden fields does not need any checks 
			View view = wrapper.getView();
			// Hidden sub-fields are skipped along with their own sub-fields, so an inactive branch
			// never blocks submission.
			if ((view != null) && (view.getVisibility() == View.VISIBLE)) {
				isValid &= wrapper.checkStepFieldValidity();
			}
		}

		return isValid;
	}

	/*==========================================
     * Helpers
     *========================================*/
	protected void fillImageView() {
		// Load the image view that will provide an icon to the user entry form
		mImageField = (ImageView) mFieldView.findViewById(R.id.field_image);

		// Get the associated drawable name with specific LeadField among identifiers available
		String mDrawableName = LeadEngine.getInstance().getImageLogoAssociated(mField.getIdentifier().toLowerCase(Locale.ROOT));

		// Get the drawable resource ID associated name
		int resID = mFieldView.getResources().getIdentifier(mDrawableName , "drawable", mFieldView.getContext().getPackageName());

		// getIdentifier returns 0 when no drawable has that name, and the generic icon is used
		// instead.
		if (resID > 0) {
			// Add the found drawable to the field entry form
			mImageField.setImageResource(resID);
		} else {
			mImageField.setImageResource(R.drawable.ic_lead_nofield);
		}
	}

	/*==========================================
     * Listeners
     *========================================*/
	public interface OnLeadFieldListener {
		/**
		 * Called when the user clicks on a date field to open the date picker.
		 *
		 * @param listener
		 *        the wrapper of the clicked field
		 * @param field
		 *        the field to which the date picker belongs to
		 * @param view
		 *        the view of the clicked field
		 */
		void onOpenDatePickerClick(LeadFieldWrapper listener, LeadField field, View view);
	}

}
