/*
 * Holds the name, icon and description views of one contest type row and fills them from the theme
 * attached to a ContestType. A click on the row reaches back through the parent RecyclerView to
 * its ContestTypeChooserAdapter and asks it to choose the contest at the holder's position.
 * setContext must be called before setContestType binds an icon, since the icon is inflated with
 * that context's resources; the builder does this right after construction.
 */
package com.garrino.genericak.ui.contestTypeChooser;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.garrino.genericak.model.ContestType;
import com.garrino.genericak.utils.GAK_ResourcesHelper;
import com.telly.mrvector.MrVector;

/**
 * ViewHolder allowing the configuration of the contest type screen
 */
public class ContestTypeChooserViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set after construction by setContext and used only to get resources for inflating the icon.
     */
    private Context context;

    private final TextView contestName;
    private final ImageView contestIcon;
    private final TextView contestDescription;

    protected ContestTypeChooserViewHolder(View itemView) {
        super(itemView);

        contestName = (TextView)itemView.findViewById(R.id.contestTypeItemName);
        contestIcon = (ImageView) itemView.findViewById(R.id.contestTypeItemIcon);
        contestDescription = (TextView) itemView.findViewById(R.id.contestTypeItemDescription);

        // Registering here works although itemClickListener is declared below: field initializers
        // run before the rest of the constructor body, so the listener is already assigned.
        itemView.setOnClickListener(itemClickListener);
    }

    /**
     * Assumes the item view is a direct child of a RecyclerView whose adapter is a
     * ContestTypeChooserAdapter; getPosition gives this row's position.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ContestTypeChooserAdapter)((RecyclerView)itemView.getParent()).getAdapter()).chooseContest(getPosition());
        }
    };

    public void setContestType(ContestType contestType) {
        int contestThemeId = contestType.getThemeResId();
        // A theme id of -1 means no theme, and the row keeps whatever its layout already shows.
        if (contestThemeId != -1) {
            // Colors are resolved from a context wrapped in the contest's own theme, so the card
            // takes that theme's primary color; the cast requires the item view to be a CardView.
            ContextThemeWrapper themedContext = GAK_ResourcesHelper.buildContextThemeWrapper(contestThemeId);

            ((CardView)itemView).setCardBackgroundColor(GAK_ResourcesHelper.GAKColorPrimary(themedContext.getTheme()));

            // Each item attribute is read from the theme's chooser style; -1 means the attribute
            // is not set and that view is left untouched.
            int itemNameResId = GAK_ResourcesHelper.getContestTypeChooserResId(themedContext, R.styleable.GAK_screenContestTypeChooserStyle_GAK_itemName);
            if (itemNameResId != -1)
                contestName.setText(itemNameResId);

            int itemDescriptionResId = GAK_ResourcesHelper.getContestTypeChooserResId(themedContext, R.styleable.GAK_screenContestTypeChooserStyle_GAK_itemDescription);
            if (itemDescriptionResId != -1)
                contestDescription.setText(itemDescriptionResId);

            int itemIconResId = GAK_ResourcesHelper.getContestTypeChooserResId(themedContext, R.styleable.GAK_screenContestTypeChooserStyle_GAK_itemIcon);
            if (itemIconResId != -1)
                contestIcon.setImageDrawable(MrVector.inflate(context.getResources(), itemIconResId));
        }
    }

    protected void setContext(Context context) {
        this.context = context;
    }
}
