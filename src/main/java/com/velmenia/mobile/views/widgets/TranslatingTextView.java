/*
 * A TextView whose String setter runs the text through Language's translation before showing it.
 */
package com.velmenia.mobile.views.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.velmenia.mobile.models.Language;

public class TranslatingTextView extends AppCompatTextView {

    public TranslatingTextView(Context context) {
        super(context);
    }

    public TranslatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslatingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only this String overload translates; a resource-id setText call goes to the superclass
     * untranslated.
     */
    public void setText(String text) {
        super.setText(Language.getInstance().translate(text));
    }
}
