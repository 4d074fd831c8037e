/*
 * Shows a full-screen, non-cancelable progress dialog: a vignette gradient covers the window and a
 * 40dp indeterminate spinner sits at its center. The content starts fully transparent, and each
 * show call fades it in over 180 ms. show and dismiss unwrap the dialog's context to its base
 * context. When that context is an Activity, they check the Activity is not finishing or destroyed
 * and run the change on its UI thread. onPause dismisses the dialog and drops the stored context;
 * onResume stores a new one.
 */
package com.velmenia.mobile.views.widgets;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.velmenia.mobile.R;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.ScreenUtils;

public class CustomProgressDialog extends Dialog {

    private ProgressBar mProgressIndicator;
    private CountDownTimer timer = null;

    private Handler handler = new Handler();
    private RelativeLayout layout;
    /**
     * Used by initUI to build the views. show and dismiss read getContext() into a local variable
     * instead, so they still work after onPause sets this field to null.
     */
    private Context context;

    public CustomProgressDialog(Context context, int resId, boolean downsample) {
        super(context, R.style.Widget_AppCompat_ProgressBar);
        this.context = context;
        initUI(resId);
    }

    public CustomProgressDialog(Context context, boolean blurBackground) {
        super(context, R.style.Widget_AppCompat_ProgressBar);
        this.context = context;
        initUI(-1);
    }

    private void initUI(int backgroundDrawableResId) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(params);

        // From Lollipop on, the status bar is made transparent and translucent so the dialog's
        // background can extend under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setTitle(null);
        // With cancel disabled, Back and outside touches do nothing; only dismiss() closes the
        // dialog.
        setCancelable(false);
        setOnCancelListener(null);
        layout = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mProgressIndicator = new ProgressBar(context);
        mProgressIndicator.setIndeterminate(true);
        // 40dp is converted to pixels and used as both width and height of the spinner.
        int size = ScreenUtils.dip2px(context, 40);

        GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.vignette_drawable);
        // The vignette radius is 80% of the screen width, multiplied before dividing to keep
        // integer precision: 1080px gives (1080 * 80) / 100 = 864px.
        gradientDrawable.setGradientRadius((ScreenUtils.getScreenWidth(getContext()) * 80) / 100);

        if (DeviceUtils.isLollipop()) {
            gradientDrawable.setUseLevel(true);
        }

        // A transparent window background leaves only the vignette view visible behind the
        // spinner.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        RelativeLayout.LayoutParams layoutParamsInner = new RelativeLayout.LayoutParams(
                size, size
        );

        layoutParamsInner.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams layoutParamsOuter = new RelativeLayout.LayoutParams(
                size * 2, size * 2
        );
        layoutParamsOuter.addRule(RelativeLayout.CENTER_IN_PARENT);

        View transparetnView = new View(getContext());
        transparetnView.setLayoutParams(layoutParams);
        // setBackground is used when DeviceUtils.isApi16() is true; otherwise the older
        // setBackgroundDrawable is used.
        if (DeviceUtils.isApi16())
            transparetnView.setBackground(gradientDrawable);
        else
            transparetnView.setBackgroundDrawable(gradientDrawable);
        // The layout starts invisible so that show can fade it in.
        layout.setAlpha(0f);
        // Adding the vignette first and the spinner second draws the spinner on top.
        layout.addView(transparetnView);
        layout.addView(mProgressIndicator, layoutParamsInner);
        addContentView(layout, layoutParams);
    }

    @Override
    public void dismiss() {
        // Does nothing when the dialog is not showing.
        if (isShowing()) {
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context instanceof Activity) {
                // Activity.isDestroyed exists only from API 17, so older versions check
                // isFinishing alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        ((Activity) context).runOnUiThread(() -> {
                            // super.dismiss() goes to Dialog's own dismiss, not back into this
                            // override; runOnUiThread runs it at once on the UI thread or posts it
                            // from other threads.
                            super.dismiss();
                        });
                    }
                } else {
                    try {
                        if (!((Activity) context).isFinishing()) {
                            ((Activity) context).runOnUiThread(() -> {
                                super.dismiss();
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    if (!((Activity) context).isFinishing()) {
                        ((Activity) context).runOnUiThread(() -> {
                            super.dismiss();
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void show() {
        // The dialog is shown only if it is hidden, but the fade below runs on every call. A
        // second show on a visible dialog restarts the fade from alpha 0.
        if (!isShowing()) {
            Context context = ((ContextWrapper) getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        try {
                            if (!((Activity) context).isFinishing()) {
                                ((Activity) context).runOnUiThread(() -> {
                                    super.show();
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        if (!((Activity) context).isFinishing()) {
                            try {
                                if (!((Activity) context).isFinishing()) {
                                    ((Activity) context).runOnUiThread(() -> {
                                        super.show();
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    // A base context that is not an Activity gets a direct show, with any
                    // exception printed and not rethrown.
                    super.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (layout != null) {
            layout.clearAnimation();
            layout.setAlpha(0f);
            // Fades from alpha 0 to 1 over 180 ms with ease-in-out; the listener's callbacks are
            // all empty.
            layout.animate()
                    .alpha(1f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(180)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
        }
    }

    /**
     * SRC_IN replaces the spinner's color with the given one but keeps the drawable's shape and
     * transparency.
     */
    public void colorProgressBar(int color) {
        if (mProgressIndicator != null) {
            mProgressIndicator.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A null argument keeps the previous context.
     */
    public void onResume(Context context)   {
        if(context != null)
            this.context = context;
    }

    public void onPause()   {
        // The dialog is dismissed before the context is cleared.
        dismiss();
        context = null;
    }
}
