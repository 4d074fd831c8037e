/*
 * Runs an inventory census of one ware's child items. It loads the children as JSON from the
 * locally stored locked-ware record and splits them by fc_inventory_status into an "In progress"
 * tab and a "Checked" tab. Codes read from the camera or hardware barcode reader, an RFID reader
 * or NFC tags all go through addNewlyDiscovederItem. That method marks a matching child or appends
 * a new one to the shared items list. Every change to that list ends in invalidateLists, which
 * regroups, persists and redisplays the children. The Save action sends the list to
 * ApiWare.putCensus and, on success, unlocks the ware and finishes.
 */
package com.velmenia.mobile.views.activities.form;

import android.Manifest;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.alien.barcode.BarcodeReader;
import com.alien.rfid.Mask;
import com.alien.rfid.RFID;
import com.alien.rfid.RFIDReader;
import com.alien.rfid.ReaderException;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.greysonparrelli.permiso.Permiso;
import com.greysonparrelli.permiso.PermisoActivity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.WareContract;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.databinding.WareCensusActivityLayoutBinding;
import com.velmenia.mobile.events.DownloadedTableEvent;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.LayoutMask;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.realm.LockedWare;
import com.velmenia.mobile.models.realm.TableItem;
import com.velmenia.mobile.network.calls.ApiWare;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wares.WareFormResultContent;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.ScreenUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.viewmodel.TableItemViewModel;
import com.velmenia.mobile.views.fragments.CensusListFragment;
import com.squareup.otto.Subscribe;

import es.dmoral.toasty.Toasty;

import io.realm.Case;
import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending PermisoActivity lets the Permiso.getInstance().requestPermissions call in
 * showQRScanner deliver its results through this activity.
 */
public class WareCensusActivity extends PermisoActivity {

    /**
     * Request code that the floating button uses to start CensusFormActivity; onActivityResult
     * matches it to add the returned item.
     */
    public static final int REQUEST_FORM = 103;
    /**
     * RSSI threshold for RFID tags. It is compared only when ENABLE_RFID_TAG_FILTERING is true, so
     * with the flag false every tag read is passed on.
     */
    private static final int TAG_REQUESTED_POWER = -40;
    private static final boolean ENABLE_RFID_TAG_FILTERING = false;
    /**
     * Multiplies the reader's getMaxPower() in startRFIDScan; at 1 the reader is set to its
     * maximum power.
     */
    private static int RFID_POWER_MULTIPLIER = 1;
    /**
     * Request code of the PendingIntent used for NFC foreground dispatch.
     */
    private final int NFC_INTENT = 100;
    Ware censusWare;
    /**
     * Local record of the ware under census: getObjJSON holds the form description, and
     * getCensusChildren holds the saved children. getExtras must set it before any other method
     * reads it.
     */
    private LockedWare lockedWa;
    AppProgressDialog dialog;
    WareCensusActivityLayoutBinding binding;
    private boolean hasDownloadedTable;
    private boolean isInDiscoverQrMode;
    private Realm realm;
    private Snackbar snackbar;
    private Snackbar qrsnackbar;
    private BarcodeReader barcodeReader;
    private SearchView searchView;
    private PagerAdapter adapter;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    /**
     * While true, further calls to addNewlyDiscovederItem return false at once, so codes read in
     * that window are dropped rather than queued.
     */
    private boolean isLoadingDiscoveredItem = false;

    /**
     * Master list of every child, including those with status -1. generateDatas fills it only
     * while it is empty; scans and form results then add to it or change it in place.
     */
    private ArrayList<JSONObject> items = new ArrayList<>();
    /**
     * Rebuilt from items on each generateDatas and handed to the two CensusListFragment pages;
     * statuses 1, 4 and 5 go here.
     */
    private ArrayList<JSONObject> tab1Items = new ArrayList<>();
    /**
     * Statuses 2, 3 and 6 go here.
     */
    private ArrayList<JSONObject> tab2Items = new ArrayList<>();

    /**
     * Maps a layout-mask id to the field name it binds. getSortingFields builds it once, and the
     * ascending id order gives the sort priority.
     */
    private HashMap<Integer, String> sortingMap;
    private MenuItem rfid;

    private RFIDReader rfidReader;
    private MenuItem save;

    private boolean isInDiscoverRFIDMode;
    private JSONComparator jsonComparator;
    /**
     * Created on the main thread, so postDelayed runs the QR auto-stop there.
     */
    private Handler h = new Handler();
    private MenuItem qrSeaarch;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        binding = DataBindingUtil.setContentView( this, R.layout.ware_census_activity_layout );

        // This Realm instance belongs to the main thread and is closed in onDestroy; all queries
        // below run on it.
        realm = Realm.getDefaultInstance();

        nfcAdapter = NfcAdapter.getDefaultAdapter( this );
        // Check if NFC is available on device
        if( nfcAdapter == null ) {
            Toasty.warning( this, Language.getInstance().translate( "Il seguente device non supporta la funzione NFC" ) ).show();
        } else {
            Toasty.success( this, Language.getInstance().translate( "Il device \u00e8 pronto a scansionare tag NFC" ) ).show();
        }

        // Targets this same activity with SINGLE_TOP, so a tag read while it is in the foreground
        // arrives in onNewIntent of this instance instead of starting a new one.
        pendingIntent = PendingIntent.getActivity( this, NFC_INTENT, new Intent( this, getClass() ).addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP ), 0 );

        // getExtras has to run first: initToolbar builds the title from censusWare, and
        // checkHasDownloadedTable dereferences censusWare directly.
        getExtras();
        initToolbar();
        initUI();

        // Set here and cleared in onDestroy, so the session flag spans this activity's life.
        Session.setInsideCensusSession( true );

        // The result decides whether the QR and RFID menu items are enabled.
        checkHasDownloadedTable();
    }

    @Override
    public void onDestroy() {
        realm.close();
        binding.scanner.pause();

        // Stops a running RFID inventory. hideRFIDScanner posts the stop and close to the scanner
        // view's queue.
        if (rfidReader != null && rfidReader.isRunning()) hideRFIDScanner();

        super.onDestroy();
        Session.setInsideCensusSession(false);
    }

    /**
     * Called after every change to items. It regroups and saves the children, then rebuilds the
     * pager so tab titles and counts follow.
     */
    public void invalidateLists() {
        generateDatas();
        addFrags();
    }

    @Override
    public void onResume() {
        super.onResume();
        if( nfcAdapter != null ) {
            nfcAdapter.enableForegroundDispatch( this, pendingIntent, null, null );
        }
        // Both posts go to the view pager's queue and run in order: the lists and a new adapter
        // are built first, then that adapter is set again.
        binding.viewPager.post( () -> invalidateLists() );
        binding.viewPager.post( () -> binding.viewPager.setAdapter( adapter ) );
        // Registration with the application bus is undone in onPause, so table-download events
        // arrive only while the activity is resumed.
        registerBus();
    }

    /**
     * Runs the check on the UI thread because it queries the activity's Realm instance, which is
     * bound to that thread, and rebuilds the menu.
     */
    @Subscribe
    public void onTableDownloadCompleted( DownloadedTableEvent event ) {
        runOnUiThread( () -> {
            checkHasDownloadedTable();
        } );
    }

    public void registerBus() {
        ApplicationController.getBus().register( this );
    }

    public void unregisterBus() {
        ApplicationController.getBus().unregister( this );
    }

    /**
     * Looks for any downloaded TableItem of this ware's type, lower-cased and matched
     * case-insensitively, and of its f_type_id, compared as a string. A match means the lookup
     * table used by the scan fallback is present.
     */
    private void checkHasDownloadedTable() {
        TableItem firstItem = realm
                .where( TableItem.class )
                .equalTo( "type",  (censusWare.getFType().toLowerCase()) + "", Case.INSENSITIVE )
                .equalTo( "f_type_id",  "" + censusWare.getFTypeId() )
                .findFirst();
        hasDownloadedTable = firstItem != null ? true : false;
        invalidateOptionsMenu();
    }

    @Override
    public void onPause() {
        // Foreground dispatch has to be turned off before the activity leaves the foreground, so
        // this comes before super.onPause.
        if( nfcAdapter != null )
            nfcAdapter.disableForegroundDispatch( this );
        unregisterBus();
        // census1 and census2 are the fragments last created by PagerAdapter.getItem.
        census1.clearData();
        census2.clearData();

        // Leaves camera QR mode on pause, so the preview does not stay open and the menu returns
        // to its normal items.
        if( binding.scanner.isActivated() ) {
            isInDiscoverQrMode = false;
            binding.scanner.pause();
            binding.scanner.setVisibility( View.GONE );
            invalidateOptionsMenu();
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );

        String action = intent.getAction();
        // Dispatch without filters delivers every tag as TAG_DISCOVERED, with the NDEF messages of
        // a tag that holds them; a tag without any shows the invalid-format toast.
        // Only the first record of the first message is used. Its raw payload bytes become a
        // string in the platform default charset and are then matched as is.
        if( NfcAdapter.ACTION_NDEF_DISCOVERED.equals( action ) || ( NfcAdapter.ACTION_TAG_DISCOVERED.equals( action ) && intent.hasExtra( NfcAdapter.EXTRA_NDEF_MESSAGES ) ) ) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra( NfcAdapter.EXTRA_NDEF_MESSAGES );
            if( rawMsgs != null && rawMsgs.length > 0 ) {
                NdefMessage msg = ( NdefMessage ) rawMsgs[0];
                NdefRecord[] records = msg.getRecords();
                if( records != null && records.length > 0 ) {
                    // The flags pick the NFC path, which matches f_nfc_code first and then f_code.
                    addNewlyDiscovederItem( new String( records[0].getPayload() ), false, false, true );
                }
            }
        } else {
            Toasty.error( this, Language.getInstance().translate( "Il seguente tag non \u00e8 in un formato valido." ) ).show();
        }
    }

    /**
     * Reads the required "ware" extra and copies its f_type_id onto this activity's own intent. It
     * then loads the matching LockedWare by f code and logs both stored JSON forms.
     */
    private void getExtras() {
        censusWare = ( Ware ) getIntent().getExtras().getSerializable( "ware" );
        if( censusWare != null )
            getIntent().putExtra( "f_type_id", censusWare.getFTypeId() );

        lockedWa = LockedWare.get( censusWare.getFCode() );
        Logger.debug( "census", lockedWa.getObjJSON() );
        Logger.debug( "census", lockedWa.getOriginalJSON() );
    }

    private void initUI() {
        // Sizes the camera preview to one third of the screen height; a 1920 px tall screen gives
        // 640 px.
        RelativeLayout.LayoutParams _scanner_params = ( RelativeLayout.LayoutParams ) binding.scanner.getLayoutParams();
        _scanner_params.height = ScreenUtils.getScreenHeight( this ) / 3;
        binding.scanner.setLayoutParams( _scanner_params );

        // A 16 dp elevation on Lollipop and later draws the preview above the list pages.
        if( DeviceUtils.isLollipop() )
            binding.scanner.setElevation( ScreenUtils.dip2px( this, 16 ) );

        initQrScanner();

        // Opens the form for a new child. form_field is the first entry of child_new_form in the
        // census section of the stored form. current_item is the census child template after
        // Utils.reformatTypes, passed as a JSON string. A JSON error only prints, and the form
        // still starts.
        binding.fab.setOnClickListener( view -> {
            final Intent intent = new Intent( WareCensusActivity.this, CensusFormActivity.class );
            try {
                intent.putExtra("form_field", (Serializable) new Gson().fromJson(new JSONObject(lockedWa.getObjJSON()).toString(), WareFormResultContent.class).getChild_form().getMdl_census().getCensus().getChild_new_form().get(0));
                intent.putExtra("current_item", new JSONObject(Utils.reformatTypes(new Gson().fromJson(new JSONObject(lockedWa.getObjJSON()).toString(), WareFormResultContent.class).getChild_form().getMdl_census().getCensus().getChild())).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            startActivityForResult( intent, REQUEST_FORM );
        } );
    }

    private void initQrScanner() {
        binding.scanner.setVisibility( View.GONE );
        // Each decoded barcode is treated as a QR code. Repeated hits on the same code end in the
        // status checks of addNewlyDiscovederItem, so a second read of an item already marked
        // returns false and adds nothing.
        binding.scanner.decodeContinuous( new BarcodeCallback() {
            @Override
            public void barcodeResult( BarcodeResult barcodeResult ) {
                addNewlyDiscovederItem( barcodeResult.getText(), true, false, false );
            }
            @Override
            public void possibleResultPoints( List<ResultPoint> resultPoints ) {}
        } );
    }

    /**
     * Exactly one flag is expected to be true, and it selects the source. The search runs in four
     * stages. First the loaded items are matched on that source's code field, then they are
     * matched on f_code. Next the downloaded TableItems are searched by the code field, then by
     * f_code. If nothing matches, a blank item is built from the census template. In each pass
     * over items, the first match ends the search. Status 1 becomes 2 and the method returns true;
     * any other status leaves the item unchanged and returns false.
     */
    synchronized private boolean addNewlyDiscovederItem( String finalCode, boolean qrCode, boolean rfidTag, boolean nfcTag ) {
        if (!isLoadingDiscoveredItem) {
            isLoadingDiscoveredItem = true;
            for( JSONObject obj : this.items ) {
                // The value returned by Utils.getBestTypeFromObject for the field is compared with
                // equals to the code, so the match is exact and case-sensitive.
                if ( qrCode && Utils.getBestTypeFromObject( obj.opt( "f_qr_code" ) ).equals( finalCode ) ) {
                    if (Utils.getBestTypeFromObject(obj.opt( "fc_inventory_status" )).equals("1")) {
                        try {
                            // Status 2 moves the item to the second tab on the next generateDatas.
                            // The timestamp is in seconds, System.currentTimeMillis() / 1000.
                            obj.put( "fc_inventory_status", 2 );
                            obj.put( "fc_inventory_timestamp", System.currentTimeMillis() / 1000 );
                            // QR hits pass (true, false) to the feedback call, while the RFID and
                            // NFC branches both pass (false, true).
                            DeviceUtils.playDiscoveredItemAndVibrate( this, true, false );
                            invalidateLists();
                            isLoadingDiscoveredItem = false;
                            return true;
                        } catch( JSONException e ) {
                            e.printStackTrace();
                        }
                    } else if (obj.optString("fc_inventory_status").equals("-1")) {
                        isLoadingDiscoveredItem = false;
                        return false;
                    }
                    isLoadingDiscoveredItem = false;
                    return false;
                } else if ( rfidTag && Utils.getBestTypeFromObject( obj.opt( "f_rfid_code" ) ).equals( finalCode ) ) {
                    if (Utils.getBestTypeFromObject(obj.opt( "fc_inventory_status" )).equals("1")) {
                        try {
                            obj.put( "fc_inventory_status", 2 );
                            obj.put( "fc_inventory_timestamp", System.currentTimeMillis() / 1000 );
                            DeviceUtils.playDiscoveredItemAndVibrate( this, false, true );
                            invalidateLists();
                            isLoadingDiscoveredItem = false;
                            return true;
                        } catch( JSONException e ) {
                            e.printStackTrace();
                        }
                    } else if (obj.optString("fc_inventory_status").equals("-1")) {
                        isLoadingDiscoveredItem = false;
                        return false;
                    }
                    isLoadingDiscoveredItem = false;
                    return false;
                } else if ( nfcTag && Utils.getBestTypeFromObject( obj.opt( "f_nfc_code" ) ).equals( finalCode ) ) {
                    if (Utils.getBestTypeFromObject(obj.opt( "fc_inventory_status" )).equals("1")) {
                        try {
                            obj.put( "fc_inventory_status", 2 );
                            obj.put( "fc_inventory_timestamp", System.currentTimeMillis() / 1000 );
                            DeviceUtils.playDiscoveredItemAndVibrate( this, false, true );
                            invalidateLists();
                            isLoadingDiscoveredItem = false;
                            return true;
                        } catch( JSONException e ) {
                            e.printStackTrace();
                        }
                    } else if (obj.optString("fc_inventory_status").equals("-1")) {
                        isLoadingDiscoveredItem = false;
                        return false;
                    }
                    isLoadingDiscoveredItem = false;
                    return false;
                }
            }
            // second pass: match the scanned code against the item's f_code
            for( JSONObject obj : this.items ) {
                // f_code is compared as the value itself, so "0012" stays "0012" and a
                // non-numeric f_code keeps its text.
                if ( qrCode && Utils.getBestTypeFromObject( obj.opt( "f_code" ) ).equals( finalCode ) ) {
                    // Reached only when no item matched in the first pass. For example, an item
                    // whose f_code is "0012" and whose source field is empty is marked here when
                    // "0012" is read.
                    if (Utils.getBestTypeFromObject(obj.opt( "fc_inventory_status" )).equals("1")) {
                        try {
                            obj.put( "fc_inventory_status", 2 );
                            obj.put( "fc_inventory_timestamp", System.currentTimeMillis() / 1000 );
                            DeviceUtils.playDiscoveredItemAndVibrate( this, true, false );
                            invalidateLists();
                            isLoadingDiscoveredItem = false;
                            return true;
                        } catch( JSONException e ) {
                            e.printStackTrace();
                        }
                    } else if (obj.optString("fc_inventory_status").equals("-1")) {
                        isLoadingDiscoveredItem = false;
                        return false;
                    }
                    isLoadingDiscoveredItem = false;
                    return false;
                } else if ( rfidTag && Utils.getBestTypeFromObject( obj.opt( "f_code" ) ).equals( finalCode ) ) {
                    if (Utils.getBestTypeFromObject(obj.opt( "fc_inventory_status" )).equals("1")) {
                        try {
                            obj.put( "fc_inventory_status", 2 );
                            obj.put( "fc_inventory_timestamp", System.currentTimeMillis() / 1000 );
                            DeviceUtils.playDiscoveredItemAndVibrate( this, false, true );
                            invalidateLists();
                            isLoadingDiscoveredItem = false;
                            return true;
                        } catch( JSONException e ) {
                            e.printStackTrace();
                        }
                    } else if (obj.optString("fc_inventory_status").equals("-1")) {
                        isLoadingDiscoveredItem = false;
                        return false;
                    }
                    isLoadingDiscoveredItem = false;
                    return false;
                } else if ( nfcTag && Utils.getBestTypeFromObject( obj.opt( "f_code" ) ).equals( finalCode ) ) {
                    if (Utils.getBestTypeFromObject(obj.opt( "fc_inventory_status" )).equals("1")) {
                        try {
                            obj.put( "fc_inventory_status", 2 );
                            obj.put( "fc_inventory_timestamp", System.currentTimeMillis() / 1000 );
                            DeviceUtils.playDiscoveredItemAndVibrate( this, false, true );
                            invalidateLists();
                            isLoadingDiscoveredItem = false;
                            return true;
                        } catch( JSONException e ) {
                            e.printStackTrace();
                        }
                    } else if (obj.optString("fc_inventory_status").equals("-1")) {
                        isLoadingDiscoveredItem = false;
                        return false;
                    }
                    isLoadingDiscoveredItem = false;
                    return false;
                }
            }
            // The code is not in the loaded list, so the downloaded table is searched. The type
            // filter here is case-insensitive but not lower-cased first. The code field is also
            // matched case-insensitively, so "abc" finds a row stored as "ABC".
            try {
                TableItem ti = null;
                if( qrCode )
                    ti = realm.where( TableItem.class )
                            .equalTo( "type",  (censusWare.getFType()) + "", Case.INSENSITIVE )
                            .equalTo( "f_type_id",  "" + censusWare.getFTypeId() )
                            .equalTo( "f_qr_code",  finalCode, Case.INSENSITIVE )
                            .findFirst();
                else if( rfidTag )
                    ti = realm.where( TableItem.class )
                            .equalTo( "type",  (censusWare.getFType()) + "", Case.INSENSITIVE )
                            .equalTo( "f_type_id",  "" + censusWare.getFTypeId() )
                            .equalTo( "f_rfid_code",  finalCode, Case.INSENSITIVE )
                            .findFirst();
                else if( nfcTag )
                    ti = realm.where( TableItem.class )
                            .equalTo( "type",  (censusWare.getFType()) + "", Case.INSENSITIVE )
                            .equalTo( "f_type_id",  "" + censusWare.getFTypeId() )
                            .equalTo( "f_nfc_code",  finalCode, Case.INSENSITIVE )
                            .findFirst();
                // fall back to a lookup by f_code
                if( ti == null ) {
                    ti = realm.where( TableItem.class )
                            .equalTo( "type",  (censusWare.getFType()) + "", Case.INSENSITIVE )
                            .equalTo( "f_type_id",  "" + censusWare.getFTypeId() )
                            .equalTo( "f_code",  finalCode, Case.INSENSITIVE )
                            .findFirst();
                }
                if( ti != null ) {
                    DeviceUtils.playDiscoveredItemAndVibrate( this, qrCode, rfidTag );
                    // The new item merges two sources: first the census child template after
                    // reformatTypes, then the TableItem's fields, which overwrite any key the
                    // template also has.
                    TableItemViewModel tiVM = new TableItemViewModel( ti );
                    JSONObject item = new JSONObject();
                    JSONObject object = tiVM.convertToJson();
                    JSONObject obj = new JSONObject( Utils.reformatTypes(new Gson().fromJson(new JSONObject(lockedWa.getObjJSON()).toString(), WareFormResultContent.class).getChild_form().getMdl_census().getCensus().getChild()) );
                    Iterator iterator = obj.keys();
                    while( iterator.hasNext() ) {
                        String key = (String)iterator.next();
                        item.put( key, obj.get( key ) );
                    }
                    iterator = object.keys();
                    while( iterator.hasNext() ) {
                        String key = (String)iterator.next();
                        item.put( key, object.get( key ) );
                    }
                    // Status 4 places the item in the first tab.
                    item.put( "fc_inventory_status", 4 );
                    if (qrCode) {
                        // Only the reading source's field keeps the code. Putting null in an
                        // org.json object removes that key, so the other two code fields are
                        // dropped.
                        item.put("f_qr_code", finalCode);
                        item.put("f_rfid_code", null);
                        item.put("f_nfc_code", null);
                    }
                    if (rfidTag) {
                        item.put("f_qr_code", null);
                        item.put("f_rfid_code", finalCode);
                        item.put("f_nfc_code", null);
                    }
                    if (nfcTag) {
                        item.put("f_qr_code", null);
                        item.put("f_rfid_code", null);
                        item.put("f_nfc_code", finalCode);
                    }
                    // Once appended, a later read of the same code matches it in the first pass.
                    // Its status 4 is not 1, so that read returns false and no duplicate is added.
                    items.add( item );
                    // The guard is cleared only in this runnable, after the lists are rebuilt.
                    runOnUiThread( () -> {
                        invalidateLists();
                        isLoadingDiscoveredItem = false;
                    } );
                    return true;
                }
            } catch( JSONException e ) {
                isLoadingDiscoveredItem = false;
                e.printStackTrace();
                return false;
            }
            // Nothing matched anywhere, so a new item is built from the raw census child template
            // without reformatTypes and given status 5, which also shows in the first tab.
            try {
                DeviceUtils.playDiscoveredItemAndVibrate( this, qrCode, rfidTag );
                JSONObject item = new JSONObject();
                JSONObject obj = new JSONObject( new Gson().fromJson(new JSONObject(lockedWa.getObjJSON()).toString(), WareFormResultContent.class).getChild_form().getMdl_census().getCensus().getChild());
                Iterator iterator = obj.keys();
                while( iterator.hasNext() ) {
                    String key = (String)iterator.next();
                    item.put( key, obj.get( key ) );
                }
                item.put( "fc_inventory_status", 5 );
                // QR sets f_qr_code and removes f_rfid_code, and RFID does the reverse. NFC only
                // sets f_nfc_code and leaves the template's other code fields as they are.
                if (qrCode) {
                    item.put("f_qr_code", finalCode);
                    item.put("f_rfid_code", null);
                }
                if (rfidTag) {
                    item.put("f_rfid_code", finalCode);
                    item.put("f_qr_code", null);
                }
                if (nfcTag) {
                    item.put("f_nfc_code", finalCode);
                }
                items.add( item );
                runOnUiThread( () -> {
                    invalidateLists();
                    isLoadingDiscoveredItem = false;
                } );
                return true;
            } catch( JSONException e ) {
                e.printStackTrace();
                isLoadingDiscoveredItem = false;
                return false;
            }
        }
        // Reached only when the guard was already set.
        return false;
    }

    /**
     * Rebuilds the tabs and pager. It keeps the current page only when that page is the second
     * one; any other position reopens on the first.
     */
    private void addFrags() {
        int pos = 0;
        if( binding.tabs.getTabCount() > 0 ) pos = binding.viewPager.getCurrentItem();
        binding.tabs.removeAllTabs();

        // Each rebuild creates a new two-page adapter over the current tab lists.
        adapter = new PagerAdapter( getSupportFragmentManager(), 2, binding.tabs );
        binding.viewPager.setAdapter( adapter );

        // Clearing first keeps the tab-selection listeners from piling up over repeated rebuilds.
        binding.tabs.clearOnTabSelectedListeners();
        binding.tabs.setupWithViewPager( binding.viewPager );
        binding.tabs.addOnTabSelectedListener( new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected( TabLayout.Tab tab ) {
                binding.viewPager.setCurrentItem( tab.getPosition() );
                tab.getPosition();
            }
            @Override
            public void onTabUnselected( TabLayout.Tab tab ) {}
            @Override
            public void onTabReselected( TabLayout.Tab tab ) {}
        });

        if( pos == 1 )  binding.viewPager.setCurrentItem( 1, false );
    }

    /**
     * Fills items once, while it is empty. The saved census children are used unless that string
     * is null, empty or "[]"; otherwise the original ware.children array is used. Every item
     * except status -1 goes into the saved array. Statuses 1, 4 and 5 go to the first tab and 2, 3
     * and 6 to the second. Any other value, including a missing status read as 0, is saved but
     * shown in neither tab.
     */
    private void generateDatas( ) {
        tab1Items.clear();
        tab2Items.clear();
        try {
            if( items.size() == 0 ) {
                JSONArray list;
                if( lockedWa.getCensusChildren() != null && !lockedWa.getCensusChildren().equals("") && !lockedWa.getCensusChildren().equals("[]") ) list = new JSONArray( lockedWa.getCensusChildren() );
                else list = new JSONObject( lockedWa.getObjJSON() ).getJSONObject( "ware" ).getJSONArray( "children" );

                for( int i = 0; i < list.length(); i++ ) items.add( list.optJSONObject( i ) );
            }

            JSONArray object = new JSONArray();

            for( JSONObject item : items ) {
                // optInt also turns the string "-1" into -1, so excluded items are skipped whether
                // the value is stored as a number or as text.
                if( item.optInt( "fc_inventory_status" ) == -1 ) continue;
                object.put( item );
                switch( item.optInt( "fc_inventory_status", 0 ) ) {
                    case 1:
                    case 4:
                    case 5: {
                        tab1Items.add( item );
                        break;
                    }
                    case 2:
                    case 3:
                    case 6: {
                        tab2Items.add( item );
                        break;
                    }
                }
            }
            sort();
            // Only the filtered array is saved, so items with status -1 are absent the next time
            // the children are loaded from storage.
            LockedWare.saveChildren( lockedWa.getfCode(), object.toString() );
            // The Save item follows the new tab counts.
            checkSaveVisibility();
        } catch( JSONException e ) {
            // On a JSON error both tab lists stay as cleared above, and nothing is saved.
            Logger.debug( "velmenia", e.getMessage() );
        }
    }

    private void sort() {
        // The comparator and the sorting map are built once and reused on every regroup.
        if (jsonComparator == null) {
            jsonComparator = new JSONComparator();
        }
        if( sortingMap == null )
            try {
                getSortingFields();
            } catch( JSONException e ) {
                e.printStackTrace();
            }
        // Collections.sort is stable, so items that compare equal keep their order from items.
        Collections.sort( tab1Items, jsonComparator );
        Collections.sort( tab2Items, jsonComparator );
    }

    /**
     * Compares two children field by field in ascending layout-mask id order, using string
     * compareTo, so "10" sorts before "9". The first field missing from either object stops the
     * comparison, and the pair counts as equal from there.
     */
    class JSONComparator implements Comparator<JSONObject> {

        @Override
        public int compare( JSONObject j1, JSONObject j2 ) {
            int i = 0;
            // The key list is copied and sorted again on every compare.
            ArrayList<Integer> keySet = new ArrayList<>( sortingMap.keySet() );
            Collections.sort( keySet );

            for( Integer sort : keySet ) {
                String query = sortingMap.get( sort );
                if( j1.has( query ) && j2.has( query ) ) {
                    String a = j1.optString( query );
                    String b = j2.optString( query );
                    i = a.compareTo( b );
                    if( i != 0 ) return i;
                } else break;
            }
            return 0;
        }
    }


    /**
     * Adds one entry for each layout-mask id whose F_sort is not null, mapping the id to its
     * F_bind field. The F_sort value itself is not used; the id alone sets the priority.
     */
    private HashMap<Integer, String> getSortingFields( ) throws JSONException {
        sortingMap = new HashMap<>();
        HashMap<Integer, LayoutMask> layout_mask = new Gson().fromJson(new JSONObject(lockedWa.getObjJSON()).toString(), WareFormResultContent.class).getChild_form().getMdl_census().getCensus().getLayout_mask();
        if( layout_mask != null ) {
            for( Integer _id : layout_mask.keySet() ) {
                if( layout_mask.get( _id ).getF_sort() != null ) sortingMap.put( _id, layout_mask.get( _id ).getF_bind() );
            }
        }
        return sortingMap;
    }

    /**
     * Colors the toolbar and, on Lollipop and later, the status bar. setStatusBarColor takes
     * effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag cleared.
     */
    private void initToolbar() {
        setSupportActionBar( binding.toolbar );
        binding.toolbar.setBackgroundColor( ContextCompat.getColor( this, R.color.orange_swipe_item ) );
        getSupportActionBar().setDisplayShowHomeEnabled( true );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle( getCensusWareTitle() );

        if( DeviceUtils.isLollipop() ) {
            Window window = getWindow();
            window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( ContextCompat.getColor( this, R.color.orange_swipe_item ) );
        }

    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch( item.getItemId() ) {
            case android.R.id.home: {
                // Going through onBackPressed clears the fragment searches before leaving.
                onBackPressed();
            } break;
            case R.id.qrSearch:
                showQRScanner();
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    /**
     * Only RESULT_OK results are handled. After REQUEST_FORM, the TableItem is looked up by
     * item_f_code alone, with no type filter. Its fields become a new item with status 6, which
     * shows in the second tab. An exception thrown before items.add leaves the list unchanged.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if( resultCode == RESULT_OK )
            switch( requestCode ) {
                case REQUEST_FORM: {
                    try {
                        String item_f_code = data.getExtras().getString( "item_f_code" );
                        TableItem ti = realm.where( TableItem.class ).equalTo( "f_code", item_f_code ).findFirst();

                        TableItemViewModel tiVM = new TableItemViewModel( ti );
                        JSONObject item = new JSONObject();
                        JSONObject object = tiVM.convertToJson();

                        Iterator iterator = object.keys();
                        while( iterator.hasNext() ) {
                            String key = (String)iterator.next();
                            item.put( key, object.get( key ) );
                        }
                        item.put( "fc_inventory_status", 6 );
                        item.put( "f_code", item_f_code );
                        item.put( "fc_inventory_timestamp", System.currentTimeMillis() / 1000 );
                        items.add( item );
                        invalidateLists();

                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                } break;
                // Replaces an edited item. It removes the first item whose JSON text equals
                // ware_override exactly, so key order and formatting must match. It then appends
                // the returned form_payload with status 6. If nothing matches, nothing is removed
                // and the payload is still added.
                case 333: {
                    try {
                        String ware_override = data.getExtras().getString( "ware_override" ); // remove the original item
                        for( JSONObject item : items ) {
                            if( item.toString().equals( ware_override ) ) {
                                items.remove( item );
                                break;
                            }
                        }

                        HashMap payload = ( HashMap ) data.getExtras().get( "form_payload" ); // add the modified item
                        final HashMap<String,Object> reformedPayload = Utils.reformatTypes(payload);
                        JSONObject item = new JSONObject();
                        Iterator iterator = reformedPayload.keySet().iterator();
                        while( iterator.hasNext() ) {
                            String key = (String)iterator.next();
                            item.put( key, reformedPayload.get(key) );
                        }
                        item.put( "fc_inventory_status", 6 );
                        item.put( "fc_inventory_timestamp", System.currentTimeMillis() / 1000 );
                        items.add( item );
                        invalidateLists();

                    } catch( Exception e ) {
                        e.printStackTrace();
                    }
                } break;
            }
    }

    @Override
    public void onBackPressed() {
        performSearch("");
        super.onBackPressed();
    }

    /**
     * Rebuilt on each invalidateOptionsMenu. Normal mode shows search, QR, optional RFID and Save;
     * scan mode shows only a close item.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater = getMenuInflater();
        if( !( isInDiscoverQrMode || isInDiscoverRFIDMode ) ) {
            getSupportActionBar().setTitle( getCensusWareTitle() );

            inflater.inflate( R.menu.search_menu_search_qr, menu );
            qrSeaarch = menu.findItem( R.id.qrSearch );
            // Until the table has been downloaded, QR search is disabled and its icon drawn at
            // half alpha, 128 of 255.
            qrSeaarch.setEnabled( hasDownloadedTable );
            qrSeaarch.getIcon().setAlpha( hasDownloadedTable ? 255 : 128 );
            SearchManager searchManager = ( SearchManager ) getSystemService( Context.SEARCH_SERVICE );
            MenuItem searchMenuItem = menu.findItem( R.id.icSearch );
            searchView = ( SearchView ) searchMenuItem.getActionView();
            searchView.setSearchableInfo( searchManager.getSearchableInfo( getComponentName() ) );
            searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit( String s ) {
                    return false;
                }
                @Override
                public boolean onQueryTextChange( String s ) {
                    // Every keystroke filters both list pages; submitting does nothing extra.
                    performSearch( s );
                    return false;
                }
            } );
            searchView.setOnCloseListener( new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return false;
                }
            } );

            // The RFID item is added only when DeviceUtils.isAlienH450Device is true.
            if( DeviceUtils.isAlienH450Device() ) {
                rfid = menu.add( Language.getInstance().translate( "Scan RFID" ) )
                        .setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick( MenuItem item ) {
                                startRFIDScan();
                                return false;
                            }
                        } )
                        .setIcon( ContextCompat.getDrawable( this, R.drawable.rfid_white_24dp ) );
                rfid.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                rfid.setEnabled( hasDownloadedTable );
                rfid.getIcon().setAlpha( !hasDownloadedTable ? 128 : 255 );
            }

            // Sends {"children": [...]} holding every item whose status text is not "-1". A
            // successful putCensus clears the lock on the ware object and in local storage, posts
            // LOCKED_WARE_CHANGED on the EventBus default instance, which is separate from the
            // Otto bus above, and finishes. The other callbacks only close the dialog; onError
            // also shows the error message.
            save = menu.add( "Save" )
                    .setOnMenuItemClickListener( item -> {
                        JSONObject payload = new JSONObject();
                        JSONArray struct = new JSONArray();
                        for( JSONObject jobject : items ) {
                            if( !jobject.optString( "fc_inventory_status" ).equals( "-1" ) ) {
                                struct.put( jobject );
                            }
                        }
                        try {
                            payload.put( "children", struct );
                        } catch( JSONException e ) {
                            e.printStackTrace();
                        }
                        // The progress dialog is created once and reused for later saves.
                        if( dialog == null )
                            dialog = new AppProgressDialog( this, R.style.CustomProgressDialog );
                        dialog.show();

                        ApiWare.putCensus( payload, censusWare.getFCode(), new WareContract() {
                            @Override
                            public void onSuccessGetWare( WareFormResultContent ware ) {
                                if( dialog != null ) dialog.dismiss();
                            }

                            @Override
                            public void onFailureGetWare( FailureResult result ) {
                                if( dialog != null ) dialog.dismiss();
                            }

                            @Override
                            public void onSuccessGetWareForCensus( WareFormResultContent ware ) {
                                if( dialog != null ) dialog.dismiss();
                            }

                            @Override
                            public void onSuccessPutCensus( Response<Object> result ) {
                                if( dialog != null ) dialog.dismiss();
                                censusWare.setLock( 0 );
                                LockedWare.unlock( censusWare.getFCode() );
                                EventBus.getDefault().post( new MessageEvent( MessageEventType.LOCKED_WARE_CHANGED ) );
                                finish();
                            }

                            @Override
                            public void onError( Throwable error ) {
                                try {
                                    dialog.dismiss();
                                    Toasty.error( WareCensusActivity.this, error.getMessage(), Toasty.LENGTH_LONG, false ).show();
                                } catch( Exception e ) {
                                    Utils.logException(e);
                                }
                            }
                        });
                        return false;
                    } )
                    .setIcon( ContextCompat.getDrawable( this, R.drawable.ic_check_white_24dp ) );
            save.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
            // Save is a new menu item on each rebuild, so its enabled state is applied again here.
            checkSaveVisibility();
        } else {
            // In scan mode the title names the active scanner, and close ends whichever mode is
            // on.
            binding.toolbar.setTitle( Language.getInstance().translate( isInDiscoverRFIDMode ? "RFID code scanner" : "QR code scanner" ) );
            menu.add( "close" ).setIcon( ContextCompat.getDrawable( this, R.drawable.ic_close_white ) )
                    .setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick( MenuItem item ) {
                            if( isInDiscoverRFIDMode )
                                hideRFIDScanner();
                            else
                                hideQRScanner();
                            return false;
                        }
                    } )
                    .setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
        }

        return super.onCreateOptionsMenu( menu );
    }

    /**
     * Capitalises the translated "types." + category. With a non-empty first layout mask the title
     * is that type and the mask, otherwise the type, "ID" and the f code; a translation "asset"
     * with an empty mask and code X1 gives "Asset ID X1". Any exception, such as an empty
     * translation making substring throw, returns the translated "Asset ID <code>", or "" when
     * there is no ware.
     */
    private String getCensusWareTitle() {

        try {
            String typeTranslated = Language.getInstance().translate( "types." + censusWare.getFCategory().toLowerCase() );
            String capitalizedAssetType = typeTranslated.substring(0, 1).toUpperCase() + typeTranslated.substring(1);
            String title = capitalizedAssetType + " ID";

            String layoutMask = censusWare.getFirstLayoutMask();

            if (!layoutMask.isEmpty()) {
                String assetTypeTranslated = Language.getInstance().translate( "types." + censusWare.getFCategory().toLowerCase() );
                String capitalizedLayoutMask = assetTypeTranslated.substring(0, 1).toUpperCase() + assetTypeTranslated.substring(1) + " ";
                capitalizedLayoutMask += layoutMask;

                title = capitalizedLayoutMask;
            } else {
                title += " " + censusWare.getFCode();
            }

            return title;
        } catch (Exception e) {
            if (censusWare != null) {
                return Language.getInstance().translate("Asset ID " + censusWare.getFCode());
            }
            return "";
        }
    }

    /**
     * Opens and powers the reader only when none is running. Each tag read is passed to
     * addNewlyDiscovederItem on the UI thread as an RFID code, using its EPC, and the empty EPC
     * mask sets no EPC filter.
     */
    private void startRFIDScan( ) {
        try {
            isInDiscoverRFIDMode = true;
            if( rfidReader == null || !rfidReader.isRunning() ) {
                rfidReader = RFID.open();
                rfidReader.setPower( rfidReader.getMaxPower() * RFID_POWER_MULTIPLIER );
            }

            // The snackbar is created once and reused on later scans.
            if( snackbar == null )
                snackbar = Snackbar.make( findViewById( android.R.id.content ), Language.getInstance().translate( "SCAN RFID ACTIVE" ), Snackbar.LENGTH_INDEFINITE );

            rfidReader.inventory( tag -> {
                Logger.debug( "VELMENIA", "power " + tag.getRSSI() );
                if( !ENABLE_RFID_TAG_FILTERING || ( ENABLE_RFID_TAG_FILTERING && tag.getRSSI() > TAG_REQUESTED_POWER ) ) {
                    runOnUiThread( () -> addNewlyDiscovederItem( tag.getEPC(), false, true, false ) );
                }
            }, Mask.maskEPC( "" ) );

            // If the reader did not start, it is closed, scan mode is left at once and no
            // snackbar is shown.
            if( rfidReader.isRunning() ) {
                snackbar.show();
                invalidateOptionsMenu();
            } else {
                rfidReader.close();
                isInDiscoverRFIDMode = false;
            }
        } catch( ReaderException e ) {
            e.printStackTrace();
            // hideRFIDScanner leaves RFID mode and stops and closes the reader if it is running.
            hideRFIDScanner();
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        if( keyCode == 139 ) {  // qrCode Button Position..
            if( barcodeReader == null || ( barcodeReader != null && !barcodeReader.isRunning() ) )
                showQRScanner();
        } else if( keyCode == 4 ) {  // back key
            onBackPressed();
        }
        return true;
    }

    /**
     * Kept in a field so that hideQRScanner can pass the same instance to removeCallbacks.
     */
    private Runnable stopQrRunnable = () -> hideQRScanner();

    /**
     * Does nothing while RFID reading runs. On the hardware reader path, a reader already running
     * is stopped before restarting, a matching read stops it, and it stops itself after 6000 ms.
     * On other devices the camera preview opens only once camera and storage permissions are
     * granted; a denial leaves QR mode.
     */
    private void showQRScanner( ) {
        if( rfidReader != null && rfidReader.isRunning() ) return;
        isInDiscoverQrMode = true;
        if( DeviceUtils.isAlienH450Device() ) {
            if( qrsnackbar == null )
                qrsnackbar = Snackbar.make( findViewById( android.R.id.content ), Language.getInstance().translate( "SCAN QR ACTIVE" ), Snackbar.LENGTH_INDEFINITE );

            qrsnackbar.show();

            if( barcodeReader == null )
                barcodeReader = new BarcodeReader( this );

            if( barcodeReader.isRunning() ) hideQRScanner();
            barcodeReader.start( barcode -> runOnUiThread( () -> {
                if( addNewlyDiscovederItem( barcode, true, false, false ) ) hideQRScanner();
            } ));

            // Each start posts one more timeout; removeCallbacks in hideQRScanner removes every
            // pending post of this runnable.
            h.postDelayed( stopQrRunnable, 6000 );
        } else {
            binding.scanner.post( () -> {
                Permiso.getInstance().requestPermissions( new Permiso.IOnPermissionResult() {
                    @Override
                    public void onPermissionResult( Permiso.ResultSet resultSet ) {
                        if( resultSet.areAllPermissionsGranted() ) {
                            binding.scanner.post( () -> {
                                binding.scanner.setVisibility( View.VISIBLE );
                                binding.scanner.resume();
                            } );
                        } else {
                            hideQRScanner();
                        }
                    }

                    @Override
                    public void onRationaleRequested( Permiso.IOnRationaleProvided callback, String... permissions ) {
                        // The rationale step continues at once, without showing any explanation.
                        callback.onRationaleProvided();
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE );
            } );
        }
        invalidateOptionsMenu();
    }

    /**
     * The QR mode flag is cleared right away and the menu rebuilt; on other devices the pause and
     * hide are posted to the scanner view and run in that order.
     */
    final void hideQRScanner( ) {
        isInDiscoverQrMode = false;
        if( DeviceUtils.isAlienH450Device() ) {
            if( qrsnackbar != null && qrsnackbar.isShown() ) qrsnackbar.dismiss();
            h.removeCallbacks( stopQrRunnable );

            barcodeReader.stop();
        } else {
            binding.scanner.post( () -> binding.scanner.pause() );
            binding.scanner.post( () -> binding.scanner.setVisibility( View.GONE ) );
        }
        invalidateOptionsMenu();
    }

    /**
     * Clears the mode and rebuilds the menu at once. The reader stop and close, and the snackbar
     * dismissal, run later from the scanner view's queue.
     */
    private void hideRFIDScanner( ) {
        isInDiscoverRFIDMode = false;
        binding.scanner.post( () -> {
                    try {
                        if( rfidReader != null && rfidReader.isRunning() ) {
                            rfidReader.stop();
                            rfidReader.close();
                        }
                        if( snackbar != null && snackbar.isShown() ) snackbar.dismiss();
                    } catch( ReaderException e ) {
                        e.printStackTrace();
                    }
                }
        );
        invalidateOptionsMenu();
    }

    /**
     * Save is enabled only when the first tab is empty and the second is not: 0 and 3 enables it,
     * while 1 and 3, or 0 and 0, disable it. The null check covers calls made before the menu
     * exists.
     */
    private void checkSaveVisibility( ) {
        if( save != null ) {
            if( tab1Items.size() == 0 && tab2Items.size() > 0 ) {
                save.setEnabled( true );
                save.getIcon().setAlpha( 255 );
            } else {
                save.setEnabled( false );
                save.getIcon().setAlpha( 128 );
            }
        }
    }

    /**
     * Set each time PagerAdapter.getItem creates a page; read by onPause and performSearch.
     */
    private CensusListFragment census1;
    private CensusListFragment census2;

    /**
     * A fixed number of pages, two here. Each page is a CensusListFragment built from one tab list
     * and the census section parsed again from the stored form JSON.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        private int tabsNumber;
        private TabLayout tabLayout;

        public PagerAdapter( FragmentManager fm, int NoofTabs, TabLayout tabLayout ) {
            super(fm);
            this.tabsNumber = NoofTabs;
            this.tabLayout = tabLayout;
        }

        @Override
        public Fragment getItem( int position ) {
            switch (position) {
                case 0:
                    census1 = CensusListFragment.newInstance(WareCensusActivity.this.tab1Items, new Gson().fromJson(lockedWa.getObjJSON(), WareFormResultContent.class).getChild_form().getMdl_census());
                    return census1;
                case 1:
                    census2 = CensusListFragment.newInstance(WareCensusActivity.this.tab2Items, new Gson().fromJson(lockedWa.getObjJSON(), WareFormResultContent.class).getChild_form().getMdl_census());
                    return census2;
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            // Shows the count of each tab, for example "In progress (3)" and "Checked (5)".
            return position == 0 ? Language.getInstance().translate( "In progress" ) + " (" + tab1Items.size() + ")" : Language.getInstance().translate( "Checked" ) + " (" + tab2Items.size() + ")";
        }

        @Override
        public int getCount( ) {
            return tabsNumber;
        }
    }

    private void performSearch( String query ) {
        // Searching is skipped until both pages have been created.
        if( census1 != null && census2 != null ) {
            census1.search(query);
            census2.search(query);
        }
    }
}
