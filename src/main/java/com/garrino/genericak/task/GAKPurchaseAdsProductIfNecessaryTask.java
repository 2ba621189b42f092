/*
 * Ensures that the non-consumable product named "adsProduct" is unlocked for the default user. If
 * it is still locked, the task purchases it and saves the new user data. This runs in
 * doInBackground. The boolean result reaches the listener in onPostExecute on the main thread, and
 * true means ads count as unlocked.
 */
package com.garrino.genericak.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.garrino.genericak.GenericAKApplication;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.AppProductStorageEngine;
import com.cyvivik.feedget.appproduct.model.AppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GAKPurchaseAdsProductIfNecessaryTask extends AsyncTask<Void,Void,Boolean>{

    private final AppProductEngine appProductEngine;
    /**
     * The listener is held weakly so the task does not keep it alive. If it has been collected,
     * the result is dropped in onPostExecute.
     */
    private final WeakReference<AdsRemoverListener> weakAdsRemover;
    private final Context context;

    public GAKPurchaseAdsProductIfNecessaryTask(Context context, AppProductEngine appProductEngine, AdsRemoverListener adsRemover) {
        super();
        this.context = context;
        this.appProductEngine = appProductEngine;
        this.weakAdsRemover = new WeakReference<AdsRemoverListener>(adsRemover);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AppProduct product = appProductEngine.productWithName("adsProduct");
        boolean isAdsUnlocked;
        // A missing product, or a product that is not non-consumable, is reported as unlocked.
        if(product != null && product instanceof AppProductNotConsumable){
            AppProductNotConsumable adsProduct = (AppProductNotConsumable)product;
            // The state is checked and changed per user, here the user engine's default user.
            int userId = getUserId();
            if(isLocked(adsProduct, userId)){
                isAdsUnlocked = unLockAdsProduct(adsProduct, userId);
            }else{
                isAdsUnlocked = true;
            }
        }else{
            isAdsUnlocked = true;
        }
        return isAdsUnlocked;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        AdsRemoverListener adsRemover = this.weakAdsRemover.get();
        if (adsRemover != null) {
            adsRemover.onRemoveAdsAttemptResult(aBoolean);
        }
    }

    private int getUserId() {
        return GenericAKApplication.getInstance().getUserEngine().getDefaultUserId(this.context);
    }

    private boolean isLocked(AppProductNotConsumable product, int userId) {
        return ((AppProductNotConsumable)product).getState(userId) == AppProductNotConsumable.AppProductNotConsumableState.StateLocked;
    }

    private boolean unLockAdsProduct(AppProductNotConsumable adsProduct, int userId) {
        // The state from before the purchase is captured first, because the storage engine
        // receives it together with the product after purchaseAppProduct has changed it.
        JSONObject oldState = adsProduct.getUserJSONRepresentation();
        boolean isAdsUnlocked;
        if(adsProduct.purchaseAppProduct(new Bundle(),userId)){
            // The storage engine's return value becomes the task result for a completed purchase.
            isAdsUnlocked = AppProductStorageEngine.getInstance(this.context).modifyUserDataOfProduct(adsProduct, oldState);
        }else{
            isAdsUnlocked = true;
        }
        return isAdsUnlocked;
    }
}
