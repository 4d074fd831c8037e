/*
 * A form card for an image field. Tapping the card asks for camera and storage permissions, then
 * shows a bottom sheet whose options depend on whether an image is currently displayed. Photo and
 * gallery launch CameraActivity for a result; remove clears the field; open writes the image to
 * the field's local file and passes it to an external viewer. reset() rebuilds the labels and
 * state, then calls loadAvatar() unless the user removed the image. loadAvatar() prefers the local
 * file; otherwise it builds small and high-resolution server URLs for the user's avatar and
 * downloads only the small one, keeping the other for open.
 */
package com.velmenia.mobile.views.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.greysonparrelli.permiso.Permiso;
import com.velmenia.mobile.R;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.CameraActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.whalemare.sheetmenu.SheetMenu;

public class UploadImageFormCardItem extends FormCardItem {
    /**
     * Request codes passed to startActivityForResult, so the hosting Activity's result callback
     * can tell a camera capture from a gallery pick.
     */
    public static final int INTENT_CODE_CAMERA = 125;
    public static final int INTENT_CODE_GALLERY = 126;

    /**
     * High-resolution server URL, set only by loadAvatar when no local file exists; while it is
     * null, open falls back to the local file.
     */
    GlideUrl glideUrlLarge;
    /**
     * Set by remove so that reset() skips loadAvatar and the server avatar does not reappear;
     * loadAvatar clears it again once a local file exists, for example after a new capture.
     */
    boolean hasRemovedImage = false;


    public UploadImageFormCardItem(Context context) {
        super(context);
        // card is inherited from FormCardItem, so the listener can only be attached after the
        // superclass constructor has run; each constructor repeats this call.
        setupClickListener();
    }

    public UploadImageFormCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public UploadImageFormCardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    private void setupClickListener() {
        card.setOnClickListener((view) -> {
            // Permissions are requested on every tap, and the sheet appears only when all three
            // are granted; if any is denied, the tap does nothing.
            Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                @Override
                public void onPermissionResult(Permiso.ResultSet resultSet) {
                    if(resultSet.areAllPermissionsGranted()){
                        SheetMenu menu = new SheetMenu().apply(sheet -> {
                            // The open and remove options are offered only while an image is
                            // shown; remove clears the drawable, so the next tap gets the camera
                            // and gallery menu.
                            if(circularImageView.getDrawable() != null) {
                                sheet.setMenu(R.menu.camera_menu_open_remove);
                            } else {
                                sheet.setMenu(R.menu.camera_menu);
                            }
                            sheet.setTitle(Language.getInstance().translate(getResources().getString(R.string.select)));
                            sheet.setAutoCancel(true);
                            sheet.setClick(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()){
                                        case R.id.photo:
                                            // The field is stored in Session before leaving this
                                            // view, so the capture is tied to this field's
                                            // binding.
                                            Session.setCurrentUploadFormField(formField);
                                            startCamera();
                                            break;
                                        case R.id.gallery:
                                            Session.setCurrentUploadFormField(formField);
                                            startGallery();
                                            break;
                                        case R.id.remove:
                                            // The flag and the large URL are cleared first, so a
                                            // later reset() will not reload the server avatar and
                                            // open cannot reach the old remote image.
                                            hasRemovedImage = true;
                                            glideUrlLarge = null;
                                            final File imageFile = new File(DeviceUtils.getImageSignatureFilePath(formField.getFBind()));
                                            imageFile.delete();
                                            getCurrentFormDisplayValues().put(formField.getFBind(), null);
                                            getCurrentFormValues().put(formField.getFBind(), null);
                                            // Dropping the binding from the modified map makes
                                            // reset() choose the empty state instead of the
                                            // modified status.
                                            getCurrentModifiedFBinds().remove(formField.getFBind());
                                            setEmptyState();
                                            circularImageView.setImageDrawable(null);
                                            break;
                                        case R.id.open:
                                        {
                                            // Loads the high-resolution server variant, or the local
                                            // image file when one is current, writes it to this
                                            // field's local image file, then hands that file to an
                                            // external viewer.
                                            Glide.with(getContext())
                                                .asBitmap()
                                                .load(glideUrlLarge != null ? (Object) glideUrlLarge : new File(DeviceUtils.getImageSignatureFilePath(formField.getFBind())))
                                                .into(new SimpleTarget<Bitmap>() {
                                                    @Override
                                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                        try {
                                                            // Even a server image is written over the field's
                                                            // local file, as a quality-100 JPEG. Once open has
                                                            // run, that file exists, so loadAvatar will prefer
                                                            // it from then on.
                                                            final File imageFile = new File(DeviceUtils.getImageSignatureFilePath(formField.getFBind()));
                                                            FileOutputStream outputStream = new FileOutputStream(imageFile);
                                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                                            outputStream.flush();
                                                            outputStream.close();
                                                            Intent intent = new Intent();
                                                            intent.setAction(Intent.ACTION_VIEW);
                                                            // Lets the receiving viewer read the content URI
                                                            // without holding storage permission itself.
                                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                                            // FileProvider turns the path into a content URI,
                                                            // since on API 24 and later sharing a plain file URI
                                                            // with another app throws FileUriExposedException.
                                                            Uri uriForFile = FileProvider.getUriForFile(getContext(), "com.velmenia.app.fileprovider", new File(DeviceUtils.getImageSignatureFilePath(formField.getFBind())));
                                                            intent.setDataAndType(uriForFile, "image/*");
                                                            PackageManager packageManager = ApplicationController.getInstance().getPackageManager();
                                                            try {
                                                                ((Activity) getContext()).startActivity(intent);
                                                            } catch (Exception e) {
                                                                Toast.makeText(((Activity)getContext()), "No Intent available to handle action", Toast.LENGTH_LONG).show();
                                                            }

                                                        } catch (FileNotFoundException e) {
                                                            e.printStackTrace();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });

                                            break;
                                        }
                                    }

                                    // Every click is reported as handled, including ids that match
                                    // no case.
                                    return true;
                                }
                            });
                        });
                        menu.show(getContext());

                        // Each item title in the inflated menu is run through Language, replacing
                        // it in place with its translation.
                        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
                            menu.getAdapter().getMenuItems().get(i).setTitle(Language.getInstance().translate(String.valueOf(menu.getAdapter().getMenuItems().get(i).getTitle())));
                        }
                    }
                }

                @Override
                public void onRationaleRequested(Permiso.IOnRationaleProvided iOnRationaleProvided, String... strings) {
                    // The request continues at once, without showing the user any explanation.
                    iOnRationaleProvided.onRationaleProvided();
                }
            },
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        });
    }

    /**
     * The "type" extra tells CameraActivity which mode to use and "f_bind" names the field; the
     * cast requires the view's context to be an Activity, or it throws ClassCastException.
     */
    final void startCamera(){
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("type", "camera");
        intent.putExtra("f_bind", formField.getFBind());

        ((Activity)getContext()).startActivityForResult(intent, INTENT_CODE_CAMERA);
    }

    final void startGallery(){
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("type", "gallery");
        intent.putExtra("f_bind", formField.getFBind());

        ((Activity)getContext()).startActivityForResult(intent, INTENT_CODE_GALLERY);
    }

    @Override
    public void reset() {

        // Restores the add-photo icon and hides the image view before deciding which state to
        // show.
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_add_a_photo_black_24dp));
        circularImageView.setVisibility(View.GONE);

        firstLine.setText(Language.getInstance().translate(formField.getFLabel()));
        secondLine.setText(Language.getInstance().translate(formField.getFInfo()));
        // A binding present in the modified map means the user changed this field during the
        // session; remove deletes that key, so a cleared field falls through to the empty state.
        if (getCurrentModifiedFBinds().containsKey(formField.getFBind())) {
            setModifiedStatus();
        } else {
            // Set default state
            setEmptyState();
        }

        if(!hasRemovedImage) {
            loadAvatar();
        }
    }

    public void loadAvatar() {

        // A local file takes precedence: it cancels an earlier remove and drops any server URL, so
        // open reads the local image.
        if(new File(DeviceUtils.getImageSignatureFilePath(formField.getFBind())).exists()) {
            hasRemovedImage = false;
            glideUrlLarge = null;
        }

        // The server is used only when there is no local file and the user's avatar value is
        // non-null with a non-empty string form; otherwise nothing is downloaded and the card
        // keeps the state reset() gave it.
        if(!new File(DeviceUtils.getImageSignatureFilePath(formField.getFBind())).exists() && Session.getCurrentUser().get("fc_usr_avatar") != null && ! String.valueOf(Session.getCurrentUser().get("fc_usr_avatar")).equals("")) {
            try {
                // The URL is the API endpoint plus the storage path plus the user's f_code and a
                // suffix; for an f_code of A1 it ends in /mobile/storage/get/A1_small. The headers
                // carry the session token, device id and app version.
                glideUrl = new GlideUrl(
                        Session.getApiEndpoint() + "/mobile/storage/get/" + Session.getCurrentUser().get("f_code") + "_small",
                        new LazyHeaders.Builder()
                                .addHeader("Velmenia-Token",     Session.getAccessToken())
                                .addHeader("Content-Type",      "application/json")
                                .addHeader("Device-Id",         DeviceUtils.getUniqueDeviceId(ApplicationController.getInstance().getApplicationContext()))
                                .addHeader("Velmenia-Version",   "2.0.0")
                                .addHeader("android-app-version",  Session.getVelmeniaVersion())
                                .build()
                );

                // Same path and headers with the _high suffix; it is not fetched here, only kept
                // for open.
                glideUrlLarge = new GlideUrl(
                        Session.getApiEndpoint() + "/mobile/storage/get/" + Session.getCurrentUser().get("f_code") + "_high",
                        new LazyHeaders.Builder()
                                .addHeader("Velmenia-Token",     Session.getAccessToken())
                                .addHeader("Content-Type",      "application/json")
                                .addHeader("Device-Id",         DeviceUtils.getUniqueDeviceId(ApplicationController.getInstance().getApplicationContext()))
                                .addHeader("Velmenia-Version",   "2.0.0")
                                .addHeader("android-app-version",  Session.getVelmeniaVersion())
                                .build()
                );

                // Only the small variant is downloaded, through the inherited downloadImage.
                downloadImage(glideUrl);
            } catch (Exception e) {
                // Any failure while building the URLs or downloading is logged, and the card stays
                // as reset() left it.
                Utils.logException(e);
            }
        }
    }
}
