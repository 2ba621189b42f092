/*
 * Shows one tutorial page: an image and an HTML-formatted description, both given as resource ids
 * in the arguments. buildBundle creates those arguments, and onViewCreated reads them once the
 * layout has been inflated.
 */
package com.garrino.genericak.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.garrino.genericak.utils.DrawableHelper;

public class TutorialPageFragment extends Fragment {

    private static final String IMAGE_RES_ID = "IMAGE_RES_ID";
    private static final String DESCRIPTION = "DESCRIPTION";

    /**
     * Both values are resource ids. The description is a string resource id, not the text itself.
     */
    public static Bundle buildBundle(int imageResId, int description) {
        Bundle bundle = new Bundle();
        bundle.putInt(IMAGE_RES_ID, imageResId);
        bundle.putInt(DESCRIPTION, description);
        return bundle;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tutorial_page, container, false);
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		// With no arguments the layout's default image and text stay as they are.
		if(getArguments() != null) {
            int imageResId = getArguments().getInt(IMAGE_RES_ID, -1);
            // -1 is the default for a missing key, so each view is filled only when its id was
            // supplied.
            if(imageResId != -1) {
                ImageView tutoImage = (ImageView) rootView.findViewById(R.id.tutoImage);
                // The drawable is loaded through DrawableHelper.attemptVectorLoading, with the
                // activity as context.
                tutoImage.setImageDrawable(DrawableHelper.attemptVectorLoading(getActivity(), imageResId));
            }

            int descriptionResId = getArguments().getInt(DESCRIPTION, -1);
            if(descriptionResId != -1) {
                TextView tutoDescription = (TextView) rootView.findViewById(R.id.tutoDescription);
                // Html.fromHtml lets the string resource carry simple markup such as bold tags.
                tutoDescription.setText(Html.fromHtml(getResources().getString(descriptionResId)));
            }
		}
	}

}
