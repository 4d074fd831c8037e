/*
 * Downloads a wizard folder's document on a background thread, saves it in the cache directory and
 * reports its local path and MIME type to the contract in onPostExecute. doInBackground makes a
 * synchronous API call, and downloadFile unpacks the JSON reply and saves the base64 content. The
 * MIME type moves from the static field into this task's own field before the task finishes.
 */
package com.velmenia.mobile.utils;

import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.velmenia.mobile.contract.WizardNewContract;
import com.velmenia.mobile.network.Api;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DownloadFileWizardNew  extends AsyncTask<String, Void, String> {

    WizardNewContract activity;
    /**
     * Static and shared by every instance: the MIME type of the document of the last download,
     * reset at the start of each task.
     */
    static String mimeType = "";

    /** MIME type of the document downloaded by this task. */
    private String resultMimeType = "";


    public DownloadFileWizardNew(WizardNewContract activity) {
        this.activity = activity;
    }

    /**
     * Returns "401" for an unauthorised reply. Returns an empty string when the body is missing,
     * is not readable JSON or has no doc. Otherwise returns the path of the saved file. A missing
     * name key leaves the name empty.
     */
    private static String downloadFile(Response<ResponseBody> result, String folder) throws IOException {

        ResponseBody responseBody = result.body();
        String doc = "";
        String name = "";

        if(result.code() == 401)
        {// not authorized
            return "401";
        }
        else
        {
            if(responseBody == null)
                return "";

            try {
                JSONObject json = new JSONObject(responseBody.string());

                if(json.has("name")) {
                    try {
                        name = json.getString("name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(json.has("doc")) {
                    try {
                        doc = json.getString("doc");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }


            String localPath="";
            if(!doc.isEmpty())
            {
                // Takes the MIME type of the document from its file name, since the response
                // content type describes the JSON envelope.
                mimeType = Utils.getMimeType(name);
                if(mimeType == null )
                    mimeType= Utils.getMimeType(name);

                // Writes the base64 doc using the folder and the file name taken from the reply.
                localPath = Utils.saveBase64ToCacheDirectory(doc,folder,responseBody,name);
                return localPath;
            }
            else
                return "";

        }
    }


    @Override
    protected String doInBackground(String... strings) {
        String folder = strings[0];
        String url = "";
        mimeType = "";
        try {

            Call<ResponseBody> call = Api.getApisCheckingIsTest().downloadFileForWizardNew(Session.getAccessToken(),"2.0.0",folder);
            // The call blocks until the reply arrives, which is why it runs in doInBackground. It
            // sends the access token, the version text and the folder.
            Response<ResponseBody> result = call.execute();
            url = downloadFile(result,folder);
            // The value is copied right after the download, so a later task resetting the shared
            // field does not change what this task reports.
            resultMimeType = mimeType;

        } catch (Exception e) {
            // On any failure the contract is told of the error here, yet onPostExecute still
            // reports success with an empty path.
            activity.onError(e);
            Utils.logException(e);
        }
        return url;
    }

    @Override
    protected void onPostExecute(String fileName) {
        activity.onSuccessWizardDownloadFile(fileName,resultMimeType);
    }
}
