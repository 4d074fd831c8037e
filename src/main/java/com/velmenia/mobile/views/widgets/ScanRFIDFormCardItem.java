/*
 * Shows a form field filled by an RFID read and lets the user rescan or clear an existing value.
 * Clicks do anything only when DeviceUtils.isAlienH450Device() is true: an empty field starts a
 * read at once, and a filled one first offers a scan-or-remove menu. An accepted read writes the
 * tag code into the shared value, display and modified maps and asks known form hosts to redraw.
 * reset() derives the card's state from those same maps.
 */
package com.velmenia.mobile.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.velmenia.mobile.R;
import com.velmenia.mobile.interfaces.OnQRorRFIDScanned;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.AlienDeviceUtils;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.views.activities.form.CrudFormActivity;
import com.velmenia.mobile.views.activities.form.WareForm;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.activities.wizard.NewWizardTicket;

import ru.whalemare.sheetmenu.SheetMenu;

public class ScanRFIDFormCardItem extends FormCardItem {

    /**
     * Set to true when a read starts and set back to false as soon as the scan callback runs,
     * whether or not the read is then accepted.
     */
    private boolean isInRFIDAlienMode;

    public ScanRFIDFormCardItem(Context context) {
        super(context);
        setupClickListener();
    }

    public ScanRFIDFormCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public ScanRFIDFormCardItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener();
    }

    private void setupClickListener() {
        card.setOnClickListener(v -> {

            // RFID scanning is only available on Alien devices
            if (DeviceUtils.isAlienH450Device()) {
                // A value counts as present when it is non-null, not "" and not the literal
                // "null"; only then does the menu appear instead of an immediate read.
                if (getCurrentFormValues().get(formField.getFBind()) != null && !getCurrentFormValues().get(formField.getFBind()).equals("") && !getCurrentFormValues().get(formField.getFBind()).equals("null")) {
                    SheetMenu menu = new SheetMenu().apply(it -> {
                        it.setMenu(R.menu.scan_rfid_open_remove);
                        it.setTitle(Language.getInstance().translate(getResources().getString(R.string.select)));
                        it.setAutoCancel(true);
                        it.setClick(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                int id = item.getItemId();

                                if (id == R.id.scan_rfid) {
                                    startRFIDScanAlienDevice();
                                } else if (id == R.id.remove) {
                                    //delete scanned value
                                    getCurrentFormValues().put(formField.getFBind(), "");
                                    getCurrentFormDisplayValues().put(formField.getFBind(), "");
                                    // Dropping the modified flag along with blanking both values
                                    // makes reset() land on setEmptyState.
                                    getCurrentModifiedFBinds().remove(formField.getFBind());
                                    reset();
                                }

                                return true;
                            }
                        });
                    });
                    menu.show(getContext());
                    // After the menu is shown, each item title is swapped for Language's
                    // translation of its own text.
                    for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
                        menu.getAdapter().getMenuItems().get(i).setTitle(Language.getInstance().translate(String.valueOf(menu.getAdapter().getMenuItems().get(i).getTitle())));
                    }
                } else {
                    startRFIDScanAlienDevice();
                }
            }
        });
    }

    /**
     * Unlike the QR card, no timeout is armed here; the scanner is hidden only from the callback
     * below. The context must be an Activity for the cast.
     */
    final void startRFIDScanAlienDevice() {
        isInRFIDAlienMode = true;
        AlienDeviceUtils.startRFIDScan((Activity) getContext(), new OnQRorRFIDScanned() {
            @Override
            public synchronized void onQRorRFIDScanned(String code) {
                isInRFIDAlienMode = false;
                if (AlienDeviceUtils.isRunningRFID()) {
                    DeviceUtils.playDiscoveredItemAndVibrate(getContext(), false, true);
                    Logger.debug("CODE", code);
                    AlienDeviceUtils.hideRFIDScanner();

                    // The value and the display value both get the raw code, and the modified flag
                    // makes the next reset() show the modified state.
                    getCurrentFormDisplayValues().put(formField.getFBind(), code);
                    getCurrentFormValues().put(formField.getFBind(), code);
                    getCurrentModifiedFBinds().put(formField.getFBind(), "true");

                    // WareForm, WorkorderForm and CrudFormActivity redraw after a read; other
                    // hosts are left as they are.
                    if (getContext() instanceof WareForm) {
                        ((WareForm) getContext()).updateForm();
                    } else if (getContext() instanceof WorkorderForm) {
                        ((WorkorderForm) getContext()).updateForm();
                    } else if (getContext() instanceof CrudFormActivity) {
                        ((CrudFormActivity) getContext()).updateForm();
                    } else if (getContext() instanceof NewWizardTicket) {
                    }
                }
            }
        });
    }

    @Override
    public void reset() {
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rfid_white_24dp));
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

}
