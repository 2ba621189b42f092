/*
 * Contract between a button and StatefulButtonDelegate: state access, change callback and
 * visibility.
 */
package com.garrino.genericak.utils.fab;

public interface StatefulButton
{
    void setState(GAK_ButtonState state);
    GAK_ButtonState getCurrentState();
    void onStateChanged(GAK_ButtonState state);

    void hide();
    void show();
}
