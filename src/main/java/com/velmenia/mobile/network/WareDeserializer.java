package com.velmenia.mobile.network;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velmenia.mobile.models.LayoutMask;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.utils.Session;

import java.lang.reflect.Type;

/**
 * Builds a Ware with plain Gson, then copies each field named in the active module's layout mask
 * into fLayoutMaskFields as a string.
 */
public class WareDeserializer implements JsonDeserializer<Ware> {
  @Override
  public Ware deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
      throws JsonParseException {
    // A fresh Gson without this adapter avoids calling deserialize again recursively.
    Ware ware = new Gson().fromJson(json, Ware.class);
    JsonObject jsonObject = json.getAsJsonObject();
    try {

      // FILL COMMON FIELDS FROM THE ACTIVE MODULE'S LAYOUT MASK
      for (LayoutMask layoutMask : Session.getActiveModule()
          .getLayoutMask().values()) {
        // A missing key returns Java null, not JsonNull, so it is skipped here as well and the
        // loop goes on to the remaining mask fields.
        if (jsonObject.has(layoutMask.getF_bind()) && !(jsonObject.get(
            layoutMask.getF_bind()) instanceof JsonNull)) { // fill common fields
          ware.getfLayoutMaskFields()
              .put(layoutMask.getF_bind(), jsonObject.get(layoutMask.getF_bind()).getAsString());
        }
      }
    } catch (Exception ignored) {
    }
    return ware;
  }
}
