/*
 * Loads a drawable resource, preferring vector inflation and falling back to a normal drawable.
 */
package com.garrino.genericak.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.telly.mrvector.MrVector;

public class DrawableHelper {


    /**
     * MrVector inflation is tried first; any exception it throws falls back to
     * ContextCompat.getDrawable for the same id.
     */
    public static Drawable attemptVectorLoading(Context context, int id){
        Drawable d;
        try {
            d = MrVector.inflate(context.getResources(), id);
        }
        catch (Exception e){
            //it's not a vector drawable
            d = ContextCompat.getDrawable(context, id);
        }

        return d;
    }
}
