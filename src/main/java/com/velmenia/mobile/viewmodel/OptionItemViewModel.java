/*
 * Wraps a FormOption together with a flag saying whether it is added. Custom serialization writes
 * the default fields first and then the option inside a one-element list, and readObject reads
 * them back in that same order.
 */
package com.velmenia.mobile.viewmodel;

import com.velmenia.mobile.models.FormOption;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OptionItemViewModel implements Serializable {

    private FormOption item;
    private boolean added;

    private JSONObject customFieldsMap;

    public OptionItemViewModel(FormOption item) {
        this.item = item;
        added = false;
    }

    public OptionItemViewModel(FormOption item, boolean added) {
        this(item);
        // Delegating first keeps the one-argument constructor as the single setup path; the added
        // flag set to false there is then overwritten.
        this.added = added;
    }

    public FormOption getItem() {
        return item;
    }

    public boolean isAdded() {
        return added;
    }


    public void setItem(FormOption item) {
        this.item = item;
    }

    // The item is written wrapped in a list after the default fields
    private void writeObject(ObjectOutputStream o) throws IOException {
        o.defaultWriteObject();

        List<FormOption> items = new ArrayList<>();
        items.add(item);

        o.writeObject(items);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream o) throws ClassNotFoundException, IOException {
        o.defaultReadObject();

        List<FormOption> items = (List<FormOption>) o.readObject();

        // The list written by writeObject holds exactly one element, which may be null if the item
        // was null.
        item = items.get(0);
    }
}
