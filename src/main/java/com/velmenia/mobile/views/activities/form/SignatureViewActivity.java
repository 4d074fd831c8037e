/*
 * Collects a handwritten signature on a SignaturePad, writes it as a PNG to the path DeviceUtils
 * derives from the f_bind extra, and returns that path to the caller. The first stroke enables the
 * Remove and Done menu items, and Done clicks the hidden done view, whose listener runs the whole
 * save flow. That flow shows a progress dialog, saves the scaled bitmap, and then either finishes
 * at once or first asks for a name when request_name_surname is set. The hasSigned flag is written
 * by the pad listener and read by the done listener, so it decides whether anything is saved.
 */
package com.velmenia.mobile.views.activities.form;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.velmenia.mobile.R;
import com.velmenia.mobile.databinding.ActivitySignatureViewBinding;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.views.widgets.CustomProgressDialog;

import java.io.IOException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class SignatureViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
        // setStatusBarColor paint the status bar easyBlue; this runs only when
        // DeviceUtils.isLollipop() holds.
        if (DeviceUtils.isLollipop()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.easyBlue));
        }
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_signature_view);
        // The done view is never shown, so it can only be reached through the save menu item's
        // performClick.
        binding.done.setVisibility(View.GONE);
        setTitle(Language.getInstance().translate(getResources().getString(R.string.add_signature)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initUI();
    }

    /**
     * Assigned in onCreate before initUI runs; the pad, the done view and the menu listeners all
     * reach their views through it.
     */
    ActivitySignatureViewBinding binding;

    /**
     * Built in initUI and kept open across the two 500 ms delays of the done flow.
     */
    CustomProgressDialog dialog;
    /**
     * True from the first stroke until the pad is cleared; the done listener does nothing while it
     * is false.
     */
    private boolean hasSigned = false;
    /**
     * Assigned in onCreateOptionsMenu and read by onStartSigning, which enables both and restores
     * full icon alpha.
     */
    private MenuItem clear, save;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        clear = menu.add(Language.getInstance().translate(getResources().getString(R.string.remove)));
        // Both items start disabled with icon alpha 90 out of 255, so they look dimmed until the
        // first stroke.
        clear.setEnabled(false);
        clear.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        clear.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_delete_white_24dp));
        clear.getIcon().setAlpha(90);
        clear.setOnMenuItemClickListener(menuItem -> {
            binding.signaturePad.clear();
            return true;
        });
        save = menu.add(Language.getInstance().translate(getResources().getString(R.string.signing_completed)));
        save.setEnabled(false);
        save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        save.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_check_white_24dp));
        save.getIcon().setAlpha(90);
        // Both the menu item and the view use one save path, and the item reports whatever
        // performClick returns.
        save.setOnMenuItemClickListener(menuItem -> binding.done.performClick());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes without setResult, so the caller gets RESULT_CANCELED and no signature path.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUI() {
        dialog = new CustomProgressDialog(this, false);

        binding.signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                // onClear sets hasSigned back to false, so a cleared pad is not saved; both menu
                // items stay enabled.
                hasSigned = true;
                clear.setEnabled(true);
                clear.getIcon().setAlpha(255);
                save.setEnabled(true);
                save.getIcon().setAlpha(255);
            }

            @Override
            public void onSigned() {

            }

            @Override
            public void onClear() {
                hasSigned = false;
            }
        });

        binding.done.setOnClickListener(view -> {
            // Nothing happens unless a stroke has been drawn since the last clear.
            if (hasSigned) {
                // The show is posted ahead of the save, and the save waits 500 ms, so the progress
                // dialog can appear before saveBitmapToFile holds the UI thread. The result step
                // then follows 500 ms after the save.
                binding.signaturePad.post(() -> {
                    binding.signaturePad.post(() -> dialog.show());
                    binding.signaturePad.postDelayed(() -> {
                        // The pad's transparent bitmap is what saveBitmapToFile scales and writes.
                        saveBitmapToFile(binding.signaturePad.getTransparentSignatureBitmap(true));
                        binding.signaturePad.postDelayed(() -> {
                            dialog.dismiss();
                            // When the caller sets request_name_surname, a name prompt comes
                            // between the save and the result; otherwise the result is returned
                            // right away.
                            if (getIntent().getBooleanExtra("request_name_surname", false)) {
                                LinearLayout linearLayout = new LinearLayout(SignatureViewActivity.this);
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                final EditText name = new EditText(SignatureViewActivity.this);
                                name.setHint(Language.getInstance().translate("Name"));
                                linearLayout.addView(name);
                                // autoDismiss(false) keeps the dialog open after Ok, so an empty
                                // name can show its error. Ok dismisses once a name is given,
                                // Cancel always.
                                new MaterialDialog.Builder(this)
                                        .title(Language.getInstance().translate("Signature"))
                                        .customView(linearLayout, true)
                                        .negativeText(Language.getInstance().translate("Cancel"))
                                        .cancelable(true)
                                        .autoDismiss(false)
                                        .positiveText(Language.getInstance().translate("Ok"))
                                        .onPositive((dialog, which) -> {
                                            // Any non-empty text passes, including text made only
                                            // of spaces.
                                            if (name.getText().toString() != null && !name.getText().toString().equals("")) {
                                                dialog.dismiss();
                                                // this.dialog is the activity's progress dialog; the
                                                // lambda's own dialog parameter is the name prompt.
                                                binding.signaturePad.post(() -> this.dialog.dismiss());
                                                // Marks this f_bind key as modified in the session
                                                // map before the result is returned.
                                                Session.getCurrentModifiedFBinds().put(getIntent().getStringExtra("f_bind"), "true");
                                                ArrayList docs = new ArrayList();
                                                docs.add(DeviceUtils.getImageSignatureFilePath(getIntent().getStringExtra("f_bind")));
                                                // The result goes out on the launching intent
                                                // itself, so the caller gets back its own extras.
                                                // Added to them are the file path twice, once as a
                                                // one-item KEY_SELECTED_DOCS list and once as
                                                // bitmap, and the typed name.
                                                getIntent().putExtra("KEY_SELECTED_DOCS", docs);
                                                getIntent().putExtra("bitmap", DeviceUtils.getImageSignatureFilePath(getIntent().getStringExtra("f_bind")));
                                                getIntent().putExtra("name", name.getText().toString());
                                                setResult(Activity.RESULT_OK, getIntent());
                                                finish();
                                            } else {
                                                binding.signaturePad.post(() -> this.dialog.dismiss());
                                                if (name.getText().toString() != null && name.getText().toString().equals("")) {
                                                    name.setError(Language.getInstance().translate("Mandatory field"));
                                                }
                                            }
                                        })
                                        .onNegative((dialog1, which) -> dialog1.dismiss())
                                        .show();
                            } else {
                                // Same result as the name branch, without the name extra.
                                Session.getCurrentModifiedFBinds().put(getIntent().getStringExtra("f_bind"), "true");
                                ArrayList docs = new ArrayList();
                                docs.add(DeviceUtils.getImageSignatureFilePath(getIntent().getStringExtra("f_bind")));
                                getIntent().putExtra("KEY_SELECTED_DOCS", docs);
                                getIntent().putExtra("bitmap", DeviceUtils.getImageSignatureFilePath(getIntent().getStringExtra("f_bind")));
                                setResult(Activity.RESULT_OK, getIntent());
                                finish();
                            }
                        }, 500);
                    }, 500);
                });
            }
        });
    }

    private void saveBitmapToFile(final Bitmap bitmap) {
        // The longer side becomes 800 px and the other keeps the ratio. For example, 1200x600
        // gives 800 by 600/1.5 = 400, and 300x600 gives 400x800; smaller bitmaps are scaled up the
        // same way.
        final int MAX_WIDTH = 800;
        int width, height;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        if (bitmapWidth > bitmapHeight) {
            width = MAX_WIDTH;
            // The int cast truncates, e.g. 1000x333 gives height 333/1.25 = 266.4, stored as 266.
            height = (int) (bitmapHeight / ((float) bitmapWidth / MAX_WIDTH));
        } else if (bitmapHeight > bitmapWidth) {
            height = MAX_WIDTH;
            width = (int) (bitmapWidth / ((float) bitmapHeight / MAX_WIDTH));
        } else {
            // A square bitmap of any size becomes 800x800.
            height = width = MAX_WIDTH;
        }
        // The file path comes from the f_bind extra through DeviceUtils, the same path later
        // returned to the caller. Try-with-resources closes the stream, and an IOException is only
        // printed, not passed on.
        try (FileOutputStream out = new FileOutputStream(DeviceUtils.getImageSignatureFilePath(getIntent().getStringExtra("f_bind")))) {
            // PNG keeps the transparent background of the signature bitmap.
            Bitmap.createScaledBitmap(bitmap, width, height, true)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
