/*
 * Recolours toolbar, search view and menu widgets at runtime to a given icon colour, and sets the
 * status bar colour from the current Session tile. Toolbar tinting walks the toolbar's direct
 * children and applies colour filters, deferring some changes with View.post. Search view tinting
 * looks up the view's internal parts by id and tints the text cursor through reflection in
 * setCursorDrawableColor. The two status bar methods do nothing when
 * Session.getNextContrastColor() returns 0, and they request dark status bar icons when
 * ColorUtils.isDarkContrastColor is true.
 */
package com.velmenia.mobile.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.velmenia.mobile.R;

import java.lang.reflect.Field;

/**
 * The suppression covers the use of ActionMenuItemView, which AppCompat marks as restricted to its
 * own library group.
 */
@SuppressLint("RestrictedApi")
public class WidgetColorizeHelper {

    //TOOLBAR
    public static void colorizeToolbar(Toolbar toolbarView, int toolbarIconsColor, Activity activity) {
        // SRC_IN keeps each icon's shape and alpha and replaces its colours with
        // toolbarIconsColor.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_IN);

        for(int i = 0; i < toolbarView.getChildCount(); i++) {
            final View v = toolbarView.getChildAt(i);

            if(v instanceof ImageButton) {
                //Action Bar back button
                ((ImageButton)v).getDrawable().setColorFilter(colorFilter);
            }

            if(v instanceof ActionMenuView) {
                for(int j = 0; j < ((ActionMenuView)v).getChildCount(); j++) {

                    final View innerView = ((ActionMenuView)v).getChildAt(j);

                    if(innerView instanceof ActionMenuItemView) {
                        ((ActionMenuItemView)innerView).setTextColor(toolbarIconsColor);
                        // Each non-null compound drawable is tinted from a runnable posted to the
                        // view's queue rather than at once. finalK copies k because a lambda can
                        // only capture effectively final locals.
                        for(int k = 0; k < ((ActionMenuItemView) innerView).getCompoundDrawables().length; k++) {
                            if(((ActionMenuItemView) innerView).getCompoundDrawables()[k] != null) {
                                final int finalK = k;
                                innerView.post(() -> ((ActionMenuItemView) innerView).getCompoundDrawables()[finalK].setColorFilter(colorFilter));
                            }
                        }
                    }
                }

                //Overflow button for menu items that end up in the overflow
                v.post(() -> ((ActionMenuView) v).getOverflowIcon().setColorFilter(colorFilter));
            }

            if(v instanceof TextView) {
                // A TextView child, such as the title view, gets the colour and the subpixel and
                // anti-alias paint flags added to its existing flags. Its own text is then set
                // again, all inside one posted runnable.
                v.post(() -> {
                    ((TextView)v).setTextColor(toolbarIconsColor);
                    ((TextView) v).setPaintFlags(((TextView)v).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    ((TextView) v).setText(((TextView)v).getText());
                });
            }

            // Title and subtitle colours are set on every pass of the loop, so they are applied
            // once per child and not at all when the toolbar has no children.
            toolbarView.setTitleTextColor(toolbarIconsColor);
            toolbarView.setSubtitleTextColor(toolbarIconsColor);
        }
    }

    //SEARCHVIEW
    public static void colorizeSearchView(SearchView searchView, int toolbarIconsColor) {
        try {
            // These ids name parts inside AppCompat's SearchView layout. A part whose id is not
            // found comes back null and is left alone.
            final ImageView searchButton = searchView.findViewById(R.id.search_button);
            final ImageView magIcon = searchView.findViewById(R.id.search_mag_icon);
            final ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
            final SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);

            if (searchButton != null) {
                Drawable searchDrawable = ContextCompat.getDrawable(searchView.getContext(), R.drawable.ic_search_white);
                // mutate() gives this drawable its own state, so the colour filter does not reach
                // other users of the same resource.
                searchDrawable.mutate();
                searchDrawable.setColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_IN);
                searchButton.setImageDrawable(searchDrawable);
            }

            if (magIcon != null) {
                Drawable magIconDrawable = ContextCompat.getDrawable(searchView.getContext(), R.drawable.ic_search_white);
                magIconDrawable.mutate();
                magIconDrawable.setColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_IN);
                magIcon.setImageDrawable(magIconDrawable);
            }

            if (closeButton != null) {
                Drawable closeIconDrawable = ContextCompat.getDrawable(searchView.getContext(), R.drawable.ic_close_white);
                closeIconDrawable.mutate();
                closeIconDrawable.setColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_IN);
                closeButton.setImageDrawable(closeIconDrawable);
            }

            if (searchAutoComplete != null) {
                searchAutoComplete.setTextColor(toolbarIconsColor);
                searchAutoComplete.setHintTextColor(toolbarIconsColor);
                // Cursor tinting swallows its own errors, so a failure there does not stop the
                // background tint that follows. Any exception elsewhere in this try is printed and
                // skips all later steps.
                setCursorDrawableColor(searchAutoComplete, toolbarIconsColor);

                ((LinearLayout) searchAutoComplete.getParent()).getBackground().setColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_IN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //MENUITEM
    public static void colorizeMenuItem(MenuItem menuItem, int toolbarIconsColor) {
        // SRC_ATOP is used here instead of SRC_IN; with an opaque colour both give the same
        // result. An item without an icon is left unchanged.
        final Drawable itemDrawable = menuItem.getIcon();

        if(itemDrawable != null) {
            itemDrawable.mutate();
            itemDrawable.setColorFilter(toolbarIconsColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    // Tints the cursor drawables through the TextView's private fields
    private static void setCursorDrawableColor(EditText editText, int mColorFilter) {
        try {
            // The cursor resource id is read from TextView.mCursorDrawableRes. Two tinted copies
            // are then written into the mCursorDrawable array of the object held in mEditor.
            // Catching Throwable means a missing field or a mismatched field type only prints a
            // trace and leaves the cursor as it was.
            Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            fCursorDrawableRes.setAccessible(true);
            int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);
            Drawable[] drawables = new Drawable[2];
            Resources res = editText.getContext().getResources();
            drawables[0] = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            drawables[1] = ContextCompat.getDrawable(editText.getContext(), mCursorDrawableRes);
            drawables[0].setColorFilter(mColorFilter, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(mColorFilter, PorterDuff.Mode.SRC_IN);
            fCursorDrawable.set(editor, drawables);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Style status bar of this Activity
     */
    public static void styleStatusBar(Toolbar toolbar, int contrastColor) {
        // The toolbar's context must itself be an AppCompatActivity, or the cast below throws. On
        // API 21 and above, the status bar gets the literal #a3a3a3 when contrastColor equals it,
        // and otherwise the background colour of Session.getLastTile().
        if (Session.getNextContrastColor() == 0) {
            return;
        }

        Window window = ((AppCompatActivity) toolbar.getContext()).getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(contrastColor == Color.parseColor("#a3a3a3") ? Color.parseColor("#a3a3a3") : Session.getLastTile().getBackgroundColor());
        }
        if (ColorUtils.isDarkContrastColor(contrastColor) && Build.VERSION.SDK_INT >= 23) {
            // setSystemUiVisibility replaces all current visibility flags with this single flag.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Same steps as styleStatusBar, except that the fallback colour comes from
     * Session.getLastTileNew().
     */
    public static void styleStatusBarNew(Toolbar toolbar, int contrastColor) {
        if (Session.getNextContrastColor() == 0) {
            return;
        }

        Window window = ((AppCompatActivity) toolbar.getContext()).getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(contrastColor == Color.parseColor("#a3a3a3") ? Color.parseColor("#a3a3a3") : Session.getLastTileNew().getBackgroundColor());
        }
        if (ColorUtils.isDarkContrastColor(contrastColor) && Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
