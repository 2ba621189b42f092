/*
 * Binds the instructions screen's media container and validate button in place of the superclass's
 * view binding, with the fragment itself handling the button click.
 */
package com.garrino.genericak.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.InstructionsFragment;

public class GAKInstructionsFragment extends InstructionsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Interface binding
    @Override
    protected void bindView(View v) {
        mMediasView = (ViewGroup) v.findViewById(R.id.category_medias);

        final View validateButton = v.findViewById(R.id.validate_bt);
        // Passing this requires the superclass to implement View.OnClickListener.
        validateButton.setOnClickListener(this);
    }
}
