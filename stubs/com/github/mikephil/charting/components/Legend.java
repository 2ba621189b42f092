/*
 * Stand-in for MPAndroidChart 2.1 (com.github.PhilJay:MPAndroidChart, not served by a registry here)
 * Legend. The app turns it off, and the stand-in charts draw none.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
