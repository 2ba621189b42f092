/*
 * Stand-in for MPAndroidChart 2.1 (com.github.PhilJay:MPAndroidChart, not served by a registry here)
 * ViewPortHandler, handed to value formatters. The stand-in charts neither zoom nor scroll, so it
 * holds nothing.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
