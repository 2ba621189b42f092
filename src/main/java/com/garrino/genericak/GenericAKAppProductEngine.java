/*
 * Registers this app's in-app products and answers questions about them for the default user.
 * initAppProduct reads the in-app config style of the current contest type, builds a consumable
 * key pack and a premium non-consumable from its resource arrays when those are present, adds an
 * ads non-consumable, and registers them with the superclass. Premium and ads queries and the key
 * unit count look products up by name among those registered, so they report false or 0 until
 * initialization has run. After registration one free key unit is granted for each local day
 * passed since the last grant.
 */
package com.garrino.genericak;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;

import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.garrino.genericak.utils.PreferencesHelper;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductConsumable;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class GenericAKAppProductEngine extends AppProductEngine {

    protected static final boolean DEBUG_MODE = BuildConfig.DEBUG;
    protected static final String TAG = GenericAKAppProductEngine.class.getSimpleName();

    public static String JSON_KEY_APP_PRODUCT_NAME = "keyPack";
    public static String JSON_PREMIUM_APP_PRODUCT_NAME = "premiumPack";
    public final static String JSON_ADS_PRODUCT_NAME = "adsProduct";

    /**
     * Static, so once read it is shared by all instances.
     */
    protected static String BASE64_KEY = null;

    /**
     * Name of the product used for premium checks; null until a premium product is built.
     */
    protected String mPremiumName = null;
    private String mAdsProductName;

    public GenericAKAppProductEngine(Context context){
        super(context);

        mUserId = getUserId();
    }

    /**
     * Any time on a given day maps to that day's 00:00:00.000 in the device's default time zone,
     * so two calls on the same day return the same value.
     */
    private static long getTimestampNoHour() {
        // Today at midnight
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.set(Calendar.HOUR_OF_DAY,0);
        calendarNow.set(Calendar.MINUTE,0);
        calendarNow.set(Calendar.SECOND,0);
        calendarNow.set(Calendar.MILLISECOND,0);
        return calendarNow.getTimeInMillis();
    }

    @Override
    protected String getAppBase64Key() {
        // Read lazily from GAKConfigurator's data config, which is null until GAKConfigurator.init
        // has run; a null key from the config is re-read on each call.
        if (BASE64_KEY == null) {
            BASE64_KEY = GAKConfigurator.GAK_CONFIGURATOR.dataConfig.getAppProductBaseKey();
        }
        return BASE64_KEY;
    }

    @Override
    public void initAppProduct() {
        // Runs once per instance; when the contest type has no in-app config style (id -1),
        // nothing is registered and mIsInitialized stays false, so a later call tries again.
        if (!mIsInitialized) {
            Context context = GAK_ResourcesHelper.buildCurrentContestTypeContext(mContext);
            int GAK_inAppConfigResId = GAK_ResourcesHelper.getDataConfigResId(context, R.styleable.GAK_dataConfig_GAK_inAppConfig);
            if (GAK_inAppConfigResId != -1) {
                TypedArray inAppConfigTypedArray = context.obtainStyledAttributes(null, R.styleable.GAK_inAppConfig, R.attr.GAK_inAppConfig, GAK_inAppConfigResId);

                ArrayList<AppProduct> products = new ArrayList<>();

                initConsumable(products, inAppConfigTypedArray);
                initNotConsumable(products, inAppConfigTypedArray);
                initAdsNotConsumable(products);

                // Registration comes before the TypedArray is recycled and before the daily grant,
                // which increments the key product by name.
                registerProducts(products);
                inAppConfigTypedArray.recycle();

                mIsInitialized = true;
                checkAndOfferFreeDailyToken();
            }
        }
    }

    private void initConsumable(ArrayList<AppProduct> products, TypedArray attributes) {
        int skuArrayResId = attributes.getResourceId(R.styleable.GAK_inAppConfig_GAK_inAppConsumableSkuArray, -1);
        int iconArrayResId = attributes.getResourceId(R.styleable.GAK_inAppConfig_GAK_inAppConsumableIconArray, -1);
        int valueArrayResId = attributes.getResourceId(R.styleable.GAK_inAppConfig_GAK_inAppConsumableValueArray, -1);

        // All three arrays must be declared and of equal length, otherwise no consumable product
        // is added.
        if (skuArrayResId != -1 && iconArrayResId != -1 && valueArrayResId != -1) {

            // The arrays are resolved through GenericAKApplication.AppContext, not the
            // contest-type context used for the style.
            String[] skuArray = GenericAKApplication.AppContext.getResources().getStringArray(skuArrayResId);
            String[] iconNameArray = GenericAKApplication.AppContext.getResources().getStringArray(iconArrayResId);
            int[] valueArray = GenericAKApplication.AppContext.getResources().getIntArray(valueArrayResId);

            if (skuArray.length == iconNameArray.length && skuArray.length == valueArray.length) {
                products.add(buildConsumable(skuArray, iconNameArray, valueArray));
            }
        }
    }

    private AppProduct buildConsumable(String[] skuArray, String[] iconNameArray, int[] valueArray) {
        ArrayList<Bundle> inAppPacks = buildProductList(skuArray, iconNameArray, valueArray);
        AppProductConsumable consumable = new AppProductConsumable(JSON_KEY_APP_PRODUCT_NAME, 5);
        consumable.setInAppProducts(inAppPacks);
        return consumable;
    }

    private void initNotConsumable(ArrayList<AppProduct> products, TypedArray attributes) {
        int skuArrayResId = attributes.getResourceId(R.styleable.GAK_inAppConfig_GAK_inAppNotConsumableSkuArray, -1);
        int iconArrayResId = attributes.getResourceId(R.styleable.GAK_inAppConfig_GAK_inAppNotConsumableIconArray, -1);

        if (skuArrayResId != -1 && iconArrayResId != -1) {

            String[] skuArray = GenericAKApplication.AppContext.getResources().getStringArray(skuArrayResId);
            String[] iconNameArray = GenericAKApplication.AppContext.getResources().getStringArray(iconArrayResId);

            // Both arrays must be declared and match in length, otherwise no premium product
            // exists and hasPremiumProduct stays false.
            if (skuArray.length == iconNameArray.length) {
                products.add(buildNotConsumablePremium(skuArray, iconNameArray));
            }
        }
    }

    private AppProduct buildNotConsumablePremium(String[] skuArray, String[] iconNameArray) {

        // With no values, buildProductList puts no unit count in the premium packs.
        int[] emptyValueArray = new int[0];

        ArrayList<Bundle> inAppPacks = buildProductList(skuArray, iconNameArray, emptyValueArray);
        AppProductNotConsumable notConsumable = new AppProductNotConsumable(JSON_PREMIUM_APP_PRODUCT_NAME, AppProductNotConsumable.AppProductNotConsumableState.StateLocked);
        notConsumable.setInAppProducts(inAppPacks);

        // On a fresh instance mPremiumName is null, so hasPremiumProduct is false and the name is
        // recorded.
        if (!hasPremiumProduct()) {
            setPremiumAppProduct(notConsumable.getName());
        }
        return notConsumable;
    }

    /**
     * Pairs SKU and icon by index; a unit count is added only where valueArray has an entry, e.g.
     * three SKUs with an empty valueArray give three bundles without one.
     */
    private ArrayList<Bundle> buildProductList(String[] skuArray, String[] iconNameArray, int[] valueArray) {
        ArrayList<Bundle> result = new ArrayList<>(skuArray.length);
        for (int pos = 0; pos < skuArray.length; pos++) {
            Bundle pack = new Bundle();
            pack.putString(AppProduct.EXTRA_IN_APP_PRODUCT_SKU, skuArray[pos]);
            pack.putString(AppProduct.EXTRA_IN_APP_PRODUCT_ICON, iconNameArray[pos]);
            if (pos < valueArray.length) {
                pack.putInt(AppProduct.EXTRA_IN_APP_PRODUCT_UNIT_PROVIED, valueArray[pos]);
            }
            result.add(pack);
        }
        return result;
    }

    private void initAdsNotConsumable(ArrayList<AppProduct> products) {
        // Added on each initialization that finds the config, with no resource lookup, and starts
        // locked.
        AppProductNotConsumable adsProduct = new AppProductNotConsumable(JSON_ADS_PRODUCT_NAME, AppProductNotConsumable.AppProductNotConsumableState.StateLocked);
        setAdsAppProduct(adsProduct.getName());
        products.add(adsProduct);
    }

    private void setAdsAppProduct(String name) {
        mAdsProductName = name;
    }

    /**
     * True only when the product is registered, non-consumable and unlocked for the current
     * default user.
     */
    public boolean hasAdsProduct() {
        if (mAdsProductName != null) {
            AppProduct adsProduct = productWithName(mAdsProductName);
            if (adsProduct != null && adsProduct instanceof AppProductNotConsumable) {
                AppProductNotConsumable adsProductNotConsumable = (AppProductNotConsumable) adsProduct;
                return adsProductNotConsumable.getState(getUserId()) == AppProductNotConsumable.AppProductNotConsumableState.StateUnlocked;
            }
        }
        return false;
    }

    private void setPremiumAppProduct(String name) {
        mPremiumName = name;
    }

    /**
     * Same rule as hasAdsProduct, applied to the recorded premium name.
     */
    public boolean hasPremiumProduct() {
        if (mPremiumName != null) {
            AppProduct premiumProduct = productWithName(mPremiumName);
            if (premiumProduct != null && premiumProduct instanceof AppProductNotConsumable) {
                AppProductNotConsumable premiumProductNotConsumable = (AppProductNotConsumable) premiumProduct;
                return premiumProductNotConsumable.getState(getUserId()) == AppProductNotConsumable.AppProductNotConsumableState.StateUnlocked;
            }
        }
        return false;
    }

    public String getPremiumName() {
        return mPremiumName;
    }

    /**
     * Returns 0 when no consumable key product was registered.
     */
    public int getCurrentConsomableUnits() {
        AppProduct keyProduct = productWithName(JSON_KEY_APP_PRODUCT_NAME);
        if (keyProduct != null && keyProduct instanceof AppProductConsumable) {
            return ((AppProductConsumable)keyProduct).getCurrentConsomableunitsCount(getUserId());
        } else {
            return 0;
        }
    }

    private int getUserId(){
        return GenericAKApplication.getInstance().getUserEngine().getDefaultUserId(mContext);
    }

    /**
     * The first run only stores today's midnight and grants nothing. Later, when today's midnight
     * is after the stored one, one key unit per passed day is granted and the stored date moves to
     * today; e.g. a stored midnight three days back grants 3. A clock set back leaves the stored
     * date unchanged and grants nothing.
     */
    public void checkAndOfferFreeDailyToken() {
        long currentTimestamp = getTimestampNoHour();
        long savedTimestamp = PreferencesHelper.getKeyOfferDate(mContext);
        if (savedTimestamp == 0) {
            PreferencesHelper.setKeyOfferDate(mContext, currentTimestamp);
        } else if( currentTimestamp > savedTimestamp ){
            long totalPassedDays = getPassedTotalDays(savedTimestamp, currentTimestamp);
            if(totalPassedDays > 0) {
                this.incrementUserUnitAsync(JSON_KEY_APP_PRODUCT_NAME, (int)totalPassedDays);
                PreferencesHelper.setKeyOfferDate(mContext, currentTimestamp);
            }
        }
    }

    /**
     * Example: a 23-hour gap gives 0.96, rounded to 1 day; a 25-hour gap gives 1.04, also 1.
     */
    private long getPassedTotalDays(long savedTimestamp, long currentTimestamp) {
        long diff = (currentTimestamp - savedTimestamp);
        // Both are local midnights, so rounding to whole days absorbs a daylight-saving hour.
        return Math.round((double) diff / TimeUnit.DAYS.toMillis(1));
    }

}
