/*
 * Chooses which ad SDK engine to build from an integer in the current contest type's ad config
 * style, then keeps that engine for reuse. getAdsEngine creates the engine lazily from the
 * application's product engine, and the static readers fetch single int or string attributes of
 * that ad config.
 */
package com.garrino.genericak.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;

import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.GAK_ResourcesHelper;

public class AdEngineHelper
{
    protected GAKAdEngine mAdsEngine = null;

    /**
     * Integer codes used in the ad config: 0 means no ads, 1 AdMob, 2 Smart.
     */
    enum AdEngineSDKType
    {
        NO_AD(0),
        AD_MOB(1),
        SMART(2)
        ;

        private final int id;
        AdEngineSDKType(int index) { this.id = index; }

        public int getValue() {return this.id;}

        /**
         * Filled once in the static block from every constant's id, giving an int-to-constant
         * lookup.
         */
        private static final SparseArray<AdEngineSDKType> intToTypeMap = new SparseArray<AdEngineSDKType>();

        static{
            for(AdEngineSDKType type : AdEngineSDKType.values()){
                intToTypeMap.put(type.id, type);
            }
        }

        /**
         * Unknown codes fall back to NO_AD; for example, a missing config makes
         * getValuesIntFromAdConfig return -1, which maps to NO_AD and so to a NoAdEngine.
         */
        public static AdEngineSDKType fromInt(int i){
            AdEngineSDKType type = intToTypeMap.get(i);
            if(type == null){
                type = NO_AD;
            }
            return type;
        }
    }

    /**
     * Replaces any cached engine; fromInt never returns null, so one of the three cases always
     * assigns it.
     */
    public GAKAdEngine createAdEngine(GenericAKAppProductEngine appProductEngineRef)
    {
        AdEngineSDKType type = getAdSDK();
        switch (type){
            case AD_MOB:
                mAdsEngine = new AdMobEngine(appProductEngineRef);
                break;
            case SMART:
                mAdsEngine = new SmartAdEngine(appProductEngineRef);
                break;
            case NO_AD:
                mAdsEngine = new NoAdEngine(appProductEngineRef);
                break;

        }
        return mAdsEngine;
    }

    /**
     * Builds the engine on first use only; later calls return the same instance even if the config
     * has changed.
     */
    public GAKAdEngine getAdsEngine()
    {
        if(mAdsEngine == null){
            GenericAKAppProductEngine productEngine = (GenericAKAppProductEngine) GenericAKApplication.getInstance().getAppProductEngine();
            createAdEngine(productEngine);
        }
        return mAdsEngine;
    }

    public AdEngineSDKType getAdSDK()
    {
        AdEngineSDKType type = AdEngineSDKType.AD_MOB;
        int value = getValuesIntFromAdConfig(R.styleable.GAK_adConfig_GAK_adSDKType);
        return AdEngineSDKType.fromInt(value);
    }

    public static int getValuesIntFromAdConfig(int paramName){
        int value = -1;
        // The themed context and the ad config style id are rebuilt on every call; -1 means the
        // data config has no ad config, and the result then stays -1.
        Context themedContext = GAK_ResourcesHelper.buildCurrentContestTypeContext(GenericAKApplication.AppContext);
        int GAK_adConfigResId = GAK_ResourcesHelper.getDataConfigResId(themedContext, R.styleable.GAK_dataConfig_GAK_adConfig);

        if(GAK_adConfigResId != -1){
            // No AttributeSet is passed, so values come only from the ad config style given as the
            // default style resource.
            TypedArray attributes = themedContext.obtainStyledAttributes(null, R.styleable.GAK_adConfig, R.attr.GAK_adConfig, GAK_adConfigResId);

            value = attributes.getInt(paramName, -1);

            // free memory
            attributes.recycle();
        }
        return value;
    }

    public static String getValuesStringFromAdConfig(int paramNameIndex){
        String  value = null;
        Context themedContext = GAK_ResourcesHelper.buildCurrentContestTypeContext(GenericAKApplication.AppContext);
        int GAK_adConfigResId = GAK_ResourcesHelper.getDataConfigResId(themedContext, R.styleable.GAK_dataConfig_GAK_adConfig);

        if(GAK_adConfigResId != -1){
            TypedArray attributes = themedContext.obtainStyledAttributes(null, R.styleable.GAK_adConfig, R.attr.GAK_adConfig, GAK_adConfigResId);
            // Null when there is no ad config or the attribute is absent.
            value = attributes.getString(paramNameIndex);
            // free memory
            attributes.recycle();
        }
        return value;
    }

}
