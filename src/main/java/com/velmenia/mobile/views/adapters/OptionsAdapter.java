/*
 * Fills a bottom-sheet list with option labels for one workorder or ware and runs the action a row
 * is clicked for. A click maps the label back to an English key, then locks, unlocks, opens,
 * undoes, starts or stops the item. Most actions call ApiWorkorder or ApiWare with the holder as
 * the callback. The contract callbacks dismiss the shared progress dialog, update the local locked
 * store (LockedWorkorder / LockedWare) and post a MessageEvent on EventBus so other screens can
 * refresh. The adapter-wide eventType records which event the pending request should post, and
 * Session carries the selected item from the click to the success callback.
 */
package com.velmenia.mobile.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.NewUpdateObjectContract;
import com.velmenia.mobile.contract.StartStopContract;
import com.velmenia.mobile.contract.UnlockContract;
import com.velmenia.mobile.contract.WareContract;
import com.velmenia.mobile.contract.WorkorderContract;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.enums.OptionMenuType;
import com.velmenia.mobile.models.realm.LockedWare;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.network.calls.ApiWare;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.network.responses.wares.WareFormResultContent;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResultContent;
import com.velmenia.mobile.utils.AppProgressDialog;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.activities.form.WareCensusActivity;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Each instance serves exactly one item, a workorder or a ware chosen by the menu type, and every
 * row acts on that same item.
 */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Only one of currentWorkorder and currentWare is set by the constructor; the other stays
     * null, and onSuccessUpdate and onFailureUpdate rely on that to pick a branch.
     */
    private Workorder currentWorkorder;
    private Ware currentWare;
    private OptionMenuType type;
    private BottomSheetDialogFragment bottomSheetDialogFragment;
    /**
     * One dialog is shared by every holder; it is created in the constructor and never reassigned.
     */
    private AppProgressDialog progressDialog;
    /**
     * Written by the click handler just before a request starts and read by the callbacks when it
     * ends, so the event posted belongs to the most recent click.
     */
    private MessageEventType eventType;

    protected ArrayList<String> options;

    /**
     * currentItem is cast according to type: WORKORDER casts it to Workorder, and every other type
     * casts it to Ware, so a mismatched item throws ClassCastException here.
     */
    public OptionsAdapter(ArrayList<String> options, Context context, OptionMenuType type, Object currentItem, BottomSheetDialogFragment bottomSheetDialogFragment) {
        progressDialog = new AppProgressDialog(context, R.style.CustomProgressDialog);
        this.options = options;
        mContext = context;
        this.type = type;
        if (type.equals(OptionMenuType.WORKORDER)) {
            currentWorkorder = (Workorder) currentItem;
        } else {
            currentWare = (Ware) currentItem;
        }
        this.bottomSheetDialogFragment = bottomSheetDialogFragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // mContext is replaced by the parent's context, which later toasts and the census activity
        // start use.
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        int layout_id = R.layout.options_custom_row;
        View itemView = inflater.inflate(layout_id, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // The holder receives the same list reference as the adapter, so its click lookups see the
        // adapter's current labels.
        viewHolder.options = this.options;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.optionContainer.setText(options.get(position));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * An inner, non-static class, so it reads the adapter's item, dialog and eventType. It
     * implements the API contracts so it can be passed directly as the request callback.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements WareContract,
            NewUpdateObjectContract,
            WorkorderContract,
            StartStopContract,
            UnlockContract {

        private ArrayList<String> options;
        @BindView(R.id.optionContainer)
        TextView optionContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(view -> {
                // The label is read at the holder's current adapter position, not at the position
                // it was bound with.
                String optionString = options.get(getAdapterPosition());
                // ItemDetail passes translated labels: each is mapped back to its English name.
                for (String option : new String[]{"Lock", "Unlock", "Open", "Undo", "Stop", "Start"})
                    if (Language.getInstance().translate(option).equals(optionString)) optionString = option;
                // A label matching none of the cases falls to default, and the only effect is that
                // the sheet is dismissed.
                switch (optionString) {
                    case "Lock":
                        if (type.equals(OptionMenuType.WORKORDER)) {
                            // The selection is stored in Session because onSuccessGetWorkorder
                            // reads the item from there rather than from currentWorkorder.
                            Session.setSelectedOptionsWorkorder(currentWorkorder);
                            eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                            if (Utils.isDeviceConnected()) {
                                if (progressDialog != null)
                                    progressDialog.show();
                                ApiWorkorder.lockWorkorder(ViewHolder.this, currentWorkorder);
                            } else {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                Toasty.warning(mContext, Language.getInstance().translate("No internet connection"), Toast.LENGTH_LONG, false).show();
                            }
                        }
                        // This is a separate if rather than an else, but the type holds only one
                        // value, so at most one branch runs.
                        if (type.equals(OptionMenuType.WARE)) {
                            Session.setSelectedOptionsWare(currentWare);
                            eventType = MessageEventType.LOCKED_WARE_CHANGED;
                            if (Utils.isDeviceConnected()) {
                                if (progressDialog != null)
                                    progressDialog.show();
                                ApiWare.lockWare(ViewHolder.this, currentWare);
                            } else {
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                Toasty.warning(mContext, Language.getInstance().translate("No internet connection"), Toast.LENGTH_LONG, false).show();
                            }
                        }
                        break;
                    case "Unlock":
                        if (type.equals(OptionMenuType.WORKORDER)) {
                            if (Utils.isDeviceConnected()) {
                                if (progressDialog != null)
                                    progressDialog.show();
                                // If the local locked copy has pending edits, its updated JSON is
                                // sent with updateWorkorder, which ends in onSuccessUpdate.
                                // Otherwise a plain unlock is sent, which ends in
                                // onSuccessUnlockWorkorder.
                                LockedWorkorder lockedWorkorder = LockedWorkorder.get(currentWorkorder.getFCode());
                                if (lockedWorkorder.isUpdated()) {
                                    eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                                    ApiWorkorder.updateWorkorder(ViewHolder.this, currentWorkorder.getFCode(), lockedWorkorder.getUpdatedJSON());
                                } else {
                                    eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                                    ApiWorkorder.unlockWorkorder(ViewHolder.this, currentWorkorder.getFCode());
                                }
                            } else {
                                Toasty.warning(mContext, "No internet connection", Toast.LENGTH_LONG, false).show();
                            }
                        } else if (type.equals(OptionMenuType.WARE)) {
                            if (Utils.isDeviceConnected()) {
                                if (progressDialog != null)
                                    progressDialog.show();
                                // Same rule as for workorders: pending edits go through
                                // updateWare, otherwise unlockWare is called.
                                LockedWare lockedWare = LockedWare.get(currentWare.getFCode());
                                if (lockedWare.isUpdated()) {
                                    eventType = MessageEventType.LOCKED_WARE_CHANGED;
                                    ApiWare.updateWare(ViewHolder.this, currentWare.getFCode(), lockedWare.getUpdatedJSON());
                                } else {
                                    eventType = MessageEventType.LOCKED_WARE_CHANGED;
                                    ApiWare.unlockWare(ViewHolder.this, currentWare.getFCode());
                                }
                            } else {
                                Toast.makeText(itemView.getContext(), Language.getInstance().translate("No internet connection"), Toast.LENGTH_LONG).show();
                            }
                        }
                        break;
                    // Open sends no request; it calls the success callback directly with null. The
                    // callback marks the item with lock 2, stores it locally and posts
                    // OPEN_WORKORDER or OPEN_WARE with the item attached.
                    case "Open":
                        if (type.equals(OptionMenuType.WORKORDER)) {
                            eventType = MessageEventType.OPEN_WORKORDER;
                            Session.setSelectedOptionsWorkorder(currentWorkorder);
                            onSuccessGetWorkorder(null);
                        } else if (type.equals(OptionMenuType.WARE)) {
                            eventType = MessageEventType.OPEN_WARE;
                            Session.setSelectedOptionsWare(currentWare);
                            onSuccessGetWare(null);
                        }
                        break;
                    // Undo works only on the local locked copy: no request is sent, no progress
                    // dialog is shown, and a change event is posted immediately.
                    case "Undo":
                        if (type.equals(OptionMenuType.WORKORDER)) {
                            LockedWorkorder.undo(currentWorkorder.getFCode());
                            eventType = MessageEventType.LOCKED_WORKODER_CHANGED;
                            EventBus.getDefault().post(new MessageEvent(eventType));
                        } else {
                            LockedWare.undo(currentWare.getFCode());
                            eventType = MessageEventType.LOCKED_WARE_CHANGED;
                            EventBus.getDefault().post(new MessageEvent(eventType));
                        }
                        break;
                    // Only workorders can be stopped or started; for other types the progress
                    // dialog is shown and no request follows.
                    case "Stop":
                        if (progressDialog != null)
                            progressDialog.show();
                        if (type.equals(OptionMenuType.WORKORDER)) {
                            Session.setSelectedOptionsWorkorder(currentWorkorder);
                            eventType = MessageEventType.START_STOP_WORKORDER;
                            // Unix time in whole seconds: for example, 1234567 ms / 1000 = 1234 s,
                            // which intValue then passes to the API.
                            Long utcSeconds = System.currentTimeMillis() / 1000;
                            // Offline, only the dialog is dismissed; the stop request is still
                            // issued, and its outcome arrives through the start/stop callbacks.
                            if (!Utils.isDeviceConnected() && progressDialog != null)
                                progressDialog.dismiss();
                            ApiWorkorder.stopWorkorder(ViewHolder.this, currentWorkorder.getFCode(), utcSeconds.intValue());
                        }
                        break;
                    case "Start":
                        if (progressDialog != null)
                            progressDialog.show();
                        if (type.equals(OptionMenuType.WORKORDER)) {
                            Session.setSelectedOptionsWorkorder(currentWorkorder);
                            eventType = MessageEventType.START_STOP_WORKORDER;
                            Long utcSeconds = System.currentTimeMillis() / 1000;
                            if (!Utils.isDeviceConnected() && progressDialog != null)
                                progressDialog.dismiss();
                            ApiWorkorder.startWorkorder(ViewHolder.this, currentWorkorder.getFCode(), utcSeconds.intValue(), null);
                        }
                        break;
                    default:
                        break;
                }
                // The sheet is dismissed right after the click for every option, before any
                // asynchronous result arrives. Callbacks therefore depend only on the holder and
                // adapter fields.
                bottomSheetDialogFragment.dismiss();
            });
        }

        /**
         * The response body is ignored. The item comes from Session, which the Lock or Open case
         * must have set, and is marked with lock 2 along with currentWorkorder. It is then stored
         * through LockedWorkorder.lock and posted with eventType under the "workorder" key.
         */
        @Override
        public void onSuccessGetWorkorder(@Nullable WorkorderFormResultContent workorderFormResultContent) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            final Workorder selectedWorkOder = Session.getSelectedOptionsWorkorder();
            selectedWorkOder.setLock(2);
            LockedWorkorder.lock(selectedWorkOder);
            currentWorkorder.setLock(2);
            MessageEvent event = new MessageEvent(eventType);
            event.getExtraData().put("workorder", selectedWorkOder);
            // The selection is cleared before posting, so a later callback without a fresh
            // selection finds null.
            Session.setSelectedOptionsWorkorder(null);
            EventBus.getDefault().post(event);
        }

        /**
         * The event carries no extra data; listeners are only told to refresh, and the server
         * message is shown as a warning.
         */
        @Override
        public void onFailureGetWorkorder(FailureResult result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            EventBus.getDefault().post(new MessageEvent(eventType));
            Toasty.warning(itemView.getContext(), result.getMessage(), Toast.LENGTH_LONG, false).show();
        }

        /**
         * Mirrors onSuccessGetWorkorder for wares: the Session ware and currentWare get lock 2,
         * and the ware is stored locally and sent under the "ware" key.
         */
        @Override
        public void onSuccessGetWare(WareFormResultContent wareFormResultContent) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Ware selectedWare = Session.getSelectedOptionsWare();
            selectedWare.setLock(2);
            currentWare.setLock(2);
            LockedWare.lock(selectedWare);
            MessageEvent event = new MessageEvent(eventType);
            event.getExtraData().put("ware", selectedWare);
            Session.setSelectedOptionsWare(null);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFailureGetWare(FailureResult result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            EventBus.getDefault().post(new MessageEvent(eventType));
            Toasty.warning(itemView.getContext(), result.getMessage(), Toast.LENGTH_LONG, false).show();
        }

        /**
         * The ware is now locked for census by me (lock 4): it is stored locally and the census
         * screen opens on it, as a census started from the ware list does.
         */
        @Override
        public void onSuccessGetWareForCensus(WareFormResultContent wareFormResultContent) {
            if (progressDialog != null)
                progressDialog.dismiss();
            currentWare.setLock(4);
            LockedWare.lock(currentWare);
            // The locked list is asked to reload before the census screen opens on the locally
            // stored ware.
            EventBus.getDefault().post(new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST));
            Intent intent = new Intent(mContext, WareCensusActivity.class);
            intent.putExtra("ware", currentWare);
            mContext.startActivity(intent);
        }

        /**
         * A non-null open time means the workorder was started and is recorded through
         * LockedWorkorder.start; null means it was stopped.
         */
        @Override
        public void onSuccessStartStop(Integer fCode, Date open) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (open != null) {
                LockedWorkorder.start(fCode, open);
            } else {
                LockedWorkorder.stop(fCode);
            }
            EventBus.getDefault().post(new MessageEvent(eventType));
        }

        @Override
        public void onFailureStartStop(FailureResult result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            EventBus.getDefault().post(new MessageEvent(eventType));
            Toasty.warning(itemView.getContext(), result.getMessage(), Toast.LENGTH_LONG, false).show();
        }

        /**
         * Creating is not started from this menu; this overload only dismisses the dialog, and the
         * overload with extra results does nothing.
         */
        @Override
        public void onSuccessCreate() {
            if (progressDialog != null)
                progressDialog.dismiss();
        }

        @Override
        public void onSuccessCreate(HashMap<String, Object> extraResult) {

        }

        /**
         * There is no null check on the dialog here; any exception from the dismiss or the toast
         * is caught and logged instead of reaching the caller.
         */
        @Override
        public void onFailureCreate(FailureResult result) {
            try {
                progressDialog.dismiss();
                Toasty.warning(mContext, result.getMessage(), Toast.LENGTH_LONG, false).show();
            } catch (Exception e) {
                Utils.logException(e);
            }
        }

        /**
         * Reached after Unlock uploaded pending edits: the local locked copy is released and a
         * change event is posted. currentWorkorder decides the branch because the constructor sets
         * only one item.
         */
        @Override
        public void onSuccessUpdate(Integer fCode) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (currentWorkorder != null) {
                LockedWorkorder.unlock(currentWorkorder.getFCode());
                EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));
            } else {
                LockedWare.unlock(currentWare.getFCode());
                EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WARE_CHANGED));
            }
        }

        @Override
        public void onSuccessPutCensus(Response<Object> response) {

        }

        /**
         * The local locked copy is kept, so the edits stay pending. A change event still lets
         * listeners refresh before the warning appears.
         */
        @Override
        public void onFailureUpdate(FailureResult result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (currentWorkorder != null) {
                EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));
            } else {
                EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WARE_CHANGED));
            }
            Toasty.warning(itemView.getContext(), result.getMessage(), Toast.LENGTH_LONG, false).show();
        }

        /**
         * Every step sits inside the dialog null check; the dialog is assigned in the constructor,
         * so in practice the block runs. It sets lock 0, releases the local copy and posts a
         * change event.
         */
        @Override
        public void onSuccessUnlockWorkorder(Integer fcode) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                currentWorkorder.setLock(0);
                LockedWorkorder.unlock(fcode);
                EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));
            }
        }

        @Override
        public void onSuccessUnlockWare(Integer fcode) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Unlike the workorder variant, these steps run whether or not a dialog exists.
            currentWare.setLock(0);
            LockedWare.unlock(fcode);
            EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WARE_CHANGED));
        }

        @Override
        public void onFailureUnlockWorkorder(FailureResult result) {
            try {
                progressDialog.dismiss();
                // Concatenating with "" turns a null message into the text "null" instead of
                // throwing.
                Toast.makeText(itemView.getContext(), "" + result.getMessage(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Utils.logException(e);
            }
        }

        @Override
        public void onFailureUnlockWare(FailureResult result) {
            try {
                progressDialog.dismiss();
                Toasty.warning(mContext, result.getMessage(), Toast.LENGTH_LONG, false).show();
            } catch (Exception e) {
                Utils.logException(e);
            }
        }

        /**
         * Errors only dismiss the dialog and log the message. No event is posted, so listeners are
         * not told the request ended.
         */
        @Override
        public void onError(Throwable e) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Log.e("API ERROR", String.valueOf(e.getMessage()));
        }
    }

}
