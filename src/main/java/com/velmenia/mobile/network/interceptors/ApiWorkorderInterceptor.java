/*
 * Rewrites workorder-form API responses that Gson cannot map onto WorkorderFormResult. The
 * interceptor reads the whole body and tries a throwaway Gson parse. Only when that parse throws
 * does it walk result.workorder_form with org.json and reshape known fields in place. Icon and
 * color arrays inside icon-typed layout_mask entries become index-keyed objects. Inherit type 30
 * fields get their nested options array lifted into f_options, and inherit types 21 and 14 move a
 * string f_options into pck_search_criteria. A body is always returned, rewritten only when the
 * whole repair succeeded and otherwise unchanged.
 */
package com.velmenia.mobile.network.interceptors;

import com.google.gson.Gson;
import com.velmenia.mobile.network.responses.workorders.WorkorderFormResult;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Utils;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiWorkorderInterceptor implements Interceptor {
    /**
     * Media type set on every rebuilt body, whatever Content-Type the server sent.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared parser used only to test whether the body already fits the model.
     */
    public static final Gson GSON = new Gson();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        ResponseBody responseBody = originalResponse.body();
        // string() reads the entire body into memory and consumes the stream, which is why a fresh
        // body must be built at the end on every path.
        String body = responseBody.string();
        responseBody.close();

        try {
            // The parsed object is discarded; a successful parse just means the body is passed
            // through untouched.
            WorkorderFormResult workorderFormResult = GSON.fromJson(body, WorkorderFormResult.class);
        } catch (Exception e) {
            // Se entro qui c'è da mettere le mani sopra perchè il JSON contiene elementi incomprensibili...
            Utils.logException(e);

            try {
                // A body that is not a JSON object throws here and lands in the outer catch,
                // leaving body as the server sent it.
                JSONObject rootObject = new JSONObject(body);
                if (rootObject.has("result")) {
                    JSONObject resultObject = rootObject.getJSONObject("result");
                    if (resultObject.has("workorder_form")) {
                        JSONArray jsonArray = resultObject.getJSONArray("workorder_form");
                        // Entries that are not objects are skipped; each object entry may carry a
                        // crud part, a form part, or both, and they are handled independently.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Object obj = jsonArray.get(i);
                            if (obj instanceof JSONObject) {
                                if (((JSONObject) obj).has("crud")) {
                                    JSONObject crudObject = ((JSONObject) obj).getJSONObject("crud");
                                    if (crudObject.has("layout_mask")) {
                                        JSONObject layoutObject = crudObject.getJSONObject("layout_mask");
                                        // Each layout_mask key names one field; only object-valued
                                        // entries are inspected, and others are left alone.
                                        Iterator<String> keys = layoutObject.keys();
                                        while (keys.hasNext()) {
                                            String key = keys.next();
                                            Object maskingPropObj = layoutObject.get(key);
                                            if (maskingPropObj instanceof JSONObject) {
                                                JSONObject maskingPropObject = (JSONObject) maskingPropObj;
                                                if (maskingPropObject.has("f_type")) {
                                                    String f_type = maskingPropObject.getString("f_type");
                                                    // Matching is case-insensitive, so "Icon" and "ICON"
                                                    // are treated the same.
                                                    if (f_type != null && f_type.toLowerCase().equals("icon")) {
                                                        if (maskingPropObject.has("f_options") && maskingPropObject.get("f_options") instanceof JSONObject) {
                                                            JSONObject f_options = maskingPropObject.getJSONObject("f_options");
                                                            if (f_options.has("icon") && f_options.get("icon") instanceof JSONArray) {
                                                                JSONArray iconArray = f_options.getJSONArray("icon");
                                                                // Turns the array into an object keyed by index
                                                                // strings, e.g. ["a","b"] becomes {"0":"a","1":"b"};
                                                                // an empty array becomes {}.
                                                                JSONObject iconObject = new JSONObject();
                                                                for (int iconArrIdx = 0; iconArrIdx < iconArray.length(); iconArrIdx++) {
                                                                    iconObject.put(iconArrIdx+"", iconArray.get(iconArrIdx));
                                                                }
                                                                f_options.put("icon", iconObject);
                                                            }

                                                            // Same reshaping as for icon, applied independently,
                                                            // so either, both or neither may be converted.
                                                            if (f_options.has("color") && f_options.get("color") instanceof JSONArray) {
                                                                JSONArray colorArray = f_options.getJSONArray("color");
                                                                JSONObject colorObject = new JSONObject();
                                                                for (int colorArrIdx = 0; colorArrIdx < colorArray.length(); colorArrIdx++) {
                                                                    colorObject.put(colorArrIdx+"", colorArray.get(colorArrIdx));
                                                                }
                                                                f_options.put("color", colorObject);
                                                            }
                                                            // Logs the whole crud object once per matching
                                                            // field, whether or not anything was changed.
                                                            Logger.info("", crudObject.toString());
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }

                                // getJSONArray throws if form is not an array, which aborts the
                                // whole repair and keeps the original body.
                                if (((JSONObject) obj).has("form")) {
                                    JSONArray formArray = ((JSONObject) obj).getJSONArray("form");
                                    for (int formIdx = 0; formIdx < formArray.length(); formIdx++) {
                                        Object workorderForm2Obj = formArray.get(formIdx);
                                        if (workorderForm2Obj instanceof JSONObject) {
                                            JSONObject workorderForm2Object = ((JSONObject) workorderForm2Obj);

                                            // Example:
                                            // {"f_type_inherit":30,"f_options":{"options":[1,2],"multiple":true}}
                                            // becomes
                                            // {"f_type_inherit":30,"f_options":[1,2],"static_pck_multiple":true}.
                                            if (workorderForm2Object.has("f_type_inherit") && workorderForm2Object.getInt("f_type_inherit") == 30) { //check inherit type
                                                if (workorderForm2Object.has("f_options") && workorderForm2Object.get("f_options") instanceof JSONObject) {
                                                    // The nested object is held in a local, so the
                                                    // multiple flag below is still read from it after
                                                    // f_options has been replaced by the array.
                                                    JSONObject f_options = (JSONObject)workorderForm2Object.get("f_options");
                                                    if (f_options.has("options")) {
                                                        Object f_options_array = f_options.get("options");
                                                        if (f_options_array instanceof JSONArray) {
                                                            workorderForm2Object.put("f_options",f_options_array);
                                                        }
                                                    }

                                                    if (f_options.has("multiple")) {
                                                        workorderForm2Object.put("static_pck_multiple",f_options.getBoolean("multiple"));
                                                    }
                                                }
                                            } else if (workorderForm2Object.has("f_type_inherit") && (workorderForm2Object.getInt("f_type_inherit") == 21 || workorderForm2Object.getInt("f_type_inherit") == 14)) { //check inherit type
                                                // For types 21 and 14 a string f_options is moved,
                                                // e.g. "f_options":"abc" becomes
                                                // "pck_search_criteria":"abc"; non-string values
                                                // stay as they are.
                                                if (workorderForm2Object.has("f_options")) {
                                                    Object f_options_object = workorderForm2Object.get("f_options");
                                                    if (f_options_object instanceof String) {
                                                        workorderForm2Object.remove("f_options");
                                                        workorderForm2Object.put("pck_search_criteria", f_options_object);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only if every step above succeeded; any exception before this skips the
                // reassignment.
                body = rootObject.toString();
            } catch (Exception e2) {
                // Repair failures are only logged, and the unmodified body still goes out.
                Utils.logException(e2);
            }
        }

        // Every path ends here with a new body, since the original stream was already consumed at
        // the top.
        return originalResponse.newBuilder().body(ResponseBody.create(JSON, body)).build();
    }
}
