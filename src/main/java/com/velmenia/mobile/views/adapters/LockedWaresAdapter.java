/*
 * Builds the ware list from every LockedWare record in the default Realm, sorted by fCode. Each
 * record is resolved to a Ware through LockedWare.getMaybeUpdatedWare, and a search variant keeps
 * only wares whose title or description contains the query, ignoring case. Each load replaces the
 * inherited waresList, notifies the adapter and then closes the Realm it opened. After a
 * successful update the list is reloaded, and when a current ware is set a LOCKED_WARE_CHANGED
 * event is posted and the scroll position is restored.
 */
package com.velmenia.mobile.views.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.realm.LockedWare;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class LockedWaresAdapter extends WaresAdapter
{
    public LockedWaresAdapter(Context mContext, RecyclerView recyclerView)
    {
        super(mContext, new ArrayList<>(), recyclerView);
        loadWare();
    }

    public void newDataSet()
    {
        loadWare();
    }

    public void newDataSet(String searchQuery)
    {
        loadWare(searchQuery);
    }

    private void loadWare()
    {
        // A fresh list is assigned rather than cleared, so a reload never appends to the previous
        // result.
        this.waresList = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        List<LockedWare> lockeddWares = realm.where(LockedWare.class).findAll().sort("fCode");

        for (LockedWare mWare : lockeddWares)
        {
            Ware ware = LockedWare.getMaybeUpdatedWare(mWare.getfCode());
            waresList.add(ware);
        }
        notifyDataSetChanged();
        realm.close();
    }

    private void loadWare(String searchString)
    {
        this.waresList = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        List<LockedWare> lockedWares = realm.where(LockedWare.class).findAll().sort("fCode");

        for (LockedWare mWaru : lockedWares)
        {
            Ware ware = LockedWare.getMaybeUpdatedWare(mWaru.getfCode());
            // With commons-lang, a null title or description never matches, and an empty query
            // matches any non-null text, so an empty search keeps every ware with a title or
            // description.
            if(StringUtils.containsIgnoreCase(ware.getFTitle(), searchString)
                    || StringUtils.containsIgnoreCase(ware.getFDescription(), searchString))
            {
                // The ware added is taken from a second getMaybeUpdatedWare call for the same
                // code, not the object that was tested.
                Ware ware1 = LockedWare.getMaybeUpdatedWare(mWaru.getfCode());
                waresList.add(ware1);
            }
        }

        notifyDataSetChanged();
        realm.close();
    }

    @Override
    public void onSuccessUpdate(Integer waresUpdated)
    {
        progressDialog.dismiss();
        loadWare();
        if(currentWare!=null)
        {
            // The first visible position is read after the reload, and the list is scrolled back
            // to it after the second refresh so the user stays near the same rows.
            int lastVisibleItemPos = helper.findFirstVisibleItemPosition();
            EventBus.getDefault().post(new MessageEvent(MessageEventType.LOCKED_WARE_CHANGED));
            notifyDataSetChanged();
            recyclerView.scrollToPosition(lastVisibleItemPos);
        }
    }
}
