/*
 * Shows a swipeable list of workorders and drives the actions on each row: opening, locking and
 * unlocking, recording start and stop, read-only handling, phase changes and PDF export.
 * onBindViewHolder resets a recycled row, styles it from the workorder's lock flags and any local
 * LockedWorkorder record, attaches click handlers that capture that row's workorder, and fills the
 * text fields from the active module's layout masks. The handlers set the shared fields
 * currentWorkorder, eventType and startStopButtonClicked, and often the session's selected
 * workorder, before calling ApiWorkorder with this adapter as callback. The callback methods read
 * those fields to update local records, redraw the list at the same scroll position and post
 * EventBus events, so a second action started before the first callback returns overwrites the
 * state the first one needs.
 */
package com.velmenia.mobile.views.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.google.gson.Gson;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.NewUpdateObjectContract;
import com.velmenia.mobile.contract.StartStopContract;
import com.velmenia.mobile.contract.UnlockContract;
import com.velmenia.mobile.contract.WorkorderContract;
import com.velmenia.mobile.contract.WorkordersListContract;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.FormField;
import com.velmenia.mobile.models.FormOption;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.LayoutMask;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.enums.OfflineJSONType;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.models.realm.OfflineJSON;
import com.velmenia.mobile.network.calls.ApiForm;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.workorders.ExitPhasesResult;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResultContent;
import com.velmenia.mobile.network.responses.workorders.WorkordersListContent;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.FlowUtils;
import com.velmenia.mobile.utils.ScreenUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.utils.fonts.widget.IconTextView;
import com.velmenia.mobile.views.activities.form.PdfActivity;
import com.velmenia.mobile.views.widgets.RecyclerViewHelper;

import es.dmoral.toasty.Toasty;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkordersAdapter extends RecyclerSwipeAdapter<WorkordersAdapter.ViewHolder> implements NewUpdateObjectContract, WorkorderContract, StartStopContract, UnlockContract, WorkordersListContract {

    /**
     * Workorder the pending action concerns; each click handler sets it before its API call, and
     * the shared callbacks and renderTextView read it.
     */
    protected Workorder currentWorkorder;
    /**
     * Holds 'start' or 'stop' as last sent by the REC/STOP button; onSuccessStartStop stores the
     * recording flag as true only for 'start'.
     */
    protected String startStopButtonClicked = null;
    protected Context mContext;
    /**
     * Date of the row being bound, used by the 'Locked at' labels in onBindViewHolder.
     */
    private Date date;
    /**
     * Formats lock and recording times as day/month/year - hour:minute in the device's default
     * locale.
     */
    private SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
    protected List<Workorder> workorderList;
    protected AppProgressDialog progressDialog;
    /**
     * Position queued by clickItemInPosition; onBindViewHolder clicks that row once it is bound
     * and resets this to -1, which matches no position.
     */
    private int itemToClick = -1;
    /**
     * A single dialog reused for every row's popup question; each row click resets its title,
     * message and both buttons before showing it.
     */
    protected AlertDialog alertDialog;
    /**
     * Event type posted when the pending request finishes; set by the handler that starts the
     * request and read by the callbacks.
     */
    protected MessageEventType eventType;
    /**
     * Swipe layout last dragged past the threshold in onUpdate; it is closed when another row is
     * dragged open or clicked, and by closeLastSwipe.
     */
    protected SwipeLayout lastOpenedSwipeLayout;
    protected RecyclerViewHelper helper;
    protected RecyclerView recyclerView;
    /**
     * Maps a phase label shown in the selection dialog to its phase number; filled before the
     * dialog opens and read by changePhase with the label the user picked.
     */
    private HashMap<String, Integer> phasesMap = new HashMap<>();


    /**
     * Row holder whose fields ButterKnife binds from items_custom_row; its row click finds the
     * workorder through the position that onBindViewHolder stores in itemView's tag.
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

        @BindView(R.id.lock_readonly)
        View lockReadonly;

        @BindView(R.id.lock_readonly_img)
        ImageView lockReadonlyImage;

        @BindView(R.id.phases)
        View phases;

        @BindView(R.id.export_pdf)
        View exportPdf;

        /**
         * Listener added during the last bind, kept so that the next bind of this holder can
         * remove it before adding a new one.
         */
        SwipeLayout.SwipeListener swipeListener;


        public ViewHolder(View itemView) {
            super(itemView);
            // Binds the annotated fields; it must run before the listener below reads rowLayout.
            ButterKnife.bind(this, itemView);

            rowLayout.setOnClickListener(v -> {

                // The position is read from the tag at click time, so it reflects the last bind of
                // this holder; the tag holds an Integer and is unboxed here.
                Workorder workorder = workorderList.get((int) itemView.getTag());

                LockedWorkorder lockedWorkorder = LockedWorkorder.get(workorder.getFCode());

                // Gives 1 when the workorder is unlocked and has no local record, 2 when a local
                // record exists, else 3; a workorder locked on the server with no local record
                // gives 3 and so skips the popup below.
                int readonlyLockStatus = workorder.isUnlocked() && lockedWorkorder == null ? 1 : (lockedWorkorder != null ? 2 : 3);

                HashMap<String, String> data = workorder.getLsPopup();

                // The popup is offered only when the workorder's popup data has both a script name
                // and a question.
                boolean should_ask_user = data != null && data.containsKey("script_name") && data.containsKey("popup_question");

                // Closes a different row left open or half open; the close is posted to the view
                // so it runs after the current touch handling.
                if (lastOpenedSwipeLayout != null && !lastOpenedSwipeLayout.equals(swipeLayout) && (lastOpenedSwipeLayout.getOpenStatus().equals(SwipeLayout.Status.Middle) || lastOpenedSwipeLayout.getOpenStatus().equals(SwipeLayout.Status.Open)))
                    lastOpenedSwipeLayout.post(() -> lastOpenedSwipeLayout.close(false));


                // Closes this row too if it was fully open when clicked.
                if (swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Open))
                    swipeLayout.post(() -> swipeLayout.close(false));

                // Status 3 goes straight to openWorkorder; for the others the dialog lets the user
                // run the script or open the workorder as usual.
                if (readonlyLockStatus != 3 && should_ask_user) {

                    // The title and button texts pass through the translator, while the question
                    // is shown as received.
                    alertDialog.setTitle(Language.getInstance().translate(data.get("popup_title")));
                    alertDialog.setMessage(data.get("popup_question"));

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, Language.getInstance().translate(data.get("popup_ok")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The positive choice runs the script flow instead of opening the
                            // form.
                            lunchScript(workorder);
                        }

                    });

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, Language.getInstance().translate(data.get("popup_undo")), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative choice opens the workorder with the local record looked
                            // up at click time.
                            openWorkorder(workorder, lockedWorkorder);
                            dialog.dismiss();
                        }

                    });
                    alertDialog.show();

                } else {
                    openWorkorder(workorder, lockedWorkorder);
                }


            });

        }
    }

    /**
     * Keeps the caller's list reference, so later changes to it show on the next notify; builds
     * the progress and alert dialogs once from the given context, plus a helper used to find the
     * first visible row.
     */
    public WorkordersAdapter(Context mContext,
                             List<Workorder> workorderList,
                             RecyclerView recyclerView) {

        this.mContext = mContext;
        this.workorderList = workorderList;
        progressDialog = new AppProgressDialog(mContext, R.style.CustomProgressDialog);
        alertDialog = new AlertDialog.Builder(mContext).create();
        helper = RecyclerViewHelper.createHelper(recyclerView);
        this.recyclerView = recyclerView;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Replaces the stored context with the parent's, which the dialogs built later, toasts and
        // drawables then use.
        mContext = parent.getContext();

        // Inflates without attaching, as RecyclerView adds the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.items_custom_row, parent, false);

        return new ViewHolder(view);
    }


    /**
     * Rebuilds a possibly recycled row: hide the optional actions, choose icons and labels from
     * the lock flags and the local record, attach handlers that capture this row's workorder, fill
     * the text fields from the layout masks, then decide which actions remain shown.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The optional views are hidden first because the holder may still show another
        // workorder's state; the branches below mostly turn them back on.
        holder.undo.setVisibility(View.GONE);
        holder.ivIcon.setVisibility(View.GONE);
        holder.ivIconLock.setVisibility(View.GONE);
        holder.tvDate.setVisibility(View.GONE);
        holder.lockReadonly.setVisibility(View.GONE);
        holder.tvDateNoLock.setVisibility(View.GONE);
        holder.lockedRow.setVisibility(View.GONE);
        holder.exportPdf.setVisibility(View.GONE);
        holder.showChildren.setVisibility(View.GONE);
        holder.lockUnlock.setVisibility(View.GONE);
        holder.lockReadonly.setVisibility(View.GONE);
        holder.phases.setVisibility(View.GONE);
        // Re-enabled here because the one-recording rule near the end may have disabled it for a
        // previous workorder.
        holder.recStop.setEnabled(true);
        holder.swipeLayout.close();

        // Read back by the row click listener to find this workorder.
        holder.itemView.setTag(position);

        Workorder workorder = workorderList.get(position);

        final LockedWorkorder cachedWorkorder = LockedWorkorder.get(workorder.getFCode());

        // renderTextView reads currentWorkorder for "phase_summary" masks. It therefore has to
        // point at this row before the layout mask loop below runs, and the previous value is put
        // back after that loop. Click handlers set it again before they act.
        Workorder previousCurrentWorkorder = currentWorkorder;
        currentWorkorder = workorder;

        workorderList.set(position, workorder);

        // Kept in the field for the 'Locked at' labels formatted below.
        date = workorder.getDate();

        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.setClickToClose(true);

        // The views tagged LEFT and RIGHT inside the swipe layout become its two drag edges.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.swipeLayout.findViewWithTag("LEFT"));
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewWithTag("RIGHT"));

        // Rows whose record is saved offline cannot be swiped right and hide the REC/STOP button.
        holder.swipeLayout.setRightSwipeEnabled(!LockedWorkorder.isSavedOffline(workorder.getFCode()));
        holder.recStop.setVisibility(LockedWorkorder.isSavedOffline(workorder.getFCode().intValue()) ? View.GONE : View.VISIBLE);

        // A new listener per bind, capturing this holder and its own open flag.
        SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {

            // Set by onOpen and cleared by onClose, so drag updates on a row already open do not
            // register it again.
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
                // The horizontal offset is converted with dip2px and compared with 15; past it on
                // a closed row, another open row is closed, this row becomes the last opened one
                // and the row stops taking clicks.
                if (Math.abs(ScreenUtils.dip2px(mContext, leftOffset)) > 15 && !open) {
                    if (lastOpenedSwipeLayout != null && !lastOpenedSwipeLayout.equals(holder.swipeLayout))
                        lastOpenedSwipeLayout.close(true);

                    lastOpenedSwipeLayout = holder.swipeLayout;
                    holder.itemView.setClickable(false);
                } else
                    holder.itemView.setClickable(true);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                // Clicks are re-enabled when the finger lifts, whatever the offset.
                holder.itemView.setClickable(true);
            }
        };

        // Removing the previous listener keeps listeners from piling up on a recycled row, each
        // holding an older workorder's state.
        if (holder.swipeListener != null)
            holder.swipeLayout.removeSwipeListener(holder.swipeListener);
        holder.swipeListener = swipeListener;
        holder.swipeLayout.addSwipeListener(swipeListener);

        // Rows with children show the child icon and a button that opens this workorder's detail
        // view.
        if (workorder.hasChildren()) {
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.showChildren.setVisibility(View.VISIBLE);
            holder.showChildren.setOnClickListener(v -> {
                FlowUtils.fromListToItemDetail(holder.itemView.getContext(), workorder);
            });
        }
        // The first matching flag wins, in this order: locked read-only, locked by me, read-only,
        // else unlocked; each branch sets the lock icon, the date label and which swipe actions
        // appear.
        if (workorder.isLockedReadonly()) {

            holder.lockReadonly.setVisibility(View.VISIBLE);
            holder.lockReadonlyImage.setImageResource(R.drawable.ic_visibility_off_black_24dp);
            holder.lockReadonlyImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            holder.ivIconLock.setVisibility(View.VISIBLE);
            holder.ivIconLock.setImageResource(R.drawable.ic_readonly);

            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setTextColor(Color.parseColor("#202020"));

            // A timestamp of 0 shows only the translated 'Locked'; otherwise the translated
            // 'Locked at' is followed by the row date formatted with sf.
            holder.tvDate.setText((workorder.getFTimestamp() == 0 ?
                    Language.getInstance().translate("Locked") :
                    Language.getInstance().translate("Locked at") + " " + sf.format(date)));

            // The lock action and the locked row appear only when the workorder is not also
            // read-only.
            if (!workorder.isReadOnly()) {
                holder.lockUnlock.setVisibility(View.VISIBLE);
                holder.lockUnlockIcon.setImageResource(R.drawable.ic_lock_black_24dp);
                holder.lockUnlockIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                holder.lockedRow.setVisibility(View.VISIBLE);
            }

        } else if (workorder.isLockedByMe()) {
            // Locked by me: the lock action shows an upload icon, since pressing it sends local
            // changes, and PDF export is offered.
            holder.lockUnlock.setVisibility(View.VISIBLE);
            holder.lockUnlockIcon.setImageResource(R.drawable.ic_cloud_upload_white_24dp);
            holder.lockUnlockIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            holder.ivIconLock.setVisibility(View.VISIBLE);
            holder.ivIconLock.setImageResource(R.drawable.ic_lock_outline_black_24dp);

            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setTextColor(Color.parseColor("#202020"));

            holder.tvDate.setText((workorder.getFTimestamp() == 0 ?
                    Language.getInstance().translate("Locked") :
                    Language.getInstance().translate("Locked at") + " " + sf.format(date)));

            holder.exportPdf.setVisibility(View.VISIBLE);

        } else if (workorder.isReadOnly()) {
            // Read-only without a lock: the read-only action and the locked row are shown, but no
            // lock action.
            holder.lockReadonly.setVisibility(View.VISIBLE);
            holder.lockReadonlyImage.setImageResource(R.drawable.ic_readonly);
            holder.lockReadonlyImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            holder.ivIconLock.setVisibility(View.VISIBLE);
            holder.ivIconLock.setImageResource(R.drawable.ic_lock_black_24dp);

            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setTextColor(Color.parseColor("#202020"));

            holder.tvDate.setText((workorder.getFTimestamp() == 0 ?
                    Language.getInstance().translate("Locked") :
                    Language.getInstance().translate("Locked at") + " " + sf.format(date)));

            holder.lockedRow.setVisibility(View.VISIBLE);

        } else {
            // Unlocked: offers locking and PDF export.
            holder.lockUnlock.setVisibility(View.VISIBLE);
            holder.lockUnlockIcon.setImageResource(R.drawable.ic_lock_outline_black_24dp);
            holder.lockUnlockIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            holder.exportPdf.setVisibility(View.VISIBLE);
        }

        // The local record can override the server flags: if its stored copy is locked read-only,
        // the read-only styling is applied again whatever the branches above chose.
        Workorder cWorkorder = null;
        if (cachedWorkorder != null) {
            cWorkorder = cachedWorkorder.getWorkorder(workorder.getFCode());
            if (cWorkorder.isLockedReadonly()) {
                holder.lockReadonly.setVisibility(View.VISIBLE);
                holder.lockReadonlyImage.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                holder.lockReadonlyImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

                if (!workorder.isReadOnly()) {
                    holder.lockUnlock.setVisibility(View.VISIBLE);
                    holder.lockUnlockIcon.setImageResource(R.drawable.ic_lock_black_24dp);
                    holder.lockUnlockIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                }

                holder.lockedRow.setVisibility(View.VISIBLE);
                holder.ivIconLock.setVisibility(View.VISIBLE);
                holder.ivIconLock.setImageResource(R.drawable.ic_readonly);

                holder.tvDate.setVisibility(View.VISIBLE);
                holder.tvDate.setTextColor(Color.parseColor("#202020"));

                holder.tvDate.setText((workorder.getFTimestamp() == 0 ?
                        Language.getInstance().translate("Locked") :
                        Language.getInstance().translate("Locked at") + " " + sf.format(date)));
            }
        }

        // A recording row shows its start time and turns the button into STOP; getWorking holds
        // seconds and is multiplied by 1000 for Date, so 60 becomes 60000 milliseconds.
        if (workorder.isWorking()) {
            holder.ivIconLock.setVisibility(View.VISIBLE);
            holder.ivIconLock.setImageResource(R.drawable.ic_rec);

            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setTextColor(Color.parseColor("#EF5350"));

            holder.tvDate.setText(Language.getInstance().translate("REC - Working from") + " " + sf.format(new Date(Long.valueOf(workorder.getWorking()) * 1000)));

            holder.recStopIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_stop_black_24dp));
            holder.recStopIcon.setColorFilter(Color.parseColor("#EE534F"), PorterDuff.Mode.SRC_IN);

            holder.recStopText.setTextColor(Color.parseColor("#EE534F"));
            holder.recStopText.setText(Language.getInstance().translate("STOP"));

            holder.recStop.setBackgroundColor(Color.WHITE);

            // STOP sets the shared state before the call so that onSuccessStartStop updates this
            // row; the timestamp sent is the current time in whole seconds.
            holder.recStop.setOnClickListener(v -> {

                currentWorkorder = workorder;
                if (progressDialog != null)
                    progressDialog.show();

                Session.setSelectedOptionsWorkorder(currentWorkorder);
                eventType = MessageEventType.START_STOP_WORKORDER;
                Long tsLong = System.currentTimeMillis() / 1000;
                // When offline the progress dialog is dismissed at once, but the stop call is
                // still made.
                if (!Utils.isDeviceConnected() && progressDialog != null) {
                    progressDialog.dismiss();
                }

                // Makes onSuccessStartStop store the recording flag as false.
                startStopButtonClicked = "stop";
                ApiWorkorder.stopWorkorder(WorkordersAdapter.this, workorder.getFCode(), tsLong.intValue());
            });

        } else {
            // Lock flags keep the lock icon and date visible on a row that is not recording.
            if (workorder.isLockedReadonly() || workorder.isLockedByMe() || workorder.isReadOnly()) {
                holder.ivIconLock.setVisibility(View.VISIBLE);
                holder.tvDate.setVisibility(View.VISIBLE);
            }

            holder.recStopIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            holder.recStopText.setTextColor(Color.WHITE);
            holder.recStopText.setText(Language.getInstance().translate("REC"));

            holder.recStop.setBackgroundColor(Color.parseColor("#EE534F"));

            // REC reads the offline activities object: zero entries start with no priority, one
            // entry starts with its priority value, and more open a bottom sheet to pick one.
            holder.recStop.setOnClickListener(v -> {
                currentWorkorder = workorder;

                // The Realm instance is closed in the finally block whether parsing succeeds or
                // not.
                Realm realm = Realm.getDefaultInstance();

                JSONObject object;

                try {
                    // Unparseable JSON falls back to an empty object, which then takes the
                    // no-activity path.
                    object = new JSONObject(OfflineJSON.getByType(realm, OfflineJSONType.ACTIVITIES).getJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                    object = new JSONObject();
                } finally {
                    realm.close();
                }

                if (object.length() == 0) {

                    if (progressDialog != null)
                        progressDialog.show();

                    currentWorkorder = workorder;
                    Session.setSelectedOptionsWorkorder(currentWorkorder);
                    eventType = MessageEventType.START_STOP_WORKORDER;
                    Long tsLong = System.currentTimeMillis() / 1000;
                    if (!Utils.isDeviceConnected() && progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    startStopButtonClicked = "start";
                    // The priority argument is null when there is no activity to choose.
                    ApiWorkorder.startWorkorder(WorkordersAdapter.this, workorder.getFCode(), tsLong.intValue(), null);
                } else if (object.length() == 1) {

                    // The only activity's priority value, as sent when one is picked from several
                    // ("" when the entry is not an object).
                    JSONObject onlyActivity = object.optJSONObject(object.keys().next());
                    String actionPriority = onlyActivity != null ? onlyActivity.optString("fc_action_priority_value") : "";
                    if (progressDialog != null)
                        progressDialog.show();

                    currentWorkorder = workorder;
                    Session.setSelectedOptionsWorkorder(currentWorkorder);
                    eventType = MessageEventType.START_STOP_WORKORDER;
                    Long tsLong = System.currentTimeMillis() / 1000;
                    if (!Utils.isDeviceConnected() && progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    startStopButtonClicked = "start";
                    ApiWorkorder.startWorkorder(WorkordersAdapter.this, workorder.getFCode(), tsLong.intValue(), actionPriority);

                } else {

                    try {
                        currentWorkorder = workorder;
                        Session.setSelectedOptionsWorkorder(currentWorkorder);
                        eventType = MessageEventType.START_STOP_WORKORDER;
                        Object sectionsObj = new ArrayList<>();

                        // Alias of object for use inside the click listener below.
                        JSONObject finalActivities = object;

                        // Built on this.mContext, the context replaced in onCreateViewHolder.
                        BottomSheetBuilder builder = new BottomSheetBuilder(this.mContext);
                        builder.setMode(BottomSheetBuilder.MODE_LIST);
                        builder.addTitleItem(R.string.select);

                        builder.setItemClickListener(new BottomSheetItemClickListener() {
                            @Override
                            public void onBottomSheetItemClick(MenuItem item) {
                                if (progressDialog != null)
                                    progressDialog.show();

                                // The picked item is matched back to an activity by comparing its
                                // title with each entry's translated f_title; if two entries share
                                // a translated title, each match starts its own request.
                                for (Iterator<String> iter = finalActivities.keys(); iter.hasNext(); ) {
                                    String key = iter.next();
                                    try {
                                        Object value = finalActivities.get(key);
                                        if (value instanceof JSONObject) {

                                            if (item.getTitle().toString().equals(Language.getInstance().translate(finalActivities.getJSONObject(key).getString("f_title")))) {

                                                Long tsLong = System.currentTimeMillis() / 1000;
                                                if (!Utils.isDeviceConnected() && progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }

                                                startStopButtonClicked = "start";
                                                ApiWorkorder.startWorkorder(WorkordersAdapter.this, workorder.getFCode(), tsLong.intValue(), String.valueOf(finalActivities.getJSONObject(key).getString("fc_action_priority_value")));
                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });
                        // One list item per object-valued entry, in the order keys() returns, each
                        // with the same dot icon; entries that are not objects are skipped here
                        // and in the click match.
                        for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            Object value = object.get(key);

                            if (value instanceof JSONObject) {
                                builder.addItem(
                                        0,
                                        Language.getInstance().translate(object.getJSONObject(key).getString("f_title")),
                                        ContextCompat.getDrawable(mContext, R.drawable.ic_fiber_manual_record_black_24dp));
                            }
                        }

                        builder.setMode(BottomSheetBuilder.MODE_LIST).createDialog().show();


                    } catch (Exception e) {
                        // Any failure while building the sheet is only printed, so no sheet
                        // appears.
                        e.printStackTrace();
                    }
                }

            });

        }

        // For an unlocked workorder this button requests a lock; for a locked one it sends local
        // changes: an offline-saved record is created anew, an edited record is updated, and an
        // untouched one is unlocked after queueing any stored PDFs.
        holder.lockUnlock.setOnClickListener(v -> {


            holder.swipeLayout.close();

            if (workorder.isUnlocked()) {

                currentWorkorder = workorder;
                Session.setSelectedOptionsWorkorder(currentWorkorder);
                eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                // Locking needs a connection; offline it only warns.
                if (Utils.isDeviceConnected()) {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    ApiWorkorder.lockWorkorder(this, workorder);
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toasty.warning(mContext, Language.getInstance().translate("No internet connection"), Toast.LENGTH_LONG, false).show();
                }
            } else {

                currentWorkorder = workorder;
                if (Utils.isDeviceConnected()) {

                    if (progressDialog != null)
                        progressDialog.show();

                    // An offline-saved record is posted as a new workorder with f_code set to 0
                    // under a 'workorder' key; on success its local record is dropped and both
                    // lists are told to reload.
                    if (LockedWorkorder.isSavedOffline(currentWorkorder.getFCode())) {
                        try {
                            JSONObject updatedWorkorderJSON = new JSONObject(LockedWorkorder.get(currentWorkorder.getFCode()).getUpdatedJSON());
                            updatedWorkorderJSON.put("f_code", 0);

                            JSONObject obj = new JSONObject();
                            obj.put("workorder", updatedWorkorderJSON);

                            ApiWorkorder.createWorkorder(new NewUpdateObjectContract() {
                                @Override
                                public void onSuccessCreate() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    LockedWorkorder.unlock(currentWorkorder.getFCode());
                                    EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
                                    EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));
                                }

                                @Override
                                public void onSuccessCreate(HashMap<String, Object> updatedData) {

                                }

                                @Override
                                public void onFailureCreate(FailureResult failureResult) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
                                }

                                @Override
                                public void onSuccessUpdate(Integer idObjectUpdated) {

                                }

                                @Override
                                public void onFailureUpdate(FailureResult failureResult) {

                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Toasty.error(mContext, throwable.getMessage(), Toast.LENGTH_LONG, false).show();
                                }
                            }, obj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        LockedWorkorder lw = LockedWorkorder.get(workorder.getFCode());

                        // With no local record there is nothing to send, so the progress dialog is
                        // only dismissed.
                        if (lw != null) {
                            if (lw.isUpdated()) {
                                eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                                try {
                                    // onSuccessUpdate or onFailureUpdate of this adapter finishes
                                    // this flow.
                                    ApiWorkorder.updateWorkorder(this, workorder.getFCode(), lw.getUpdatedJSONForUpdateApi());

                                } catch (JSONException e) {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    e.printStackTrace();
                                }
                            } else {
                                // Files kept in a directory named by the workorder code under app
                                // storage are queued for upload before unlocking.
                                File dir = new File(mContext.getFilesDir(), workorder.getFCode().toString());

                                if (dir.isDirectory() && dir.listFiles().length > 0) {
                                    ApiForm.UploadPDFQueue(dir, "", workorder.getFCode().toString());
                                }

                                eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                                // onSuccessUnlockWorkorder or onFailureUnlockWorkorder of this
                                // adapter finishes this flow.
                                ApiWorkorder.unlockWorkorder(this, workorder.getFCode());
                            }
                        } else if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Toasty.warning(mContext, Language.getInstance().translate("No internet connection"), Toast.LENGTH_LONG, false).show();
                }
            }


        });

        // Effectively final copy of the local copy for the lambda below.
        Workorder finalCWorkorder = cWorkorder;
        // If the local copy is locked read-only, the button drops the local record and reloads;
        // otherwise a read-only workorder is locked on the server when online.
        holder.lockReadonly.setOnClickListener(v -> {
            holder.swipeLayout.close();
            if (finalCWorkorder != null && finalCWorkorder.isLockedReadonly()) {
                LockedWorkorder.unlock(workorder.getFCode());
                EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
                EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));
            } else if (workorder.isReadOnly()) {
                currentWorkorder = workorder;
                Session.setSelectedOptionsWorkorder(currentWorkorder);
                eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                if (Utils.isDeviceConnected()) {
                    if (progressDialog != null) {
                        progressDialog.show();
                    }
                    ApiWorkorder.lockWorkorder(this, workorder);
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toasty.warning(mContext, Language.getInstance().translate("No internet connection"), Toast.LENGTH_LONG, false).show();
                }
            }

        });

        // Without a local record the allowed exit phases are fetched and onSuccessGetPhases builds
        // the dialog; with one, the choices come from the offline PHASES JSON and the record's
        // wf_exit list.
        holder.phases.setOnClickListener(view -> {

            LockedWorkorder lockedWorkorder = LockedWorkorder.get(workorder.getFCode());

            if (lockedWorkorder == null) {

                if (progressDialog != null)
                    progressDialog.show();

                currentWorkorder = workorder;
                ApiWorkorder.getExitPhases(this, String.valueOf(workorder.getFCode()));

            } else {

                currentWorkorder = workorder;
                Realm realm = Realm.getDefaultInstance();

                try {
                    List<FormOption> f_wf_options = new ArrayList<>();
                    List<FormOption> options = new ArrayList<>();
                    int fTypeId = 0;

                    if (currentWorkorder != null) {
                        fTypeId = currentWorkorder.getFTypeId();
                    }

                    OfflineJSON offlineJSON = OfflineJSON.getByType(realm, OfflineJSONType.PHASES);

                    JSONObject wfMap;

                    try {
                        // Finds the workflow key for this type in wfMap.WORKORDERS, then reads the
                        // phase list under that key in wfList.WORKORDERS; a type 7 mapped to key 3
                        // reads wfList.WORKORDERS["3"].
                        wfMap = new JSONObject(offlineJSON.getJson()).getJSONObject("result").getJSONObject("wfMap").getJSONObject("WORKORDERS");

                        if (currentWorkorder != null) {
                            fTypeId = currentWorkorder.getFTypeId();
                        }
                        JSONArray array = new JSONObject(offlineJSON.getJson()).getJSONObject("result").getJSONObject("wfList").getJSONObject("WORKORDERS").getJSONArray(String.valueOf(wfMap.get(String.valueOf(fTypeId))));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject val = array.getJSONObject(i);
                            options.add(new FormOption(val.getInt("f_number"), val.getString("f_name"), false));
                        }
                    } catch (JSONException je) {
                        // Any missing key or malformed entry ends the handler with no dialog.
                        je.printStackTrace();
                        realm.close();
                        return;
                    }

                    JSONObject jsonObject = new JSONObject(lockedWorkorder.getObjJSON());

                    String currentOption = "";

                    for (FormOption s : options) {

                        // A phase is kept when it is active, listed in the record's wf_exit, or
                        // equal to the current phase of the possibly updated local copy or of the
                        // stored workorder JSON.
                        if (s.isActive() || Utils.JSONArrayContains(jsonObject.getJSONArray("wf_exit"), String.valueOf(s.getValue())) || LockedWorkorder.getMaybeUpdatedWorkorder(currentWorkorder.getFCode()).getFPhaseId().toString().equals(s.getValue().toString()) || jsonObject.getJSONObject("workorder").get("f_phase_id").toString().equals(s.getValue().toString())) {
                            f_wf_options.add(s);
                            phasesMap.put(s.getLabel(), Integer.valueOf(String.valueOf(s.getValue())));
                            // The phase matching the local copy's current phase becomes the
                            // preselected label.
                            if (LockedWorkorder.getMaybeUpdatedWorkorder(currentWorkorder.getFCode()).getFPhaseId().toString().equals(s.getValue().toString())) {
                                currentOption = s.getLabel();
                            }

                        }
                    }

                    FormField f_field = new FormField();
                    f_field.setfOptions(f_wf_options);

                    JSONArray exitPhases = jsonObject.getJSONArray("wf_exit");

                    List<Integer> phases = new ArrayList<>();
                    if (exitPhases != null) {
                        int len = exitPhases.length();
                        for (int i = 0; i < len; i++) {
                            phases.add(exitPhases.getInt(i));
                        }
                    }

                    AlertDialog.Builder dialogSelect = new AlertDialog.Builder(this.mContext);
                    // Title and field name are passed empty; the current label preselects its
                    // item.
                    initSelectFormFieldData(dialogSelect, "", f_wf_options, "", currentOption);

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    realm.close();
                }

            }


        });

        // Opens the PDF screen only when the cached template html_template_ + type + type id +
        // .html exists, so type "WO" with id 4 needs html_template_WO4.html; an unlocked workorder
        // is locked first and the screen is told to unlock it afterwards.
        holder.exportPdf.setOnClickListener(view -> {

            currentWorkorder = workorder;
            Session.setSelectedOptionsWorkorder(currentWorkorder);
            if (workorder.isLockedByMe()) {
                String cacheFileName = ApplicationController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/" + "html_template_" + workorder.getFType() + workorder.getFTypeId() + ".html";

                File file = new File(cacheFileName);

                // With no template, the click does nothing more.
                if (!file.exists())
                    return;

                openPdfActivity(false);

            } else if (workorder.isUnlocked()) {

                if (progressDialog != null)
                    progressDialog.show();

                // After a successful lock the adapter's own success path runs first, so the local
                // record and events match a normal open before the PDF screen starts.
                ApiWorkorder.lockWorkorder(new WorkorderContract() {
                    @Override
                    public void onSuccessGetWorkorder(WorkorderFormResultContent workorderFormResultContent) {

                        if (progressDialog != null)
                            progressDialog.dismiss();

                        eventType = MessageEventType.LOCKED_WORKODER_CHANGED;

                        WorkordersAdapter.this.onSuccessGetWorkorder(workorderFormResultContent);

                        String cacheFileName = ApplicationController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/" + "html_template_" + workorder.getFType() + workorder.getFTypeId() + ".html";

                        File file = new File(cacheFileName);

                        if (!file.exists())
                            return;

                        openPdfActivity(true);
                    }

                    @Override
                    public void onFailureGetWorkorder(FailureResult failureResult) {

                        // The warning shows only when a progress dialog exists.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
                        }

                    }

                    @Override
                    public void onError(Throwable throwable) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            Toasty.error(mContext, throwable.getMessage(), Toast.LENGTH_LONG, false).show();
                        }
                    }
                }, workorder);

            }
        });

        // Text fields are cleared and shown before the masks fill them, so a field with no mask
        // stays empty.
        holder.tvDateNoLock.setText(null);
        holder.tvType.setText(null);
        holder.tvCategory.setText(null);
        holder.tvTitle.setText(null);
        holder.tvPhase.setText(null);

        holder.tvType.setVisibility(View.VISIBLE);
        holder.tvDateNoLock.setVisibility(View.VISIBLE);
        holder.tvCategory.setVisibility(View.VISIBLE);
        holder.tvPhase.setVisibility(View.VISIBLE);


        try {
            // Each mask's order number picks the field: 1 type, 2 date, 3 title, 4 category, 5
            // phase; other orders and masks without one are ignored, and the mask's bind key
            // selects the value from the workorder's layout fields.
            for (LayoutMask mask : Session.getActiveModule().getLayoutMask().values()) {

                if (mask.getF_order() != null) {
                    switch (mask.getF_order()) {
                        case 1:
                            renderTextView(holder.tvType, workorder.getfLayoutMaskFields().get(mask.getF_bind()), mask);
                            holder.tvType.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            renderTextView(holder.tvDateNoLock, workorder.getfLayoutMaskFields().get(mask.getF_bind()), mask);
                            holder.tvDateNoLock.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            renderTextView(holder.tvTitle, workorder.getfLayoutMaskFields().get(mask.getF_bind()), mask);
                            holder.tvTitle.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            renderTextView(holder.tvCategory, workorder.getfLayoutMaskFields().get(mask.getF_bind()), mask);
                            holder.tvCategory.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            renderTextView(holder.tvPhase, workorder.getfLayoutMaskFields().get(mask.getF_bind()), mask);
                            holder.tvPhase.setVisibility(View.VISIBLE);
                            break;
                    }

                }
            }
        } catch (Exception e) {
            // Any error, such as a missing active module, is logged and the masks after it are
            // skipped.
            Utils.logException(e);
        }
        // Restores the value saved before the mask loop.
        currentWorkorder = previousCurrentWorkorder;


        // Undo appears for an edited local record of a workorder locked by me; the phase action is
        // hidden only when that record has already changed phase.
        if (workorder.isLockedByMe()) {
            LockedWorkorder workorder1 = LockedWorkorder.get(workorder.getFCode());
            if (workorder1 != null) {
                if (workorder1.isUpdated()) {
                    holder.undo.setVisibility(View.VISIBLE);
                    holder.undo.setOnClickListener(v -> {

                        currentWorkorder = workorder;
                        // Drops the local edits, redraws this row at the position captured at bind
                        // time and tells listeners the locked workorder changed.
                        LockedWorkorder.undo(workorder.getFCode());

                        try {
                            notifyItemChanged(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                        EventBus.getDefault().post(new MessageEvent(eventType));
                        Log.d("FirebaseMessaging", "Workorder adapter event 826: ");
                    });
                }
                if (!workorder1.hasChangedPhase())
                    holder.phases.setVisibility(View.VISIBLE);
            } else {
                holder.phases.setVisibility(View.VISIBLE);
            }
        } else {
            holder.phases.setVisibility(View.VISIBLE);
        }

        // Backend and list API flags can hide REC/STOP; the backend flag still leaves it on a
        // recording row.
        if(Utils.hideRecAndStopFromBackend && !workorder.isWorking()) {
            holder.recStop.setVisibility(View.GONE);
        }

        if(Utils.hideRecAndStopFromWorkordersApi) {
            holder.recStop.setVisibility(View.GONE);
        }

        // When only one recording may run and one already does, every other row gets a grey,
        // disabled button.
        if(Utils.isRecAlreadyStarted() && Utils.allowOnlyOneRec && !workorder.isWorking()) {
            holder.recStop.setBackgroundColor(ContextCompat.getColor(mContext, R.color.backgroundGray));
            holder.recStop.setEnabled(false);
        }


        // A click queued by clickItemInPosition fires once this row is bound, then the queue is
        // reset.
        if(itemToClick == position) {
            itemToClick = -1;
            holder.rowLayout.performClick();
            Log.d("FirebaseMessaging", "Clicked on position "+position);
        }

    }

    @Override
    public long getItemId(int position) {
        // The workorder code, widened to long, serves as the item id.
        return (long) workorderList.get(position).getFCode();
    }

    /**
     * Fills a single-choice dialog with the option labels, preselects the one equal to
     * currentOption and calls changePhase with the picked label if it differs; labels [A, B] with
     * current B preselect index 1, and picking A calls changePhase("A").
     */
    public void initSelectFormFieldData(AlertDialog.Builder dialogSelect, String fieldTitle, List<FormOption> f_options, String fieldName, String currentOption) {

        String[] items = {};

        // With no options the dialog gets a title and no items, and an empty display value is
        // stored under fieldName.
        if (f_options.isEmpty()) {
            dialogSelect.setTitle(Language.getInstance().translate("Change phase name"));
            Session.getCurrentFormDisplayValues().put(fieldName, "");
        } else {
            items = new String[f_options.size()];
            Object[] vals = new String[f_options.size()];
            for (int i = 0; i < f_options.size(); i++) {
                items[i] = f_options.get(i).getLabel();
                vals[i] = f_options.get(i).getValue() + "";
            }
        }

        // -1 means nothing is preselected, as when currentOption is empty or matches no label.
        int checkedItem = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(currentOption)) {
                checkedItem = i;
                break;
            }
        }

        int finalCheckedItem1 = checkedItem;
        String[] finalItems1 = items;

        dialogSelect.setSingleChoiceItems(items, checkedItem, (dialog, which) -> {
            dialog.dismiss();

            // Picking the preselected item again only closes the dialog.
            if (finalCheckedItem1 != which) {
                changePhase(String.valueOf(finalItems1[which]));
            }
        });
        dialogSelect.show();
    }

    /**
     * Sends currentWorkorder, so callers set it first; shouldUnlock is true only from the export
     * path that locked the workorder itself.
     */
    final void openPdfActivity(boolean shouldUnlock) {
        Intent intent = new Intent(mContext, PdfActivity.class);
        intent.putExtra("workorder", currentWorkorder);
        intent.putExtra("shouldUnlock", shouldUnlock);
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return workorderList.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }


    @Override
    public void onSuccessCreate(HashMap<String, Object> updatedData) {
    }

    /**
     * Stores a position to click; nothing happens until that position is next bound.
     */
    public void clickItemInPosition(int itemToClick) {
        this.itemToClick = itemToClick;
        Log.d("FirebaseMessaging", "clickItemInPosition "+ itemToClick);
    }

    /**
     * Shared end of a successful lock or open: redraw at the same scroll, mark the session's
     * workorder and the current one with lock 2 unless current is locked read-only, post eventType
     * carrying the workorder, then clear the selection, close the open row and reload the locked
     * list.
     */
    @Override
    public void onSuccessGetWorkorder(WorkorderFormResultContent resultContent) {

        if (progressDialog != null)
            progressDialog.dismiss();

        try {
            // Reading the first visible position before notifyDataSetChanged and scrolling back to
            // it keeps the list in place during the redraw.
            int position = helper.findFirstVisibleItemPosition();
            notifyDataSetChanged();
            recyclerView.scrollToPosition(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The session selection must be set before the request; it is put in the event below and
        // then cleared.
        Workorder workorder = Session.getSelectedOptionsWorkorder();

        if (!currentWorkorder.isLockedReadonly()) {
            workorder.setLock(2);
            LockedWorkorder.lock(workorder);
            currentWorkorder.setLock(2);
        }

        MessageEvent event = new MessageEvent(eventType);
        event.getExtraData().put("workorder", workorder);
        // A null result comes from openWorkorder's local-record path, where no lock request was
        // made.
        event.getExtraData().put("was_already_locked", resultContent == null);

        Session.setSelectedOptionsWorkorder(null);
        EventBus.getDefault().post(event);
        Log.d("FirebaseMessaging", "Workorder adapter event 1082: ");

        closeLastSwipe();


        EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
    }

    @Override
    public void onFailureGetWorkorder(FailureResult failureResult) {
        if (progressDialog != null)
            progressDialog.dismiss();
        // A failure with status code 409 sets the current workorder's lock to 1 before the list is
        // redrawn.
        if (failureResult.getStatusCode() == 409) {
            currentWorkorder.setLock(1);
        }
        EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
        notifyDataSetChanged();
        Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
    }

    /**
     * A non-null recording_from means a start: the local record starts and the row's working time
     * is set in seconds, so 5000 ms gives 5; null means a stop and clears both.
     */
    @Override
    public void onSuccessStartStop(Integer id, Date recording_from) {

        if (progressDialog != null)
            progressDialog.dismiss();

        // Any value other than 'start', including null, stores false.
        if (startStopButtonClicked != null && startStopButtonClicked.equals("start")) {
            ApplicationController.getPreferences().edit().putBoolean(Utils.SHARED_PREF_REC_STARTED, true).apply();
        } else {
            ApplicationController.getPreferences().edit().putBoolean(Utils.SHARED_PREF_REC_STARTED, false).apply();
        }


        // The row is found again by Utils.getIndexOf, written back and redrawn at that index.
        int index = Utils.getIndexOf(workorderList, currentWorkorder);
        if (currentWorkorder != null) {
            if (recording_from != null) {
                LockedWorkorder.start(id, recording_from);
                currentWorkorder.setWorking((int) (Long.valueOf(recording_from.getTime()) / 1000));

            } else {
                LockedWorkorder.stop(id);
                currentWorkorder.setWorking(null);
            }

            workorderList.set(index, currentWorkorder);
            notifyItemChanged(index);

            // Online, the stored eventType is posted; offline, an offline start/stop event carries
            // the workorder instead.
            if (Utils.isDeviceConnected()) {
                EventBus.getDefault().post(new MessageEvent(eventType));
                Log.d("FirebaseMessaging", "Workorder adapter event 1129: ");
            } else
                EventBus.getDefault().post(new MessageEvent(MessageEventType.START_STOP_WORKORDER_OFFLINE, currentWorkorder));

        } else {
            EventBus.getDefault().post(new MessageEvent(eventType));
            Log.d("FirebaseMessaging", "Workorder adapter event 1135: ");
        }
    }

    @Override
    public void onFailureStartStop(FailureResult failureResult) {

        if (progressDialog != null) {
            progressDialog.dismiss();
            // The event and warning are posted only when a progress dialog exists.
            EventBus.getDefault().post(new MessageEvent(eventType));
            Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
        }
    }

    @Override
    public void onSuccessCreate() {

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onFailureCreate(FailureResult failureResult) {

        if (progressDialog != null) {
            progressDialog.dismiss();
            Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
        }

        // With a current workorder, listeners are told it changed and the list is redrawn at the
        // first visible position.
        if (currentWorkorder != null) {
            EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));
            int position = helper.findFirstVisibleItemPosition();
            notifyDataSetChanged();
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onSuccessUpdate(Integer idObjectUpdated) {

        if (progressDialog != null)
            progressDialog.dismiss();

        // Also reached directly from changePhase and lunchScript after a local-only edit, without
        // any request.
        if (currentWorkorder != null) {
            EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));
            int position = helper.findFirstVisibleItemPosition();
            notifyDataSetChanged();
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onFailureUpdate(FailureResult failureResult) {

        if (progressDialog != null)
            progressDialog.dismiss();

        if (currentWorkorder != null) {
            EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));
        } else {
            EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WARE_CHANGED));
        }

        Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
    }

    @Override
    public void onSuccessUnlockWorkorder(Integer workorderId) {

        if (progressDialog != null)
            progressDialog.dismiss();

        // Sets lock to 0 on the current workorder and drops its local record before redrawing at
        // the same scroll.
        currentWorkorder.setLock(0);

        LockedWorkorder.unlock(workorderId);

        EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));

        closeLastSwipe();

        int position = helper.findFirstVisibleItemPosition();
        notifyDataSetChanged();
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onFailureUnlockWorkorder(FailureResult failureResult) {

        if (progressDialog != null) {
            progressDialog.dismiss();
            Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
        }
    }

    @Override
    public void onSuccessUnlockWare(Integer wareId) {

        // The ware callbacks only end the progress dialog and warn on failure.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onFailureUnlockWare(FailureResult failureResult) {

        if (progressDialog != null) {
            progressDialog.dismiss();
            Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
        }
    }


    @Override
    public void onSuccessGetList(WorkordersListContent workorders) {

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onFailureGetList(FailureResult failureResult) {

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Only dismisses and logs; no event or redraw follows.
     */
    @Override
    public void onError(Throwable throwable) {

        if (progressDialog != null)
            progressDialog.dismiss();

        Log.e("API ERROR", String.valueOf(throwable.getMessage()));
    }

    /**
     * Builds phase choices from the offline PHASES JSON for the current workorder's type; the list
     * first gathered from exit phases and from active or current phases is replaced by
     * Utils.getPhasesForSelect, and phasesMap is rebuilt from that final list.
     */
    @Override
    public void onSuccessGetPhases(ExitPhasesResult exitPhasesResult) {

        if (progressDialog != null)
            progressDialog.dismiss();

        Realm realm = Realm.getDefaultInstance();

        try {
            List<FormOption> formOptionList = new ArrayList<>();
            List<FormOption> options = new ArrayList<>();
            int fTypeId = 0;

            OfflineJSON offlineJSON = OfflineJSON.getByType(realm, OfflineJSONType.PHASES);

            if (currentWorkorder != null) {
                fTypeId = currentWorkorder.getFTypeId();
            }

            JSONObject wfMap;

            // The workorder is serialized with Gson so f_phase_id can be read as a JSON value.
            JSONObject currentWorkorderJSON = new JSONObject(new Gson().toJson(currentWorkorder));

            try {
                wfMap = new JSONObject(offlineJSON.getJson()).getJSONObject("result").getJSONObject("wfMap").getJSONObject("WORKORDERS");

                if (currentWorkorder != null) {
                    fTypeId = currentWorkorder.getFTypeId();
                }
                JSONArray array = new JSONObject(offlineJSON.getJson()).getJSONObject("result").getJSONObject("wfList").getJSONObject("WORKORDERS").getJSONArray(String.valueOf(wfMap.get(String.valueOf(fTypeId))));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject val = array.getJSONObject(i);
                    options.add(new FormOption(val.getInt("f_number"), val.getString("f_name"), false));
                    // Keeps a phase whose number is among the server's exit phases; the map key
                    // here is the translated name.
                    for (Integer fNumber : exitPhasesResult.getExitPhases()) {
                        if (fNumber == val.getInt("f_number")) {
                            formOptionList.add(new FormOption(val.getInt("f_number"), val.getString("f_name"), false));
                            phasesMap.put(Language.getInstance().translate(val.getString("f_name")), val.getInt("f_number"));
                            break;
                        }
                    }
                }
            } catch (JSONException je) {
                // A missing key ends the handler with no dialog; Realm is closed here because the
                // return skips the close at the end.
                je.printStackTrace();
                realm.close();
                return;
            }

            String currentOption = "";

            for (FormOption s : options) {
                if (s.isActive() || currentWorkorderJSON.get("f_phase_id").toString().equals(s.getValue().toString())) {
                    // Active or current phases are put at the front.
                    formOptionList.add(0, s);
                    phasesMap.put(s.getLabel(), Integer.valueOf(String.valueOf(s.getValue())));

                    if (currentWorkorderJSON.get("f_phase_id").toString().equals(s.getValue().toString())) {
                        currentOption = s.getLabel();
                    }
                }
            }

            FormField f_field = new FormField();
            f_field.setfOptions(formOptionList);

            // This result replaces the list built above, which now only supplies currentOption.
            formOptionList = Utils.getPhasesForSelect(realm, fTypeId, currentWorkorderJSON.get("f_phase_id").toString(), exitPhasesResult.getExitPhases(), "WORKORDERS", false);

            f_field.setfOptions(formOptionList);
            phasesMap.clear();
            for (FormOption f : formOptionList) {
                phasesMap.put(f.getLabel(), Integer.valueOf(String.valueOf(f.getValue())));
            }

            AlertDialog.Builder dialogSelect = new AlertDialog.Builder(this.mContext);
            initSelectFormFieldData(dialogSelect, "", formOptionList, "", currentOption);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Closed on the normal path and after a JSONException from the outer block.
        realm.close();
    }

    /**
     * Finds the phase number for the picked label, then either locks on the server, writes the
     * phase into the returned JSON and stores it before an update or unlock, or with a local
     * record edits its updated JSON and finishes through onSuccessUpdate.
     */
    private void changePhase(String phase) {
        if (progressDialog != null)
            progressDialog.show();

        // The label must be a key of phasesMap, filled when the dialog was built, since the lookup
        // is unboxed into an int.
        final int newPhaseId = phasesMap.get(phase);
        if (currentWorkorder != null) {

            eventType = MessageEventType.OPEN_WORKORDER;

            Session.setSelectedOptionsWorkorder(currentWorkorder);

            LockedWorkorder workorder = LockedWorkorder.get(currentWorkorder.getFCode());

            if (workorder == null) {

                if (progressDialog != null)
                    progressDialog.show();

                Session.setSelectedOptionsWorkorder(currentWorkorder);

                ApiWorkorder.lockWorkorder(new WorkorderContract() {
                    @Override
                    public void onSuccessGetWorkorder(WorkorderFormResultContent workorderFormResultContent) {

                        LockedWorkorder.lock(currentWorkorder);
                        currentWorkorder.setLock(2);

                        currentWorkorder.setFPhaseId(newPhaseId);
                        LockedWorkorder workorder = LockedWorkorder.get(currentWorkorder.getFCode());

                        // The new phase goes into the server's copy before it is stored, so the
                        // local record holds it.
                        workorderFormResultContent.getWorkorder().put("f_phase_id", newPhaseId);

                        JSONObject previousWorkorderJSON = new JSONObject();
                        JSONObject updatedWorkorderJSON = new JSONObject();

                        try {
                            previousWorkorderJSON = new JSONObject(Utils.reformatTypes(workorderFormResultContent.getWorkorder()));
                            updatedWorkorderJSON = new JSONObject();
                            updatedWorkorderJSON.put("workorder", previousWorkorderJSON);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        LockedWorkorder.update(currentWorkorder.getFCode(), previousWorkorderJSON.toString());

                        // An edited record is sent wrapped under a 'workorder' key; otherwise the
                        // lock is released.
                        if (workorder.isUpdated()) {
                            eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                            ApiWorkorder.updateWorkorder(WorkordersAdapter.this, currentWorkorder.getFCode(), updatedWorkorderJSON.toString());
                        } else {
                            eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                            ApiWorkorder.unlockWorkorder(WorkordersAdapter.this, currentWorkorder.getFCode());
                        }
                    }

                    @Override
                    public void onFailureGetWorkorder(FailureResult failureResult) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            Toasty.error(mContext, throwable.getMessage(), Toast.LENGTH_LONG, false).show();
                        }
                    }
                }, currentWorkorder);


            } else {
                currentWorkorder.setLock(2);
                currentWorkorder.setFPhaseId(newPhaseId);
                JSONObject updatedWorkorderJSON = null;
                try {

                    // A missing or empty updated JSON falls back to the 'workorder' object of the
                    // stored original.
                    if (workorder.getUpdatedJSON() == null || workorder.getUpdatedJSON().equals(""))
                        updatedWorkorderJSON = new JSONObject(workorder.getObjJSON()).getJSONObject("workorder");
                    else
                        updatedWorkorderJSON = new JSONObject(workorder.getUpdatedJSON());

                    updatedWorkorderJSON.put("f_phase_id", newPhaseId);
                    LockedWorkorder.update(currentWorkorder.getFCode(), updatedWorkorderJSON.toString());
                    // Called directly to redraw and post the change event without a network
                    // update.
                    onSuccessUpdate(currentWorkorder.getFCode());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onFailureGetPhases(FailureResult failureResult) {

        if (progressDialog != null)
            progressDialog.dismiss();

        Log.e("API ERROR", failureResult.getMessage());
    }

    /**
     * Unlocked with no local record, or any other case without one, locks on the server and routes
     * the result to this adapter's handlers; with a local record, its stored copy opens at once
     * through onSuccessGetWorkorder(null).
     */
    private void openWorkorder(Workorder workorder, LockedWorkorder lockedWorkorder) {

        Log.d("FirebaseMessaging","openWorkorder " + workorder.getFCode());

        if (workorder.isUnlocked() && lockedWorkorder == null) {
            eventType = MessageEventType.OPEN_WORKORDER;

            Session.setSelectedOptionsWorkorder(workorder);
            currentWorkorder = workorder;
            if (progressDialog != null)
                progressDialog.show();
            ApiWorkorder.lockWorkorder(new WorkorderContract() {
                @Override
                public void onSuccessGetWorkorder(WorkorderFormResultContent workorderFormResultContent) {

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    WorkordersAdapter.this.onSuccessGetWorkorder(workorderFormResultContent);
                }

                @Override
                public void onFailureGetWorkorder(FailureResult failureResult) {

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    WorkordersAdapter.this.onFailureGetWorkorder(failureResult);

                }

                @Override
                public void onError(Throwable throwable) {

                    if (progressDialog != null)
                                    progressDialog.dismiss();


                    // A thrown error becomes a failure with status 500, so it goes through the
                    // same failure path.
                    WorkordersAdapter.this.onFailureGetWorkorder(new FailureResult(throwable.getMessage(), 500));

                }
            }, currentWorkorder);
        } else if (lockedWorkorder != null) {
            eventType = MessageEventType.OPEN_WORKORDER;
            // The local copy, not the list item, becomes the current workorder.
            currentWorkorder = lockedWorkorder.getWorkorder(workorder.getFCode());

            Session.setSelectedOptionsWorkorder(currentWorkorder);
            onSuccessGetWorkorder(null);
        } else {

            eventType = MessageEventType.OPEN_WORKORDER;

            Session.setSelectedOptionsWorkorder(workorder);
            currentWorkorder = workorder;
            if (progressDialog != null)
                progressDialog.show();
            ApiWorkorder.lockWorkorder(new WorkorderContract() {
                @Override
                public void onSuccessGetWorkorder(WorkorderFormResultContent workorderFormResultContent) {

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    WorkordersAdapter.this.onSuccessGetWorkorder(workorderFormResultContent);
                }

                @Override
                public void onFailureGetWorkorder(FailureResult failureResult) {

                    if (progressDialog != null)
                        progressDialog.dismiss();

                    WorkordersAdapter.this.onFailureGetWorkorder(failureResult);

                }

                @Override
                public void onError(Throwable throwable) {

                    if (progressDialog != null)
                        progressDialog.dismiss();


                    WorkordersAdapter.this.onFailureGetWorkorder(new FailureResult(throwable.getMessage(), 500));
                }
            }, currentWorkorder);
        }

    }

    /**
     * Like changePhase, but stores the popup's script_name in the workorder JSON: locks first when
     * there is no local record, else edits the local record and finishes through onSuccessUpdate.
     */
    private void lunchScript(Workorder workorder) {
        HashMap<String, String> data = workorder.getLsPopup();

        // Relies on popup data being present; the row click calls this only after checking it has
        // script_name.
        String script_name = data.get("script_name");

        this.currentWorkorder = workorder;
        if (workorder != null) {

            Session.setSelectedOptionsWorkorder(currentWorkorder);

            LockedWorkorder lockedWorkorder = LockedWorkorder.get(this.currentWorkorder.getFCode());

            if (lockedWorkorder == null) {

                if (progressDialog != null)
                    progressDialog.show();

                ApiWorkorder.lockWorkorder(new WorkorderContract() {
                    @Override
                    public void onSuccessGetWorkorder(WorkorderFormResultContent workorderFormResultContent) {

                        LockedWorkorder.lock(currentWorkorder);
                        currentWorkorder.setLock(2);

                        LockedWorkorder workorder = LockedWorkorder.get(currentWorkorder.getFCode());

                        // script_name goes into the server's copy before it is stored locally.
                        workorderFormResultContent.getWorkorder().put("script_name", script_name);

                        JSONObject previousWorkorderJSON = new JSONObject();
                        JSONObject updatedWorkorderJSON = new JSONObject();

                        try {
                            previousWorkorderJSON = new JSONObject(Utils.reformatTypes(workorderFormResultContent.getWorkorder()));
                            updatedWorkorderJSON = new JSONObject();
                            updatedWorkorderJSON.put("workorder", previousWorkorderJSON);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        LockedWorkorder.update(currentWorkorder.getFCode(), previousWorkorderJSON.toString());

                        if (workorder.isUpdated()) {
                            eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                            ApiWorkorder.updateWorkorder(WorkordersAdapter.this, currentWorkorder.getFCode(), updatedWorkorderJSON.toString());
                        } else {
                            eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                            ApiWorkorder.unlockWorkorder(WorkordersAdapter.this, currentWorkorder.getFCode());
                        }
                    }

                    @Override
                    public void onFailureGetWorkorder(FailureResult failureResult) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            Toasty.warning(mContext, failureResult.getMessage(), Toast.LENGTH_LONG, false).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            Toasty.error(mContext, throwable.getMessage(), Toast.LENGTH_LONG, false).show();
                        }
                    }
                }, currentWorkorder);


            } else {
                this.currentWorkorder.setLock(2);

                JSONObject updatedWorkorderJSON = null;
                try {

                    // A missing or empty updated JSON falls back to the 'workorder' object of the
                    // stored original.
                    if (lockedWorkorder.getUpdatedJSON() == null || lockedWorkorder.getUpdatedJSON().equals(""))
                        updatedWorkorderJSON = new JSONObject(lockedWorkorder.getObjJSON()).getJSONObject("workorder");
                    else
                        updatedWorkorderJSON = new JSONObject(lockedWorkorder.getUpdatedJSON());

                    updatedWorkorderJSON.put("script_name", script_name);
                    LockedWorkorder.update(this.currentWorkorder.getFCode(), updatedWorkorderJSON.toString());
                    onSuccessUpdate(this.currentWorkorder.getFCode());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes the last opened row only when it is open or half open, posted to the view and without
     * animation.
     */
    protected void closeLastSwipe() {
        if (lastOpenedSwipeLayout != null && (lastOpenedSwipeLayout.getOpenStatus().equals(SwipeLayout.Status.Middle) || lastOpenedSwipeLayout.getOpenStatus().equals(SwipeLayout.Status.Open)))
            lastOpenedSwipeLayout.post(() -> lastOpenedSwipeLayout.close(false));
    }


    /**
     * Resets text and color, then formats value by the mask's type, ignoring case; a null type or
     * value leaves the field empty, and colors, labels and icons come from the mask's option maps
     * keyed by value.
     */
    private void renderTextView(IconTextView textView, String value, LayoutMask mask) {
        textView.setText("");
        textView.setTextColor(Color.BLACK);

        if (mask.getF_type() != null && value != null) {
            String f_type = mask.getF_type().toLowerCase();

            switch (f_type) {
                case "string":
                    textView.setText(value + "");
                    break;
                case "translate":
                    // Three-letter colors are normalized before parsing.
                    textView.setTextColor(Color.parseColor(String.valueOf(Utils.normalizeThreeLetterColor(mask.getF_options().getColor().get(value)))));
                    textView.setText(mask.getF_options().getMap().get(value));
                    break;
                case "icon":
                    textView.setTextColor(Color.parseColor(String.valueOf(Utils.normalizeThreeLetterColor(mask.getF_options().getColor().get(value)))));
                    if(mask != null && mask.getF_options() != null && mask.getF_options().getIcon()!=null) {
                        // The icon name gets the solid style and is wrapped in braces, and the
                        // text size is raised to 34.
                        textView.setText("{" + Utils.addSolidStyleToFontawesome(mask.getF_options().getIcon().get(value)) + "}");
                    }
                    textView.setTextSize(34);
                    break;

                case "integer":
                    textView.setText(value + "");
                    break;

                case "phase_summary":
                    if (mask.getF_options() != null && mask.getF_options().getColor() != null) {
                        textView.setTextColor(Color.parseColor(String.valueOf(Utils.normalizeThreeLetterColor(mask.getF_options().getColor().get(value)))));
                    }

                    // Reads currentWorkorder, which onBindViewHolder points at the row being
                    // bound.
                    textView.setText(currentWorkorder.getFPhaseSummaryLabel());
                    break;

                case "currency":
                    // Formats the amount with the session currency symbol.
                    textView.setText(Utils.parseCurrencyWithSymbol(value, Session.getCurrency()));
                    break;

                case "time":
                    textView.setText(Utils.getFormattedTimeFromTimestamp(value));
                    break;

                case "datetime":
                    textView.setText(Utils.getFormattedDateFromTimestamp(value));
                    break;

                case "date":
                    textView.setText(Utils.getFormattedOnlyDateFromTimestamp(value));
                    break;
                default:
                    textView.setText(value + "");
                    break;

            }

            // Translation applies to the final text of every type except icon.
            if (mask.shouldTranslate() && !mask.getF_type().toLowerCase().equals("icon")) {
                textView.setText(Language.getInstance().translate(textView.getText().toString()));
            }
        }
    }


}
