/*
 * Holds the current state for a StatefulButton and, on each real change, toggles the button's
 * visibility and then notifies it.
 */
package com.garrino.genericak.utils.fab;

public class StatefulButtonDelegate
{
    private StatefulButton statefulButton;
    private GAK_ButtonState currentState;

    public StatefulButtonDelegate(StatefulButton statefulButton)
    {
        this.statefulButton = statefulButton;
    }

    public GAK_ButtonState getCurrentState()
    {
        return currentState;
    }

    public void setState(GAK_ButtonState state)
    {
        // Setting the same state again does nothing, so callbacks fire only on change. Null hides
        // the button and any state shows it, then onStateChanged runs.
        if (state != this.currentState) {
            this.currentState = state;


            if (this.currentState == null) {
                statefulButton.hide();
            }
            else {
                statefulButton.show();
            }
            statefulButton.onStateChanged(state);
        }
    }
}
