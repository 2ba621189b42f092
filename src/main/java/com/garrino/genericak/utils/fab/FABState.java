/*
 * Floating action button whose icon follows a GAK_ButtonState. setState and getCurrentState are
 * forwarded to a StatefulButtonDelegate, which holds the state. On each change the delegate calls
 * back into this button's hide or show, inherited from FloatingActionButton, and then into
 * onStateChanged, where the icon is swapped.
 */
package com.garrino.genericak.utils.fab;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.garrino.genericak.R;

public class FABState extends FloatingActionButton implements StatefulButton
{
    private StatefulButtonDelegate statefulButtonDelegate;

    public FABState(Context context)
    {
        this(context, null);
    }

    public FABState(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FABState(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Created after super so the delegate is handed a fully constructed button.
        statefulButtonDelegate = new StatefulButtonDelegate(this);
    }

    @Override
    public void setState(GAK_ButtonState state)
    {
        statefulButtonDelegate.setState(state);
    }

    @Override
    public GAK_ButtonState getCurrentState()
    {
        return statefulButtonDelegate.getCurrentState();
    }

    @Override
    public void onStateChanged(GAK_ButtonState state)
    {
        // A null state clears the icon; by this point the delegate has already hidden the button.
        if (state != null) {
            this.setImageResource(getDrawableId(state));
        } else {
            setImageDrawable(null);
        }
    }

    /**
     * Maps each state constant to its white icon resource; all four constants have a case.
     */
    private @DrawableRes int getDrawableId(GAK_ButtonState state)
    {
        @DrawableRes int drawableId = 0;
        switch (state) {
            case Next:
                drawableId = R.drawable.ic_keyboard_arrow_right_white_24dp;
                break;
            case ArrowRight:
                drawableId = R.drawable.ic_arrow_forward_white_24dp;
                break;
            case Check:
                drawableId = R.drawable.ic_check_white_24dp;
                break;
            case Play:
                drawableId = R.drawable.ic_play_arrow_white_24dp;
                break;
        }
        return drawableId;
    }
}
