/*
 * Deserializes a Workorder with a plain Gson, then copies into its layout-mask map, as strings,
 * every JSON field named by an f_bind of the workorder module's layout mask. The active module is
 * used when it is of workorder type; otherwise Session supplies the module of that type. Any
 * exception is logged, and the partly filled workorder is still returned. With no active module,
 * only the plain Gson result is returned.
 */
package com.velmenia.mobile.network;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.velmenia.mobile.models.LayoutMask;
import com.velmenia.mobile.models.Module;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.ModuleType;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import java.lang.reflect.Type;

public class WorkorderDeserializer implements JsonDeserializer<Workorder> {
  @Override
  public Workorder deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
      throws JsonParseException {
    // A fresh Gson has no custom adapters, so this call never routes back into this deserializer.
    Workorder workorder = new Gson().fromJson(json, Workorder.class);
    JsonObject jsonObject = json.getAsJsonObject();
    try {
      Module activeModule = Session.getActiveModule();
      if(activeModule != null) {
        // For example, if the active module is a ware module, its mask is ignored and the
        // workorder module's mask is read instead.
        if (!activeModule.getInstanceType().equals(ModuleType.WORKORDER.getValue())) {
          activeModule = Session.getModuleByType(ModuleType.WORKORDER);
        }

        for (LayoutMask layoutMask : activeModule
            .getLayoutMask().values()) {
          // A missing key returns null, not JsonNull. Such a key is skipped like a JsonNull
          // value.
          if (jsonObject.get(layoutMask.getF_bind()) != null && !(jsonObject.get(
              layoutMask.getF_bind()) instanceof JsonNull)) { // common fill fields
            // getAsString throws on an object or array value. The catch then ends the loop, and
            // later mask fields stay unfilled.
            workorder.getfLayoutMaskFields()
                .put(layoutMask.getF_bind(), jsonObject.get(layoutMask.getF_bind()).getAsString());
          }
        }
      }
    } catch (Exception e) {
      Utils.logException(e);
    }
    return workorder;
  }
}
