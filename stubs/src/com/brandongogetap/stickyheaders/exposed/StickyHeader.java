/*
 * Stand-in for the sticky-headers library (not served by the registry): marks an item of the
 * adapter's data as a section header that sticks to the top.
 */
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
