package com.garrino.genericak.ui.contestTypeChooser;

import com.garrino.genericak.model.ContestType;

/**
 * Listener containing method to be executed when a contest type is chosen
 */
public interface ContestChosenListener {
    /**
     * Method called when a contest type is chosen
     * @param contestType the chosen contest type
     */
    void onContestChosen(ContestType contestType);
}
