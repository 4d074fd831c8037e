/*
 * Lets the user pick one TableItem from the local Realm table for a form field, and returns the
 * choice to the launching activity. Items are limited to the table type and type id from the
 * launch extras. They can be narrowed by typed search text, by a QR or NFC code from a scanner, or
 * by a newly created workorder or ware. The query methods replace the shared items results and
 * move the single shared listener onto them, and the listener pushes each loaded result set into
 * the adapter. onTableItemPicked writes the chosen item's fields into the launching intent and
 * finishes with RESULT_OK.
 */
package com.velmenia.mobile.views.activities.form;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderListener;
import com.velmenia.mobile.R;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.databinding.ActivityPickTableItemBinding;
import com.velmenia.mobile.interfaces.OnScannerMenuSelected;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.enums.FieldType;
import com.velmenia.mobile.models.realm.TableItem;
import com.velmenia.mobile.utils.AlienDeviceUtils;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.viewmodel.TableItemViewModel;
import com.velmenia.mobile.views.activities.main.BarcodeScanner;
import com.velmenia.mobile.views.activities.main.DataMatrixScanner;
import com.velmenia.mobile.views.adapters.PickListItemAdapter;
import com.velmenia.mobile.views.adapters.TopSnappedStickyLayoutManager;
import com.velmenia.mobile.views.widgets.LineItemDecoration;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PickTableItemActivity extends AppCompatActivity implements OnScannerMenuSelected {

	/**
	 * Request codes for the create forms. onActivityResult handles both the same way and picks the
	 * new item by its f_code.
	 */
	public static final int CREATE_NEW_WO = 301;
	public static final int CREATE_NEW_WA = 302;

	/**
	 * Shared by the barcode and data matrix scanners, so both results go through the same QR or
	 * NFC lookup.
	 */
	private static final int SCAN_QR_REQUEST_CODE = 111;

	/**
	 * Opened in onCreate and closed in onDestroy; every query and findFirst in this activity runs
	 * on it.
	 */
	private Realm realm;
	private FormField formField;
	/**
	 * The item that matches the current form value, or null. It is passed to the adapter on every
	 * setData call.
	 */
	private TableItem selected;
	private String tableType;
	private String typeId;
	/**
	 * Values combined with OR against the filter field in queryItems; isEmpty is called on it
	 * there whenever the search text is non-empty.
	 */
	private ArrayList<String> pickFilter;
	/**
	 * Maps form bind names to TableItem field names. findMap loads it once from preferences and
	 * falls back to an empty object.
	 */
	private JSONObject customFieldsMap;
	private SearchView searchView;
	private ActivityPickTableItemBinding binding;
	/**
	 * Set when a create form returns, so that the pick reports new_item_from_server.
	 */
	private boolean isAddingANewObjectOnServer = false;
	private PickListItemAdapter adapter;
	/**
	 * The current async results; only these hold the listener, so each query detaches it from the
	 * old set before replacing it.
	 */
	private RealmResults<TableItem> items;
	/**
	 * The last search text. queryItemsForFCode reuses it, and the Alien menu timer checks it for
	 * emptiness.
	 */
	private String query = "";
	/**
	 * On an empty result it reruns the same text as a contains-search on f_code, once. For
	 * example, "pump" finds nothing, so the flag becomes true and the f_code query runs; if that
	 * is also empty, the flag resets to false instead of querying again.
	 */
	RealmChangeListener<RealmResults<TableItem>> listener = new RealmChangeListener<RealmResults<TableItem>>() {
		boolean isQueringForFcode = false;
		@Override
		public void onChange(RealmResults<TableItem> results) {
			// No results: shows the empty message and hands the adapter the previous items
			// unchanged.
			if (results == null) {

				binding.noData.setVisibility(View.VISIBLE);
				adapter.setData(items, formField.getF_table_bind_label(), selected);
				return;
			}
			items = results;
			// Posted to the list view's queue, so the adapter update runs after the current UI
			// work instead of inside the Realm callback.
			binding.recyclerview.post(() -> {
				if (items.size() > 0) {
					binding.noData.setVisibility(View.GONE);
					adapter.setData(items, formField.getF_table_bind_label(), selected);
					isQueringForFcode = false;
				} else {
					binding.noData.setVisibility(View.VISIBLE);
					adapter.setData(items, formField.getF_table_bind_label(), selected);
					if (items.size() == 0 && !isQueringForFcode) {
						isQueringForFcode = true;
						binding.recyclerview.post(() -> queryItemsForFCode());
					} else isQueringForFcode = false;
				}
			});
		}
	};
	private boolean isInQRAlienMode = false;

	@Override protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		realm = Realm.getDefaultInstance();

		binding = DataBindingUtil.setContentView(this, R.layout.activity_pick_table_item);
		// The type is lower-cased here. The last_sync, total and has_reached_100 keys use it as
		// given in the extra, as the table download writes them; custom_fields_map uses it
		// lower-case.
		this.tableType = getIntent().getStringExtra("f_table_type").toLowerCase();
		this.typeId = getIntent().getStringExtra("f_type_id");
		this.pickFilter = getIntent().getStringArrayListExtra("pickFilter");
		this.formField = (FormField) getIntent().getSerializableExtra("form_field");
		binding.progress.setVisibility(View.GONE);
		binding.noData.setText(Language.getInstance().translate("Use search tools to show a list"));
		// Download bookkeeping for this table. If neither a sync time nor a total is stored but
		// has_reached_100 is set, the table was not fully downloaded and the activity closes.
		// finish() does not return early, so the setup below still runs.
		long lastSync = ApplicationController.getPreferences()
				.getLong("table_" + getIntent().getStringExtra("f_table_type") + "_" + typeId + "_last_sync", -1);
		long global_max_update = ApplicationController.getPreferences()
				.getLong("table_" + getIntent().getStringExtra("f_table_type") + "_" + typeId + "_total", -1);
		if (global_max_update == -1 && lastSync == -1 && ApplicationController.getPreferences()
				.getBoolean("table_" + getIntent().getStringExtra("f_table_type") + "_" + typeId + "_has_reached_100", false)) {
			Toast.makeText(this, Language.getInstance().translate("Download all assets before proceed from settings menu."), Toast.LENGTH_SHORT)
					.show();
			finish();
		}
		// Order matters: findSelected loads the field map and the selection, initCollection gives
		// the adapter that selection, and queryItems needs the adapter.
		initToolbar();
		findSelected();
		initCollection();

		// The add button shows only inside a census session, and never for workorders.
		binding.add.setVisibility(((this.tableType != null && this.tableType.equals("workorders")) || !Session.isInsideCensusSession())
				? View.GONE : View.VISIBLE);
		binding.add.setOnClickListener(view -> {
			// Any other table type does nothing here.
			switch (this.tableType) {
			case "workorders":
				Intent intent = new Intent(this, WorkorderForm.class);
				intent.putExtra("f_type_id", typeId);
				intent.putExtra("add_new_pick_item", true);
				startActivityForResult(intent, CREATE_NEW_WO);
				break;
			case "wares":
				Intent i = new Intent(this, WareForm.class);
				i.putExtra("f_type_id", typeId);
				i.putExtra("add_new_pick_item", true);
				startActivityForResult(i, CREATE_NEW_WA);
				break;
			}
		});
		// A search length of "0" or a template pick field lists the whole table at once, without
		// waiting for typed text.
		if (this.formField.getF_table_search_length().equals(0 + "") || this.formField.getFTypeInherit()
				.equals(FieldType.TEMPLATE_PCK.getValue())) queryItems("");

	}

	private void initCollection () {
		// Starts with an empty list so the view has data before the first async query loads.
		adapter = new PickListItemAdapter();
		adapter.setData(new ArrayList<>(), formField.getF_table_bind_label(), selected);
		StickyLayoutManager layoutManager = new TopSnappedStickyLayoutManager(this, adapter);
		layoutManager.elevateHeaders(false);
		binding.recyclerview.addItemDecoration(new LineItemDecoration(this));
		binding.recyclerview.setLayoutManager(layoutManager);
		binding.recyclerview.setAdapter(adapter);
		// The sticky header callbacks only log.
		layoutManager.setStickyHeaderListener(new StickyHeaderListener() {
			@Override
			public void headerAttached (View headerView, int adapterPosition) {
				Logger.debug("Listener", "Attached with position: " + adapterPosition);
			}

			@Override
			public void headerDetached (View headerView, int adapterPosition) {
				Logger.debug("Listener", "Detached with position: " + adapterPosition);
			}
		});
	}

	private void queryItems (String text) {

		// Detaching first stops a slower earlier query from overwriting the new results when it
		// finishes.
		if (items != null) items.removeChangeListener(listener);
		query = text;
		try {
			if (!text.equals("")) {
				// This local query hides the query text field, which was already set just above.
				RealmQuery query = null;
				try {
					// Base condition: the mapped search field contains the text. A null or
					// unrecognised criterion keeps it; each known criterion rebuilds the query
					// with its own operator. A search key missing from customFieldsMap throws
					// JSONException, which leaves the old items in place, and they get the
					// listener back below.
					query = realm.where(TableItem.class)
							.equalTo("type", tableType)
							.equalTo("f_type_id", typeId)
							.contains(customFieldsMap.getString(formField.getF_table_bind_search()), text, Case.INSENSITIVE);

					if (formField.getPck_search_criteria() == null) {}
					else if (formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_BEGINS_WITH)) {
						query = realm.where(TableItem.class)
								.equalTo("type", tableType)
								.equalTo("f_type_id", typeId)
								.beginsWith(customFieldsMap.getString(formField.getF_table_bind_search()), text, Case.INSENSITIVE);
					} else if (formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_NOT_CONTAINS)
							|| formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_NOT_CONTAINS_2)) {
						query = realm.where(TableItem.class)
								.equalTo("type", tableType)
								.equalTo("f_type_id", typeId)
								.not()
								.contains(customFieldsMap.getString(formField.getF_table_bind_search()), text, Case.INSENSITIVE);
					} else if (formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_END_WITH)) {
						query = realm.where(TableItem.class)
								.equalTo("type", tableType)
								.equalTo("f_type_id", typeId)
								.endsWith(customFieldsMap.getString(formField.getF_table_bind_search()), text, Case.INSENSITIVE);
					}
					else if (formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_EQUALS)) {
						query = realm.where(TableItem.class)
								.equalTo("type", tableType)
								.equalTo("f_type_id", typeId)
								.equalTo(customFieldsMap.getString(formField.getF_table_bind_search()), text, Case.INSENSITIVE);
					} else if (formField.getPck_search_criteria().equals(Utils.PCK_SEARCH_CRITERIA_NOT_EQUALS)) {
						query = realm.where(TableItem.class)
								.equalTo("type", tableType)
								.equalTo("f_type_id", typeId)
								.notEqualTo(customFieldsMap.getString(formField.getF_table_bind_search()), text, Case.INSENSITIVE);
					}

					// Example: pickFilter ["A","B"] adds AND (filterField contains "A" OR
					// filterField contains "B"). The counter puts OR between terms only, never
					// before the first.
					if (!pickFilter.isEmpty()) {
						query.and();
						query.beginGroup();
						int counter = 0;
						for (String filter : pickFilter) {
							if (counter > 0) query.or();
							query = query.contains(customFieldsMap.getString(formField.getF_bind_target_filter()), filter, Case.INSENSITIVE);
							counter++;
						}
						query.endGroup();
					}
					// Async; the listener receives the rows once they have loaded.
					this.items = query.findAllAsync();
				} catch (RealmException e) {
					e.printStackTrace();
					// A RealmException, such as an unknown field name, clears the list and returns
					// before the listener is re-attached.
					adapter.setData(null, formField.getF_table_bind_label(), selected);
					binding.noData.setVisibility(View.VISIBLE);
					return;
				}
			} else {
				// Empty text lists everything only in the same cases as onCreate; otherwise it
				// shows the empty message.
				if (this.formField.getF_table_search_length().equals(0 + "") || this.formField.getFTypeInherit()
						.equals(FieldType.TEMPLATE_PCK.getValue())) {
					this.items = realm.where(TableItem.class)
							.equalTo("type", tableType)
							.equalTo("f_type_id", typeId)
							.findAllAsync();
				} else {
					adapter.setData(null, formField.getF_table_bind_label(), selected);
					binding.noData.setVisibility(View.VISIBLE);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Items may still be the previous results when no new query was made; they get the
		// listener back either way.
		if (items != null) items.addChangeListener(listener);
	}

	/**
	 * Exact match on f_qr_code or f_nfc_code. No field mapping or pick filter is applied. The code
	 * becomes the query text, so an empty result falls back to an f_code search.
	 */
	private void queryItemsForQr (String text, boolean isNfc) {

		if (items != null) items.removeChangeListener(listener);
		query = text;
		if (!text.equals("")) {
			if (!isNfc) this.items = realm.where(TableItem.class)
					.equalTo("type", tableType)
					.equalTo("f_type_id", typeId)
					.equalTo("f_qr_code", text).findAllAsync();
			else if (isNfc) this.items = realm.where(TableItem.class)
					.equalTo("type", tableType)
					.equalTo("f_type_id", typeId)
					.equalTo("f_nfc_code", text).findAllAsync();
		} else {
			if (this.formField.getF_table_search_length().equals(0 + "") || this.formField.getFTypeInherit()
					.equals(FieldType.TEMPLATE_PCK.getValue())) {
				this.items = realm.where(TableItem.class)
						.equalTo("type", tableType)
						.equalTo("f_type_id", typeId)
						.findAllAsync();
			} else {
				adapter.setData(null, formField.getF_table_bind_label(), selected);
				binding.noData.setVisibility(View.VISIBLE);
			}
		}

		if (items != null) items.addChangeListener(listener);
	}

	/**
	 * The key uses the lower-cased type. A missing entry reads as "", which the JSONObject
	 * constructor rejects with JSONException, giving an empty map.
	 */
	private void findMap () {
		if (this.customFieldsMap == null) {
			try {
				this.customFieldsMap = new JSONObject(ApplicationController.getPreferences()
						.getString("table_" + this.tableType.toLowerCase() + "_" + this.typeId + "_custom_fields_map", ""));
				if (this.customFieldsMap == null) customFieldsMap = new JSONObject();
			} catch (JSONException e) {
				e.printStackTrace();
				customFieldsMap = new JSONObject();
			}
		}
	}

	private void findSelected () {
		findMap();
		try {
			// Concatenating with "" turns a missing value into the string "null", which is why the
			// checks below compare against "null".
			String value = "" + Session.getCurrentFormValues().get(formField.getFBind());
			String label = "" + Session.getCurrentFormValues().get(formField.getFBind() + "_label");
			if (label == null || label.equals("") || label.equals("null") || value == null || value.equals("") || value.equals("null")) selected = null;
			else { // gets value and label from realm directly instead of from payload
				// Uses the mapped field name when the map has one, else the raw bind name. The
				// match is a case-insensitive contains, so the first row containing the value is
				// taken.
				String key = customFieldsMap.has(formField.getF_table_bind()) ? customFieldsMap.optString(formField.getF_table_bind()) : formField
						.getF_table_bind();
				selected = realm.where(TableItem.class).equalTo("type", tableType).equalTo("f_type_id", typeId)
						.contains(key, "" + Session.getCurrentFormValues().get(formField.getFBind()), Case.INSENSITIVE).findFirst();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only by the listener as the empty-result fallback; it searches f_code with the last
	 * query text.
	 */
	private void queryItemsForFCode () {
		if (items != null) items.removeChangeListener(listener);
		try {
			this.items = realm.where(TableItem.class)
					.equalTo("type", tableType)
					.equalTo("f_type_id", typeId)
					.contains("f_code", query, Case.INSENSITIVE)
					.findAllAsync();

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (items != null) items.addChangeListener(listener);
	}

	/**
	 * Only the current results hold the listener. onStart adds it back.
	 */
	@Override public void onStop () {
		super.onStop();
		if (items != null) items.removeChangeListener(listener);
	}

	/**
	 * Rows changed while stopped were not delivered, so already-loaded results are replayed into
	 * the listener straight away.
	 */
	@Override protected void onStart () {
		super.onStart();
		if (items != null) {
			items.addChangeListener(listener);
			if (items.isLoaded()) listener.onChange(items);
		}
	}

	private void initToolbar () {
		getSupportActionBar().setTitle(Language.getInstance().translate(getIntent().getStringExtra("f_label")));
		getSupportActionBar().setSubtitle(Language.getInstance().translate(getIntent().getStringExtra("f_info")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override public boolean onOptionsItemSelected (MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			PickTableItemActivity.this.finish();
			break;
		case R.id.qrSearch:
			// On the Alien device the built-in scanner opens inline; elsewhere a sheet offers the
			// scanners, which call back into the OnScannerMenuSelected methods below.
			if (DeviceUtils.isAlienH450Device()) {
				isInQRAlienMode = true;
				showAlienQR();
				invalidateOptionsMenu();
			} else Utils.showScannerSheetMenu(this, this, true);
			break;
		case R.id.icCamera:
			if (DeviceUtils.isAlienH450Device()) {
				isInQRAlienMode = true;
				showAlienQR();
			} else Utils.showScannerSheetMenu(this, this, true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Key code 139 opens the Alien scanner only when not already scanning and the search box
		// is empty. Returning true consumes these two keys, so back is forwarded by hand; other
		// keys go to the default handling.
		if (keyCode == 139) {
			// searchView is set only when onCreateOptionsMenu builds the search menu.
			if (!isInQRAlienMode && (searchView.getQuery() == null || searchView.getQuery().toString().equals(""))) showAlienQR();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		} else return super.onKeyDown(keyCode, event);
		return true;
	}

	public boolean isInQRAlienMode () {
		return isInQRAlienMode;
	}

	/**
	 * Each scanned code gives sound and vibration feedback, hides the scanner, runs an exact QR
	 * search and rebuilds the menu. The mode stays on until the Close item or the timer clears it.
	 */
	private void showAlienQR () {
		isInQRAlienMode = true;
		AlienDeviceUtils.showQRScanner(this, code -> {
			Logger.debug("CODE", code);
			DeviceUtils.playDiscoveredItemAndVibrate(PickTableItemActivity.this, true,
					false);
			AlienDeviceUtils.hideQRScanner(PickTableItemActivity.this);
			binding.recyclerview.post(() -> queryItemsForQr(code, false));
			invalidateOptionsMenu();
		});
		// Rebuilding the menu swaps the search menu for the single Close item.
		invalidateOptionsMenu();
	}

	@Override protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
		case SCAN_QR_REQUEST_CODE:
			// The code is trimmed before the exact match. Iconifying collapses the search box,
			// whose close listener brings the QR icon back.
			if (data.getExtras().containsKey("code"))
				runOnUiThread(() -> {
					queryItemsForQr(data.getStringExtra("code").trim(), data.getBooleanExtra("isNfc", false));
					searchView.setIconified(true);
				});
			break;
		case CREATE_NEW_WO:
		case CREATE_NEW_WA:
			isAddingANewObjectOnServer = true;
			if (data.getExtras().containsKey("form_payload")) {
				HashMap<String, Object> values = (HashMap<String, Object>) data.getExtras()
						.get("form_payload");
				values = Utils.reformatTypes(values);
				// Finds the new record in the local table by the f_code from the returned payload.
				// If it is there, it is picked at once, which finishes this activity.
				TableItem item = realm.where(TableItem.class).equalTo("type", tableType)
						.equalTo("f_type_id", typeId).equalTo("f_code", String.valueOf(
								values.get("f_code"))).findFirst();
				if (item != null) onTableItemPicked(new TableItemViewModel(item));
			}
			break;
		}
	}

	MenuItem qrCodeMenuItem;

	@Override public boolean onCreateOptionsMenu (Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// In Alien scan mode the menu holds only Close. Each rebuild posts a 6-second timer that
		// hides the scanner and leaves the mode, but only if no code was searched.
		if (DeviceUtils.isAlienH450Device() && isInQRAlienMode) {
			Handler h = new Handler();
			Runnable r = () -> {
				AlienDeviceUtils.hideQRScanner(PickTableItemActivity.this);
				if (query.equals("")) {
					isInQRAlienMode = false;
					invalidateOptionsMenu();
				}
			};

			h.postDelayed(r, 6 * 1000);

			menu.add("Close").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override public boolean onMenuItemClick (MenuItem item) {
					// Cancels the timer from this menu build, leaves scan mode and reloads with
					// empty text, which gives the full list or the empty message.
					h.removeCallbacks(r);
					AlienDeviceUtils.hideQRScanner(PickTableItemActivity.this);
					isInQRAlienMode = false;
					invalidateOptionsMenu();
					binding.recyclerview.post(() -> queryItemsForQr("", false));
					return false;
				}
			}).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_white))
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			inflater.inflate(R.menu.search_menu_search_qr, menu);

			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

			// Kept in a field so onKeyDown can read the current text.
			searchView = (SearchView) menu.findItem(R.id.icSearch).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			qrCodeMenuItem = menu.findItem(R.id.qrSearch);
			searchView.setOnSearchClickListener(new View.OnClickListener() {
				@Override public void onClick (View v) {
					hideQrCodeIcon();
				}
			});

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override public boolean onQueryTextSubmit (String query) {
					return false;
				}

				@Override public boolean onQueryTextChange (String newText) {
					// Since && binds tighter than ||, text shorter than the minimum hides the
					// results. With length "3", "ab" shows the empty message and "abc" queries.
					// With length "0", an empty text queries and lists everything.
					if (newText.equals("") && Integer.valueOf(formField.getF_table_search_length()) != 0
							|| newText.length() < Integer.valueOf(formField.getF_table_search_length())) {
						adapter.setData(null, formField.getF_table_bind_label(), selected);
						binding.noData.setVisibility(View.VISIBLE);
					} else binding.recyclerview.post(() -> queryItems(newText));
					return false;
				}
			});

			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override public boolean onClose () {
					showQrCodeIcon();
					return false;
				}
			});

		}
		return true;
	}

	private void showQrCodeIcon () {
		if (qrCodeMenuItem != null) qrCodeMenuItem.setVisible(true);
	}

	private void hideQrCodeIcon () {
		if (qrCodeMenuItem != null) qrCodeMenuItem.setVisible(false);
	}

	public void onTableItemPicked (TableItemViewModel item) {
		// Results travel back on the launching intent itself, then go to setResult.
		getIntent().putExtra("f_table_bind_value", item.getItemForField(this.formField.getF_table_bind()));
		getIntent().putExtra("f_table_bind_label_value", item.getItemForField(this.formField.getF_table_bind_label()));
		if (getIntent().getBooleanExtra("get_all_object", false)) {
			getIntent().putExtra("item_f_code", item.getItem().getF_code());
			getIntent().putExtra("new_item_from_server", isAddingANewObjectOnServer);
		}

		// When the inherit type equals 25, the intent also carries is_template_pck and the item's
		// f_code.
		if (this.formField != null && this.formField.getFTypeInherit().equals(25)) {
			getIntent().putExtra("is_template_pck", true);
			getIntent().putExtra("item_f_code", item.getItem().getF_code());
		}

		// Each name of the extra bind field list becomes its own extra key.
		if (this.formField.getF_table_bind_fields() != null && !this.formField.getF_table_bind_fields().isEmpty()) {
			for (String field : this.formField.getF_table_bind_fields().split(",")) {
				getIntent().putExtra(field, item.getItemForField(field));

			}
		}

		// The launching intent goes back as the result, with its original extras plus those added
		// above.
		setResult(RESULT_OK, getIntent());
		this.finish();
	}

	@Override protected void onDestroy () {
		super.onDestroy();
		// Closing the Realm here ends any results and listeners tied to it, so it comes after
		// everything else.
		this.realm.close();
	}

	@Override public void onScannerMenuSelectedBarCodeStartActivity () {

	}

	/**
	 * Both scanners use the same request code and the from_form flag, so their results go through
	 * one branch of onActivityResult.
	 */
	@Override public void onScannerMenuSelectedBarCodeStartActivityForResult () {
		Intent newIntent = new Intent(this, BarcodeScanner.class);
		newIntent.putExtra("from_form", true);
		startActivityForResult(newIntent, SCAN_QR_REQUEST_CODE);
	}

	@Override public void onScannerMenuSelectedDataMatrixStartActivity () {

	}

	@Override public void onScannerMenuSelectedDataMatrixStartActivityForResult () {
		Intent newIntent = new Intent(this, DataMatrixScanner.class);
		newIntent.putExtra("from_form", true);
		startActivityForResult(newIntent, SCAN_QR_REQUEST_CODE);
	}


}
