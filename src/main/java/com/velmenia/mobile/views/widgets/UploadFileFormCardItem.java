/*
 * Drives a form card for a file field: it uploads a new file from the gallery, the camera or
 * storage, and it opens or clears an existing one. Each tap first asks Permiso for camera and
 * storage permissions. Only when all are granted does it show a translated bottom-sheet menu,
 * whose items depend on whether a value is stored and whether the card is editable. Upload choices
 * record the field and objectId in Session before starting an activity for a result. Opening a
 * file starts DownloadService, and bus Download events update this card's progress bar while its
 * own download flag is set.
 */
package com.velmenia.mobile.views.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.greysonparrelli.permiso.Permiso;
import com.velmenia.mobile.R;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Download;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.services.DownloadService;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.CameraActivity;
import com.squareup.otto.Subscribe;

import ru.whalemare.sheetmenu.SheetMenu;

public class UploadFileFormCardItem extends FormCardItem {

    /**
     * When true, a tap on a filled card skips the menu and starts a download straight away, which
     * is also what happens for a disabled card.
     */
    private boolean readOnly = false;

    /**
     * Only the (Context, String) constructor sets this. Cards built from XML keep null, and that
     * null is still written to Session on upload choices.
     */
    String objectId;

    /**
     * Looked up from layout on the first progress event that arrives while downloading, then
     * reused.
     */
    private ViewGroup progressWrapper;
    private ProgressBar progress;
    private TextView progressText;

    /**
     * True while a download started by this card is running.
     */
    private boolean downloading = false;

    public UploadFileFormCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public UploadFileFormCardItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    /**
     * objectId is assigned after the listener is installed. This works because the listener reads
     * the field only at tap time.
     */
    public UploadFileFormCardItem(Context context, String objectId) {
        super(context);
        setupClickListener();
        this.objectId = objectId;
    }

    /**
     * Every registered card receives each Download event posted on the bus, and cards whose
     * downloading flag is off return at once. Only a progress of exactly 100 ends the download: it
     * clears the flag and hides the progress wrapper.
     */
    @Subscribe
    public void onDownloadProgress(Download d) {
        if (!downloading) {
            return;
        }
        // The three views are fetched together whenever any of them is still null.
        if (progressWrapper == null || progress == null || progressText == null) {
            progressWrapper = (ViewGroup) layout.findViewById(R.id.file_download);
            progress = (ProgressBar) layout.findViewById(R.id.progress);
            progressText = (TextView) layout.findViewById(R.id.progress_text);
        }

        progress.setProgress(d.getProgress());

        if (d.getProgress() == 100) {
            downloading = false;
            progressText.setText(Language.getInstance().translate("File Download Complete"));
            progressWrapper.setVisibility(GONE);
        } else {
            // %d needs integral sizes. With current 3 and total 10, the text is the translation of
            // "Downloaded" followed by "(3/10) MB".
            progressText.setText(String.format(Language.getInstance().translate("Downloaded") + "(%d/%d) MB", d.getCurrentFileSize(), d.getTotalFileSize()));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment, so only attached cards get Download events.
        ApplicationController.getBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in onAttachedToWindow, so a detached card drops its bus
        // subscription.
        ApplicationController.getBus().unregister(this);
    }

    /**
     * A modified bind, or a stored value that is non-null, not empty and not the text "null", only
     * sets the status. Otherwise the card is tapped programmatically, which runs the permission
     * request and then the upload menu.
     */
    public void performClickFirstTime() {
        if (getCurrentModifiedFBinds().containsKey(formField.getFBind())) {
            setModifiedStatus();
        } else if (getCurrentFormValues().containsKey(formField.getFBind()) &&
                (getCurrentFormValues().get(formField.getFBind()) != null && !getCurrentFormValues().get(formField.getFBind()).equals("")
                        && !getCurrentFormValues().get(formField.getFBind()).equals("null"))) {
            setPrefilledStatus();
        } else {
            card.performClick();
        }
    }

    private void setupClickListener() {
        // A value counts as already uploaded when it is non-null and is neither an empty string
        // nor the text "null". That test chooses between the open/remove menu and the upload-only
        // menu.
        card.setOnClickListener(v -> {

            // See if we have already pushed an image
            if (getCurrentFormValues().get(formField.getFBind()) != null &&
                    !getCurrentFormValues().get(formField.getFBind()).equals("null") &&
                    !getCurrentFormValues().get(formField.getFBind()).equals("")) {

                // Permiso is given the Activity before requesting. If the cast or setup throws,
                // the exception is logged and the request is still attempted.
                try {
                    //Setup Permiso
                    Permiso.getInstance().setActivity((Activity) getContext());
                } catch (Exception e) {
                    Utils.logException(e);
                }

                // All three permissions are requested together, and the callback acts only when
                // every one is granted. If any is refused, the tap does nothing.
                Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                                                             @Override
                                                             public void onPermissionResult(Permiso.ResultSet resultSet) {
                                                                 if (resultSet.areAllPermissionsGranted()) {
                                                                     //Check if readonly or disabled is set
                                                                     if (!isDisabled() && !isReadOnly()) {
                                                                         // Show menu for uploading file
                                                                         SheetMenu menu = new SheetMenu().apply(m -> {
                                                                             // The switch below handles gallery, remove, open,
                                                                             // photo and upload for this menu.
                                                                             m.setMenu(R.menu.upload_file_open_remove);
                                                                             m.setTitle(Language.getInstance().translate(getResources().getString(R.string.select)));
                                                                             m.setAutoCancel(true);
                                                                             m.setClick(new MenuItem.OnMenuItemClickListener() {

                                                                                 /*
                                                                                        Sets Session objects and triggers activity events to gather multimedia
                                                                                        according to the selection of the user.
                                                                                        1.) First the object for the current field and object id is stored for later use
                                                                                        2.) Finally, activity related the intents are started in accordance with the selection
                                                                                        gallery : new image from gallery
                                                                                        photo : new image with camera
                                                                                        upload : new file from storage
                                                                                */
                                                                                 @Override
                                                                                 public boolean onMenuItemClick(MenuItem item) {
                                                                                     switch (item.getItemId()) {
                                                                                         case R.id.gallery:
                                                                                             // The field and objectId go into Session before the
                                                                                             // launch, so they are stored by the time the picking
                                                                                             // activity returns.
                                                                                             Session.setCurrentUploadFormField(formField);
                                                                                             Session.setCurrentUploadObjectId(objectId);
                                                                                             startGallery();
                                                                                             break;

                                                                                         // Remove writes empty strings to both maps and drops
                                                                                         // the bind from the modified map. As a result, reset
                                                                                         // finds no modification and an empty value, and
                                                                                         // shows the empty state.
                                                                                         case R.id.remove:
                                                                                             //Clear
                                                                                             getCurrentFormDisplayValues().put(formField.getFBind(), "");
                                                                                             // The value becomes an empty string, not a marker,
                                                                                             // so the tap test above then treats the field as
                                                                                             // empty and offers the upload-only menu.
                                                                                             getCurrentFormValues().put(formField.getFBind(), "");
                                                                                             // Remove from modified values
                                                                                             getCurrentModifiedFBinds().remove(formField.getFBind());
                                                                                             reset();
                                                                                             break;

                                                                                         case R.id.open:
                                                                                             /**
                                                                                              *Starts downloadservice with the provided file code in the current activity.
                                                                                              *
                                                                                              */

                                                                                             Intent intent = new Intent((Activity) getContext(), DownloadService.class);
                                                                                             // The file code is looked up in the reformatted form
                                                                                             // values. Concatenating with an empty string turns a
                                                                                             // missing entry into the text "null" rather than a
                                                                                             // null extra.
                                                                                             intent.putExtra("f_code", "" + Utils.reformatTypes(getCurrentFormValues()).get(formField.getFBind()));
                                                                                             // Set before the service starts, so progress events
                                                                                             // posted from then on are not discarded by
                                                                                             // onDownloadProgress.
                                                                                             downloading = true;
                                                                                             ((Activity) getContext()).startService(intent);
                                                                                             break;
                                                                                         case R.id.photo:
                                                                                             Session.setCurrentUploadFormField(formField);
                                                                                             Session.setCurrentUploadObjectId(objectId);
                                                                                             startCamera();
                                                                                             break;

                                                                                         case R.id.upload:
                                                                                             Session.setCurrentUploadFormField(formField);
                                                                                             Session.setCurrentUploadObjectId(objectId);
                                                                                             Intent intent2 = new Intent();
                                                                                             intent2.setType("*/*");
                                                                                             // ACTION_GET_CONTENT with a wildcard type plus
                                                                                             // EXTRA_MIME_TYPES limits the picker to
                                                                                             // Utils.FILE_PICK_MIME_TYPES. CATEGORY_OPENABLE asks
                                                                                             // only for content that can be opened as a stream.
                                                                                             intent2.putExtra(Intent.EXTRA_MIME_TYPES, Utils.FILE_PICK_MIME_TYPES);
                                                                                             intent2.addCategory(Intent.CATEGORY_OPENABLE);
                                                                                             intent2.setAction(Intent.ACTION_GET_CONTENT);
                                                                                             ((Activity) getContext())
                                                                                                     .startActivityForResult(intent2, 133);
                                                                                             break;
                                                                                     }
                                                                                     // Returning true for every item reports the click as
                                                                                     // consumed.
                                                                                     return true;
                                                                                 }

                                                                             });
                                                                         });

                                                                         // Titles are translated after show by replacing each
                                                                         // adapter item's title with Language's translation
                                                                         // of its current text.
                                                                         menu.show(getContext());

                                                                         for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
                                                                             menu.getAdapter().getMenuItems().get(i).setTitle(Language.getInstance().translate(String.valueOf(menu.getAdapter().getMenuItems().get(i).getTitle())));

                                                                         }
                                                                     } else {
                                                                         // A disabled or read-only card gets no menu. The tap
                                                                         // downloads the stored file directly, using the same
                                                                         // f_code extra and download flag as the open choice.
                                                                         Intent intent = new Intent((Activity) getContext(), DownloadService.class);
                                                                         intent.putExtra("f_code", "" + Utils.reformatTypes(getCurrentFormValues()).get(formField.getFBind()));
                                                                         downloading = true;
                                                                         ((Activity) getContext()).startService(intent);
                                                                     }
                                                                 }


                                                             }

                                                             @Override
                                                             public void onRationaleRequested(Permiso.IOnRationaleProvided iOnRationaleProvided, String... strings) {
                                                                 // The rationale request is answered at once, so the
                                                                 // permission request continues without any
                                                                 // explanation being shown.
                                                                 iOnRationaleProvided.onRationaleProvided();
                                                             }
                                                         }
                        , Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            } else {

                try {
                    //Setup Permiso
                    Permiso.getInstance().setActivity((Activity) getContext());
                } catch (Exception e) {
                    Utils.logException(e);
                }

                Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                                                             @Override
                                                             public void onPermissionResult(Permiso.ResultSet resultSet) {
                                                                 if (resultSet.areAllPermissionsGranted()) {
                                                                     // Show menu for uploading
                                                                     SheetMenu menu = new SheetMenu().apply(m -> {
                                                                         // Empty card: the switch below handles only gallery,
                                                                         // photo and upload, since there is no stored file to
                                                                         // open or remove.
                                                                         m.setMenu(R.menu.upload_file);
                                                                         m.setTitle(Language.getInstance().translate(getResources().getString(R.string.select)));
                                                                         m.setAutoCancel(true);
                                                                         m.setClick(new MenuItem.OnMenuItemClickListener() {

                                                                             @Override
                                                                             public boolean onMenuItemClick(MenuItem item) {
                                                                                 switch (item.getItemId()) {
                                                                                     case R.id.gallery:
                                                                                         Session.setCurrentUploadFormField(formField);
                                                                                         Session.setCurrentUploadObjectId(objectId);
                                                                                         startGallery();
                                                                                         break;

                                                                                     case R.id.photo:
                                                                                         Session.setCurrentUploadFormField(formField);
                                                                                         Session.setCurrentUploadObjectId(objectId);
                                                                                         startCamera();
                                                                                         break;

                                                                                     case R.id.upload:
                                                                                         // As in the filled-card menu, Session is filled
                                                                                         // before each launch, so every upload path leaves
                                                                                         // the same two values behind.
                                                                                         Session.setCurrentUploadFormField(formField);
                                                                                         Session.setCurrentUploadObjectId(objectId);
                                                                                         Intent intent = new Intent();
                                                                                         intent.setType("*/*");
                                                                                         intent.putExtra(Intent.EXTRA_MIME_TYPES, Utils.FILE_PICK_MIME_TYPES);
                                                                                         intent.addCategory(Intent.CATEGORY_OPENABLE);
                                                                                         intent.setAction(Intent.ACTION_GET_CONTENT);
                                                                                         ((Activity) getContext())
                                                                                                 .startActivityForResult(intent, 133);
                                                                                         break;
                                                                                 }
                                                                                 return true;
                                                                             }

                                                                         });
                                                                     });

                                                                     // Shown only after all three permissions are
                                                                     // granted; a refusal leaves the empty card with no
                                                                     // menu.
                                                                     menu.show(getContext());

                                                                     for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
                                                                         menu.getAdapter().getMenuItems().get(i).setTitle(Language.getInstance().translate(String.valueOf(menu.getAdapter().getMenuItems().get(i).getTitle())));
                                                                     }


                                                                 }

                                                             }

                                                             @Override
                                                             public void onRationaleRequested(Permiso.IOnRationaleProvided iOnRationaleProvided, String... strings) {
                                                                 iOnRationaleProvided.onRationaleProvided();
                                                             }
                                                         }
                        , Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
    }

    /**
     * Starts the cameraactivity
     */
    final void startCamera() {
        // The type extra "camera" and the field's bind key are the inputs handed to
        // CameraActivity. getContext() must be an Activity for startActivityForResult.
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("type", "camera");
        intent.putExtra("f_bind", formField.getFBind());

        ((Activity) getContext()).startActivityForResult(intent, 133);
    }

    /**
     * Starts the cameraactivity
     */
    final void startGallery() {
        // Same launch as startCamera but with the type "gallery", and it uses the same request
        // code.
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("type", "gallery");
        intent.putExtra("f_bind", formField.getFBind());

        ((Activity) getContext()).startActivityForResult(intent, 133);
    }

    /**
     * Resets the uploadItemField to its default state according to its last popupated value.
     */
    @Override
    public void reset() {
        // Label and info are always written. The status then follows the same test as
        // performClickFirstTime, except that the last case shows the empty state instead of
        // simulating a tap.
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_file_upload_white_24dp));
        circularImageView.setVisibility(View.GONE);

        firstLine.setText(Language.getInstance().translate(formField.getFLabel()));
        secondLine.setText(Language.getInstance().translate(formField.getFInfo()));

        // Example: after remove, the value is an empty string and the bind is no longer modified,
        // so this chain ends in setEmptyState.
        if (getCurrentModifiedFBinds().containsKey(formField.getFBind())) {
            setModifiedStatus();
        } else if (getCurrentFormValues().containsKey(formField.getFBind()) &&
                (getCurrentFormValues().get(formField.getFBind()) != null && !getCurrentFormValues().get(formField.getFBind()).equals("")
                        && !getCurrentFormValues().get(formField.getFBind()).equals("null"))) {
            setPrefilledStatus();
        } else {
            setEmptyState();
        }
    }

    /**
     * Within this class it is consulted only when a filled card is tapped, alongside isDisabled.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
