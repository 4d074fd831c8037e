/*
 * Builds a tile view by inflating the wizard_tile layout into itself and binding its child views,
 * then exposes those views for styling. addBorder gives the container a filled, outlined
 * background. setCalculatedTextColor applies one text color to the title and description and a
 * faded version of that color to the icon.
 */
package com.velmenia.mobile.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velmenia.mobile.R;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.fonts.widget.IconTextView;

public class WizardTile extends RelativeLayout {

    /**
     * Must be assigned before init runs, as the constructor does.
     */
    private LayoutInflater inflater;

    @BindView(R.id.tileContainer)
    RelativeLayout tileContainer;
    @BindView(R.id.tileTitle)
    TextView tileTitle;
    @BindView(R.id.description)
    TextView description;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.iconTextView)
    IconTextView iconTextView;
    @BindView(R.id.tileBtn)
    Button tileBtn;

    public WizardTile(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        init();
    }

    public void init() {
        // With attachToRoot true, inflate returns this tile itself, so the binding searches for
        // the ids inside the tile.
        final View view = inflater.inflate(R.layout.wizard_tile, this, true);
        ButterKnife.bind(this, view);
    }

    public void addBorder(int fillColor, int strokeColor) {

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        // The stroke width is 3 pixels, and the new drawable replaces any background the container
        // had.
        shape.setStroke(3, strokeColor);
        tileContainer.setBackground(shape);

    }

    public RelativeLayout getTileContainer() {
        return tileContainer;
    }

    /**
     * These setters only replace the field reference; the view shown in the layout stays
     * unchanged.
     */
    public void setTileContainer(RelativeLayout tileContainer) {
        this.tileContainer = tileContainer;
    }

    public TextView getTileTitle() {
        return tileTitle;
    }

    public void setTileTitle(TextView tileTitle) {
        this.tileTitle = tileTitle;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public IconTextView getIconTextView() {
        return iconTextView;
    }

    public void setIconTextView(IconTextView iconTextView) {
        this.iconTextView = iconTextView;
    }

    public Button getTileBtn() {
        return tileBtn;
    }

    public void setTileBtn(Button tileBtn) {
        this.tileBtn = tileBtn;
    }

    public void setCalculatedTextColor(int textColor) {

        getTileTitle().setTextColor(textColor);
        getDescription().setTextColor(textColor);


        // The title and description are colored before this block, so if the icon step fails, it
        // is logged and only the icon keeps its previous color.
        try {
            // Same color as the text at roughly 30% opacity
            final int grey30 = Color.argb(77, Color.red(textColor), Color.green(textColor), Color.blue(textColor));
            getIconTextView().setTextColor(grey30);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    public TextView getDescription() {
        return description;
    }

    public void setDescription(TextView description) {
        this.description = description;
    }
}
