package com.velmenia.mobile.utils.fonts.fontawesome;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The Font Awesome icons the app shows, with their code points in the bundled font
 * (assets/fonts/fontawesome-webfont.ttf, Font Awesome 4). key() is the markup name, e.g. "fa-cog".
 */
public enum FontAwesomeIcons {
    fa_check('\uf00c'),
    fa_cog('\uf013'),
    fa_cogs('\uf085'),
    fa_edit('\uf044'),
    fa_exchange('\uf0ec'),
    fa_exclamation('\uf12a'),
    fa_exclamation_triangle('\uf071'),
    // Newer name of Font Awesome 4's fa-file-pdf-o.
    fa_file_pdf('\uf1c1'),
    fa_home('\uf015'),
    fa_paper_plane('\uf1d8'),
    fa_plus('\uf067'),
    fa_question('\uf128'),
    fa_shopping_cart('\uf07a'),
    fa_times('\uf00d');

    public static final String FONT_ASSET = "fonts/fontawesome-webfont.ttf";

    private static Typeface typeface;

    private final char character;

    FontAwesomeIcons(char character) {
        this.character = character;
    }

    public String key() {
        return name().replace('_', '-');
    }

    public char character() {
        return character;
    }

    /**
     * The icon with the given markup name ("fa-cog"), or null.
     */
    public static FontAwesomeIcons fromKey(String key) {
        for (FontAwesomeIcons icon : values()) {
            if (icon.key().equals(key)) {
                return icon;
            }
        }
        return null;
    }

    /**
     * The icon font, loaded from the assets once.
     */
    public static synchronized Typeface typeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ASSET);
        }
        return typeface;
    }
}
