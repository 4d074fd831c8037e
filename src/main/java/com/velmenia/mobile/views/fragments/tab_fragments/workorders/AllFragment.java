/*
 * Shows a paged, pull-to-refresh list of workorders for the session's active module, fetching each
 * page through ApiWorkorder with one shared JsonObject of request parameters. onCreateView builds
 * the parameters and adapter, then either resolves a code carried by a notification through
 * ApiScan or loads page one. Scrolling near the end increments currentPage and loads the next
 * page, and the list callbacks replace or extend the items and recompute totalPages. EventBus
 * messages reset to page one and reload, run scans, apply or clear filters, or open a workorder
 * form. Scroll, load and callbacks share isLoading and currentPage, and failures step the page
 * counter back.
 */
package com.velmenia.mobile.views.fragments.tab_fragments.workorders;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.ScanBarcodeContract;
import com.velmenia.mobile.contract.WorkordersListContract;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.network.calls.ApiScan;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.scan.ScanResultContent;
import com.velmenia.mobile.network.responses.workorders.ExitPhasesResult;
import com.velmenia.mobile.network.responses.workorders.WorkordersListContent;
import com.velmenia.mobile.utils.AppDividerItemDecoration;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.WorkorderForm;
import com.velmenia.mobile.views.adapters.WorkordersAdapter;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Receives both list and scan replies through the two contracts, so every network result lands in
 * this fragment's callbacks.
 */
public class AllFragment extends Fragment implements WorkordersListContract, ScanBarcodeContract {

    @BindView(R.id.rvAll)
    RecyclerView recyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;

    private AppProgressDialog progressDialog;

    private LinearLayoutManager linearLayoutManager;

    private List<Workorder> workorders;

    private WorkordersAdapter adapter;

    /**
     * Request body reused for every load; keys such as search, qrcode and filters stay in effect
     * for later pages and refreshes until an event handler removes or overwrites them.
     */
    private JsonObject params = new JsonObject();

    /**
     * Static, so the size set in onCreateView is shared by every instance of this fragment.
     */
    private static Integer PER_PAGE = 40;

    /**
     * One-based page number sent as "page"; callers set it to 1 before a fresh load, and the
     * scroll listener increments it.
     */
    private Integer currentPage = 1;

    /**
     * Starts at 1, so the scroll listener cannot ask for a second page before the first reply has
     * set the real count.
     */
    private Integer totalPages = 1;

    /**
     * Set while a list request is in flight, so scrolling cannot start a second page request.
     */
    private Boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.all_fragment, container, false);
        ButterKnife.bind(this, view);

        progressDialog = new AppProgressDialog(getContext(), R.style.CustomProgressDialog);

        // With no active module, the bare view is returned before EventBus registration,
        // parameters or adapter are set up.
        if (Utils.checkSessionActiveModulesIfNullOrEmpty(getActivity())) {
            return view;
        }
        Log.d("FirebaseMessaging", "AllFragment Created");
        // EventBus rejects registering the same subscriber twice, and the view can be recreated
        // while this instance lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        params.addProperty("types", Session.getActiveModule().getFtype());
        params.addProperty("parent", 0);
        // Example: a module size of 25 gives 25 per page, and a size of 0 falls back to 40.
        PER_PAGE = Session.getActiveModule().getSizePagination() != 0 ? Session.getActiveModule().getSizePagination() : 40;
        params.addProperty("per_page", PER_PAGE);
        params.addProperty("page", currentPage);

        workorders = new ArrayList<>();
        adapter = new WorkordersAdapter(getContext(), workorders, recyclerView);
        // Set before setAdapter, because RecyclerView refuses to change this once the adapter has
        // observers.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);

        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new AppDividerItemDecoration(getContext()));

        // A code from a notification is resolved by a scan first; onSuccessGetList later consumes
        // it and opens the single matching item.
        if (Utils.fCodeFromNotification != null) {
            apiScan(Utils.fCodeFromNotification, false);
        } else {
            loadWorkorders();
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull to refresh restarts at page one but keeps whatever search, qrcode or filters the
        // parameters already hold.
        refreshLayout.setOnRefreshListener(() -> { currentPage = 1; loadWorkorders(); });
    }

    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int visibleItemCount = linearLayoutManager.getChildCount();
            int totalItemCount = linearLayoutManager.getItemCount();
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            // Example with 40 per page and 40 items loaded: 8 visible rows starting at position 32
            // reach 40, so page 2 loads if totalPages is above 1. The position check rules out -1
            // from an empty list, and the size check stops a short first page from paging.
            if (!isLoading && currentPage < totalPages && (visibleItemCount + firstVisibleItem) >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= PER_PAGE) {
                if (progressDialog != null) {
                    progressDialog.show();
                }
                currentPage++;
                loadWorkorders();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Offline, no request is made and only the progress dialog is dismissed; isLoading and
     * currentPage are left as they are.
     */
    public void loadWorkorders() {
        refreshLayout.setRefreshing(false);

        if (Utils.isDeviceConnected()) {
            // The list stays hidden until a reply to the request shows it again.
            refreshLayout.setVisibility(View.INVISIBLE);

            // Written on every call because the parameter object is shared and may still hold an
            // older page.
            params.addProperty("page", currentPage);
            isLoading = true;
            if (progressDialog != null) {
                progressDialog.show();
            }

            if (Utils.checkSessionActiveModulesIfNullOrEmpty(getActivity())) {
                return;
            }

            ApiWorkorder.getWorkordersList(this, params);
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * doubleValue avoids integer division, which would drop the partial last page before rounding.
     */
    private void paginationInfoCallback(WorkordersListContent content) {
        // Rounds up, so a partial last page counts as a page. Example: 85 records at 40 per page
        // gives 3 pages, and 80 records gives 2.
        totalPages = (int) Math.ceil(content.getPageContext().getTotalRecords() / PER_PAGE.doubleValue());
    }

    @Override
    public void onSuccessGetList(WorkordersListContent content) {

        // Replies that arrive after the fragment has lost its context are ignored.
        if (getContext() != null) {
            isLoading = false;
            refreshLayout.setVisibility(View.VISIBLE);

            // Page one replaces both list and adapter, dropping old results; later pages append to
            // the same list.
            if (currentPage == 1) {
                workorders = new ArrayList<>();
                adapter = new WorkordersAdapter(getContext(), workorders, recyclerView);
                recyclerView.setAdapter(adapter);
            }

            workorders.addAll(content.getWorkorders());

            paginationInfoCallback(content);

            // Runs over the whole accumulated list, not only the newly added page.
            setLockedWorkorders(workorders);

            adapter.notifyDataSetChanged();

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            recyclerView.post(() -> Utils.hideKeyboard(getActivity()));

            // The notification code is used once; when exactly one item came back it is opened,
            // and qrcode is dropped so later loads are no longer narrowed to that code.
            if (Utils.fCodeFromNotification != null) {
                Utils.fCodeFromNotification = null;
                if (adapter != null && adapter.getItemCount() == 1) {
                    adapter.clickItemInPosition(0); // In case, the NOTIFICATION load one register.

                    if (params.has("qrcode")) {
                        params.remove("qrcode");
                    }
                }
            }
        }
    }

    @Override
    public void onFailureGetList(FailureResult failureResult) {
        try {
            isLoading = false;
            refreshLayout.setVisibility(View.VISIBLE);
            // Undoes the scroll listener's increment so the next attempt asks for the same page
            // again.
            if (currentPage > 1) {
                currentPage--;
            }
            // Any exception from dismissing the dialog or showing the message is logged instead of
            // propagating.
            progressDialog.dismiss();
            Toasty.warning(getContext(), failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
        } catch (Exception ex) {
            Utils.logException(ex);
        }
    }

    private String currentSearchQR;

    /**
     * Sends {"scan":{"qr":code}}, or "nfc" as the key, and remembers the code in currentSearchQR,
     * because the success callback needs it to filter the list.
     */
    private void apiScan(String currentSearchQRParam, boolean isNfc) {
        if (progressDialog != null) {
            progressDialog.show();
        }

        currentSearchQR = currentSearchQRParam;
        JsonObject scan = new JsonObject();
        scan.addProperty(isNfc ? "nfc" : "qr", String.valueOf(currentSearchQR));
        JsonObject requestPayload = new JsonObject();
        requestPayload.add("scan", scan);

        ApiScan.scanByCode(this, requestPayload.toString());
    }

    @Override
    public void onSuccessScanBarcode(ScanResultContent scanResultContent) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Log.d("CODE", "" + scanResultContent.getfCode());

        // WARES navigates to the ware's workorder flow; WORKORDERS reloads page one filtered by
        // the scanned code with the search cleared; a null or other type only dismisses the
        // dialog.
        if (scanResultContent.getfType() != null && scanResultContent.getfType().equals("WARES")) {
            if (getContext() != null) {
                FlowUtils.fromWorkordersToWorkorderByWare(getContext(), scanResultContent.getfCode());
            }
        } else if (scanResultContent.getfType() != null && scanResultContent.getfType().equals("WORKORDERS")) {
            final Workorder workorder = new Workorder();
            workorder.setFType(scanResultContent.getfType());
            workorder.setFCode(scanResultContent.getfCode());

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            currentPage = 1;
            Utils.hideKeyboard(getActivity());

            params.addProperty("qrcode", "" + currentSearchQR);
            params.addProperty("search", "");

            loadWorkorders();
        }
    }

    @Override
    public void onFailureScanBarcode(FailureResult failureResult) {
        try {
            progressDialog.dismiss();
            Toasty.warning(getContext(), failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
        } catch (Exception ex) {
            Utils.logException(ex);
        }
        // If the failed scan came from a notification, the code is dropped and an ordinary
        // page-one load replaces it.
        if (Utils.fCodeFromNotification != null) {
            Utils.fCodeFromNotification = null;
            currentPage = 1;
            loadWorkorders();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        // The page is stepped back only when a list request was in flight, so a failed scan does
        // not disturb paging.
        if (isLoading && currentPage > 1) {
            currentPage--;
        }
        isLoading = false;
        refreshLayout.setVisibility(View.VISIBLE);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (throwable != null && throwable.getMessage() != null) {
            Log.e("API ERROR", throwable.getMessage());
        }
    }

    /**
     * Records each workorder flagged as locked by the user in LockedWorkorder, then always
     * broadcasts a reload of the locked list, even when nothing was locked.
     */
    private void setLockedWorkorders(List<Workorder> workordersParam) {
        for (Workorder workorder : workordersParam) {
            if (workorder.isLockedByMe()) {
                LockedWorkorder.lock(workorder);
            }
        }
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Events may be delivered on the posting thread, so UI work is moved to the main thread,
        // and skipped when the fragment is not attached.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                switch (event.getType()) {
                    case DESTROY:
                        try {
                            getActivity().finish();
                        } catch (Exception e) {
                            // the activity may already be gone
                        }
                        break;
                    case LOCKED_WORKODER_CHANGED:
                        currentPage = 1;
                        loadWorkorders();
                        adapter.notifyDataSetChanged();
                        break;
                    case AFTER_SAVE_WORKORDER:
                        currentPage = 1;
                        loadWorkorders();
                        break;

                    case START_STOP_WORKORDER:
                        currentPage = 1;
                        loadWorkorders();
                        break;
                    case BARCODE_SCANNED:
                        try {
                            // A missing or empty search text ends in the catch block, which resets
                            // to an unfiltered, code-free page one.
                            String currentSearchQRParam = (String) event.getExtraData().get("search_text");
                            if (!currentSearchQRParam.isEmpty()) {
                                Boolean isNfc = (Boolean) event.getExtraData().get("isNfc");
                                if (isNfc != null) {
                                    apiScan(currentSearchQRParam, isNfc);
                                } else {
                                    apiScan(currentSearchQRParam, false);
                                }
                            } else {
                                throw new Exception(""); // used to trigger the catch mode
                            }
                        } catch (Exception e) {
                            currentPage = 1;
                            if (params.has("filters")) {
                                params.remove("filters");
                            }
                            if (params.has("qrcode")) {
                                params.remove("qrcode");
                            }
                            loadWorkorders();
                        }
                        break;
                    case SEARCH_PERFORMED:
                        Utils.hideKeyboard(getActivity());

                        currentPage = 1;

                        if (params.has("qrcode")) {
                            params.remove("qrcode");
                        }
                        if (params.has("isNfc")) {
                            params.remove("isNfc");
                        }

                        // Replaces any previous search text; filters are kept, and qrcode and
                        // isNfc are removed above so the text search stands alone.
                        params.addProperty("search", "" + event.getExtraData().get("search_text"));
                        loadWorkorders();
                        break;
                    case OPEN_WORKORDER:
                        Log.d("FirebaseMessaging", "All Fragment OPEN_WORKORDER: " + Thread.currentThread());
                        adapter.notifyDataSetChanged();
                        Workorder workorder = null;
                        // The workorder may arrive as a Workorder or as a Gson LinkedTreeMap; the
                        // map is reshaped by Utils.reformatTypes, turned into JSON text and parsed
                        // back into a Workorder.
                        if (event.getExtraData().get("workorder") instanceof Workorder) {
                            workorder = (Workorder) event.getExtraData().get("workorder");
                        } else if (event.getExtraData().get("workorder") instanceof LinkedTreeMap) {
                            workorder = new Gson()
                                    .fromJson(new JSONObject(
                                            Utils.reformatTypes(
                                                    (LinkedTreeMap<String, Object>) event.getExtraData().get("workorder")
                                            )
                                    ).toString(), Workorder.class);
                        }

                        if (workorder != null && getContext() != null) {
                            Intent intent = new Intent(getContext(), WorkorderForm.class);
                            intent.putExtra("workorder", workorder);
                            intent.putExtra("edit_form", true);
                            // Passes true only when the extra is present and true.
                            intent.putExtra("was_already_locked", event.getExtraData().get("was_already_locked") != null && (boolean) event.getExtraData().get("was_already_locked") ? true : false);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.stay_still);
                        }
                        break;
                    case START_STOP_WORKORDER_OFFLINE:
                        // Offline start or stop swaps in the changed workorder, matched by fCode,
                        // and refreshes locks and rows without any network request.
                        final Workorder workorderToChangeState = event.getWorkorder();
                        currentPage = 1;
                        if (workorderToChangeState != null && workorders != null && !workorders.isEmpty()) {
                            int indexOfChangedWorkorder = -1;
                            for (int i = 0; i < workorders.size(); i++) {
                                if (workorders.get(i).getFCode().equals(workorderToChangeState.getFCode())) {
                                    indexOfChangedWorkorder = i;
                                    break;
                                }
                            }

                            if (indexOfChangedWorkorder != -1) {
                                workorders.set(indexOfChangedWorkorder, workorderToChangeState);
                                if (adapter != null) {
                                    setLockedWorkorders(workorders);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    case FILTER_CLEARED:
                        currentPage = 1;
                        if (params.has("filters")) {
                            params.remove("filters");
                        }
                        loadWorkorders();
                        break;
                    case FILTER_REQUEST:
                        if (!Utils.checkSessionActiveModulesIfNullOrEmpty(getActivity())) {
                            currentPage = 1;
                            // The active module's filters are serialised into the request and stay
                            // there until FILTER_CLEARED or an empty barcode event removes them.
                            params.add("filters", new Gson().toJsonTree(Session.getActiveModule().getFilters().getItem()));
                            loadWorkorders();
                        }
                        break;
                }
            });
        }
    }

    /**
     * Phase results are not used by this list, so both phase callbacks are empty.
     */
    @Override
    public void onSuccessGetPhases(ExitPhasesResult exitPhasesResult) {

    }

    @Override
    public void onFailureGetPhases(FailureResult failureResult) {

    }
}
