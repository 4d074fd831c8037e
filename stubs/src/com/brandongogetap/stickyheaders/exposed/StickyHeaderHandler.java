/*
 * Stand-in for the sticky-headers library (not served by the registry): the adapter hands its rows
 * over, so the layout manager can tell the headers (items implementing StickyHeader) from the
 * other rows.
 */
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
