package com.garrino.genericak.ui.contestTypeChooser;

import android.view.View;

/**
 * Interface allowing the customization of the contest type chooser item
 */
public interface ContestTypeChooserItemCustomization {
    /**
     * Define which layout to use to show a contest type
     *
     * @return the id of the layout to use
     */
    int onGetContestTypeChooserItemResId();

    /**
     * Allow to get the viewHolder to use to set the contest type
     *
     * @param contestTypeConfigItem the itemView
     * @return the viewHolder to use
     */
    ContestTypeChooserViewHolder onGetContestTypeConfigItemViewHolder(View contestTypeConfigItem);
}
