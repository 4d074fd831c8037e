/*
 * Renders a form card that binds one table item to a form field and shows that item's label. A tap
 * first checks the form configuration. When a label is already stored, a sheet menu offers to pick
 * again or remove the item; otherwise PickTableItemActivity opens directly. The activity is
 * started for a result with the field's metadata and an optional filter list derived from another
 * field's value. reset() uses a Realm/preferences readiness check and the shared form value maps
 * to choose between the disabled, empty, prefilled and modified looks.
 */
package com.velmenia.mobile.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velmenia.mobile.R;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.realm.TableItem;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.CensusFormActivity;
import com.velmenia.mobile.views.activities.form.PickTableItemActivity;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.regex.Pattern;

import ru.whalemare.sheetmenu.SheetMenu;

public class PickTableItemFormCardItem extends FormCardItem {

    /**
     * Request code for startActivityForResult, so the host activity can route this card's result
     * apart from the multi-pick card's code 131.
     */
    public static final int INTENT_PICK_ITEM = 129;

    /**
     * Gates opening the picker directly from the empty state; it starts true.
     */
    private boolean hasAtLeastOneItem = true;

    /**
     * Constructors
     *
     * */
    public PickTableItemFormCardItem(Context context) {
        // The click listener is attached after super in every constructor, once `card` exists.
        super(context);

        this.setupClickListener();
    }
    public PickTableItemFormCardItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.setupClickListener();
    }
    public PickTableItemFormCardItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setupClickListener();
    }

    /**
     * Private methods
     *
     * */
    private void setupClickListener() {
        this.card.setOnClickListener(v -> {
            // A failed global form-field check shows a translated warning and aborts, so neither
            // the menu nor the picker opens.
            if (!Utils.checkCurrentFormFields()) {
                Toasty.warning(getContext(), Language.getInstance().translate("CONFIGURATION_ERROR"), Toast.LENGTH_LONG, false).show();
                return;
            }

            // The stored label, not the value, decides whether an item counts as selected here.
            if (this.getCurrentFormValues().containsKey(this.formField.getFBind() + "_label") &&
                    this.getCurrentFormValues().get(this.formField.getFBind() + "_label") != null &&
                    !String.valueOf(this.getCurrentFormValues().get(this.formField.getFBind() + "_label")).equals("")) {

                SheetMenu sm = new SheetMenu().apply(p -> {
                    p.setMenu(R.menu.pick_table_item_open_remove);
                    p.setTitle(Language.getInstance().translate(this.getResources().getString(R.string.select)));
                    p.setAutoCancel(true);
                    p.setClick(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.pick: {
                                    startPickFlow();
                                    break;
                                }
                                case R.id.remove: {
                                    // Removal blanks both the value and its "_label" entry, in the
                                    // value map and the display map alike.
                                    getCurrentFormValues().put(formField.getFBind(), "");
                                    getCurrentFormValues().put(formField.getFBind() + "_label", "");

                                    getCurrentFormDisplayValues().put(formField.getFBind(), "");
                                    getCurrentFormDisplayValues().put(formField.getFBind() + "_label", "");

                                    // The removal listener is optional; it is told which field
                                    // lost its item before the card redraws.
                                    if (getOnFormPickListRemoved() != null) {
                                        getOnFormPickListRemoved().onFormPickListRemoved(formField);
                                    }

                                    reset();
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            return true;
                        }
                    });
                });
                // Titles are translated only after show(), once the adapter holds the inflated
                // menu items.
                sm.show(this.getContext());
                for (int i = 0; i < sm.getAdapter().getItemCount(); ++i) {
                    sm.getAdapter().getMenuItems().get(i).setTitle(Language.getInstance().translate(String.valueOf(sm.getAdapter().getMenuItems().get(i).getTitle())));
                }
            } else {
                if (hasAtLeastOneItem) {
                    startPickFlow();
                }
            }
        });
    }
    /**
     * Returns an empty list when the source value is absent, null or empty. With a type filter,
     * the comma-split parts that fully match "<filter>:<digits>" are kept; "zone:12,site:4" with
     * filter "zone" gives ["zone:12"]. Without one, the whole value is the only element. The
     * filter string is inserted as regex text.
     */
    private ArrayList<String> getPickBindFilter(@Nullable String f_bind_filter_target, @Nullable String f_type_filter) {

        ArrayList<String> result = new ArrayList<>();

        if (this.getCurrentFormValues().containsKey(f_bind_filter_target) && this.getCurrentFormValues().get(f_bind_filter_target) != null &&
                !String.valueOf(this.getCurrentFormValues().get(f_bind_filter_target)).equals("")) {
            if (f_type_filter != null && !f_type_filter.equals("")) {

                String[] items = String.valueOf(this.getCurrentFormValues().get(f_bind_filter_target)).split(",");

                for (int k = 0; k < items.length; ++k) {
                    if (Pattern.compile("^" + f_type_filter + ":\\d+$").matcher(items[k]).matches()) {
                        result.add(items[k]);
                    }
                }

            } else {
                result.add(String.valueOf(this.getCurrentFormValues().get(f_bind_filter_target)));
            }
        }

        return result;
    }

    /**
     * Fills the picker intent with the field's label, info, bind, label key, table type and id,
     * bind fields and the whole form field. get_all_object is set only when the card sits inside
     * CensusFormActivity.
     */
    final void startPickFlow() {
        Intent intent = new Intent(this.getContext(), PickTableItemActivity.class);
        intent.putExtra("f_label", this.formField.getFLabel());
        intent.putExtra("f_info", this.formField.getFInfo());
        intent.putExtra("f_bind", this.formField.getFBind());
        intent.putExtra("f_bind_label", this.formField.getFBind() + "_label");
        intent.putExtra("f_table_type", this.formField.getF_table_type());
        intent.putExtra("f_type_id", this.formField.getF_table_type_id());
        intent.putExtra("f_table_bind_fields", this.formField.getF_table_bind_fields());
        intent.putExtra("form_field", this.formField);
        intent.putExtra("get_all_object", this.card.getContext() instanceof CensusFormActivity);

        // Both source and target filter names must be non-empty for filtering, but only the source
        // name feeds getPickBindFilter.
        boolean pickFilter = (this.formField.getF_bind_source_filter() != null && this.formField.getF_bind_target_filter() != null) && (!this.formField.getF_bind_source_filter().equals("") &&
                !this.formField.getF_bind_target_filter().equals(""));

        if (pickFilter) {
            ArrayList<String> pBind = this.getPickBindFilter(this.formField.getF_bind_source_filter(), this.formField.getF_type_filter());
            intent.putStringArrayListExtra("pickFilter", pBind);
        } else {
            // An empty list is still attached, so the picker always finds the pickFilter extra.
            intent.putStringArrayListExtra("pickFilter", new ArrayList<>());
        }

        ((Activity) this.getContext()).startActivityForResult(intent, INTENT_PICK_ITEM);
    }

    /**
     * Extended methodes
     *
     * */
    @Override
    public void reset() {

        // Enablement is applied before the default icon, label and info, which the selection state
        // may then override.
        this.checkTable();

        this.arrow.setVisibility(View.VISIBLE);
        this.icon.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_pick_table_item));
        this.circularImageView.setVisibility(View.GONE);
        this.firstLine.setText(Language.getInstance().translate(this.formField.getFLabel()));
        this.secondLine.setText(Language.getInstance().translate(this.formField.getFInfo()));

        // Concatenating with "" turns a missing or null value into the text "null", which the
        // checks below treat as empty.
        String fValue = this.getCurrentFormValues().get(this.formField.getFBind()) + "";
        String fValueLabel = this.getCurrentFormValues().get(this.formField.getFBind() + "_label") + "";


        // A modified field with a non-empty value shows its stored label; the prefilled look needs
        // both the value and its label to be present and non-empty.
        if (this.getCurrentModifiedFBinds().containsKey(this.formField.getFBind()) && !String.valueOf(this.getCurrentFormValues().get(this.formField.getFBind())).equals("")) {
            this.setModifiedStatus();
            this.firstLine.setText(String.valueOf(this.getCurrentFormValues().get(this.formField.getFBind() + "_label")));
        } else {
            if (this.getCurrentFormValues().containsKey(this.formField.getFBind() + "_label") &&
                    fValueLabel != null && !fValueLabel.equals("") && !fValueLabel.equals("null") &&
                    this.getCurrentFormValues().containsKey(this.formField.getFBind()) &&
                    fValue != null && !fValue.equals("") && !fValue.equals("null")) {
                this.setPrefilledStatus();
                this.firstLine.setText(String.valueOf(this.getCurrentFormValues().get(this.formField.getFBind() + "_label")));
            } else {
                this.setEmptyState();
            }
        }
    }
    /**
     * The table is ready only when a TableItem row exists for the lowercased type and type id and
     * the "_has_reached_100" preference is true. When it is not ready, setfM(false) is applied and
     * the card is dimmed to 0.5 and made unclickable, whatever its disabled flag. When it is
     * ready, only enabled cards are restored to full opacity and clickability. The Realm instance
     * is closed before returning.
     */
    private void checkTable() {
        Realm realm = Realm.getDefaultInstance();

        boolean isFullTable = ApplicationController.getPreferences().getBoolean("table_" + this.formField.getF_table_type() + "_" + this.formField.getF_table_type_id() + "_has_reached_100", false);
        Object table = realm.where(TableItem.class).equalTo("type", this.formField.getF_table_type().toLowerCase()).equalTo("f_type_id", this.formField.getF_table_type_id()).findFirst();

        if (table == null || !isFullTable) {
            this.formField.setfM(false);
            this.setAlpha(0.5F);
            this.card.setClickable(false);
        } else {
            if (!this.isDisabled()) {
                this.setAlpha(1.0F);
                this.card.setClickable(true);
            }
        }
        realm.close();
    }

    /**
     * On first display, the modified or prefilled look is applied when the field has a usable
     * value; otherwise a simulated tap runs the normal click flow.
     */
    public void performClickFirstTime() {
        if (this.getCurrentModifiedFBinds().containsKey(this.formField.getFBind())) {
            this.setModifiedStatus();
        } else {
            if (this.getCurrentFormValues().containsKey(this.formField.getFBind())
                    && this.getCurrentFormValues().get(this.formField.getFBind()) != null
                    && !this.getCurrentFormValues().get(this.formField.getFBind()).equals("")
                    && !this.getCurrentFormValues().get(this.formField.getFBind()).equals("null")) {
                this.setPrefilledStatus();
            } else {
                this.card.performClick();
            }
        }
    }
}
