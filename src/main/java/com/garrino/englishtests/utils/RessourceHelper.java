/*
 * Resolves the resource id of the ET_dataConfig style nested in a given screen-contest config
 * style, by delegating to GAK_ResourcesHelper with this app's styleable and attribute.
 */
package com.garrino.englishtests.utils;

import android.content.Context;

import com.garrino.englishtests.R;
import com.garrino.genericak.utils.GAK_ResourcesHelper;

public class RessourceHelper {


    public static int getETDataConfigResId(Context context, int screenContestConfigStyleableResId) {
        return GAK_ResourcesHelper.getStyleInStyleableResId(context, screenContestConfigStyleableResId, R.styleable.ET_dataConfig, R.attr.ET_dataConfig);
    }



}
