/*
 * Builds and registers the content-access restrictions that gate the app's quizzes. Once the
 * product engine reports it is initialized, two restrictions are created. Mini quizzes use a rule
 * that consumes 1 token, and generated quizzes use a rule that consumes 3 tokens. Each restriction
 * also lists a second rule built on the premium product. The token rules carry prompts keyed by
 * access state: the closed state offers "buy tokens" or "close", and the consumable state offers
 * "consume" or "close". The restrictions are then passed to the content access engine, and only
 * after that is the engine marked done.
 */
package com.garrino.genericak.services;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garrino.genericak.GAKConfigurator;
import com.garrino.genericak.GenericAKAppProductEngine;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.model.GAKQuiz;
import com.cyvivik.feedget.appproduct.AppProductEngine;
import com.cyvivik.feedget.appproduct.contentaccess.ContentAccessRuleConsumableAppProduct;
import com.cyvivik.feedget.appproduct.contentaccess.ContentAccessRuleNotConsumableAppProduct;
import com.cyvivik.feedget.appproduct.model.AppProductConsumable;
import com.cyvivik.feedget.appproduct.model.AppProductNotConsumable;
import com.cyvivik.feedget.contentaccess.ContentAccessEngine;
import com.cyvivik.feedget.contentaccess.ContentAccessRule;
import com.cyvivik.feedget.contentaccess.ContentAccessState;
import com.cyvivik.feedget.contentaccess.ContentAccessUserInteraction;
import com.cyvivik.feedget.contentaccess.ContentRestriction;
import com.cyvivik.feedget.contentaccess.ContentRestrictionBundle;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.task.ContentAccessService;

import java.util.ArrayList;

public class GenericAKContentAccessService extends ContentAccessService
{
    /**
     * These names identify the two restrictions registered below: generated quizzes cost 3 tokens
     * and mini quizzes cost 1.
     */
    public static final String RESTRICTION_NAME_GENERATED_QUIZ = "generatedQuiz";
    public static final String RESTRICTION_NAME_MINI_QUIZ = "miniQuiz";

    @Override
    protected void defineContentAccessRestrictions(@Nullable final Bundle intent)
    {
        final AppProductEngine apProductsEngine = ((GenericAKApplication)getApplication()).getAppProductEngine();
        // Initialization is requested first. If the engine still isn't initialized, no restriction
        // is registered and initDone is never called.
        apProductsEngine.initAppProduct();

        if (apProductsEngine.isInitialized())
        {
            final ContentAccessEngine contentAccesEngine = ((GenericAKApplication)getApplication()).getContentAccessEngine();
            // The token product must be consumable, or this cast throws ClassCastException.
            final AppProductConsumable keyProduct = (AppProductConsumable) apProductsEngine.productWithName(GenericAKAppProductEngine.JSON_KEY_APP_PRODUCT_NAME);

            final Bundle actionAccessBuy = new Bundle();
            // Titles and messages are passed as key strings, not display text.
            actionAccessBuy.putString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE, "action_btn_title_buy_tokens");
            actionAccessBuy.putInt(ContentAccessUserInteraction.EXTRA_INTERACTION_ACTION, ContentAccessUserInteraction.ContentAccessUserInterractionAction.UserActionStartActivity.value());
            // The action names its target by class name, which is the configured home activity.
            actionAccessBuy.putString(ContentAccessUserInteraction.EXTRA_ACTION_CLASS_NAME, getHomeActivityClass());
            final Bundle homeExtras = new Bundle();
            // Buying tokens opens the home screen on the tokens drawer entry, the same key and
            // value GcmIntentService uses for type-2 pushes.
            homeExtras.putInt("com.garrino.genericak.activities.EXTRA_DRAWER_ENTRY_ID", R.id.navigationDrawerTokens);
            actionAccessBuy.putBundle(ContentAccessUserInteraction.EXTRA_ACTION_EXTRAS, homeExtras);

            // This one close action is shared by all three action lists below.
            final Bundle actionCancel = new Bundle();
            actionCancel.putString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE, "action_btn_title_close");
            actionCancel.putInt(ContentAccessUserInteraction.EXTRA_INTERACTION_ACTION, ContentAccessUserInteraction.ContentAccessUserInterractionAction.UserActionCancel.value());

            final ArrayList<Bundle> actionsForClosed = new ArrayList<>();
            actionsForClosed.add(actionAccessBuy);
            actionsForClosed.add(actionCancel);

            // The same closed-state prompt is placed in both the 1-token and the 3-token
            // interaction bundles.
            final ContentAccessUserInteraction itemClosedInterraction = new ContentAccessUserInteraction("interaction_closed_title", "interaction_closed_message", actionsForClosed);

            final AppProductNotConsumable premiumProduct = (AppProductNotConsumable) apProductsEngine.productWithName(GenericAKAppProductEngine.JSON_PREMIUM_APP_PRODUCT_NAME);

            // The premium rule gets an empty bundle, so it defines no prompt for any state.
            final Bundle noInteractions = new Bundle();

            final Bundle actionConsume1token = new Bundle();
            actionConsume1token.putString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE, "action_btn_title_access_quiz_1_token");
            actionConsume1token.putInt(ContentAccessUserInteraction.EXTRA_INTERACTION_ACTION, ContentAccessUserInteraction.ContentAccessUserInterractionAction.UserActionConsume.value());

            final ArrayList<Bundle> actionsForConsume1token = new ArrayList<>();
            actionsForConsume1token.add(actionConsume1token);
            actionsForConsume1token.add(actionCancel);
            final ContentAccessUserInteraction itemConsumeInteraction1token = new ContentAccessUserInteraction("interaction_consume_title_1_token", "interaction_consume_message_1_token", actionsForConsume1token);
            final Bundle userInteractions1token = new Bundle();
            // Prompts are keyed by each state's literal value. Only the closed and consumable
            // states have entries.
            userInteractions1token.putParcelable(ContentAccessState.AccessStateClosed.literalValue(), itemClosedInterraction);
            userInteractions1token.putParcelable(ContentAccessState.AccessStateConsumable.literalValue(), itemConsumeInteraction1token);

            // The number is the count of tokens consumed per access, 1 here.
            final ContentAccessRule consumeTokenRule1Token = new ContentAccessRuleConsumableAppProduct(keyProduct, 1, userInteractions1token);
            final ArrayList<ContentAccessRule> rules1Token = new ArrayList<>();
            rules1Token.add(consumeTokenRule1Token);


            final Bundle actionConsume3tokens = new Bundle();
            actionConsume3tokens.putString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE, "action_btn_title_access_quiz_3_token");
            actionConsume3tokens.putInt(ContentAccessUserInteraction.EXTRA_INTERACTION_ACTION, ContentAccessUserInteraction.ContentAccessUserInterractionAction.UserActionConsume.value());

            final ArrayList<Bundle> actionsForConsume3tokens = new ArrayList<>();
            actionsForConsume3tokens.add(actionConsume3tokens);
            actionsForConsume3tokens.add(actionCancel);

            final ContentAccessUserInteraction itemConsumeInteraction3token = new ContentAccessUserInteraction("interaction_consume_title_3_token", "interaction_consume_message_3_token", actionsForConsume3tokens);
            final Bundle userInteractions3tokens = new Bundle();
            userInteractions3tokens.putParcelable(ContentAccessState.AccessStateClosed.literalValue(), itemClosedInterraction);
            userInteractions3tokens.putParcelable(ContentAccessState.AccessStateConsumable.literalValue(), itemConsumeInteraction3token);

            // Same setup as the 1-token rule, but each access consumes 3 tokens.
            final ContentAccessRule consumeTokenRule3Token = new ContentAccessRuleConsumableAppProduct(keyProduct, 3, userInteractions3tokens);
            final ArrayList<ContentAccessRule> rules3Token = new ArrayList<>();
            rules3Token.add(consumeTokenRule3Token);

            // One premium rule instance is appended to both lists, so each list holds its token
            // rule first and the premium rule second.
            final ContentAccessRule notConsumeKeyQuizRule = new ContentAccessRuleNotConsumableAppProduct(premiumProduct, noInteractions);
            rules1Token.add(notConsumeKeyQuizRule);
            rules3Token.add(notConsumeKeyQuizRule);

            final ArrayList<String> classIdsGeneratedQuiz = new ArrayList<>();
            classIdsGeneratedQuiz.add(Quiz.CLASS_ID_GENERATED);

            final ArrayList<String> classIdsMiniQuiz = new ArrayList<>();
            classIdsMiniQuiz.add(GAKQuiz.CLASS_ID_MINI);

            // Mini-quiz class ids get the 1-token rules, and generated-quiz class ids get the
            // 3-token rules.
            final ContentRestrictionBundle quizRestriction1token = new ContentRestrictionBundle(RESTRICTION_NAME_MINI_QUIZ, rules1Token, classIdsMiniQuiz, null);
            final ContentRestrictionBundle quizRestriction3token = new ContentRestrictionBundle(RESTRICTION_NAME_GENERATED_QUIZ, rules3Token, classIdsGeneratedQuiz, null);

            final ArrayList<ContentRestriction> restrictions = new ArrayList<>();
            restrictions.add(quizRestriction1token);
            restrictions.add(quizRestriction3token);

            // Restrictions are registered before initDone, so the engine is marked done only once
            // both restrictions are in place.
            contentAccesEngine.registerRestrictions(restrictions);
            contentAccesEngine.initDone();
        }
    }

    @Override
    protected void getAccessStateAndUserInterractionsForContent(@Nullable final Bundle intent)
    {
        // Adds nothing to the inherited behaviour.
        super.getAccessStateAndUserInterractionsForContent(intent);
    }

    /**
     * Returns the canonical class name of the configured home activity, which the buy-tokens
     * action uses as its target.
     */
    public String getHomeActivityClass()
    {
        return GAKConfigurator.GAK_CONFIGURATOR.screenFlow.getHome().getCanonicalName();
    }
}
