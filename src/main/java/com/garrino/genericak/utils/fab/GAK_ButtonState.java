/*
 * Enumerates the icon states a stateful button can display.
 */
package com.garrino.genericak.utils.fab;

public enum GAK_ButtonState {Next, ArrowRight, Play, Check}
