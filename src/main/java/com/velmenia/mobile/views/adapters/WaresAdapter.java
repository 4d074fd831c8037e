/*
 * Shows a list of wares as swipeable rows whose actions depend on each ware's lock state: locked
 * by another user, locked by the current user (normal or census), or unlocked. Row clicks and
 * swipe buttons start ApiWare and ApiForm calls, passing either the adapter or anonymous contracts
 * as callbacks. Those callbacks update the local LockedWare store, post MessageEvents on the
 * EventBus and redraw the list at its first visible position. Handlers and callbacks share
 * currentWare, eventType, phasesMap, lastOpenedSwipeLayout and one progress dialog, so each action
 * sets them before its request. A phase change takes two steps: the options are built and a
 * single-choice dialog is shown, then the user's pick runs changePhase.
 */
package com.velmenia.mobile.views.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.gson.Gson;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.NewUpdateObjectContract;
import com.velmenia.mobile.contract.UnlockContract;
import com.velmenia.mobile.contract.WareContract;
import com.velmenia.mobile.contract.WaresListContract;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormOption;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.LayoutMask;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Priority;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.WfGroup;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.realm.LockedWare;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.network.calls.ApiForm;
import com.velmenia.mobile.network.calls.ApiWare;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wares.WareFormResultContent;
import com.velmenia.mobile.network.responses.wares.WaresListResultContent;
import com.velmenia.mobile.network.responses.workorders.ExitPhasesResult;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.ScreenUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.fonts.widget.IconTextView;
import com.velmenia.mobile.views.activities.form.PdfActivity;
import com.velmenia.mobile.views.activities.form.WareCensusActivity;
import com.velmenia.mobile.views.widgets.RecyclerViewHelper;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class WaresAdapter extends RecyclerSwipeAdapter<WaresAdapter.ViewHolder> implements WareContract, UnlockContract, NewUpdateObjectContract, WaresListContract {
    /**
     * Replaced by the parent's context in onCreateViewHolder. openPdfActivity casts it to
     * Activity, so that path needs an Activity context.
     */
    protected Context mContext;
    protected List<Ware> waresList;
    /**
     * Row most recently dragged open past the threshold in the swipe listener. It is used to close
     * that row when another row opens or is clicked, and by closeLastSwipe after a request ends.
     */
    protected SwipeLayout lastOpenedSwipeLayout;
    protected RecyclerViewHelper helper;
    protected RecyclerView recyclerView;
    /**
     * Event type that onSuccessGetWare posts. Each action assigns it before starting its request,
     * so the shared callback posts the event that action expects.
     */
    protected MessageEventType eventType;
    protected AppProgressDialog progressDialog;
    /**
     * Ware the pending action concerns. Callbacks such as onSuccessUnlockWare, onFailureGetWare,
     * onSuccessGetPhases and changePhase read it, so it has to be set before the request starts.
     */
    protected Ware currentWare;
    /**
     * Holds only the date of the row currently being bound. Binding runs one row at a time, so a
     * single field serves every row.
     */
    private Date date;
    /**
     * Pattern for lock and row dates: day/month/year, a dash, then 24-hour hours and minutes.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy - HH:mm");

    /**
     * The helper supplies the first visible position, which callbacks restore with
     * scrollToPosition after notifyDataSetChanged. The list is held by reference, so entries that
     * callbacks change with setLock appear at the next redraw.
     */
    public WaresAdapter(Context context, List<Ware> waresList, RecyclerView recyclerView) {
        this.mContext = context;
        this.waresList = waresList;
        this.progressDialog = new AppProgressDialog(mContext, R.style.CustomProgressDialog);
        this.helper = RecyclerViewHelper.createHelper(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Switches mContext to the parent's context, so inflation, dialogs, toasts and started
     * activities use the context of the view hosting the list.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_custom_row_wares, parent, false));
    }

    /**
     * Maps each label shown in the phase dialog to its phase id. It is filled by the offline
     * phases path, onSuccessGetPhases or getPhasesOptions, and read by changePhase with the label
     * the user picked. The offline path adds entries without clearing, so entries from earlier
     * rows can remain there.
     */
    private HashMap<String, Integer> phasesMap = new HashMap<>();

    /**
     * Binds one row. It resets every part of a possibly recycled holder, applies one of three
     * lock-state branches, attaches listeners that capture this row's ware and position, fills the
     * layout-mask fields, and finally re-anchors the text views against the final texts.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The row click listener in ViewHolder reads this tag to find which list entry was
        // clicked.
        holder.itemView.setTag(position);
        // The row shows what LockedWare.getMaybeUpdatedWare returns for the list entry, not the
        // entry itself. Every listener below captures this ware.
        final Ware ware = LockedWare.getMaybeUpdatedWare(waresList.get(position));
        date = ware.getDate();
        //Swipe config
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        // A recycled holder may still carry the open swipe of the row it showed before, so every
        // bind closes it.
        holder.swipeLayout.setClickToClose(true);
        holder.swipeLayout.close();

        // The drag edges are the child views tagged LEFT and RIGHT in the row layout.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.swipeLayout.findViewWithTag("LEFT"));
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewWithTag("RIGHT"));

        // Right swipe is turned off for wares that LockedWare reports as saved offline.
        boolean shouldSwipeEnable = !LockedWare.isSavedOffline(ware.getFCode());
        holder.swipeLayout.setRightSwipeEnabled(shouldSwipeEnable);


        // Tracks whether this row's swipe is fully open. During a drag, once the offset passed
        // through dip2px exceeds 15 in either direction and the row is not yet open, any other
        // open row is closed, this row is recorded as lastOpenedSwipeLayout, and the row becomes
        // unclickable so the drag does not also count as a click. Releasing the drag makes the row
        // clickable again.
        SwipeLayout.SwipeListener open = new SwipeLayout.SwipeListener() {
            boolean open = false;
            @Override
            public void onStartOpen(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                open = true;
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
                open = false;
            }


            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                if (Math.abs(ScreenUtils.dip2px(mContext,leftOffset)) > 15 && !open) {
                    if (lastOpenedSwipeLayout != null && !lastOpenedSwipeLayout.equals(holder.swipeLayout)){
                        lastOpenedSwipeLayout.close(true);
                    }
                    lastOpenedSwipeLayout = holder.swipeLayout;
                    holder.itemView.setClickable(false);
                } else {
                    holder.itemView.setClickable(true);
                }
            }


            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                holder.itemView.setClickable(true);
            }
        };
        // Holders are reused, so the listener from the previous bind is removed first. Otherwise
        // each bind would add one more listener to the same SwipeLayout.
        if (holder.swipeListener != null) {
            holder.swipeLayout.removeSwipeListener(holder.swipeListener);
        }
        holder.swipeListener = open;
        holder.swipeLayout.addSwipeListener(open);

        // This sets a first visibility for showChildren; it is decided again after the lock
        // branches, where a ware locked by me hides it.
        if (ware.hasChildren()) {
            holder.showChildren.setVisibility(View.VISIBLE);
            holder.showChildren.setOnClickListener(v -> {
                FlowUtils.fromListToItemDetail(holder.itemView.getContext(),ware);
            });
        } else {
            holder.showChildren.setVisibility(View.GONE);
        }

        // Undo and recStop start hidden. Only the locked-by-me branch can show undo, and recStop
        // is not made visible anywhere in this adapter.
        holder.undo.setVisibility(View.GONE);

        holder.recStop.setVisibility(View.GONE);

        // Without a local lock record, this asks the server for the exit phases and continues in
        // onSuccessGetPhases. With one, it builds the options offline from the stored PHASES JSON
        // and the locked ware's JSON, then opens the dialog directly.
        holder.phases.setOnClickListener(v -> {
            LockedWare lockedWare = LockedWare.get(ware.getFCode());
            if (lockedWare == null) {
                if (progressDialog != null) progressDialog.show();
                // Set before the request because onSuccessGetPhases and then changePhase read
                // currentWare.
                currentWare = ware;
                ApiWare.getExitPhases(this, String.valueOf(ware.getFCode()));
            } else {
                currentWare = ware;
                // The Realm instance is closed in the finally block on every exit, including the
                // early return after a JSON error.
                Realm realm = Realm.getDefaultInstance();

                try {
                    // Loading data
                    List<FormOption> exitPhasesFormOptionList = new ArrayList<>();
                    List<FormOption> allPhasesFormOptionList = new ArrayList<>();

                    Integer typeId = 0;
                    if (this.currentWare !=null){
                        typeId = this.currentWare.getFTypeId();
                    }

                    OfflineJSON phases = OfflineJSON.getByType(realm, OfflineJSONType.PHASES);
                    JSONObject wfMaps = null;
                    JSONArray wfTypeList = null;
                    try {
                        // The stored JSON is read in two steps: result.wfMap.WARES maps a type id,
                        // as a string, to a workflow key, and result.wfList.WARES under that key
                        // lists phases with f_number and f_name. For example, typeId 7 with wfMap
                        // {"7": 3} reads the array wfList.WARES["3"].
                        wfMaps = new JSONObject(phases.getJson()).getJSONObject("result").getJSONObject("wfMap").getJSONObject("WARES");
                        if (this.currentWare !=null){
                            typeId = this.currentWare.getFTypeId();
                        }else {
                            typeId = Integer.valueOf(String.valueOf(this.currentWare.getFTypeId()));
                        }
                        wfTypeList = new JSONObject(phases.getJson()).getJSONObject("result").getJSONObject("wfList").getJSONObject("WARES").getJSONArray(String.valueOf(wfMaps.get(String.valueOf(typeId))));
                        for (int i = 0; i < wfTypeList.length(); i++) {
                            JSONObject wareObject = wfTypeList.getJSONObject(i);
                            FormOption formOption = new FormOption(wareObject.getInt("f_number"), wareObject.getString("f_name"), false);
                            allPhasesFormOptionList.add(formOption);
                        }

                    } catch (JSONException e) {
                        // A missing or malformed entry ends the action without showing any dialog.
                        e.printStackTrace();
                        return;
                    }

                    FormField formField = new FormField();

                    // The locked ware's stored JSON supplies wf_exit, the allowed exit phase ids,
                    // and ware.f_phase_id, the phase stored when the ware was locked.
                    JSONObject wareJson = new JSONObject(lockedWare.getObjJSON());
                    String selectedValue = "";
                    for (FormOption option : allPhasesFormOptionList) {

                        // An option is offered if it is listed in wf_exit, or equals the phase of
                        // the possibly updated ware, or equals the phase in the stored lock JSON.
                        // This keeps the current phase selectable alongside the exits.
                        if (!option.isActive()) {
                            //se la fase è tra quelle di uscita, quindi è attiva, la mostro
                            if (Utils.JSONArrayContains(wareJson.getJSONArray("wf_exit"), String.valueOf(option.getValue())) ||
                                    LockedWare.getMaybeUpdatedWare(currentWare.getFCode()).getFPhaseId().toString().equals(option.getValue().toString()) ||
                                    wareJson.getJSONObject("ware").get("f_phase_id").toString().equals(option.getValue().toString())) {
                                exitPhasesFormOptionList.add(option);
                                phasesMap.put(option.getLabel(), Integer.valueOf(String.valueOf(option.getValue())));

                                // The option whose value equals the updated ware's phase becomes
                                // the preselected label in the dialog.
                                if (LockedWare.getMaybeUpdatedWare(currentWare.getFCode()).getFPhaseId().toString().equals(option.getValue().toString())){
                                    selectedValue = option.getLabel();
                                }
                            }
                        } else {
                            exitPhasesFormOptionList.add(option);
                            phasesMap.put(option.getLabel(), Integer.valueOf(String.valueOf(option.getValue())));

                            if (LockedWare.getMaybeUpdatedWare(currentWare.getFCode()).getFPhaseId().toString().equals(option.getValue().toString())){
                                selectedValue = option.getLabel();
                            }
                        }
                    }
                    formField.setfOptions(exitPhasesFormOptionList);

                    JSONArray wf_exit = wareJson.getJSONArray("wf_exit");
                    List<Integer> result = new ArrayList<>();
                    if (wf_exit != null) {
                        int len = wf_exit.length();
                        for (int i = 0; i < len; i++) {
                            result.add(wf_exit.getInt(i));
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    // Key and name are passed empty; initSelectFormFieldData uses name only when
                    // the option list is empty.
                    initSelectFormFieldData(builder, "", exitPhasesFormOptionList, "", selectedValue);

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    realm.close();
                }
            }
        });


        // Default visibilities for a recycled holder; the lock branches below override some of
        // them.
        holder.ivIcon.setVisibility(View.VISIBLE);
        holder.ivIconLock.setVisibility(View.GONE);
        holder.tvDate.setVisibility(View.GONE);
        holder.tvDateNoLock.setVisibility(View.VISIBLE);
        holder.tvType.setVisibility(View.VISIBLE);
        holder.lockedRow.setVisibility(View.VISIBLE);
        holder.tvTypeNoFolder.setVisibility(View.VISIBLE);

        // Locked by another user: the lock icon and lock date show, and the undo, phases,
        // lockUnlock and exportPdf actions are all hidden.
        if (ware.isLocked()) { //if locked by another user
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.ivIconLock.setVisibility(View.VISIBLE);
            holder.ivIconLock.setImageResource(R.drawable.ic_lock_outline_black_24dp);
            holder.lockUnlockIcon.setImageResource(R.drawable.ic_lock_open_black_24dp);
            holder.lockUnlockIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            holder.tvDate.setTextColor(Color.parseColor("#202020"));
            // A zero timestamp shows only the translated "Locked". Otherwise the text is the
            // translated "Locked at", a space and the formatted date.
            String prefix = ware.getFTimestamp() == 0 ? Language.getInstance().translate("Locked") : Language.getInstance().translate("Locked at") + " ";
            holder.tvDate.setText(prefix + ((ware.getFTimestamp() == 0) ? "" : sf.format(date)));

            holder.swipeLayout.setEnabled(true);

            holder.swipeLayout.setSwipeEnabled(true);

            holder.undo.setVisibility(View.GONE);
            holder.phases.setVisibility(View.GONE);
            holder.lockUnlock.setVisibility(View.GONE);
            holder.exportPdf.setVisibility(View.GONE);
        } else if (ware.isLockedByMe()) {
            holder.swipeLayout.setEnabled(true);

            holder.tvDate.setVisibility(View.VISIBLE);
            holder.ivIconLock.setVisibility(View.VISIBLE);
            holder.ivIconLock.setImageResource(R.drawable.ic_lock_outline_black_24dp);
            holder.lockUnlockIcon.setImageResource(R.drawable.ic_cloud_upload_white_24dp);
            holder.lockUnlockIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            holder.lockedRow.setVisibility(View.INVISIBLE);
            holder.tvDate.setTextColor(Color.parseColor("#202020"));

            String prefix = ware.getFTimestamp() == 0 ? Language.getInstance().translate("Locked") : Language.getInstance().translate("Locked at") + " ";
            holder.tvDate.setText(prefix + ((ware.getFTimestamp() == 0) ? "" : sf.format(date)));

            // Four cases. Updated and saved offline: create the ware from the stored JSON. Updated
            // otherwise: send an update, answered in onSuccessUpdate or onFailureUpdate. Unchanged
            // with a census lock: send the census if it is ready. Otherwise: queue any PDFs and
            // unlock, answered in onSuccessUnlockWare.
            holder.lockUnlock.setOnClickListener(view -> {
                currentWare = ware;
                // Nothing is sent without a connection; the dialog is dismissed and a warning is
                // shown instead.
                if (Utils.isDeviceConnected()) {
                    if (progressDialog != null) progressDialog.show();
                    LockedWare lockedWare = LockedWare.get(ware.getFCode());
                    // With no local lock record, no request is made.
                    if (lockedWare != null) {
                        if (lockedWare.isUpdated()) {
                            eventType = MessageEventType.LOCKED_WARE_CHANGED;
                            if (LockedWare.isSavedOffline(currentWare.getFCode())) {
                                try {
                                    LockedWare offlineObject = LockedWare.get(currentWare.getFCode());
                                    JSONObject wareObject = new JSONObject(offlineObject.getUpdatedJSON());
                                    // f_code is set to 0 before the stored updated JSON is sent to
                                    // createWare, wrapped as {"ware": ...}.
                                    wareObject.put("f_code", 0);

                                    JSONObject finalObject = new JSONObject();
                                    finalObject.put("ware", wareObject);

                                    // An anonymous callback handles this create, so the adapter's
                                    // own onSuccessCreate is not reached on this path.
                                    ApiWare.createWare(new NewUpdateObjectContract() {
                                        @Override
                                        public void onSuccessCreate(HashMap<String, Object> readAll) {

                                        }

                                        @Override
                                        public void onFailureCreate(FailureResult result) {
                                            if (progressDialog != null) progressDialog.dismiss();
                                            Toasty.warning(mContext, result.getMessage(), Toast.LENGTH_LONG, false).show();
                                        }

                                        // On success the local lock is removed, and listeners are
                                        // told to reload the locked list and the locked-ware
                                        // views.
                                        @Override
                                        public void onSuccessCreate() {
                                            if (progressDialog != null) progressDialog.dismiss();
                                            LockedWare.unlock(currentWare.getFCode());
                                            EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
                                            EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WARE_CHANGED));
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            if (progressDialog != null) progressDialog.dismiss();
                                            Toasty.error(mContext, error.getMessage(), Toast.LENGTH_LONG, false).show();
                                        }

                                        @Override
                                        public void onSuccessUpdate(Integer fCode) {

                                        }

                                        @Override
                                        public void onFailureUpdate(FailureResult result) {

                                        }
                                    }, finalObject.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // The adapter itself receives the answer in onSuccessUpdate or
                                    // onFailureUpdate.
                                    ApiWare.updateWare(this, ware.getFCode(), lockedWare.getUpdatedJSONForUpdateApi());
                                } catch (JSONException e1) {
                                    if (progressDialog != null) progressDialog.dismiss();
                                    e1.printStackTrace();
                                }
                            }
                        } else {
                            eventType = MessageEventType.LOCKED_WARE_CHANGED;
                            if (ware.isLockedByMeForCensus()) {
                                // The census is sent only when LockedWare reports it ready.
                                // Otherwise the dialog is dismissed and the user is asked to
                                // complete the census first.
                                if (LockedWare.isReadyForPutCensus(ware.getFCode())) {
                                    try {
                                        JSONObject censusObject = new JSONObject();
                                        try {
                                            // children carries the locally stored census children.
                                            // If they cannot be parsed the request is still sent,
                                            // without the children key.
                                            censusObject.put("children", new JSONArray(LockedWare.get(ware.getFCode()).getCensusChildren()));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The answer arrives in onSuccessPutCensus, which clears
                                        // the lock both locally and on currentWare.
                                        ApiWare.putCensus(censusObject, ware.getFCode(), this);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (progressDialog != null) progressDialog.dismiss();
                                    }
                                } else {
                                    if (progressDialog != null) progressDialog.dismiss();
                                    Toast.makeText(mContext, Language.getInstance().translate("Complete census before update."), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                //else normal unlock
                                //is there something to send?
                                File to = new File(mContext.getFilesDir(), ware.getFCode().toString());
                                //are there files to send?
                                if (to.isDirectory() && to.listFiles().length > 0) {
                                    // Files in the filesDir folder named after the ware code are
                                    // queued for upload before the unlock request is made.
                                    ApiForm.UploadPDFQueue(to, "", ware.getFCode().toString());
                                }
                                ApiWare.unlockWare(this, ware.getFCode());
                            }
                        }
                    }
                } else {
                    if (progressDialog != null) progressDialog.dismiss();
                    Toasty.warning(mContext, "No internet connection", Toast.LENGTH_LONG, false).show();
                }
            });

            // Undo shows only when the local copy has unsaved changes. It reverts them, posts
            // LOCKED_WARE_CHANGED and redraws this row.
            LockedWare lockedWare = LockedWare.get(ware.getFCode());
            if (lockedWare != null) {
                if (lockedWare.isUpdated()) {
                    holder.undo.setVisibility(View.VISIBLE);
                    holder.undo.setOnClickListener(view -> {
                        currentWare = ware;
                        LockedWare.undo(ware.getFCode());
                        eventType = MessageEventType.LOCKED_WARE_CHANGED;
                        EventBus.getDefault().post(new MessageEvent(eventType));
                        try {
                            // Redraws only this row, using the position captured when the row was
                            // bound.
                            notifyItemChanged(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    holder.undo.setVisibility(View.GONE);
                }
                //se ho cambiato fase, non faccio il cambio di fase.
                if (lockedWare.hasChangedPhase()) {
                    // The phase action is hidden once a phase change is pending in the local copy,
                    // and also, just below, for census locks.
                    holder.phases.setVisibility(View.GONE);
                } else
                    holder.phases.setVisibility(View.VISIBLE);

                //se è in censimento, non può cambiare fase.
                if (ware.isLockedByMeForCensus()) {
                    holder.phases.setVisibility(View.GONE);
                }
            } else {
                holder.undo.setVisibility(View.GONE);
                holder.phases.setVisibility(View.VISIBLE);
            }
        } else {

            // Unlocked rows: lockUnlock locks the ware with the adapter as callback.
            // onSuccessGetWare then stores the lock and posts LOCKED_WARE_CHANGED.
            holder.swipeLayout.setSwipeEnabled(true);


            holder.lockUnlock.setOnClickListener(view -> {
                currentWare = ware;
                // onSuccessGetWare reads the ware back from Session.getSelectedOptionsWare, so it
                // is stored there before the request.
                Session.setSelectedOptionsWare(currentWare);
                eventType = MessageEventType.LOCKED_WARE_CHANGED;
                if (Utils.isDeviceConnected()) {
                    if (progressDialog != null) progressDialog.show();
                    ApiWare.lockWare(this, ware);
                } else {
                    if (progressDialog != null) progressDialog.dismiss();
                    Toasty.warning(mContext, Language.getInstance().translate("No internet connection"), Toast.LENGTH_LONG, false).show();
                }

            });
            holder.swipeLayout.setEnabled(true);

            holder.ivIconLock.setVisibility(View.GONE);
            holder.tvDate.setVisibility(View.GONE);
            holder.lockedRow.setVisibility(View.INVISIBLE);

            // Unlocked rows show the ware date here. The mask step below clears this text and may
            // replace it.
            holder.tvDateNoLock.setText(sf.format(date));
            holder.tvDateNoLock.setTextColor(Color.parseColor("#202020"));
            holder.lockUnlockIcon.setImageResource(R.drawable.ic_lock_outline_black_24dp);
            holder.lockUnlockIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }


        // Wares with children hide the plain type label, and showChildren is decided again here:
        // hidden when locked by me, shown otherwise. Wares without children hide the folder icon
        // and the type label instead.
        if (ware.hasChildren()) {
            if (ware.isLockedByMe()) {
                holder.showChildren.setVisibility(View.GONE);
            } else {
                holder.showChildren.setVisibility(View.VISIBLE);
            }
            holder.tvTypeNoFolder.setVisibility(View.INVISIBLE);
        } else {
            holder.ivIcon.setVisibility(View.INVISIBLE);
            holder.tvType.setVisibility(View.INVISIBLE);
        }

        // Both kinds of census lock tint the lock icon orange; all other states tint it black.
        if (ware.isLockedByMeForCensus() || ware.isLockedForCensus()) {
            holder.ivIconLock.setColorFilter(ContextCompat.getColor(mContext, R.color.orange_swipe_item), PorterDuff.Mode.SRC_IN);
        } else {
            holder.ivIconLock.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        }


        // The census action is offered only when the ware flags it as visible and the current user
        // does not already hold the lock.
        if (ware.isCensunSwipeVisible() && !ware.isLockedByMe()) {
            holder.census.setVisibility(View.VISIBLE);
        } else {
            holder.census.setVisibility(View.GONE);
        }

        holder.tvCategory.setText(Language.getInstance().translate(ware.getFCategory()));
        holder.tvTitle.setText(ware.getFTitle());
        holder.tvPhase.setText("(" + Language.getInstance().translate(ware.getFPhaseIdLabel()) + ")");

        // Priorities are looked up by the ware's priority number as a string. If none matches, the
        // title uses the default dark grey.
        Priority priority = Session.getPriorities().get(String.valueOf(ware.getFPriority()));
        if (priority != null) {
            holder.tvTitle.setTextColor(priority.getFcActionPriorityColor());
        } else {
            holder.tvTitle.setTextColor(Color.parseColor("#202020"));
        }
        //census listener.
        holder.census.setOnClickListener(view -> {
            // Locks the ware for census. On success the list entry gets lock 4, the lock is stored
            // locally, the locked list reloads and WareCensusActivity opens. The row click also
            // opens that screen for lock 4.
            if (progressDialog != null) progressDialog.show();

            ApiWare.lockWareForCensus(new WareContract() {
                @Override
                public void onSuccessGetWare(WareFormResultContent object) {
                    if (progressDialog != null) progressDialog.dismiss();
                }

                @Override
                public void onFailureGetWare(FailureResult result) {
                    if (progressDialog != null) progressDialog.dismiss();
                    Toasty.warning(mContext, result.getMessage(), Toast.LENGTH_LONG, false).show();
                }

                @Override
                public void onError(Throwable error) {
                    if (progressDialog != null) progressDialog.dismiss();
                    Toasty.error(mContext, error.getMessage(), Toast.LENGTH_LONG, false).show();
                }


                @Override
                public void onSuccessGetWareForCensus(WareFormResultContent m) {
                    if (progressDialog != null) progressDialog.dismiss();
                    // The list entry is changed, not the possibly updated copy shown in the row,
                    // so the next bind sees lock 4.
                    waresList.get(position).setLock(4);
                    notifyItemChanged(position);

                    LockedWare.lock(waresList.get(position));
                    EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
                    Intent intent = new Intent(mContext, WareCensusActivity.class);
                    intent.putExtra("ware", ware);
                    mContext.startActivity(intent);
                }

                @Override
                public void onSuccessPutCensus(Response<Object> o) {

                }
            }, ware);





        });

        // pdf
        holder.exportPdf.setOnClickListener(v -> {
            // PDF export is disabled for census locks. A ware locked by me opens the PDF screen
            // right away. An unlocked ware is locked first, and the screen opens with shouldUnlock
            // set to true.
            currentWare = ware;
            Session.setSelectedOptionsWare(currentWare);
            if (!ware.isLockedForCensus() && !ware.isLockedByMeForCensus()) {
                if (ware.isLockedByMe()) {
                    // The template is a cached file named after the type and type id. For example,
                    // type "A" with id 12 gives html_template_A12.html in the cache dir.
                    File f = new File(ApplicationController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/html_template_" + ware.getFType() + ware.getFTypeId() + ".html");
                    // Without the cached template the click does nothing and shows no message.
                    if (!f.exists()) return;

                    openPdfActivity(false);
                } else if (ware.isUnlocked()) {
                    if (progressDialog != null) progressDialog.show();
                    ApiWare.lockWare(new WareContract() {
                        @Override
                        public void onSuccessGetWare(WareFormResultContent m) {
                            if (progressDialog != null) progressDialog.dismiss();
                            eventType = MessageEventType.LOCKED_WARE_CHANGED;
                            // The adapter's own handler runs first, so the lock is stored and
                            // events are posted before the PDF screen opens. It reads the ware
                            // from Session, which was set when the button was clicked.
                            WaresAdapter.this.onSuccessGetWare(m);
                            File f = new File(ApplicationController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/html_template_" + ware.getFType() + ware.getFTypeId() + ".html");
                            if (!f.exists()) return;

                            openPdfActivity(true);
                        }

                        @Override
                        public void onFailureGetWare(FailureResult result) {
                            try {
                                progressDialog.dismiss();
                                Toasty.warning(mContext, result.getMessage(), Toast.LENGTH_LONG, false).show();
                            } catch (Exception e) {
                                Utils.logException(e);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                Toasty.error(mContext, error.getMessage(), Toast.LENGTH_LONG, false).show();
                            }
                        }

                        @Override
                        public void onSuccessGetWareForCensus(WareFormResultContent m) {
                            if (progressDialog != null) progressDialog.dismiss();
                        }

                        @Override
                        public void onSuccessPutCensus(Response<Object> o) {

                        }
                    }, ware);
                }

            }
        });

        // currentWare points at this row only while the masks below are rendered, because
        // renderTextView's phase_summary case reads it as this row's ware. The previous value is
        // restored afterwards, so pending callbacks keep the ware their action set.
        final Ware previousCurrentWare = currentWare;
        currentWare = ware;

        //poulation of the customizables fields
        holder.tvDateNoLock.setText(null);
        // The row texts, including tvDateNoLock above, are cleared, dropping what the lock
        // branches and the category, title and phase lines set. Only layout-mask output remains,
        // and a slot with no mask stays empty.
        holder.tvType.setText(null);
        holder.tvCategory.setText(null);
        holder.tvTitle.setText(null);
        holder.tvPhase.setText(null);

        // An exception while rendering ends the loop for this row; it is swallowed and binding
        // carries on with the remaining steps.
        try {
            // A mask's f_order picks the row slot, from 1 for the type labels to 5 for the phase.
            // Its value comes from the ware's layout-mask fields under the mask's bind key. Masks
            // without an order, or with an order outside 1 to 5, are skipped.
            for (LayoutMask mask : Session.getActiveModule().getLayoutMask().values()) {
                if (mask.getF_order() == null) continue;
                switch (mask.getF_order()) {
                    case 1:
                        renderTextView(holder.tvType, ware.getfLayoutMaskFields().get(mask.getF_bind()), mask);
                        renderTextView(holder.tvTypeNoFolder, ware.getfLayoutMaskFields().get(mask.getF_bind()), mask);
                        break;
                    case 2:
                        renderTextView(holder.tvDateNoLock, ware.getfLayoutMaskFields().get(mask.getF_bind()), mask);
                        break;
                    case 3:
                        renderTextView(holder.tvTitle, ware.getfLayoutMaskFields().get(mask.getF_bind()), mask);
                        break;
                    case 4:
                        renderTextView(holder.tvCategory, ware.getfLayoutMaskFields().get(mask.getF_bind()), mask);
                        break;
                    case 5:
                        renderTextView(holder.tvPhase, ware.getfLayoutMaskFields().get(mask.getF_bind()), mask);
                        break;
                }
            }
        } catch (Exception e) {

        }
        currentWare = previousCurrentWare;
        // Runs after every text is final, because setConstraintLayout compares the lengths of the
        // category and phase texts.
        setConstraintLayout(holder.tvDateNoLock, holder);
        setConstraintLayout(holder.tvType, holder);
        setConstraintLayout(holder.tvTypeNoFolder, holder);
        setConstraintLayout(holder.tvDate, holder);
        setConstraintLayout(holder.tvTitle, holder);
    }

    /**
     * Anchors the view's end to the start of whichever of tvCategory and tvPhase is visible and
     * longer. For example, phase "(Open)" with 6 characters and category "Tools" with 5: the first
     * test fails and the second links the end to tvPhase. With equal lengths and both visible,
     * neither link is made. With neither visible, both run and the tvPhase link, set last, is
     * kept.
     */
    private void setConstraintLayout(TextView textView, ViewHolder holder) {
        ConstraintLayout mainLayout = (ConstraintLayout) holder.rowLayout;
        ConstraintSet set = new ConstraintSet();
        set.clone(mainLayout);

        if (holder.tvPhase.getVisibility() != View.VISIBLE || (holder.tvPhase.getVisibility() == View.VISIBLE && holder.tvPhase.getText().length() < holder.tvCategory.getText().length())) {
            set.connect(textView.getId(), ConstraintSet.END, holder.tvCategory.getId(), ConstraintSet.START);
        }
        if (holder.tvCategory.getVisibility() != View.VISIBLE || (holder.tvCategory.getVisibility() == View.VISIBLE && holder.tvCategory.getText().length() < holder.tvPhase.getText().length())) {
            set.connect(textView.getId(), ConstraintSet.END, holder.tvPhase.getId(), ConstraintSet.START);
        }
        // tvDateNoLock is also placed below the visible type label; when both labels are visible,
        // tvTypeNoFolder is set last and wins.
        if (textView.getId() == holder.tvDateNoLock.getId()) {
            if (holder.tvType.getVisibility() == View.VISIBLE)
                set.connect(textView.getId(), ConstraintSet.TOP, holder.tvType.getId(), ConstraintSet.BOTTOM);
            if (holder.tvTypeNoFolder.getVisibility() == View.VISIBLE)
                set.connect(textView.getId(), ConstraintSet.TOP, holder.tvTypeNoFolder.getId(), ConstraintSet.BOTTOM);
        }
        // Constraints change only when applied back to the layout; building the set alone changes
        // nothing.
        set.applyTo(mainLayout);
    }

    /**
     * Passes currentWare and whether the PDF screen should unlock the ware afterwards. Callers set
     * currentWare first.
     */
    final void openPdfActivity(Boolean shouldUnlock) {
        Intent intent = new Intent(mContext, PdfActivity.class);
        intent.putExtra("ware", currentWare);
        intent.putExtra("shouldUnlock", shouldUnlock);
        ((Activity) mContext).startActivity(intent);
    }


    /**
     * Not static, so the row click listener can reach waresList, the swipe state and the adapter's
     * callbacks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.lockedRow)
        View lockedRow;

        @BindView(R.id.rowLayout)
        View rowLayout;

        @BindView(R.id.ivIcon)
        ImageView ivIcon;

        @BindView(R.id.tvType)
        IconTextView tvType;

        @BindView(R.id.ivIconLock)
        ImageView ivIconLock;

        @BindView(R.id.tvDate)
        TextView tvDate;

        @BindView(R.id.tvTitle)
        IconTextView tvTitle;

        @BindView(R.id.tvCategory)
        IconTextView tvCategory;

        @BindView(R.id.tvPhase)
        IconTextView tvPhase;

        @BindView(R.id.tvDateNoLock)
        IconTextView tvDateNoLock;

        @BindView(R.id.tvTypeNoFolder)
        IconTextView tvTypeNoFolder;


        @BindView(R.id.swipe)
        SwipeLayout swipeLayout;

        @BindView(R.id.rec_stop_icon)
        ImageView recStopIcon;

        @BindView(R.id.rec_stop_text)
        TextView recStopText;

        @BindView(R.id.rec_stop)
        View recStop;

        @BindView(R.id.show_children)
        View showChildren;

        @BindView(R.id.undo)
        View undo;

        @BindView(R.id.lock_unlock)
        View lockUnlock;

        @BindView(R.id.lock_unlock_icon)
        ImageView lockUnlockIcon;

        @BindView(R.id.phases)
        View phases;

        @BindView(R.id.export_pdf)
        View exportPdf;

        @BindView(R.id.census)
        View census;

        /**
         * Listener attached by the last bind, kept so the next bind can remove it.
         */
        SwipeLayout.SwipeListener swipeListener;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding runs before rowLayout is used just below, because it fills the holder's view
            // fields.
            ButterKnife.bind(this, itemView);

            // Row click. It first closes any other open row. If this row is open, the click only
            // closes it. Otherwise an unlocked ware is locked and its form opened, lock 2 opens
            // the form from the local copy, and lock 4 opens the census screen.
            rowLayout.setOnClickListener(v -> {
                // Reads the raw list entry at the tagged position, not the possibly updated copy
                // the row shows.
                Ware clickedWare = waresList.get((Integer) itemView.getTag());

                //if a swipe is already open and I press on another ware, remove the swipe form the old one.
                if (lastOpenedSwipeLayout != null && !lastOpenedSwipeLayout.equals(swipeLayout)) {
                    // Another row counts as open when its status is Middle or Open. Its close is
                    // posted so it runs after the current event.
                    if (lastOpenedSwipeLayout.getOpenStatus().equals(SwipeLayout.Status.Middle) || lastOpenedSwipeLayout.getOpenStatus().equals(SwipeLayout.Status.Open))
                        lastOpenedSwipeLayout.post(() -> lastOpenedSwipeLayout.close(false));
                }

                if (swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Open)) {
                    swipeLayout.post(() -> swipeLayout.close(false));
                } else {

                    //if unlocked, lock it and open
                    if (clickedWare.isUnlocked()) {
                        // OPEN_WARE makes onSuccessGetWare post an event that opens the form
                        // rather than only reporting a lock change.
                        eventType = MessageEventType.OPEN_WARE;
                        Session.setSelectedOptionsWare(clickedWare);

                        currentWare = clickedWare;

                        if (progressDialog != null) progressDialog.show();
                        ApiWare.lockWare(new WareContract() {
                            @Override
                            public void onSuccessGetWare(WareFormResultContent object) {
                                if (progressDialog != null) progressDialog.dismiss();
                                WaresAdapter.this.onSuccessGetWare(object);
                            }

                            @Override
                            public void onFailureGetWare(FailureResult result) {
                                if (progressDialog != null) progressDialog.dismiss();
                                WaresAdapter.this.onFailureGetWare(result);
                            }

                            @Override
                            public void onError(Throwable error) {
                                if (progressDialog != null) progressDialog.dismiss();
                                // Transport errors become a FailureResult with status 500, so the
                                // 409 branch in onFailureGetWare does not apply to them.
                                WaresAdapter.this.onFailureGetWare(new FailureResult(error.getMessage(), 500));
                            }

                            @Override
                            public void onSuccessGetWareForCensus(WareFormResultContent m) {

                            }

                            @Override
                            public void onSuccessPutCensus(Response<Object> o) {

                            }
                        }, currentWare);
                        //if locked by me, show form
                    } else if (clickedWare.isLockedByMe()) {
                        // Lock values handled here: 2 is a normal lock held by me, 4 a census lock
                        // held by me. Any other value does nothing.
                        switch (clickedWare.getLock()) {
                            case 2:
                                LockedWare lockedWare = LockedWare.get(clickedWare.getFCode());
                                if (lockedWare != null) {
                                    eventType = MessageEventType.OPEN_WARE;
                                    Session.setSelectedOptionsWare(clickedWare);
                                    currentWare = clickedWare;
                                    // Passing null marks the posted event with was_already_locked
                                    // true and skips the f_editable copy.
                                    onSuccessGetWare(null);
                                }
                                break;
                            case 4:
                                Intent intent = new Intent(mContext, WareCensusActivity.class);
                                intent.putExtra("ware", clickedWare);
                                mContext.startActivity(intent);
                                break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the raw list entries, one row for each.
        return waresList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id, the one the row binding looks up.
        return R.id.swipe;
    }

    public void clear() {
    }

    /**
     * Sets lock 1 on every list entry with the same f_code as the given ware. The whole list is
     * redrawn once for each match.
     */
    public void renderLockedByOther(Ware ware) {
        for (Ware w : waresList) {
            if (ware.getFCode().equals(w.getFCode())) {
                w.setLock(1);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Shared success path for lock requests whose caller set eventType and
     * Session.setSelectedOptionsWare. It redraws at the first visible row, marks the Session ware
     * and currentWare with lock 2, stores the lock, copies f_editable from the response, posts
     * eventType with the ware, clears the Session ware, closes the open swipe and reloads the
     * locked list.
     */
    @Override
    public void onSuccessGetWare(WareFormResultContent object) {
        if (progressDialog != null) progressDialog.dismiss();

        try {
            // The first visible position is read before notifyDataSetChanged and restored
            // afterwards, so the list does not jump.
            int first = helper.findFirstVisibleItemPosition();
            notifyDataSetChanged();
            recyclerView.scrollToPosition(first);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //locking ware to database and change view.
        Ware w = Session.getSelectedOptionsWare();
        w.setLock(2);

        LockedWare.lock(w);
        currentWare.setLock(2);
        // f_editable is copied only when the response carries a ware status with that value; a
        // null response keeps the ware's own value.
        if (object != null && object.getWareStatus() != null && object.getWareStatus().getfEditable() != null) {
            w.setfEditable(object.getWareStatus().getfEditable());
        }
        MessageEvent event = new MessageEvent(eventType);
        event.getExtraData().put("ware", w);
        // true when called with null, which is how the row click reports a ware already locked on
        // this device.
        event.getExtraData().put("was_already_locked", object == null);

        Session.setSelectedOptionsWare(null);

        EventBus.getDefault().post(event);

        closeLastSwipe();

        EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
    }

    /**
     * Status 409 marks currentWare with lock 1, the value renderLockedByOther also uses. Any
     * failure then reloads the locked list, redraws and shows the server message.
     */
    @Override
    public void onFailureGetWare(FailureResult result) {
        if (progressDialog != null) progressDialog.dismiss();

        if (result.getStatusCode() == 409) {
            currentWare.setLock(1);
        }

        EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
        notifyDataSetChanged();
        Toasty.warning(mContext, result.getMessage(), Toast.LENGTH_LONG, false).show();
    }

    @Override
    public void onSuccessGetWareForCensus(WareFormResultContent m) {
    }


    /**
     * The census upload ends the census lock: currentWare gets lock 0, the local record is
     * removed, listeners are told, and the list redraws at its first visible row.
     */
    @Override
    public void onSuccessPutCensus(Response<Object> o) {
        if (progressDialog != null) progressDialog.dismiss();

        currentWare.setLock(0);


        LockedWare.unlock(currentWare.getFCode());

        EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WARE_CHANGED));
        closeLastSwipe();
        int first = helper.findFirstVisibleItemPosition();
        notifyDataSetChanged();
        recyclerView.scrollToPosition(first);
    }

    @Override
    public void onSuccessCreate() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFailureCreate(FailureResult failureResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
        }
    }

    /**
     * Called both after a server update and directly by changePhase after a local-only change. The
     * list redraws only when currentWare is set.
     */
    @Override
    public void onSuccessUpdate(Integer fCode) {
            if(progressDialog != null) progressDialog.dismiss();

            if (currentWare != null) {
                int first = helper.findFirstVisibleItemPosition();

                EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WARE_CHANGED));
                notifyDataSetChanged();
                recyclerView.scrollToPosition(first);
            }
    }

    /**
     * Posts LOCKED_WARE_CHANGED whatever currentWare holds, then shows the server message.
     */
    @Override
    public void onFailureUpdate(FailureResult failureResult) {
        if (progressDialog != null) progressDialog.dismiss();
        if (currentWare != null) {
            EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WARE_CHANGED));
        } else {
            EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WARE_CHANGED));
        }
        Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
    }

    /**
     * Workorder unlock answer: clears currentWare's lock, removes the local workorder record for
     * fCode and posts LOCKED_WORKODER_CHANGED.
     */
    @Override
    public void onSuccessUnlockWorkorder(Integer fCode) {
        if (progressDialog != null) progressDialog.dismiss();

        currentWare.setLock(0);


        LockedWorkorder.unlock(fCode);

        EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));
        closeLastSwipe();

        int first = helper.findFirstVisibleItemPosition();
        notifyDataSetChanged();
        recyclerView.scrollToPosition(first);
    }

    @Override
    public void onFailureUnlockWorkorder(FailureResult failureResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
        }
    }

    /**
     * Ware unlock answer: currentWare gets lock 0, the local record for fCode is removed,
     * LOCKED_WARE_CHANGED is posted and the list redraws at its first visible row.
     */
    @Override
    public void onSuccessUnlockWare(Integer fCode) {
        if (progressDialog != null) progressDialog.dismiss();

        currentWare.setLock(0);


        LockedWare.unlock(fCode);

        EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WARE_CHANGED));
        closeLastSwipe();

        int first = helper.findFirstVisibleItemPosition();
        notifyDataSetChanged();
        recyclerView.scrollToPosition(first);
    }

    @Override
    public void onFailureUnlockWare(FailureResult failureResult) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
        }
    }

    @Override
    public void onSuccessGetList(WaresListResultContent object) {
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public void onFailureGetList(FailureResult result) {
        if (progressDialog != null) progressDialog.dismiss();
    }

    /**
     * String.valueOf turns a missing message into the text "null", so the log call always gets a
     * string.
     */
    @Override
    public void onError(Throwable error) {
        if (progressDialog != null) progressDialog.dismiss();
        Log.e("API ERROR", String.valueOf(error.getMessage()));
    }

    /**
     * Builds the phase choice after the server returns the exit phases. It parses the stored
     * PHASES JSON the same way the offline path does, but the dialog's options come from
     * Utils.getPhasesForSelect. phasesMap is rebuilt from those options, so the earlier lists only
     * serve to find selectedValue.
     */
    @Override
    public void onSuccessGetPhases(ExitPhasesResult result) {
        if (progressDialog != null) progressDialog.dismiss();

        Realm realm = Realm.getDefaultInstance();

        try {
            // Loading data
            List<FormOption> exitPhasesFormOptionList = new ArrayList<>();
            List<FormOption> allPhasesFormOptionList = new ArrayList<>();

            Integer typeId = 0;
            if (this.currentWare !=null){
                typeId = this.currentWare.getFTypeId();
            }else {
                typeId =0;
            }
            OfflineJSON phases = OfflineJSON.getByType(realm, OfflineJSONType.PHASES);
            JSONObject wfMaps = null;
            JSONArray wfTypeList = null;
            try {
                // Same lookup as the offline path: wfMap gives the workflow key for the type id,
                // and wfList under that key gives the phases.
                wfMaps = new JSONObject(phases.getJson()).getJSONObject("result").getJSONObject("wfMap").getJSONObject("WARES");
                if (this.currentWare !=null){
                    typeId = this.currentWare.getFTypeId();
                }else {
                    typeId = Integer.valueOf(String.valueOf(this.currentWare.getFTypeId()));
                }
                wfTypeList = new JSONObject(phases.getJson()).getJSONObject("result").getJSONObject("wfList").getJSONObject("WARES").getJSONArray(String.valueOf(wfMaps.get(String.valueOf(typeId))));
                for (int i = 0; i < wfTypeList.length(); i++) {
                    JSONObject wareObject = wfTypeList.getJSONObject(i);
                    FormOption formOption = new FormOption(wareObject.getInt("f_number"), wareObject.getString("f_name"), false);
                    allPhasesFormOptionList.add(formOption);

                    //aggiungo alla lista solo le fasi di uscita
                    for (Integer exitPhase : result.getExitPhases()) {
                        // Keeps a phase only if its f_number is among the server's exit phases;
                        // break stops after the first match.
                        if(exitPhase.intValue() == wareObject.getInt("f_number")) {
                            FormOption option = new FormOption(wareObject.getInt("f_number"), wareObject.getString("f_name"), false);
                            exitPhasesFormOptionList.add(option);
                            // Keys added here are translated names, unlike the untranslated labels
                            // added below. The map is cleared and refilled afterwards in any case.
                            phasesMap.put(Language.getInstance().translate(wareObject.getString("f_name")), wareObject.getInt("f_number"));
                            break;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            String selectedValue = "";
            Gson parser = new Gson();
            // currentWare is turned into JSON with Gson so its f_phase_id can be read and compared
            // as text.
            JSONObject wareJson = new JSONObject(parser.toJson(currentWare));

            // An option matching the current phase is inserted at the head of the list, and its
            // label becomes the preselected value.
            for (FormOption option : allPhasesFormOptionList) {

                    if (!option.isActive()) {
                        if (wareJson.get("f_phase_id").toString().equals(option.getValue().toString())) {
                            exitPhasesFormOptionList.add(0, option);
                            phasesMap.put(option.getLabel(), Integer.valueOf(String.valueOf(option.getValue())));
                            if (wareJson.get("f_phase_id").toString().equals(option.getValue().toString())) {
                                selectedValue = option.getLabel();
                            }
                        }
                    } else {
                        exitPhasesFormOptionList.add(0, option);
                        phasesMap.put(option.getLabel(), Integer.valueOf(String.valueOf(option.getValue())));
                        if (wareJson.get("f_phase_id").toString().equals(option.getValue().toString())) {
                            selectedValue = option.getLabel();
                        }
                    }
                }

            FormField formField = new FormField();
            formField.setfOptions(exitPhasesFormOptionList);

            // These options replace the list built above as the content of the dialog.
            List<FormOption> exitPhasesFormFieldList = Utils.getPhasesForSelect(realm,typeId, wareJson.get("f_phase_id").toString(), result.getExitPhases(), "WARES", false);
            formField.setfOptions(exitPhasesFormFieldList);

            // Rebuilt so that every label in the dialog maps to its id, and nothing from earlier
            // rows remains.
            phasesMap.clear();
            for (FormOption option : exitPhasesFormFieldList) {
                phasesMap.put(option.getLabel(), Integer.valueOf(String.valueOf(option.getValue())));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            initSelectFormFieldData(builder, "", exitPhasesFormFieldList, "", selectedValue);

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            realm.close();
        }
    }

    /**
     * Shows a single-choice dialog of option labels with selectedValue checked. Picking another
     * item runs changePhase with its label; picking the checked item only closes the dialog. For
     * example, labels [A, B, C] with selectedValue B check index 1, so tapping C calls
     * changePhase("C") and tapping B does nothing.
     */
    public void initSelectFormFieldData(AlertDialog.Builder builder, String key, List<FormOption> values, String name, String selectedValue) {

        String[] optionNames = new String[0];
        final String array[];
        // With no options, the dialog shows only a title, and the Session display value stored
        // under name is set to empty.
        if (values.isEmpty()) {
            builder.setTitle(Language.getInstance().translate("Change phase name"));
            Session.getCurrentFormDisplayValues().put(name, "");
        } else {

            optionNames = new String[values.size()];
            array = new String[values.size()];
            for (int i = 0; i < values.size(); i++) {
                optionNames[i] = values.get(i).getLabel();
                array[i] = values.get(i).getValue() + "";
            }
        }

        // Stays -1 when selectedValue matches no label. Then no item is checked, and any pick
        // counts as a change.
        final int[] selectedOption = {-1};

        for (int i = 0; i < optionNames.length; i++) {
            if (optionNames[i].equals(selectedValue)) {
                selectedOption[0] = i;
                break;
            }
        }
        final int finalSelectedOption = selectedOption[0];
        final String[] finalOptionNames = optionNames;
        builder.setSingleChoiceItems(optionNames, selectedOption[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                // Compares against the index that was checked when the dialog opened.
                if (finalSelectedOption != which) {
                    changePhase(String.valueOf(finalOptionNames[which]));
                }
            }
        });

        builder.show();
    }


    /**
     * For each exit phase id, finds the workflow groups whose f_phases hold a [workflow id, phase
     * id] pair matching currentWare's workflow and that phase. Each group name is added once and
     * mapped to the phase id. The current phase label goes first if missing. For example, exits
     * [5] with a group "Done" holding [2, 5.0] and workflow id 2 give [current label, "Done"],
     * with "Done" mapped to 5.
     */
    public ArrayList<String> getPhasesOptions(ExitPhasesResult result) {
        phasesMap.clear();
        ArrayList<String> phasesList = new ArrayList<>();

        for (int i = 0; i < result.getExitPhases().size(); i++) {
            Integer currentResult = result.getExitPhases().get(i);
            for (String key : Session.getWfGroups().keySet()) {
                WfGroup wg = Session.getWfGroups().get(key);
                if (wg != null && wg.getF_phases() != null) {
                    for (List phase : wg.getF_phases()) {
                        if (phase != null && phase.size() == 2) {
                            // Pairs whose size is not 2 are skipped; sameNumber lets a parsed 5.0
                            // match the Integer 5.
                            if (sameNumber(phase.get(0), currentWare.getFWfId()) && sameNumber(phase.get(1), currentResult)) {
                                if (!phasesList.contains(wg.getfGroup())) {
                                    phasesList.add(wg.getfGroup());
                                }
                                ((HashMap) phasesMap).put(wg.getfGroup(), currentResult);
                            }
                        }
                    }
                }
            }
        }
        // The current phase is always offered and mapped to its own id, so choosing it resolves in
        // phasesMap.
        if (!phasesList.contains(currentWare.getFPhaseIdLabel())) {
            phasesList.add(0, currentWare.getFPhaseIdLabel());
        }
        phasesMap.put(currentWare.getFPhaseIdLabel(), currentWare.getFPhaseId());

        return phasesList;
    }

    /**
     * Turns the chosen label back into a phase id. Without a local lock, it locks on the server,
     * stores the lock, writes the new f_phase_id into the returned ware and saves it, then sends
     * an update or an unlock. With a local lock, it writes the phase into the stored JSON only and
     * refreshes through onSuccessUpdate.
     */
    private void changePhase(String selectedValue) {
        if (progressDialog != null) progressDialog.show();

        // The label comes from the dialog, whose options were built by the same code that filled
        // phasesMap.
        final int newPhaseId = phasesMap.get(selectedValue);
        if (currentWare != null) {
            eventType = MessageEventType.OPEN_WARE;

            Session.setSelectedOptionsWare(currentWare);

            LockedWare lockedWare = LockedWare.get(currentWare.getFCode());
            //non è locked
            if (lockedWare == null) {
                // The dialog stays up until one of the update or unlock callbacks dismisses it.
                if (progressDialog != null) progressDialog.show();

                Session.setSelectedOptionsWare(currentWare);


                ApiWare.lockWare(new WareContract() {
                    @Override
                    public void onSuccessGetWare(WareFormResultContent m) {
                        LockedWare.lock(currentWare);
                        // Read before LockedWare.update below, so isUpdated reflects the record as
                        // it was just locked, before the phase was written.
                        LockedWare lockedWare = LockedWare.get(currentWare.getFCode());
                        // The new phase is written into the server's ware before reformatting, so
                        // both the saved local copy and the update body carry it.
                        m.getWare().put("f_phase_id", newPhaseId);
                        try {
                            JSONObject wareObject = new JSONObject(Utils.reformatTypes(m.getWare()));

                            JSONObject finalObject = new JSONObject();
                            finalObject.put("ware", wareObject);
                            currentWare.setLock(2);
                            currentWare.setFPhaseId(newPhaseId);

                            LockedWare.update(currentWare.getFCode(), wareObject.toString());

                            if (lockedWare.isUpdated()) {
                                eventType = MessageEventType.LOCKED_WARE_CHANGED;
                                // The update body wraps the ware as {"ware": ...}. Its answer
                                // returns to the adapter's onSuccessUpdate or onFailureUpdate.
                                ApiWare.updateWare(WaresAdapter.this, currentWare.getFCode(), finalObject.toString());
                            } else {
                                eventType = MessageEventType.LOCKED_WARE_CHANGED;
                                ApiWare.unlockWare(WaresAdapter.this, currentWare.getFCode());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailureGetWare(FailureResult result) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            Toasty.warning(mContext, result.getMessage(), Toast.LENGTH_LONG, false).show();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            Toasty.error(mContext, error.getMessage(), Toast.LENGTH_LONG, false).show();
                        }
                    }

                    @Override
                    public void onSuccessGetWareForCensus(WareFormResultContent m) {

                    }

                    @Override
                    public void onSuccessPutCensus(Response<Object> o) {

                    }
                }, currentWare);
            } else {
                // Locked locally: the phase is set on the in-memory ware as well as in the stored
                // JSON.
                currentWare.setLock(2);
                currentWare.setFPhaseId(newPhaseId);
                JSONObject wareObject = null;
                try {
                    // When no edits are stored yet, the ware object inside the original lock JSON
                    // is used as the base.
                    if (lockedWare.getUpdatedJSON() == null || lockedWare.getUpdatedJSON().equals("")) {
                        wareObject = new JSONObject(lockedWare.getObjJSON()).getJSONObject("ware");
                    } else {
                        wareObject = new JSONObject(lockedWare.getUpdatedJSON());
                    }

                    wareObject.put("f_phase_id", newPhaseId);

                    LockedWare.update(currentWare.getFCode(), wareObject.toString());
                    // The change stays local; it reaches the server later through the row's upload
                    // action, which sends the updated JSON.
                    onSuccessUpdate(currentWare.getFCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    @Override
    public void onFailureGetPhases(FailureResult result) {
        if (progressDialog != null) progressDialog.dismiss();
        Log.e("API ERROR", result.getMessage());
    }

    @Override
    public void onSuccessCreate(HashMap<String, Object> readAll) {
    }


    /**
     * Only a row that is partly or fully open is closed. The close is posted to the view, so it
     * runs after the current work.
     */
    protected void closeLastSwipe() {
        if (lastOpenedSwipeLayout != null && (lastOpenedSwipeLayout.getOpenStatus().equals(SwipeLayout.Status.Middle) || lastOpenedSwipeLayout.getOpenStatus().equals(SwipeLayout.Status.Open)))
            lastOpenedSwipeLayout.post(() -> lastOpenedSwipeLayout.close(false));
    }

    /**
     * Compares as doubles, so an Integer 5 equals a 5.0 parsed from JSON. A non-number value or a
     * null other gives false.
     */
    private boolean sameNumber(Object value, Number other) {
        return value instanceof Number && other != null && ((Number) value).doubleValue() == other.doubleValue();
    }


    /**
     * Clears the text and resets the colour to black, then formats value by the mask's f_type,
     * case-insensitively. A null type or value leaves the view empty. Unknown types show value as
     * it is. Finally the text is translated when the mask asks for it, except for icons.
     */
    private void renderTextView(IconTextView textView, String value, LayoutMask mask) {
        textView.setText("");
        textView.setTextColor(Color.BLACK);

        if (mask.getF_type() == null || value == null) {
            return;
        }

        switch (mask.getF_type().toLowerCase()) {
            case "date":
                textView.setText(Utils.getFormattedOnlyDateFromTimestamp(value));
                break;
            case "time":
                textView.setText(Utils.getFormattedTimeFromTimestamp(value));
                break;
            case "datetime":
                textView.setText(Utils.getFormattedDateFromTimestamp(value));
                break;
            case "icon":
                // The icon colour is looked up in the mask options by value and applied only when
                // one is found.
                if (mask.getF_options() != null && mask.getF_options().getColor() != null && mask.getF_options().getColor().get(value) != null)
                    textView.setTextColor(Color.parseColor(Utils.normalizeThreeLetterColor(mask.getF_options().getColor().get(value)) + ""));
                if (mask != null && mask.getF_options() != null && mask.getF_options().getIcon() != null) {
                    // The icon name for value, with the solid style added, is wrapped in braces as
                    // the IconTextView text.
                    textView.setText("{" + Utils.addSolidStyleToFontawesome(mask.getF_options().getIcon().get(value)) + "}");
                }
                // Icon cells use a text size of 34.
                textView.setTextSize(34);
                break;
            case "translate":
                // The colour and the shown text are both looked up in the mask options by value.
                textView.setTextColor(Color.parseColor(Utils.normalizeThreeLetterColor(mask.getF_options().getColor().get(value)) + ""));
                textView.setText(mask.getF_options().getMap().get(value));
                break;
            case "string":
                textView.setText(value + "");
                break;
            case "integer":
                textView.setText(value + "");
                break;
            case "currency":
                textView.setText(Utils.parseCurrencyWithSymbol(value, Session.getCurrency()));
                break;
            case "phase_summary":
                if (mask.getF_options() != null && mask.getF_options().getColor() != null)
                    textView.setTextColor(Color.parseColor(Utils.normalizeThreeLetterColor(mask.getF_options().getColor().get(value)) + ""));
                // Only the colour depends on value; the text is the ware's phase summary label.
                textView.setText(currentWare.getFPhaseSummaryLabel());
                break;
            default:
                textView.setText(value + "");
                break;
        }

        // Icons are left untranslated, since their text is a brace-wrapped icon name rather than
        // words.
        if (mask.shouldTranslate() && !mask.getF_type().toLowerCase().equals("icon")) {
            textView.setText(Language.getInstance().translate(textView.getText().toString()));
        }
    }
}
