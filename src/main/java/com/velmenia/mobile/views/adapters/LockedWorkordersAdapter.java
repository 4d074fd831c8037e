/*
 * Lists the locked workorders stored in the default Realm, sorted by fCode and resolved through
 * LockedWorkorder.getMaybeUpdatedWorkorder, for the LockedFragment passed in. Each load replaces
 * the list and recounts how many listed workorders LockedWorkorder.isSavedOffline reports. The
 * newDataSet methods then enable the fragment's unlock menu when that count is at least one and
 * disable it otherwise. A successful update reloads the list, posts LOCKED_WORKODER_CHANGED when a
 * current workorder is set, and keeps the scroll position.
 */
package com.velmenia.mobile.views.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;
import com.velmenia.mobile.views.fragments.tab_fragments.workorders.LockedFragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class LockedWorkordersAdapter extends WorkordersAdapter
{
    /**
     * Reset to zero at the start of each load and counted only over the rows that end up in
     * workorderList, so it always matches the shown list.
     */
    private int unlockableCount = 0;
    private LockedFragment lockedFragment;

    public LockedWorkordersAdapter(Context mContext, RecyclerView recyclerView, LockedFragment lockedFragment)
    {
        super(mContext, new ArrayList<Workorder>(), recyclerView);
        this.lockedFragment = lockedFragment;

        loadWorkorders();
    }

    /**
     * The unlock menu state is decided after loading because hasUnlockableWorkorders reads the
     * count that the load just rebuilt.
     */
    public void newDataSet()
    {
       loadWorkorders();
        if(hasUnlockableWorkorders())
        {
            this.lockedFragment.enableUnlockMenu();
        }else
        {
            lockedFragment.disableUnlockMenu();
        }
    }

    public void newDataSet(String searchQuery)
    {

        loadWorkorders(searchQuery);
        if(hasUnlockableWorkorders()){lockedFragment.enableUnlockMenu();}else{lockedFragment.disableUnlockMenu();}
    }

    private void loadWorkorders()
    {
        this.workorderList = new ArrayList<>();
        this.unlockableCount = 0;
        Realm realm = Realm.getDefaultInstance();
        // An exception from the query or from resolving any record is logged, and the list keeps
        // the rows added before it. Counting, notifying and closing the Realm still run
        // afterwards.
        try
        {
            List<LockedWorkorder> lockedWorkorders = realm.where(LockedWorkorder.class).findAll().sort("fCode");
            for (LockedWorkorder lWorkorder : lockedWorkorders)
            {
                Workorder workorder = LockedWorkorder.getMaybeUpdatedWorkorder(lWorkorder.getfCode());

                // The active module's ftype is split on commas and compared by exact string, so
                // with ftype "3,7" a type id of 7 is kept, while with "37" neither 3 nor 7
                // matches.
                if(Arrays.asList(Session.getActiveModule().getFtype().split(",")).contains(workorder.getFTypeId().toString()))
                {
                    workorderList.add(workorder);
                }
            }
        } catch (Exception e)
        {
                Utils.logException(e);
        }
        for (Workorder workorder : workorderList)
        {
            if (LockedWorkorder.isSavedOffline(workorder.getFCode()))
            {
                unlockableCount++;
            }
        }
        // Notification is posted to the RecyclerView's queue, so it runs later on the UI thread,
        // after this method has returned and the Realm is closed.
        recyclerView.post(() -> notifyDataSetChanged());
        realm.close();

    }

    /**
     * Matches title or description ignoring case, as the ware search does. Unlike the unfiltered
     * load, it applies no active-module type check and has no try block.
     */
    private void loadWorkorders(String searchString)
    {
        this.workorderList = new ArrayList<>();
        this.unlockableCount = 0;

        Realm realm = Realm.getDefaultInstance();
        List<LockedWorkorder> lockedWorkorders = realm.where(LockedWorkorder.class).findAll().sort("fCode");

        for (LockedWorkorder mWorkorder : lockedWorkorders)
        {
            Workorder workorder = LockedWorkorder.getMaybeUpdatedWorkorder(mWorkorder.getfCode());
            if(StringUtils.containsIgnoreCase(workorder.getFTitle(), searchString)
                    || StringUtils.containsIgnoreCase(workorder.getFDescription(), searchString))
            {
                Workorder workorder1 = LockedWorkorder.getMaybeUpdatedWorkorder(mWorkorder.getfCode());
                workorderList.add(workorder1);
            }
        }
        for (Workorder workorder : workorderList)
        {
            if (LockedWorkorder.isSavedOffline(workorder.getFCode()))
            {
                unlockableCount++;
            }
        }
        recyclerView.post(() -> notifyDataSetChanged());
        realm.close();

    }

    public boolean hasUnlockableWorkorders()
    {
        // True for a count of one or more. For example, three listed workorders of which one is
        // saved offline give true.
        return unlockableCount>=1;
    }

    @Override
    public void onSuccessUpdate(Integer workordersUpdated)
    {
        progressDialog.dismiss();
        this.loadWorkorders();
        if(currentWorkorder!=null)
        {
            // Here the change event is posted before the first visible position is read, which is
            // the reverse order of the ware adapter.
            EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WORKODER_CHANGED));
            int lastVisibleItemPos = helper.findFirstVisibleItemPosition();
            notifyDataSetChanged();
            recyclerView.scrollToPosition(lastVisibleItemPos);
        }
    }
}
