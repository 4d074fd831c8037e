/*
 * Shows a form field whose value is a list of entries, with a bold count beside the card's
 * circular image. Tapping the card opens CrudListItemsActivity for the field. reset configures the
 * add button and picks the card's status. Each constructor attaches the card listener. That
 * listener reads formField only when clicked, so the field can be set after construction.
 */
package com.velmenia.mobile.views.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenia.mobile.models.CrudPairCross;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.ScreenUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.CrudListItemsActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class CrudFormCardItem extends FormCardItem{
    private TextView size;

    public CrudFormCardItem(Context context) {
        super(context);
        setupClickListener();
    }

    public CrudFormCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public CrudFormCardItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener();
    }

    @Override
    public void setFormField(final FormField formField) {
        super.setFormField(formField);

        // The counter is refreshed on each setFormField, so a re-bound card shows the current
        // entry count.
        initCounter();
    }

    private void initCounter() {
        // The TextView is created and added once; later calls only update its text.
        if(size == null) {
            size = new TextView(getContext());
            size.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            size.setTextColor(Color.WHITE);
            size.setTypeface(null, Typeface.BOLD);
            ((RelativeLayout) circularImageView.getParent()).setGravity(Gravity.CENTER);
            // The counter is 50dp wide and as tall as the image's parent, with its text centered
            // in that box.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(getContext(), 50), ViewGroup.LayoutParams.MATCH_PARENT);
            size.setGravity(Gravity.CENTER);
            ((ViewGroup) circularImageView.getParent()).addView(size, params);
            size.setText("0");
        }

        // Only an ArrayList value bound under getFBind() is counted. For any other type or null,
        // the previous text stays, which is "0" the first time. With 3 entries the counter reads
        // "3", and the arrow is shown with a 72dp end margin. With 0 entries the arrow is left
        // unchanged.
        if(getCurrentFormValues().get(formField.getFBind()) instanceof ArrayList){
            size.setText("" + ((ArrayList)getCurrentFormValues().get(formField.getFBind())).size());
            if(((ArrayList)getCurrentFormValues().get(formField.getFBind())).size() > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
                layoutParams.setMarginEnd(ScreenUtils.dip2px(getContext(), 72));
                arrow.setLayoutParams(layoutParams);
                arrow.setVisibility(View.VISIBLE);
            }
        }

    }

    private void setupClickListener() {
        card.setOnClickListener(v -> {
            // When the current form's field check fails, a warning toast is shown and nothing
            // opens.
            if (!Utils.checkCurrentFormFields()) {
                Toasty.warning(getContext(), Language.getInstance().translate("CONFIGURATION_ERROR"), Toast.LENGTH_LONG, false).show();
                return;
            }
            Intent intent = new Intent(getContext(), CrudListItemsActivity.class);
            // A card tap opens the list without autofocus; the add button's direct path passes
            // true instead.
            intent.putExtra("should_autofocus", false);
            intent.putExtra("form_field", formField);
            getContext().startActivity(intent);
        });
    }

    @Override
    public void reset() {
        // The Session map entry for this field's bind key is cast to CrudPairCross. When it has a
        // new-form value, add opens the list activity with autofocus. Otherwise add just replays a
        // card click, so it opens without autofocus.
        if (((CrudPairCross) Session.getCrudPairCrossMapformFieldGroup().get(formField.getFBind())).getPair_cross_new_form() != null) {
            add.setVisibility(VISIBLE);
            add.setOnClickListener(view -> {
                if (!Utils.checkCurrentFormFields()) {
                    Toasty.warning(getContext(), Language.getInstance().translate("CONFIGURATION_ERROR"), Toast.LENGTH_LONG, false).show();
                    return;
                }

                Intent intent = new Intent(getContext(), CrudListItemsActivity.class);
                intent.putExtra("should_autofocus", true);
                intent.putExtra("form_field", formField);
                getContext().startActivity(intent);
            });
        }else{
            add.setVisibility(VISIBLE);
            add.setOnClickListener(view -> {
                try {
                    card.performClick();
                } catch (Exception e) {
                }
            });
        }
        // The image is hidden and only the translated label line shows; the translated info text
        // is set but kept hidden.
        circularImageView.setVisibility(GONE);
        firstLine.setText(Language.getInstance().translate(formField.getFLabel()));
        secondLine.setText(Language.getInstance().translate(formField.getFInfo()));
        secondLine.setVisibility(GONE);

        // Status precedence: a modified entry for this bind key wins over a prefilled state. The
        // prefilled state needs a non-empty ArrayList; anything else shows the empty state.
        if(getCurrentModifiedFBinds().containsKey(formField.getFBind())){
            setModifiedStatus();
        }else if (getCurrentFormValues().get(formField.getFBind()) instanceof ArrayList && ((ArrayList) getCurrentFormValues().get(formField.getFBind())).size() > 0) {
            setPrefilledStatus();
        } else {
            setEmptyState();
        }

    }
}
