/*
 * Stand-in for the Alien H450 SDK (com.alien.rfid, a device SDK not served by any registry): one
 * tag the reader saw: its EPC (hex text) and the signal strength it came in with (RSSI, dBm).
 */
package com.alien.rfid;

public class Tag {

    private final String epc;
    private final double rssi;

    public Tag(String epc, double rssi) {
        this.epc = epc;
        this.rssi = rssi;
    }

    public String getEPC() {
        return epc;
    }

    public double getRSSI() {
        return rssi;
    }
}
