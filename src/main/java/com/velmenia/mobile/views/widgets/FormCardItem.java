/*
 * Base card widget for one form field: it inflates the card layout into itself, keeps its child
 * views, and offers status looks (prefilled, modified, empty, error) that subclasses choose
 * between. Callers bind a field with setFormField, which runs the overridable reset hook and then
 * dims the card and limits clicks when the field is read-only or disabled. Field values come from
 * one of two Session-held map sets, picked by whether the hosting context is a CrudFormActivity,
 * so the same card serves both form screens. downloadImage loads a remote picture into the round
 * image and sets the status from the outcome.
 */
package com.velmenia.mobile.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velmenia.mobile.R;
import com.velmenia.mobile.interfaces.OnFormPickListRemoved;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.enums.FieldType;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.views.activities.form.CrudFormActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Map;

public class FormCardItem extends RelativeLayout {

    protected View layout;
    protected View card;
    protected View circle;
    protected TextView firstLine;
    protected TextView secondLine;
    protected CircleImageView circularImageView;
    protected ImageView icon;
    protected ImageView arrow;
    protected FloatingActionButton add;
    /**
     * Set only by setFormField; most methods dereference it, so setFormField must run before
     * reset, isDisabled, downloadImage or any click handling.
     */
    protected FormField formField;
    GlideUrl glideUrl;
    /**
     * Only stored and handed back through the getter and setter here.
     */
    private OnFormPickListRemoved onFormPickListRemoved;
    private Bitmap bitmapToShow;

    public FormCardItem(Context context) {
        super(context);
        init(context, null, 0);
    }

    public FormCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public FormCardItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Inflating with this as root attaches the layout's children straight into this
     * RelativeLayout, so the findViewById lookups below find the card's own views; attrs and
     * defStyle are not read.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        layout = LayoutInflater.from(context).inflate(R.layout.form_item_card, this);

        card = layout.findViewById(R.id.card_view);
        circle = layout.findViewById(R.id.status_circle);
        firstLine = (TextView) layout.findViewById(R.id.first_line);
        secondLine = (TextView) layout.findViewById(R.id.second_line);
        circularImageView = (CircleImageView) layout.findViewById(R.id.circular_image);
        icon = (ImageView) layout.findViewById(R.id.icon);
        arrow = (ImageView) layout.findViewById(R.id.arrow);
        add = (FloatingActionButton) layout.findViewById(R.id.add);

    }

    public void setFormField(FormField formField) {
        this.formField = formField;
        // The field is stored before reset so an overriding reset can read it, and the read-only
        // look is applied afterwards so the dimming and click changes win over whatever reset
        // drew.
        reset();
        if (isDisabled()) {
            setReadOnlyRender();
        }

    }

    protected void setReadOnlyRender() {
        // Half alpha dims the whole card, children included.
        setAlpha(0.5f);
        // A file-upload card keeps clicks only while its bound value is present; every other
        // read-only field type loses clicks on the card.
        if (formField.getFieldType().equals(FieldType.FILE_UPLOAD)) {
            // A value stored as the text "null" or as an empty string counts as absent, the same
            // as a real null.
            if (getCurrentFormValues().get(formField.getFBind()) != null && !getCurrentFormValues().get(formField.getFBind()).equals("null") && !getCurrentFormValues().get(formField.getFBind()).equals("")) {
                card.setClickable(true);
            } else {
                card.setClickable(false);
            }

        } else {
            card.setClickable(false);
        }

    }

    protected boolean isDisabled() {
        // True when either flag is set, so a field marked by only one of them is still rendered
        // read-only.
        return formField.getfR() || formField.getfD();
    }

    protected void setPrefilledStatus() {
        firstLine.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));
        circularImageView.setBorderColor(ContextCompat.getColor(getContext(), R.color.primary));
        circle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.green_circle));
    }

    protected void setModifiedStatus() {
        firstLine.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
        circularImageView.setBorderColor(ContextCompat.getColor(getContext(), R.color.orange));
        circle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.orange_circle));
    }

    protected void setEmptyState() {
        firstLine.setTextColor(Color.BLACK);
        // The empty border uses a fixed gray hex value, while the other states read colors from
        // resources.
        circularImageView.setBorderColor(Color.parseColor("#9a9a9a"));
        circle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.gray_circle));
    }

    public void setErrorState() {
        firstLine.setTextColor(ContextCompat.getColor(getContext(), R.color.light_red));
        // Replaces the field label with the translated mandatory warning; the label comes back
        // only when something sets firstLine again, such as a subclass reset.
        firstLine.setText(Language.getInstance().translate("MANDATORY_WARNING"));
        circularImageView.setBorderColor(ContextCompat.getColor(getContext(), R.color.light_red));
        circle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red_circle));
    }

    /**
     * Empty hook that subclasses override to redraw the card from the current form values;
     * setFormField calls it on every bind.
     */
    protected void reset() {

    }

    public void downloadImage(final GlideUrl glideUrl) {
        this.glideUrl = glideUrl;
        // A load starts only when no local signature file exists for this field's bind; if the
        // file exists the call does nothing but store the URL.
        File testFile = new File(DeviceUtils.getImageSignatureFilePath(formField.getFBind()));
        if (!testFile.exists()) {
            circularImageView.setVisibility(VISIBLE);
            Glide.with(getContext())
                    .load(glideUrl)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).signature(new ObjectKey(String.valueOf(System.currentTimeMillis()))))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            circularImageView.setVisibility(GONE);
                            circularImageView.setImageDrawable(null);
                            setEmptyState();
                            // Returning false leaves Glide's own failure handling in place after
                            // the card is hidden and set to the empty look.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            circularImageView.setVisibility(VISIBLE);
                            setPrefilledStatus();
                            // Returning false lets Glide still place the drawable into the round
                            // image; the listener only switches the status to prefilled.
                            return false;
                        }
                    })
                    .into(circularImageView);
        }

    }

    protected Map<String, String> getCurrentModifiedFBinds() {
        // The same CrudFormActivity test picks the map in all three getters, so a card reads and
        // writes a consistent set of maps for its screen.
        if (getContext() instanceof CrudFormActivity) {
            return Session.getCrudCurrentModifiedFBinds();
        } else {
            return Session.getCurrentModifiedFBinds();
        }
    }

    protected Map<String, Object> getCurrentFormValues() {
        if (getContext() instanceof CrudFormActivity) {
            return Session.getCrudCurrentFormValues();
        } else {
            return Session.getCurrentFormValues();
        }
    }

    protected Map<String, Object> getCurrentFormDisplayValues() {
        if (getContext() instanceof CrudFormActivity) {
            return Session.getCrudCurrentFormDisplayValues();
        } else {
            return Session.getCurrentFormDisplayValues();
        }
    }

    public View getCardView() {
        return card;
    }

    public View getAddView() {
        return add;
    }

    public OnFormPickListRemoved getOnFormPickListRemoved() {
        return onFormPickListRemoved;
    }

    public void setOnFormPickListRemoved(OnFormPickListRemoved onFormPickListRemoved) {
        this.onFormPickListRemoved = onFormPickListRemoved;
    }
}
