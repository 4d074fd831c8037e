/*
 * Rewrites icon markup every time text is set. compute scans the brace groups, replaces each one
 * that names a known icon with that icon's single character, and spans that character with the
 * icon font and, if given, a colour. Text with no known icon is returned as the same object,
 * uncopied. IconSpan changes only the typeface, so the glyph keeps the view's text size.
 */
package com.velmenia.mobile.utils.fonts.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.velmenia.mobile.utils.fonts.fontawesome.FontAwesomeIcons;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that renders icon markup inside its text with the icon font: "{fa-cog}",
 * "{fas fa-cog}" (the style prefix fa/fas/far/fal is ignored) and "{fa-check #3DBA60}" (icon in
 * that colour). Unknown icon names are left as written.
 */
public class IconTextView extends AppCompatTextView {

    /**
     * Matches one brace group with no nested braces and captures its inside, so "{fa-cog #fff}"
     * captures "fa-cog #fff".
     */
    private static final Pattern MARKUP = Pattern.compile("\\{([^{}]*)\\}");

    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView routes setText(CharSequence) through this overload, so both plain and typed
        // calls get the markup rewritten. null is passed through.
        super.setText(text == null ? null : compute(getContext(), text), type);
    }

    private static CharSequence compute(Context context, CharSequence text) {
        Matcher matcher = MARKUP.matcher(text);
        SpannableStringBuilder builder = null;
        int shift = 0;
        while (matcher.find()) {
            FontAwesomeIcons icon = null;
            Integer color = null;
            // Tokens are split on whitespace. A style prefix such as "fas" matches neither test
            // and is skipped, and when several tokens start with "fa-", the last one wins.
            for (String token : matcher.group(1).trim().split("\\s+")) {
                if (token.startsWith("fa-")) {
                    icon = FontAwesomeIcons.fromKey(token);
                } else if (token.startsWith("#")) {
                    try {
                        // parseColor accepts forms such as #RRGGBB and #AARRGGBB. A token like
                        // "#xyz" throws and leaves color null.
                        color = Color.parseColor(token);
                    } catch (IllegalArgumentException ignored) {
                        // not a colour: drawn in the text colour
                    }
                }
            }
            // A group with no known icon stays as typed, and shift is left alone because nothing
            // was removed.
            if (icon == null) {
                continue;
            }
            // The builder is made only on the first replacement, so text without icons costs no
            // copy.
            if (builder == null) {
                builder = new SpannableStringBuilder(text);
            }
            // shift counts the characters that earlier replacements removed, mapping matcher
            // positions in the original text onto the builder. In "a{fa-cog}b{fa-check}", the
            // first group (1..9) leaves shift at 7, so the second group (10..20) maps to 3..13.
            int start = matcher.start() - shift;
            builder.replace(start, matcher.end() - shift, String.valueOf(icon.character()));
            builder.setSpan(new IconSpan(FontAwesomeIcons.typeface(context)), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (color != null) {
                builder.setSpan(new ForegroundColorSpan(color), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Each replaced group shrinks to one character, so it removes its length minus one.
            shift += matcher.end() - matcher.start() - 1;
        }
        return builder == null ? text : builder;
    }

    /** Draws its range with the icon font. */
    private static class IconSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        IconSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Applied for drawing so the glyph is painted with the icon font rather than the
            // view's font.
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            // Applied for measuring too, so the line width is worked out with the icon font's
            // metrics.
            apply(paint);
        }

        private void apply(Paint paint) {
            paint.setTypeface(typeface);
        }
    }
}
