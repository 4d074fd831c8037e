/*
 * Stand-in for the Alien H450 SDK (com.alien.rfid, a device SDK not served by any registry): which
 * tags an inventory reads: those whose EPC begins with the given hex digits (any tag for "").
 */
package com.alien.rfid;

import java.util.Locale;

public class Mask {

    private final String epcPrefix;

    private Mask(String epcPrefix) {
        this.epcPrefix = epcPrefix == null ? "" : epcPrefix.replace(" ", "").toUpperCase(Locale.ROOT);
    }

    public static Mask maskEPC(String epcPrefix) {
        return new Mask(epcPrefix);
    }

    boolean matches(Tag tag) {
        String epc = tag.getEPC() == null ? "" : tag.getEPC().replace(" ", "").toUpperCase(Locale.ROOT);
        return epc.startsWith(epcPrefix);
    }
}
