/*
 * Gson model for a wizard response: "current" as an Integer, and "tiles", "wares" and "workorders"
 * as maps from string keys to Tile. Any member absent from the JSON stays null, including tiles,
 * which has no initializer.
 */
package com.velmenia.mobile.network.responses.wizard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.velmenia.mobile.models.Tile;

import java.util.Map;

public class WizardResultContent {
    /**
     * Boxed Integer, so an absent "current" reads as null rather than 0, and unboxing it would
     * then throw.
     */
    @SerializedName("current")
    @Expose
    private Integer current;
    @SerializedName("tiles")
    @Expose
    private Map<String, Tile> tiles;
    @SerializedName("wares")
    @Expose
    private Map<String, Tile> wares = null;
    @SerializedName("workorders")
    @Expose
    private Map<String, Tile> workorders = null;

    public void setCurrent(Integer current) {
        this.current = current;
    }

    public Map<String, Tile> getTiles() {
        return tiles;
    }

    public Integer getCurrent() {
        return current;
    }

    public void setTiles(Map<String, Tile> tiles) {
        this.tiles = tiles;
    }

    public Map<String, Tile> getWares() {
        return wares;
    }

    public void setWares(Map<String, Tile> wares) {
        this.wares = wares;
    }

    public Map<String, Tile> getWorkorders() {
        return workorders;
    }

    public void setWorkorders(Map<String, Tile> workorders) {
        this.workorders = workorders;
    }

}
