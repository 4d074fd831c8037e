package com.velmenia.mobile.viewmodel;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.velmenia.mobile.models.realm.TableItem;

/**
 * A section title row ("Selected", "Results (n)") among the table item rows of the pick lists. It
 * is a sticky header, so the title of the section in view stays at the top of the list.
 */
public class TableItemHeaderViewModel extends TableItemViewModel implements StickyHeader {

    private final String header;

    public TableItemHeaderViewModel(TableItem item, String header) {
        super(item);
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
