/*
 * Shows a static about screen by inflating its layout without attaching it to the container, which
 * the fragment manager does itself.
 */
package com.garrino.genericak.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.R;

public class GAKAboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gak_fragment_about, container, false);
    }
}
