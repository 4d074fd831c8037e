/*
 * Carries an event of a MessageEventType, optionally tied to a Workorder, plus a free-form map of
 * extra data. Both constructors create an empty HashMap, so getExtraData returns a map ready for
 * puts unless setExtraData has replaced it with null. The one-argument constructor leaves the
 * workorder null.
 */
package com.velmenia.mobile.models;

import com.velmenia.mobile.models.enums.MessageEventType;

import java.util.HashMap;
import java.util.Map;

public class MessageEvent {

    private MessageEventType type;
    private Workorder workorder;
    private Map<String, Object> extraData;

    public MessageEvent(MessageEventType type) {
        extraData = new HashMap<>();
        this.type = type;
    }

    public MessageEvent(MessageEventType type, Workorder workorder) {
        extraData = new HashMap<>();
        this.type = type;
        this.workorder = workorder;
    }

    public MessageEventType getType() {
        return type;
    }

    public void setType(MessageEventType type) {
        this.type = type;
    }

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    public void setExtraData(Map<String, Object> extraData) {
        this.extraData = extraData;
    }

    public Workorder getWorkorder() {
        return workorder;
    }

    public void setWorkorder(Workorder workorder) {
        this.workorder = workorder;
    }

}
