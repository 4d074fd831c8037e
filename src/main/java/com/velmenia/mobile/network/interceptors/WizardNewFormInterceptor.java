/*
 * Repairs wizard-form responses that Gson cannot map onto WizardFormResult. After a failed trial
 * parse, an object-valued result.wf_exit is replaced by an array of its keys read as integers, and
 * the rebuilt JSON goes back as the response body. Otherwise the body passes through unchanged.
 */
package com.velmenia.mobile.network.interceptors;

import com.google.gson.Gson;
import com.velmenia.mobile.network.responses.wizard.WizardFormResult;
import com.velmenia.mobile.utils.Utils;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class WizardNewFormInterceptor implements Interceptor {
    /**
     * Applied to the rebuilt body regardless of the server's own Content-Type.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public final static Gson GSON = new Gson();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        ResponseBody responseBody = originalResponse.body();
        // Reading consumes the stream, so the response is always rebuilt with a new body at the
        // end.
        String body = responseBody.string();
        responseBody.close();

        try {
            WizardFormResult wizardForm = GSON.fromJson(body, WizardFormResult.class);
        } catch (Exception e) {
            // Se entro qui c'è da mettere le mani sopra perchè il JSON contiene elementi incomprensibili...
            Utils.logException(e);

            try {
                JSONObject rootObject = new JSONObject(body);
                if (rootObject.has("result")) {
                    JSONObject resultObject = rootObject.getJSONObject("result");
                    if (resultObject.has("wf_exit")) {
                        Object wfExitObject = resultObject.get("wf_exit");
                        // Only the object form is converted; an array or any other value is left
                        // as is.
                        if (wfExitObject instanceof JSONObject) {
                            JSONObject wfExit = resultObject.getJSONObject("wf_exit");
                            Iterator<String> keys = wfExit.keys();
                            // Values are ignored and only keys survive, e.g.
                            // {"3":{},"7":{},"x":{}} becomes [3,7].
                            JSONArray wfExitArray = new JSONArray();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                wfExit.get(key);
                                try {
                                    // Keys that are not integers make parseInt throw and are
                                    // silently dropped.
                                    wfExitArray.put(Integer.parseInt(key));
                                } catch (Exception e2) {

                                }
                            }
                            resultObject.put("wf_exit", wfExitArray);
                        }
                    }
                }
                // Skipped when anything above throws, so the original body is kept.
                body = rootObject.toString();
            } catch (Exception e2) {
                Utils.logException(e2);
            }
        }

        return originalResponse.newBuilder().body(ResponseBody.create(JSON, body)).build();
    }
}
