/*
 * Adapts the lead-form engine to this app. It resolves form configuration and list files under the
 * aklead assets folder and maps field keys to logo image names. It also adds the device country to
 * saved parameters and grants the lead bonus as app product units. The user id comes from the
 * application's current user. The bonus goes through the application's app product engine, which
 * is cast to GenericAKAppProductEngine.
 */
package com.garrino.genericak;

import android.content.Context;
import android.text.TextUtils;

import com.garrino.genericak.ui.activities.OLDAKLeadFormActivity;
import com.cyvivik.feedget.aklead.LeadEngine;
import com.cyvivik.feedget.learning.KTLearningApplication;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericAKLeadEngine extends LeadEngine {

    /**
     * Name of the default json lead form
     */
    private static final String DEFAULT_JSON_FORM = "aklead_form";
    private static final String DEFAULT_LEAD_FOLDER = "aklead";
    private static final String JSON_EXTENSION = ".json";
    private static final String PATH_SEPARATOR = "/";

    public static final int KEY_LEAD_OFFER = 5;
    
    private final String DEPARTEMENT_REGEX = "departement";
    private final String PASSWORD_REGEX = "password";

    public GenericAKLeadEngine() {
    }

    @Override
    public int getCurrentUserId() {
        return KTLearningApplication.getInstance().getUserEngine().getCurrentUser().getId();
    }

    @Override
    public Class<?> getLeadFormActivityClass() {
        return OLDAKLeadFormActivity.class;
    }

    @Override
    public String getAppName(Context ctx) {
        return ctx.getString(R.string.app_name);
    }

    @Override
    public String getConfigFilePath(String identifier) {

        String extension = "";
        // A non-empty identifier selects a variant: with identifier promo,
        // aklead/aklead_form-promo.json is used when the assets folder lists it, otherwise
        // aklead/aklead_form.json.
        if(!TextUtils.isEmpty(identifier)) {
            extension = "-" + identifier;
        }
        String configFilePath;
        try {
            List<String> listFileInLead = Arrays.asList(GenericAKApplication.getInstance().getResources().getAssets().list(DEFAULT_LEAD_FOLDER));

            if(listFileInLead.contains(DEFAULT_JSON_FORM+extension+JSON_EXTENSION)) {
                configFilePath = DEFAULT_LEAD_FOLDER + PATH_SEPARATOR + DEFAULT_JSON_FORM + extension + JSON_EXTENSION;
            }
            else {
                configFilePath = DEFAULT_LEAD_FOLDER + PATH_SEPARATOR + DEFAULT_JSON_FORM + JSON_EXTENSION;
            }

        } catch (IOException e) {
            // If the assets folder cannot be listed, the default form path is returned instead of
            // propagating the error.
            e.printStackTrace();
            configFilePath = DEFAULT_LEAD_FOLDER + PATH_SEPARATOR + DEFAULT_JSON_FORM + JSON_EXTENSION;
        }
        return configFilePath;
    }

    @Override
    public String getListFilePath(String identifier, String listPath) {
        String extension = "";
        if(!TextUtils.isEmpty(identifier)) {
            extension = "-" + identifier;
        }
        // Example: a listPath of cities.json gives aklead/cities.json.
        return DEFAULT_LEAD_FOLDER + PATH_SEPARATOR + listPath;
    }

    @Override
    public String getImageLogoAssociated(String key) {
        // Hyphens become underscores first, then any key starting with departement or password
        // collapses to that bare name: departement-75 becomes departement_75, then departement.
        // The key must not be null.
        String imageName = key.replaceAll("-", "_");
        if(imageName.startsWith(DEPARTEMENT_REGEX)) {
            imageName = DEPARTEMENT_REGEX;
        }
        else if(imageName.startsWith(PASSWORD_REGEX)) {
            imageName = PASSWORD_REGEX;
        }
        return super.getImageLogoAssociated(imageName);
    }

    @Override
    public JSONObject saveUserFillSupplementaryParams(Context ctx, JSONObject object) throws JSONException {
        super.saveUserFillSupplementaryParams(ctx, object);
        // Put after the superclass has filled its parameters, so this country code replaces any
        // country entry already in the object.
        object.put("country", Locale.getDefault().getCountry());
        return object;
    }
    
    @Override
    protected boolean giveUserLeadBonusOnBackground(Context ctx) {

        boolean success = false;
        // Assumes the application context is a GenericAKApplication whose product engine is a
        // GenericAKAppProductEngine; otherwise the casts throw.
        GenericAKAppProductEngine appProductEngine = (GenericAKAppProductEngine) ((GenericAKApplication)ctx.getApplicationContext()).getAppProductEngine();
        if(appProductEngine != null) {
            // Grants KEY_LEAD_OFFER (5) units of the app product; the method returns false when no
            // product engine is available, otherwise the result of the increment.
            success = appProductEngine.incrementUserUnitAsync(GenericAKAppProductEngine.JSON_KEY_APP_PRODUCT_NAME, KEY_LEAD_OFFER);
        }

        return success;
    }
    
}
