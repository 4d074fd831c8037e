/*
 * Shows a form field whose value comes from scanning a QR code, barcode or data matrix code, and
 * lets the user rescan or clear a value that is already stored. A click scans at once when the
 * bound value is empty, and otherwise shows a sheet menu with scan and remove entries. When
 * DeviceUtils.isAlienH450Device() is true, scanning runs in place through AlienDeviceUtils, and
 * the callback writes the code into the shared form maps itself. On other devices, camera and
 * storage permissions are requested first, and a scanner menu then launches BarcodeScanner or
 * DataMatrixScanner for a result. reset() redraws the card from the same maps that the click
 * handlers change.
 */
package com.velmenia.mobile.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.greysonparrelli.permiso.Permiso;
import com.velmenia.mobile.R;
import com.velmenia.mobile.interfaces.OnScannerMenuSelected;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.AlienDeviceUtils;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.CrudFormActivity;
import com.velmenia.mobile.views.activities.form.WareForm;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;
import com.velmenia.mobile.views.activities.main.DataMatrixScanner;
import com.velmenia.mobile.views.activities.wizard.NewWizardTicket;

import ru.whalemare.sheetmenu.SheetMenu;

/**
 * Implements OnScannerMenuSelected so it can hand itself to Utils.showScannerSheetMenu; of the
 * four callbacks, only the two ForResult variants launch a scanner from this card.
 */
public class ScanQrFormCardItem extends FormCardItem
        implements OnScannerMenuSelected {

    /**
     * Request code shared by both scanner activities, so the hosting Activity receives barcode and
     * data matrix results under this same value and cannot tell them apart by the code alone.
     */
    public static final int INTENT_CODE_SCAN_QR = 127;

    /**
     * Set to true when an in-place scan starts and set back to false by the six-second timeout in
     * startQRScanAlienDevice.
     */
    private boolean isInQRAlienMode;

    /**
     * Created on the first in-place scan and then reused, so that each new scan can cancel the
     * timeout still pending from the previous one.
     */
    private Handler qrAlienTimeoutHandler;

    /**
     * Every constructor installs the click handler after the superclass constructor returns,
     * because setupClickListener needs card to be set by then.
     */
    public ScanQrFormCardItem(Context context) {
        super(context);
        setupClickListener();
    }

    public ScanQrFormCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public ScanQrFormCardItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener();
    }

    private void setupClickListener() {
        // Both branches treat a value as present only when it is non-null, not "" and not the
        // literal string "null". For example, a stored "ABC123" opens the menu, while "" or "null"
        // goes straight to scanning.
        card.setOnClickListener(v -> {

            // This branch asks for no permissions and scans through startQRScanAlienDevice instead
            // of the scanner menu.
            if (DeviceUtils.isAlienH450Device()) {
                if (getCurrentFormValues().get(formField.getFBind()) != null && !getCurrentFormValues().get(formField.getFBind()).equals("") && !getCurrentFormValues().get(formField.getFBind()).equals("null")) {
                    SheetMenu menu = new SheetMenu().apply(it -> {
                        it.setMenu(R.menu.scan_qr_open_remove);
                        it.setTitle(Language.getInstance().translate(getResources().getString(R.string.select)));
                        it.setAutoCancel(true);
                        it.setClick(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                int id = item.getItemId();

                                if (id == R.id.scan_qr) {
                                    startQRScanAlienDevice();
                                } else if (id == R.id.remove) {
                                    //delete scanned value
                                    getCurrentFormValues().put(formField.getFBind(), "");
                                    getCurrentFormDisplayValues().put(formField.getFBind(), "");
                                    // Dropping the modified flag as well as blanking both values
                                    // makes reset() fall through to setEmptyState, because with ""
                                    // stored neither the modified test nor the prefilled test
                                    // holds.
                                    getCurrentModifiedFBinds().remove(formField.getFBind());
                                    reset();
                                }

                                return true;
                            }
                        });
                    });
                    menu.show(getContext());
                    // Runs after show() and replaces each adapter item title with Language's
                    // translation of that title's own text.
                    for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
                        menu.getAdapter().getMenuItems().get(i).setTitle(Language.getInstance().translate(String.valueOf(menu.getAdapter().getMenuItems().get(i).getTitle())));
                    }
                } else {
                    startQRScanAlienDevice();
                }
            } else {

                // The rest of this path runs only if camera, read-storage and write-storage
                // permissions are all granted; if any is denied, the click does nothing more.
                Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                                                             @Override
                                                             public void onPermissionResult(Permiso.ResultSet resultSet) {
                                                                 if (resultSet.areAllPermissionsGranted())
                                                                 {

                                                                     // Same value test and same menu as the in-place
                                                                     // branch, except that scanning goes through
                                                                     // startQRScan and the scanner menu.
                                                                     if (getCurrentFormValues().get(formField.getFBind()) != null
                                                                             && !getCurrentFormValues().get(formField.getFBind()).equals("")
                                                                             && !getCurrentFormValues().get(formField.getFBind()).equals("null")) {
                                                                         SheetMenu menu = new SheetMenu().apply(it -> {
                                                                             it.setMenu(R.menu.scan_qr_open_remove);
                                                                             it.setTitle(Language.getInstance().translate(getResources().getString(R.string.select)));
                                                                             it.setAutoCancel(true);
                                                                             it.setClick(new MenuItem.OnMenuItemClickListener() {
                                                                                 @Override
                                                                                 public boolean onMenuItemClick(MenuItem item) {

                                                                                     int id = item.getItemId();

                                                                                     if (id == R.id.scan_qr) {
                                                                                         startQRScan();
                                                                                     } else if (id == R.id.remove) {
                                                                                         //delete scanned value
                                                                                         getCurrentFormValues().put(formField.getFBind(), "");
                                                                                         getCurrentFormDisplayValues().put(formField.getFBind(), "");
                                                                                         getCurrentModifiedFBinds().remove(formField.getFBind());
                                                                                         reset();
                                                                                     }

                                                                                     return true;
                                                                                 }
                                                                             });
                                                                         });
                                                                         menu.show(getContext());
                                                                         for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
                                                                             menu.getAdapter().getMenuItems().get(i).setTitle(Language.getInstance().translate(String.valueOf(menu.getAdapter().getMenuItems().get(i).getTitle())));
                                                                         }
                                                                     } else {
                                                                         startQRScan();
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

    /**
     * Passes this card as the OnScannerMenuSelected listener, so the option picked in the scanner
     * menu comes back to one of the callbacks below.
     */
    final void startQRScan() {
        Utils.showScannerSheetMenu(getContext(), this, true);
    }

    /**
     * Shows the in-place scanner and arms a six-second timeout that hides it again. A code read
     * inside that window is stored through the callback.
     */
    final void startQRScanAlienDevice() {
        isInQRAlienMode = true;
        // The context must be an Activity here and in the callbacks below, or the cast throws
        // ClassCastException. On a read, the callback hides the scanner and plays the found
        // signal. It then writes the code to both the value map and the display map and flags the
        // field as modified, so the next reset() shows the modified state.
        AlienDeviceUtils.showQRScanner((Activity) getContext(), code -> {
                Logger.debug("CODE", code);
                AlienDeviceUtils.hideQRScanner((Activity) getContext());

                DeviceUtils.playDiscoveredItemAndVibrate(getContext(), true, false);

                getCurrentFormDisplayValues().put(formField.getFBind(), code);
                getCurrentFormValues().put(formField.getFBind(), code);
                getCurrentModifiedFBinds().put(formField.getFBind(), "true");

                // WareForm, WorkorderForm and CrudFormActivity are asked to redraw. In
                // NewWizardTicket or any other context, the card is not refreshed here.
                if (getContext() instanceof WareForm) {
                    ((WareForm) getContext()).updateForm();
                } else if (getContext() instanceof WorkorderForm) {
                    ((WorkorderForm) getContext()).updateForm();
                } else if (getContext() instanceof CrudFormActivity) {
                    ((CrudFormActivity) getContext()).updateForm();
                } else if (getContext() instanceof NewWizardTicket) {

                }
        });
        if (qrAlienTimeoutHandler == null) {
            // The no-argument Handler posts to the looper of the thread that made it, here the
            // thread handling the click.
            qrAlienTimeoutHandler = new Handler();
        }
        // Clearing pending callbacks keeps only one timeout alive. Example: a scan restarted 4
        // seconds into a previous one hides 6 seconds after the restart, not 2 seconds later when
        // the old timeout would have fired.
        qrAlienTimeoutHandler.removeCallbacksAndMessages(null);
        // Only a new scan removes this runnable, so it still runs six seconds after a successful
        // read and calls hideQRScanner once more.
        qrAlienTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlienDeviceUtils.hideQRScanner((Activity) getContext());
                isInQRAlienMode = false;
            }
        }, 6000);
    }

    @Override
    public void reset() {
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.qrcode));
        circularImageView.setVisibility(View.GONE);
        firstLine.setText(Language.getInstance().translate(formField.getFLabel()));
        secondLine.setText(Language.getInstance().translate(formField.getFInfo()));

        if (getCurrentModifiedFBinds().containsKey(formField.getFBind())) {
            setModifiedStatus();
        } else if (getCurrentFormValues().containsKey(formField.getFBind())
                && getCurrentFormValues().get(formField.getFBind()) != null
                && !getCurrentFormValues().get(formField.getFBind()).equals("")
                && !getCurrentFormValues().get(formField.getFBind()).equals("null")) {
            setPrefilledStatus();
        } else {
            setEmptyState();
        }
    }

    @Override
    public void onScannerMenuSelectedBarCodeStartActivity() {

    }

    @Override
    public void onScannerMenuSelectedBarCodeStartActivityForResult() {
        // Passes from_form=true and this field's f_bind as extras. The scan result is delivered to
        // the hosting Activity's onActivityResult under INTENT_CODE_SCAN_QR, not to this view.
        Intent intent = new Intent(getContext(), BarcodeScanner.class);
        intent.putExtra("from_form", true);
        intent.putExtra("f_bind", formField.getFBind());
        ((Activity) getContext()).startActivityForResult(intent, INTENT_CODE_SCAN_QR);
    }

    @Override
    public void onScannerMenuSelectedDataMatrixStartActivity() {

    }

    @Override
    public void onScannerMenuSelectedDataMatrixStartActivityForResult() {
        // Uses the same extras and request code as the barcode path, but opens DataMatrixScanner.
        Intent intent = new Intent(getContext(), DataMatrixScanner.class);
        intent.putExtra("from_form", true);
        intent.putExtra("f_bind", formField.getFBind());
        ((Activity) getContext()).startActivityForResult(intent, INTENT_CODE_SCAN_QR);
    }

}
