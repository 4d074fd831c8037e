/*
 * Card for a geolocation field that stores the device position in the fc_latitude and fc_longitude
 * entries of both the form value map and the display map. Tapping the card requests coarse and
 * fine location permission; if a position is already stored it offers a sheet to fix it again or
 * remove it, otherwise it starts a fix at once. A fix checks GPS, asks permission again, shows a
 * loading dialog and creates one RxLocationProvider whose callbacks write the location and hide
 * the dialog. reset draws the card from the stored latitude, collapses the longitude card to zero
 * height so the pair shows as one card, and remembers the last latitude to tell a changed value
 * from an unchanged one.
 */
package com.velmenia.mobile.views.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.greysonparrelli.permiso.Permiso;
import com.velmenia.mobile.R;
import com.velmenia.mobile.dataproviders.RxLocationProvider;
import com.velmenia.mobile.dataproviders.interfaces.RxLocationView;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.adapters.FormAdapter;

import es.dmoral.toasty.Toasty;

import ru.whalemare.sheetmenu.SheetMenu;

public class GeoLocFormCardItem extends FormCardItem {
    /**
     * Latitude text seen at the end of the previous reset; empty means none has been recorded yet,
     * which reset treats as not modified.
     */
    String lastLatitude = "";
    private RxLocationProvider rxLocationProvider;
    private Activity activity;
    /**
     * Set only by the two-argument constructor; cards built from XML leave it null, so updateUi
     * then skips the list refresh.
     */
    private FormAdapter formAdapter;

    public GeoLocFormCardItem(Context context, FormAdapter formAdapter) {
        super(context);
        this.formAdapter = formAdapter;
        setupClickListener();
    }

    public GeoLocFormCardItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public GeoLocFormCardItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener();
    }

    private void setupClickListener() {
        // The listener goes on the card view inflated by the superclass constructor, which has
        // already run; when permission is denied the tap does nothing.
        card.setOnClickListener(v -> Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {
                if (resultSet.areAllPermissionsGranted()) {
                    if (getCurrentFormValues().get(formField.getFBind()) != null && !getCurrentFormValues().get(formField.getFBind()).equals("") && !getCurrentFormValues().get(formField.getFBind()).equals("null")) {
                        SheetMenu menu = new SheetMenu().apply(sheet -> {
                            sheet.setMenu(R.menu.geo_loc_fix_remove);
                            sheet.setTitle(getResources().getString(R.string.select));
                            sheet.setAutoCancel(true);
                            sheet.setClick(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.fix_position:
                                            // Both coordinates are cleared first because
                                            // updateLocation writes only keys that are missing or
                                            // empty; without this a new fix would keep the old
                                            // position.
                                            resetValues();
                                            startGeoLocFix();
                                            break;
                                        case R.id.remove:
                                            // Clearing lastLatitude and redrawing without refresh
                                            // lets reset find no latitude and show the empty look
                                            // rather than the modified one.
                                            resetValues();
                                            lastLatitude = "";
                                            updateUi(false);
                                            break;

                                    }
                                    return true;
                                }
                            });
                        });
                        menu.show(getContext());
                        // The menu titles are used as translation keys and replaced after show,
                        // reading the adapter the sheet holds once shown.
                        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
                            menu.getAdapter().getMenuItems().get(i).setTitle(Language.getInstance().translate(String.valueOf(menu.getAdapter().getMenuItems().get(i).getTitle())));
                        }
                    } else {
                        startGeoLocFix();
                    }


                }
            }

            @Override
            public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String... permissions) {
                // The rationale step is answered at once, so the system permission request goes
                // ahead without any explanation shown.
                callback.onRationaleProvided();
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * Keys are set to null rather than removed; reset treats a null latitude the same as a missing
     * one.
     */
    final void resetValues() {
        getCurrentFormDisplayValues().put("fc_latitude", null);
        getCurrentFormDisplayValues().put("fc_longitude", null);
        getCurrentFormValues().put("fc_latitude", null);
        getCurrentFormValues().put("fc_longitude", null);
    }


    public void startGeoLocFix() {
        // With GPS off only a toast is shown and no permission request or fix is started.
        if (Utils.isGPSEnabled()) {
            Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                @Override
                public void onPermissionResult(Permiso.ResultSet resultSet) {
                    if (resultSet.areAllPermissionsGranted()) {
                        // The loading dialog opens before the request and is hidden by either
                        // location callback or by a permission denial.
                        Utils.showLoadingDialogForGPS(getContext());
                        // The provider is created once per card and reused for later fixes, with
                        // its callbacks bound to this card.
                        if (rxLocationProvider == null) {
                            rxLocationProvider = new RxLocationProvider(new RxLocationView() {
                                @Override
                                public void onNewLocation(Location mLastLocation) {
                                    updateLocation(mLastLocation);
                                    Utils.hideLoadingDialogForGPS();
                                }

                                @Override
                                public void onRequestedFreshLocation(Location location) {
                                    updateLocation(location);
                                    Utils.hideLoadingDialogForGPS();
                                }
                            });
                        }
                        // The cast requires the card's context to be an Activity.
                        rxLocationProvider.getRxLocation((Activity) getContext());
                    } else {
                        Utils.hideLoadingDialogForGPS();
                    }
                }

                @Override
                public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String... permissions) {
                    callback.onRationaleProvided();
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);


        } else {
            Toasty.normal(getContext(), "Attenzione: geolocalizzazione non abilitata").show();
        }

    }

    private void updateLocation(Location mLastLocation) {
        // Each key is filled only when empty, so a fix after resetValues writes all four entries;
        // a latitude of 45.4642 is stored as the text "45.4642" through string concatenation.
        if (Utils.isNotPresentOrNullOrEmptyInMap(getCurrentFormDisplayValues(), "fc_latitude"))
            getCurrentFormDisplayValues().put("fc_latitude", "" + mLastLocation.getLatitude());
        if (Utils.isNotPresentOrNullOrEmptyInMap(getCurrentFormDisplayValues(), "fc_longitude"))
            getCurrentFormDisplayValues().put("fc_longitude", "" + mLastLocation.getLongitude());

        if (Utils.isNotPresentOrNullOrEmptyInMap(getCurrentFormValues(), "fc_latitude"))
            getCurrentFormValues().put("fc_latitude", "" + mLastLocation.getLatitude());
        if (Utils.isNotPresentOrNullOrEmptyInMap(getCurrentFormValues(), "fc_longitude"))
            getCurrentFormValues().put("fc_longitude", "" + mLastLocation.getLongitude());
        updateUi(true);

    }

    final void updateUi(boolean refresh) {
        // reset picks a look from the stored values, then refresh forces the modified look on top;
        // notifying the adapter rebinds the list so the new values show.
        reset();
        if (refresh) {
            setModifiedStatus();
        }
        if (formAdapter != null) {
            formAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public void reset() {

        // Returns before a field is bound, since everything below reads formField.
        if (formField == null) {
            return;
        }
        if (lastLatitude == null) {
            lastLatitude = "";
        }

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The longitude card gets zero height so only the latitude card is visible; every other
        // bind gets the default card height.
        if (formField.getFBind().equals("fc_longitude")) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = 0;
            setLayoutParams(layoutParams);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = Utils.getCardItemHeightDefault(getContext());
            setLayoutParams(layoutParams);
        }

        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_place_white_24dp));
        // The round image is always hidden here, leaving only the place icon.
        circularImageView.setVisibility(GONE);

        firstLine.setText(Language.getInstance().translate(formField.getFLabel()));
        secondLine.setText(Language.getInstance().translate(formField.getFInfo()));

        //empty state
        if (!getCurrentFormValues().containsKey("fc_latitude") || getCurrentFormValues().get("fc_latitude") == null || getCurrentFormValues().get("fc_latitude").equals("") || getCurrentFormValues().get("fc_latitude").equals("null")) {
            // Worked example: a first reset with "45.1" finds lastLatitude empty and shows the
            // empty look; a later reset with "45.2" differs from the stored "45.1" and shows the
            // modified look.
            checkIfSetEmptyState();
        } else {

            // A value counts as modified only when a latitude was recorded before and the
            // current latitude differs from it.
            if (lastLatitude.equals("") || String.valueOf(getCurrentFormValues().get("fc_latitude")).equals(lastLatitude)) {
                checkIfSetEmptyState();
            } else {
                setModifiedStatus();
            }

        }

        // A missing latitude is recorded as the text "null" by String.valueOf, so a value
        // appearing later differs from it and counts as modified.
        lastLatitude = String.valueOf(getCurrentFormValues().get("fc_latitude"));
    }

    private void checkIfSetEmptyState() {
        setEmptyState();
    }
}
