package com.velmenia.mobile.viewmodel;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.velmenia.mobile.models.FormOption;

/**
 * A section title row ("Selected", "Results (n)") among the option rows of the static pick list.
 * It is a sticky header, so the title of the section in view stays at the top of the list.
 */
public class OptionItemHeaderViewModel extends OptionItemViewModel implements StickyHeader {

    private final String header;

    public OptionItemHeaderViewModel(FormOption item, String header) {
        super(item);
        this.header = header;
    }

    public String getHeader() {
        return header;
    }
}
