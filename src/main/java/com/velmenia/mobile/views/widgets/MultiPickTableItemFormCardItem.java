/*
 * Renders a form card that lets the user choose several table items for one form field and shows
 * the chosen labels joined into one line. Tapping the card first checks the form configuration. If
 * values are already bound, it offers a sheet menu to pick again or clear them; if not, it opens
 * MultiPickTableItemActivity directly. The activity is launched for a result, with the field's
 * metadata and an optional filter list taken from another field's current value. reset() re-reads
 * the shared form value maps and a Realm/preferences readiness check to decide the card's enabled
 * look and its empty, prefilled or modified state.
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
import com.velmenia.mobile.views.activities.form.MultiPickTableItemActivity;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.regex.Pattern;

import ru.whalemare.sheetmenu.SheetMenu;

public class MultiPickTableItemFormCardItem extends FormCardItem {

    /**
     * Request code for startActivityForResult, so the host activity can tell this card's result
     * apart from the single-pick card's code 129.
     */
    public static final int INTENT_PICK_ITEM = 131;

    /**
     * Gates opening the picker from the empty state; it starts true.
     */
    private boolean hasAtLeastOneItem = true;

    /**
     * Constructors
     *
     * */
    public MultiPickTableItemFormCardItem(Context context) {
        // Each constructor wires the click listener after super, because `card` must already exist
        // when the listener is set on it.
        super(context);
        this.setupClickListener();
    }
    public MultiPickTableItemFormCardItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setupClickListener();
    }
    public MultiPickTableItemFormCardItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupClickListener();
    }

    /**
     * Private methodes
     *
     * */
    private void setupClickListener() {
        this.card.setOnClickListener(v -> {

            // A failed global form-field check stops the flow with a translated warning, so no
            // picker or menu opens.
            if (!Utils.checkCurrentFormFields()) {
                Toasty.warning(getContext(), Language.getInstance().translate("CONFIGURATION_ERROR"), Toast.LENGTH_LONG, false).show();
                return;
            }

            // The bound value is turned into an array of item binds; a non-empty result means
            // something is already selected.
            String[] items = Utils.getfBindsForMultiPick(this.getCurrentFormValues().get(this.formField.getFBind()));

            if (items != null && items.length > 0) {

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
                                    // Clearing stores empty arrays rather than removing keys, so
                                    // later reads of these entries find an empty selection and
                                    // reset() falls through to the empty state.
                                    getCurrentFormValues().put(formField.getFBind(), new String[0]);
                                    getCurrentFormDisplayValues().put(formField.getFBind(), new String[0]);
                                    getCurrentFormDisplayValues().put(formField.getFBind() + "_label", new String[0]);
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
                // The sheet must be shown before its adapter holds the inflated menu items, so
                // titles are translated only after show().
                sm.show(this.getContext());

                // Menu titles come from the menu resource and are passed through the translator
                // one adapter item at a time.
                for (int item = 0; item < sm.getAdapter().getItemCount(); ++item) {
                    sm.getAdapter().getMenuItems().get(item).setTitle(Language.getInstance().translate(String.valueOf(sm.getAdapter().getMenuItems().get(item).getTitle())));
                }
            } else {
                if (hasAtLeastOneItem) {
                    startPickFlow();
                }
            }
        });
    }
    /**
     * Builds the filter list from another field's current value. If that value is absent, null or
     * empty, the list is empty. With a type filter, the value is split on commas and only parts
     * that match "<filter>:<digits>" are kept; with value "zone:12,site:4,zone:7" and filter
     * "zone" the result is ["zone:12", "zone:7"]. With no type filter, the whole value becomes the
     * only element. The filter text is inserted into the pattern as regex, not as a literal.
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
     * Passes the field's label, info, bind, derived label key, table type, type id, bind fields
     * and the whole field to the picker activity. get_all_object is true only when the card sits
     * inside CensusFormActivity.
     */
    final void startPickFlow() {
        Intent intent = new Intent(this.getContext(), MultiPickTableItemActivity.class);
        intent.putExtra("f_label", this.formField.getFLabel());
        intent.putExtra("f_info", this.formField.getFInfo());
        intent.putExtra("f_bind", this.formField.getFBind());
        intent.putExtra("f_bind_label", this.formField.getFBind() + "_label");
        intent.putExtra("f_table_type", this.formField.getF_table_type());
        intent.putExtra("f_type_id", this.formField.getF_table_type_id());
        intent.putExtra("f_table_bind_fields", this.formField.getF_table_bind_fields());
        intent.putExtra("form_field", this.formField);
        intent.putExtra("get_all_object", this.card.getContext() instanceof CensusFormActivity);

        // Filtering applies only when both source and target filter names are non-null and
        // non-empty; only the source name is used here, to read the value the filter is built
        // from.
        boolean pickFilter = (this.formField.getF_bind_source_filter() != null && this.formField.getF_bind_target_filter() != null) && (!this.formField.getF_bind_source_filter().equals("") &&
                !this.formField.getF_bind_target_filter().equals(""));

        if (pickFilter) {
            ArrayList<String> pBind = this.getPickBindFilter(this.formField.getF_bind_source_filter(), this.formField.getF_type_filter());
            intent.putStringArrayListExtra("pickFilter", pBind);
        } else {
            // An empty list is still sent, so the picker always receives the pickFilter extra.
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

        // Enablement is settled first; the visual defaults below are then applied and may be
        // overridden by the selection state.
        checkTable();

        this.arrow.setVisibility(View.VISIBLE);
        this.icon.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_pick_table_item));
        this.circularImageView.setVisibility(View.GONE);
        this.firstLine.setText(Language.getInstance().translate(this.formField.getFLabel()));
        this.secondLine.setText(Language.getInstance().translate(this.formField.getFInfo()));

        String[] fbinds = Utils.getfBindsForMultiPick(this.getCurrentFormValues().get(this.formField.getFBind()));
        // Labels are derived from both the bound value and the display map's "_label" entry.
        String[] flabels = Utils.getfLabelsForMultiPick(this.getCurrentFormValues().get(this.formField.getFBind()), this.getCurrentFormDisplayValues().get(this.formField.getFBind() + "_label"));

        String fStrLabels = "";

        if (flabels != null && flabels.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();

            // Null labels are skipped, and the others are trimmed and joined with "/".
            for (int k = 0; k < flabels.length; ++k) {
                if (flabels[k] != null) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append("/");
                    }
                    stringBuilder.append(flabels[k].trim());
                }
            }
            fStrLabels = stringBuilder.toString();

            // Text longer than 23 characters keeps its first 22 characters plus "...", so a
            // 30-character join is shown as 25 characters.
            if (fStrLabels.length() > 23) {
                fStrLabels = fStrLabels.substring(0, 22).concat("...");
            }
        }

        // The modified state takes precedence; it and the prefilled state both require at least
        // one bound item, otherwise the card shows empty.
        if (this.getCurrentModifiedFBinds().containsKey(this.formField.getFBind()) && (fbinds != null && fbinds.length > 0)) {
            this.setModifiedStatus();
            this.firstLine.setText(fStrLabels);
        } else {
            if (fbinds != null && fbinds.length > 0) {
                this.setPrefilledStatus();
                this.firstLine.setText(fStrLabels);
            } else {
                this.setEmptyState();
            }
        }
    }
    /**
     * The table counts as ready only when a TableItem row exists for the lowercased type and type
     * id, and the preference "table_<type>_<id>_has_reached_100" is true. When it is not ready, a
     * disabled card is dimmed to 0.5, made unclickable and has setfM(false) applied, while an
     * enabled card stays fully active. When it is ready, only enabled cards are touched. The Realm
     * instance opened here is closed before returning.
     */
    private void checkTable() {
        Realm realm = Realm.getDefaultInstance();

        boolean isFullTable = ApplicationController.getPreferences().getBoolean("table_" + this.formField.getF_table_type() + "_" + this.formField.getF_table_type_id() + "_has_reached_100", false);
        Object table = realm.where(TableItem.class).equalTo("type", this.formField.getF_table_type().toLowerCase()).equalTo("f_type_id", this.formField.getF_table_type_id()).findFirst();

        if (table == null || !isFullTable) {
            if (this.isDisabled()) {
                this.formField.setfM(false);
                this.setAlpha(0.5F);
                this.card.setClickable(false);
            } else {
                this.setAlpha(1.0F);
                this.card.setClickable(true);
            }
        } else {
            if (!this.isDisabled()) {
                this.setAlpha(1.0F);
                this.card.setClickable(true);
            }
        }
        realm.close();
    }


    /**
     * On first display, the card is marked modified or prefilled when it has a usable value.
     * Otherwise a tap is simulated so the picker opens straight away.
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
