/*
 * Shows the paged list of wares for the session's active module and keeps it in step with search,
 * scan, filter and lock events. onCreateView fills the shared params body and makes the first
 * loadWares call. ApiWare.getWaresList answers through onSuccessGetList, onFailureGetList or
 * onError, and the scroll listener asks for the next page by raising currentPage. EventBus
 * messages either change params, reset currentPage to 1 and reload, or go through apiScan, whose
 * ApiScan answer can turn a scanned code into a qrcode filter. isLoading and currentPage are
 * shared by the listener and all these callbacks.
 */
package com.velmenia.mobile.views.fragments.tab_fragments.wares;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.ScanBarcodeContract;
import com.velmenia.mobile.contract.WaresListContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.realm.LockedWare;
import com.velmenia.mobile.network.calls.ApiScan;
import com.velmenia.mobile.network.calls.ApiWare;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.scan.ScanResultContent;
import com.velmenia.mobile.network.responses.wares.WaresListResultContent;
import com.velmenia.mobile.network.responses.workorders.ExitPhasesResult;
import com.velmenia.mobile.utils.AppDividerItemDecoration;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.WareForm;
import com.velmenia.mobile.views.activities.main.MainActivity;
import com.velmenia.mobile.views.adapters.WaresAdapter;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AllFragment extends Fragment implements WaresListContract, ScanBarcodeContract {

    /**
     * Page size. It is static, so all instances share it; each onCreateView replaces it with the
     * active module's pagination size, or 40 when that size is 0. Both the scroll trigger and the
     * page count read it.
     */
    private static Integer PER_PAGE = 40;

    private AppProgressDialog progressDialog;

    @BindView(R.id.rvAll)
    RecyclerView recycleView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;

    private WaresAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private List<Ware> wares;
    /**
     * Request body sent with every list call. It is built once and only changed in place, so
     * search, qrcode and filters values stay in force across later loads until an event removes or
     * overwrites them.
     */
    private JsonObject params;

    /**
     * Code of the latest apiScan, reused as the qrcode parameter when the scan resolves to a ware;
     * a text search clears it.
     */
    private String currentSearchQR;
    /**
     * Pages are counted from 1; totalPages is recomputed after each successful list load and caps
     * the scroll listener.
     */
    private Integer totalPages = 1;
    private Integer currentPage = 1;
    private Ware scannedWare;
    private JsonObject scanParams;
    /**
     * Set when a request starts and cleared by the list callbacks; while it is true the scroll
     * listener requests no further page.
     */
    private Boolean isLoading = false;

    /**
     * params is created here rather than in onCreateView, so the same object is reused if the view
     * is created again.
     */
    public AllFragment() {
        params = new JsonObject();
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_fragment, container, false);
        ButterKnife.bind(this, view);

        progressDialog = new AppProgressDialog(getContext(), R.style.CustomProgressDialog);

        // Without active modules the view is returned bare: no EventBus registration, no adapter
        // and no first load.
        if (Utils.checkSessionActiveModulesIfNullOrEmpty(getActivity())) {
            return view;
        }

        // The guard avoids registering twice when the view is created again for the same instance,
        // which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        wares = new ArrayList<>();

        params.addProperty("types", Session.getActiveModule().getFtype());
        params.addProperty("parent", 0);
        PER_PAGE = (Session.getActiveModule().getSizePagination() != 0) ? Session.getActiveModule().getSizePagination() : 40;
        params.addProperty("per_page", PER_PAGE);
        params.addProperty("page", currentPage);

        // The adapter holds the same wares list object, so appending to wares and notifying is
        // enough until a page 1 load replaces both.
        recycleView.setAdapter(adapter = new WaresAdapter(getContext(), wares, recycleView));
        recycleView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.addItemDecoration(new AppDividerItemDecoration(getContext()));
        recycleView.addOnScrollListener(recyclerViewOnScrollListener);

        loadWares();

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh reloads from page 1.
        refreshLayout.setOnRefreshListener(() -> { currentPage = 1; loadWares(); });
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = AllFragment.this.linearLayoutManager.getChildCount();
            int totalItemCount = AllFragment.this.linearLayoutManager.getItemCount();
            int firstVisibleItemPosition = AllFragment.this.linearLayoutManager.findFirstVisibleItemPosition();

            // A next page is requested only when idle, more pages remain, the last item is on
            // screen and at least one full page is loaded. Example with PER_PAGE 40: 40 items,
            // first visible 32 and 8 visible gives 32 + 8 >= 40, so page 2 is loaded.
            if (!AllFragment.this.isLoading
                    && AllFragment.this.currentPage < AllFragment.this.totalPages) {
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= AllFragment.PER_PAGE) {

                    if (AllFragment.this.progressDialog != null) {
                        AllFragment.this.progressDialog.show();
                    }

                    // currentPage is raised before the call because loadWares writes it into
                    // params; a failed load lowers it again.
                    currentPage++;
                    loadWares();
                }
            }
        }
    };

    /**
     * Set locked wares.
     *
     * @param wares wares
     */
    private void setLockedWares(List<Ware> wares) {
        // The whole accumulated list is walked on every page, so wares from earlier pages are
        // passed to LockedWare.lock again. RELOAD_LOCKED_LIST then makes the locked tab refresh
        // its list and count.
        for (Ware itemWare : wares) {
            if (itemWare.isLockedByMe()) {
                LockedWare.lock(itemWare);
            }
        }
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
    }

    /**
     * Load wares list
     */
    private void loadWares() {
        // The list is hidden and the swipe spinner stopped until a response arrives; the callbacks
        // make the list visible again.
        refreshLayout.setRefreshing(false);
        refreshLayout.setVisibility(View.INVISIBLE);
        if (Utils.isDeviceConnected()) {
            if (progressDialog != null)
                progressDialog.show();

            isLoading = true;
            params.addProperty("page", currentPage);

            if(Utils.checkSessionActiveModulesIfNullOrEmpty(getActivity()))
                return;

            ApiWare.getWaresList(this, params);
        } else {
            // Offline, nothing is requested: the list is shown again with its old rows and
            // isLoading is left as it was.
            refreshLayout.setVisibility(View.VISIBLE);
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Sets totalPages to the quotient of total records by PER_PAGE, plus one. When total records
     * is an integer the remainder is dropped: 100 records at 40 per page give 2, and adding one
     * makes totalPages 3.
     */
    private void paginationInfoCallback(WaresListResultContent response) {
        // Page count from the total number of records and the page size
        totalPages = (int) Math.round(response.getPageContext().getTotalRecords()/PER_PAGE.intValue())+1;
    }



    /**
     * On success get wares list
     *
     * @param response WaresListResultContent
     */
    @Override
    public void onSuccessGetList(WaresListResultContent response) {
        // Responses that arrive after the fragment has lost its context are ignored.
        if (getContext() != null) {
            refreshLayout.setVisibility(View.VISIBLE);

            // A null scanParams is the normal list path. When it is set, the response only opens
            // the scanned ware's form and the list is left untouched.
            if (scanParams == null) {
                isLoading = false;
                // Page 1 starts a fresh list and adapter, so a refresh, search or filter replaces
                // the rows instead of appending to them.
                if (currentPage == 1) {
                    wares = new ArrayList<>();
                    adapter = new WaresAdapter(getContext(), wares, recycleView);
                    recycleView.setAdapter(adapter);
                }

                wares.addAll(response.getWares());
                paginationInfoCallback(response);

                setLockedWares(wares);
                adapter.notifyDataSetChanged();
            } else {
                scanParams = null;
                Intent i = new Intent(getContext(), WareForm.class);
                i.putExtra("edit_form", true);
                i.putExtra("ware", scannedWare);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
            }
            if (progressDialog != null)
                progressDialog.dismiss();


            try {
                // The tab strip is found three parents above the list, and the first tab shows the
                // translated ALL label with the server's total record count. Any failure here is
                // printed and does not affect the list.
                TabLayout tabLayout = (TabLayout) ((ViewGroup) recycleView.getParent().getParent().getParent()).findViewById(R.id.tabsContainer);
                tabLayout.getTabAt(0).setText(Language.getInstance().translate("ALL") + " (" + response.getPageContext().getTotalRecords() + ")");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            recycleView.post(() -> Utils.hideKeyboard(getActivity()));
        }
    }

    /**
     * On failure result get wares list
     *
     * @param result FailureResult
     */
    @Override
    public void onFailureGetList(FailureResult result) {
        try {
            // A failed page beyond the first is undone so the next scroll asks for it again: if
            // page 3 fails, currentPage returns to 2 and the next trigger raises it to 3. Page 1
            // is never lowered.
            if (isLoading && currentPage > 1)
                currentPage--;
            isLoading = false;
            refreshLayout.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
            Toasty.warning(getContext(), result.getMessage(), Toast.LENGTH_LONG, false).show();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * On error rest api call
     *
     * @param e Throwable
     */
    @Override
    public void onError(Throwable e) {
        // Same rollback as onFailureGetList, for call errors; the message is only logged and
        // nothing is shown to the user.
        if (isLoading && currentPage > 1)
            currentPage--;
        isLoading = false;
        refreshLayout.setVisibility(View.VISIBLE);
        if (progressDialog != null)
            progressDialog.dismiss();
        if (e != null && e.getMessage() != null)
            Log.e("API ERROR", e.getMessage());
    }

    /**
     * On success get phases from rest api
     *
     * @param exitPhasesResult ExitPhasesResult
     */
    @Override
    public void onSuccessGetPhases(ExitPhasesResult exitPhasesResult) {
        Log.d("EXITPHASERESULT", exitPhasesResult.toString());
    }

    /**
     * On failure result get phases
     *
     * @param result FailureResult
     */
    @Override
    public void onFailureGetPhases(FailureResult result) {

    }

    /**
     * Api scan resource.
     *
     * @param code  qrcode
     * @param isNfc the is nfc
     */
    private void apiScan(String code, boolean isNfc) {
        if (progressDialog != null)
            progressDialog.show();

        currentSearchQR = code;
        JsonObject scan = new JsonObject();
        // The body has the form {"scan":{"qr":code}}, or uses the key nfc instead when the code
        // came from an NFC read.
        scan.addProperty(isNfc ? "nfc" : "qr", code);
        JsonObject json = new JsonObject();
        json.add("scan", scan);
        ApiScan.scanByCode(this, json.toString());
    }

    /**
     * On success barcode callback
     *
     * @param scanResponse ScanResultContent
     */
    @Override
    public void onSuccessScanBarcode(ScanResultContent scanResponse) {
        if (getActivity() != null) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Log.d("CODE", "" + scanResponse.getfCode());
            // A code that resolves to a ware becomes a list filter: page 1 is reloaded with qrcode
            // set to the scanned code and any text search emptied.
            if (scanResponse.getfType() != null && scanResponse.getfType().equals("WARES")) {
                Ware ware = new Ware();
                ware.setFType(scanResponse.getfType());
                ware.setFCode(scanResponse.getfCode());

                if (progressDialog != null)
                    progressDialog.dismiss();

                currentPage = 1;
                Utils.hideKeyboard(getActivity());
                params.addProperty("qrcode", "" + currentSearchQR);
                params.addProperty("search", "");

                loadWares();
            } else {
                // A work-order code is not shown here: the user is told, and the host activity's
                // title and assets page are reset. Any other type only closes the dialog.
                if (scanResponse.getfType() != null && scanResponse.getfType().equals("WORKORDERS")) {
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    Toast.makeText(getActivity(), Language.getInstance().translate("RESOURCE_NOT_AVAIBLE"), Toast.LENGTH_SHORT).show();
                    ((MainActivity) getActivity()).getToolbar().setTitle(Language.getInstance().translate("Assets"));
                    ((MainActivity) getActivity()).resetAssetsPage();

                }
            }
        }
    }

    /**
     * On failure result scan barcode
     *
     * @param failureResult FailureResult
     */
    @Override
    public void onFailureScanBarcode(FailureResult failureResult) {
        try {
            progressDialog.dismiss();
            Toasty.warning(getContext(), failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
            ((MainActivity) getActivity()).getToolbar().setTitle(Language.getInstance().translate("Assets"));
            ((MainActivity) getActivity()).resetAssetsPage();
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * On receive message event
     *
     * @param event MessageEvent
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // @Subscribe names no thread mode, so each event runs on the poster's thread, and the view
        // calls below need that thread to be the main one.
        switch (event.getType()) {
            // A lock change reloads from page 1. The adapter is notified at once with the current
            // rows, before the response replaces them.
            case LOCKED_WARE_CHANGED:
                currentPage = 1;
                loadWares();
                adapter.notifyDataSetChanged();
                break;
            case AFTER_SAVE_WARE:
                currentPage = 1;
                loadWares();
                break;
            case OPEN_WARE:
                if(getContext() != null) {
                    adapter.notifyDataSetChanged();
                    Ware ware = (Ware) event.getExtraData().get("ware");
                    Intent i = new Intent(getContext(), WareForm.class);
                    i.putExtra("edit_form", true);
                    // was_already_locked is passed as true only when the event carries it as true;
                    // a missing key gives false.
                    i.putExtra("was_already_locked", (event.getExtraData().get("was_already_locked") != null &&  (Boolean)event.getExtraData().get("was_already_locked")) ? true : false);
                    i.putExtra("ware", ware);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
                }
                break;
            case SEARCH_PERFORMED:
                // A QR or NFC search is resolved through apiScan and the case ends here; isNfc
                // counts as false when absent.
                if (event.getExtraData().containsKey("from_qr") && (event.getExtraData().get("from_qr").equals(true))) {
                    Boolean isNfc = (Boolean) event.getExtraData().get("isNfc");
                    apiScan("" + event.getExtraData().get("search_text"), isNfc != null && isNfc);
                    break;
                }
                currentPage = 1;
                if (getActivity() != null)
                    Utils.hideKeyboard(getActivity());
                if (event.getExtraData().containsKey("from_qr") && (event.getExtraData().get("from_qr").equals(true))) {
                    params.addProperty("qrcode", "" + event.getExtraData().get("search_text"));
                } else {
                    // A text search drops any earlier qrcode and isNfc values so that only the
                    // typed text filters the list; filters stay.
                    params.addProperty("search", "" + event.getExtraData().get("search_text"));
                    if(params.has("qrcode")) {
                        params.remove("qrcode");
                    }
                    if(params.has("isNfc")) {
                        params.remove("isNfc");
                    }
                }
                currentSearchQR = null;
                loadWares();
                break;
            case FILTER_REQUEST:
                if(Utils.checkSessionActiveModulesIfNullOrEmpty(getActivity()))
                    break;

                // Filters come from the session's active module, not from the event. The filtered
                // list starts again from page 1.
                currentPage = 1;
                params.add("filters", new Gson().toJsonTree(Session.getActiveModule().getFilters().getItem()));
                loadWares();
                break;
            case FILTER_CLEARED:
                currentPage = 1;
                // Only filters are dropped; search and qrcode stay in params.
                params.remove("filters");
                loadWares();
                break;
            case BARCODE_SCANNED:
                try {
                    String search = (String) event.getExtraData().get("code");
                    Boolean isNfc = (Boolean) event.getExtraData().get("isNfc");
                    if(isNfc == null) {
                        isNfc = false;
                    }
                    // A non-empty code is resolved through apiScan. An empty code clears filters
                    // and qrcode and reloads page 1, keeping any text search.
                    if (!search.isEmpty()) {
                        apiScan(search, isNfc);
                    } else {
                        currentPage = 1;
                        params.remove("filters");
                        params.remove("qrcode");
                        loadWares();
                    }
                } catch (Exception e) {
                    // A missing or non-string code ends here and is treated like an empty one.
                    currentPage = 1;
                    params.remove("filters");
                    params.remove("qrcode");
                    loadWares();
                }
                break;
            case DESTROY:
                try {
                    // Finishes the host activity; the exception is swallowed when the fragment has
                    // no activity.
                    getActivity().finish();
                } catch (Exception e) {
                }
                break;
        }
    }
}
