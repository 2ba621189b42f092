/*
 * Supplies the simulation header, price logo, title and description resources to
 * GAKOneQuizFragment; none of them is negative, so all four views are shown.
 */
package com.garrino.genericak.ui.fragments;

import com.garrino.genericak.R;

public class GAKOneSimulationFragment extends GAKOneQuizFragment {
    @Override
    protected int getHeaderImageId() {
        return R.drawable.simulation_head_image;
    }

    @Override
    protected int getPriceLogoImageId() {
        return R.drawable.icon_quiz_token3;
    }

    @Override
    protected int getTitleId() {
        return R.string.one_simulation_title;
    }

    @Override
    protected int getDecriptionId() {
        return R.string.one_simulation_description;
    }
}
