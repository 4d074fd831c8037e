/*
 * Drives a form card whose field holds one or more comma-separated values picked from a static
 * table. Tapping an empty card launches StaticTableItemActivity for a result. Tapping a filled
 * card first shows a translated bottom-sheet menu with two choices, pick again or remove. Removing
 * writes a marker string into the shared current form values and blanks the display values. reset
 * then rebuilds the card from those maps and the modified-bind map, joining the display values
 * into the first line.
 */
package com.velmenia.mobile.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.views.activities.form.StaticTableItemActivity;

import ru.whalemare.sheetmenu.SheetMenu;

public class StaticPickTableItemFormCardItem extends FormCardItem {

    /**
     * Request code used by startPickFlow; the hosting activity receives the pick result under this
     * code in onActivityResult.
     */
    public static final int INTENT_PICK_ITEM = 132;

    /**
     * Gates the empty-card tap: while false, tapping a card with no value does nothing. It starts
     * true.
     */
    private boolean hasAtLeastOneItem = true;

    public StaticPickTableItemFormCardItem(Context context) {
        super(context);
        setupClickListener();
    }

    public StaticPickTableItemFormCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public StaticPickTableItemFormCardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    private void setupClickListener() {
        card.setOnClickListener(v -> {
            // Only a non-empty String value is split. String.split drops trailing empty pieces, so
            // a value made only of commas yields an empty array and is treated like no value.
            Object fValue = getCurrentFormValues().get(formField.getFBind());
            String[] flabelInfo = null;
            if (fValue instanceof String && !((String) fValue).isEmpty()) {
                flabelInfo = ((String) fValue).split(",");
            }

            // If we have pre-fill values
            if (flabelInfo != null && flabelInfo.length > 0 && flabelInfo[0] != null && !flabelInfo[0].equals("\u00a7")) {
                // Show menu for opening or picking again
                SheetMenu menu = new SheetMenu().apply(m -> {
                    // This menu appears only when the first comma-separated entry is something
                    // other than the marker written by remove. A cleared field therefore goes
                    // straight to the pick flow.
                    m.setMenu(R.menu.pick_table_item_open_remove);
                    m.setTitle(Language.getInstance().translate(getResources().getString(R.string.select)));
                    m.setAutoCancel(true);
                    m.setClick(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.pick:
                                    // Start activity like the regular
                                    // static form pick
                                    startPickFlow();
                                    break;
                                case R.id.remove:
                                    // Remove stores the marker rather than an empty string, so the
                                    // value stays present but reads as cleared. reset then takes
                                    // its lone-marker branch and shows the empty state.
                                    getCurrentFormValues().put(formField.getFBind(), "\u00a7");
                                    getCurrentFormDisplayValues().put(formField.getFBind(), "");

                                    reset();
                                    break;
                            }

                            // Returning true for every item reports the click as consumed.
                            return true;
                        }

                    });
                });

                menu.show(getContext());

                // After the menu is shown, each adapter item's title is replaced with Language's
                // translation of its current text.
                for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
                    menu.getAdapter().getMenuItems().get(i).setTitle(Language.getInstance().translate(String.valueOf(menu.getAdapter().getMenuItems().get(i).getTitle())));

                }
            } else {

                // If the parent static card does not have at least one value, disable this button
                if (!hasAtLeastOneItem) {
                    return;
                }

                // Start activity like the regular
                // static form pick
                startPickFlow();
            }
        });
    }

    /**
     * Starts static table Item activity for picking items
     */
    final void startPickFlow() {
        // getContext() must be an Activity, because startActivityForResult is called on it; any
        // other context makes the cast throw.
        Intent intent = new Intent(getContext(), StaticTableItemActivity.class);
        intent.putExtra("form_field", formField);
        intent.putExtra("f_label", formField.getFLabel());
        intent.putExtra("f_info", formField.getFInfo());

        ((Activity) getContext())
                .startActivityForResult(intent, INTENT_PICK_ITEM);
    }

    /**
     * Simple form item reset
     */
    @Override
    public void reset() {
        // Label and info are written first. The modified and prefilled branches below then
        // overwrite the first line with the joined display text.
        arrow.setVisibility(VISIBLE);
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pick_table_item));
        circularImageView.setVisibility(GONE);

        firstLine.setText(Language.getInstance().translate(formField.getFLabel()));
        secondLine.setText(Language.getInstance().translate(formField.getFInfo()));

        Object fValue = getCurrentFormValues().get(formField.getFBind());
        Object fDisplays = getCurrentFormDisplayValues().get(formField
                .getFBind());

        String[] flabelInfo = null;
        String[] fdisplayValues = null;
        String display = "";

        if (fValue instanceof String && !((String) fValue).isEmpty()) {
            flabelInfo = ((String) fValue).split(",");
        }

        if (fDisplays instanceof String && !((String) fDisplays).isEmpty()) {
            fdisplayValues = ((String) fDisplays).split(",");
        }

        // Example: the display value "Red, Blue ,Green" splits into three pieces, which are
        // trimmed and joined as "Red/Blue/Green".
        if (fdisplayValues != null && fdisplayValues.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < fdisplayValues.length; i++) {
                builder.append(fdisplayValues[i].trim());
                if (i < fdisplayValues.length - 1) {
                    builder.append("/");
                }
            }

            display = builder.toString();

            // Truncate long display text
            if (display.length() > 23) {
                display = display.substring(0, 22).concat("...");
            }
        }

        // A modified bind shows the modified status only when a value exists and is not the lone
        // marker. A modified but cleared field falls through to the next branch and ends in the
        // empty state.
        if (getCurrentModifiedFBinds().containsKey(formField.getFBind()) && flabelInfo != null && flabelInfo.length > 0
                && !(flabelInfo.length == 1 && "\u00a7".equals(flabelInfo[0]))) {
            setModifiedStatus();
            firstLine.setText(display);
        } else if (flabelInfo != null && flabelInfo.length > 0) {
            if (flabelInfo.length == 1 && flabelInfo[0] != null && flabelInfo[0].equals("\u00a7")) { //NULL case
                setEmptyState();

            } else {
                setPrefilledStatus();
                firstLine.setText(display);
            }
        } else {
            setEmptyState();
        }
    }

    /**
     * A modified bind, or a stored value that is non-null, not empty and not the text "null", only
     * sets the status. Otherwise the card is tapped programmatically, which for a missing or empty
     * value starts the pick flow.
     */
    public void performClickFirstTime() {
        if (getCurrentModifiedFBinds().containsKey(formField.getFBind())) {
            setModifiedStatus();
        } else if (getCurrentFormValues().containsKey(formField.getFBind()) &&
                (getCurrentFormValues().get(formField.getFBind()) != null && !getCurrentFormValues().get(formField.getFBind()).equals("")
                        && !getCurrentFormValues().get(formField.getFBind()).equals("null"))) {
            setPrefilledStatus();
        } else {
            card.performClick();
        }
    }
}
