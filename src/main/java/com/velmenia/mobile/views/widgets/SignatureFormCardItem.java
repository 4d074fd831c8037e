/*
 * Shows a form field holding a drawn signature and lets the user capture, open or remove it. A
 * click on an empty field opens SignatureViewActivity for a result. Otherwise, camera and storage
 * permissions are requested and a sheet menu offers open, remove and upload. Open starts
 * DownloadService for the current session user's signature. Remove deletes the signature file for
 * this field's bind and clears the shared form maps, and upload captures a new signature. reset()
 * rebuilds the card from the same value and modified maps.
 */
package com.velmenia.mobile.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.greysonparrelli.permiso.Permiso;
import com.velmenia.mobile.R;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.services.DownloadService;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.views.activities.form.SignatureViewActivity;

import java.io.File;

import ru.whalemare.sheetmenu.SheetMenu;

public class SignatureFormCardItem extends FormCardItem {

    /**
     * Request code for SignatureViewActivity; the result goes to the hosting Activity's
     * onActivityResult under this value.
     */
    public static final int INTENT_CODE_SIGNATURE = 130;
    /**
     * Becomes true once the user removes the signature through the menu; nothing in this class
     * sets it back to false.
     */
    boolean hasRemovedImage = false;

    public SignatureFormCardItem(Context context) {
        super(context);
        setupClickListener();
    }

    public SignatureFormCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public SignatureFormCardItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener();
    }

    private void setupClickListener() {
        card.setOnClickListener(v -> {

            // Direct capture needs the key to be present and its value, run through
            // String.valueOf, to be "" or "null", so a stored null counts as empty. A missing key
            // falls through to the menu, as does any real value. For example, after a remove
            // stores null, the next click opens the signature activity directly.
            if (getCurrentFormValues().containsKey(formField.getFBind())
                    && (String.valueOf(getCurrentFormValues().get(formField.getFBind())).equals("")
                    || String.valueOf(getCurrentFormValues().get(formField.getFBind())).equals("null"))) {
                startSignature();
            } else {
                Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                                                             @Override
                                                             public void onPermissionResult(Permiso.ResultSet resultSet) {
                                                                 // The menu appears only when camera, read-storage
                                                                 // and write-storage permissions are all granted;
                                                                 // otherwise the click ends here.
                                                                 if (resultSet.areAllPermissionsGranted()) {
                                                                     SheetMenu menu = new SheetMenu().apply(it -> {
                                                                         it.setMenu(R.menu.signature_open_remove);
                                                                         it.setTitle(Language.getInstance().translate(getResources().getString(R.string.select)));
                                                                         it.setAutoCancel(true);
                                                                         it.setClick(new MenuItem.OnMenuItemClickListener() {
                                                                             @Override
                                                                             public boolean onMenuItemClick(MenuItem item) {
                                                                                 int chosen = item.getItemId();
                                                                                 if (chosen == R.id.open) {
                                                                                     Intent intent = new Intent((Activity) getContext(), DownloadService.class);
                                                                                     // The extra comes from the session user's f_code,
                                                                                     // not from this field's bind. For example, a user
                                                                                     // code U1 gives "U1_signature".
                                                                                     intent.putExtra("f_code", Session.getCurrentUser().get("f_code") + "_signature");
                                                                                     ((Activity) getContext()).startService(intent);
                                                                                 } else if (chosen == R.id.remove) {
                                                                                     // Deletes the file at the bind-based signature path,
                                                                                     // then sets both values to null (not "") and drops
                                                                                     // the modified flag. reset() then sees "null" and
                                                                                     // shows the empty state.
                                                                                     hasRemovedImage = true;
                                                                                     new File(DeviceUtils.getImageSignatureFilePath(formField.getFBind())).delete();
                                                                                     getCurrentFormDisplayValues().put(formField.getFBind(), null);
                                                                                     getCurrentFormValues().put(formField.getFBind(), null);
                                                                                     getCurrentModifiedFBinds().remove(formField.getFBind());
                                                                                     reset();
                                                                                 } else if (chosen == R.id.upload) {
                                                                                     startSignature();
                                                                                 }

                                                                                 return true;
                                                                             }
                                                                         });
                                                                     });
                                                                     menu.show(getContext());
                                                                     // Each menu title is replaced by Language's
                                                                     // translation of its own text once the menu is
                                                                     // shown.
                                                                     for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
                                                                         menu.getAdapter().getMenuItems().get(i).setTitle(Language.getInstance().translate(String.valueOf(menu.getAdapter().getMenuItems().get(i).getTitle())));
                                                                     }

                                                                 }
                                                             }

                                                             @Override
                                                             public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String... permissions) {
                                                                 // Always continue the request without showing a rationale
                                                                 callback.onRationaleProvided();
                                                             }
                                                         },
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                );


            }
        });

    }

    final void startSignature() {
        Intent intent = new Intent(getContext(), SignatureViewActivity.class);
        intent.putExtra("f_bind", formField.getFBind());
        // Records this form field in Session before the activity starts and passes the bind key as
        // f_bind. The context must be an Activity for the cast on the next line.
        Session.setCurrentUploadFormField(formField);
        ((Activity) getContext()).startActivityForResult(intent, INTENT_CODE_SIGNATURE);
    }

    @Override
    public void reset() {
        // Unlike the scanner cards, the value test goes through String.valueOf, so a null value is
        // caught as "null". A modified flag still takes priority over any stored value.
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_edit_white_24dp));
        circularImageView.setVisibility(View.GONE);
        firstLine.setText(Language.getInstance().translate(formField.getFLabel()));
        secondLine.setText(Language.getInstance().translate(formField.getFInfo()));

        if (getCurrentModifiedFBinds().containsKey(formField.getFBind())) {
            setModifiedStatus();
        } else if (getCurrentFormValues().containsKey(formField.getFBind())
                && !String.valueOf(getCurrentFormValues().get(formField.getFBind())).equals("")
                && !String.valueOf(getCurrentFormValues().get(formField.getFBind())).equals("null")) {
            setPrefilledStatus();
        } else {
            setEmptyState();
        }
    }

}
