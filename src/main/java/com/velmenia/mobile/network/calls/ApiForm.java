/*
 * Uploads attachments to the backend as multipart requests authenticated with the session access
 * token. Two of the methods send one prepared file part plus form fields and report to an
 * UploadContract. A body that parses as JSON goes to onUploadSuccess, an unparsable body or a
 * transport error goes to onError, and an exception thrown while the call is being built goes to
 * onUploadError. UploadPDFQueue instead uploads every file in a directory one after another,
 * reports to no one, and deletes the local files once the last upload has answered.
 */
package com.velmenia.mobile.network.calls;

import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.UploadContract;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.utils.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiForm {

    /**
     * idSelected is sent as the f_mirror field and mirror as the f_bind field. When either is
     * null, null is passed in place of that part.
     */
    public static void uploadAttach(String type, String mirror, String idSelected, String idWorkorder, MultipartBody.Part image, final UploadContract contract) {
        try {
            Api.getApis().uploadFile(
                    Session.getAccessToken(),
                    "2.0.0",
                    image,
                    MultipartBody.Part.createFormData("f_type", type),
                    (idSelected != null) ? MultipartBody.Part.createFormData("f_mirror", idSelected) : null,
                    MultipartBody.Part.createFormData("f_item", idWorkorder + ""),
                    (mirror != null) ? MultipartBody.Part.createFormData("f_bind", mirror) : null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            response -> {
                                try {
                                    // The raw body is nested under the key body, so a server reply
                                    // of {"id":5} reaches the contract as {"body":{"id":5}}. A
                                    // body that is not a JSON object throws here and is reported
                                    // as the translated generic error.
                                    JSONObject jsonResponse = new JSONObject();
                                    jsonResponse.put("body", new JSONObject(response.string()));
                                    contract.onUploadSuccess(jsonResponse);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    contract.onError(new Throwable(Language.getInstance().translate(ApplicationController.getInstance().getString(R.string.generic_error))));
                                }
                            },
                            contract::onError
                    );
        } catch (Exception e) {
            // An exception raised before any request is sent has no HTTP status, so 500 is used as
            // the code.
            contract.onUploadError(new FailureResult(e.getMessage(), 500));
        }
    }

    /**
     * Follows the same flow as uploadAttach but sends no f_item or f_mirror field. Here idSelected
     * is sent as f_bind.
     */
    public static void uploadAttachNoFItemNoFMirror(String type, String idSelected, MultipartBody.Part file, final UploadContract contract) {
        try {
            Api.getApis().uploadFileNoFItemNoFMirror(
                    Session.getAccessToken(),
                    "2.0.0",
                    file,
                    MultipartBody.Part.createFormData("f_type", type),
                    (idSelected != null) ? MultipartBody.Part.createFormData("f_bind", idSelected) : null
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            response -> {
                                try {
                                    JSONObject jsonResponse = new JSONObject();
                                    jsonResponse.put("body", new JSONObject(response.string()));
                                    contract.onUploadSuccess(jsonResponse);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    contract.onError(new Throwable(Language.getInstance().translate(ApplicationController.getInstance().getString(R.string.generic_error))));
                                }
                            },
                            contract::onError
                    );
        } catch (Exception e) {
            contract.onUploadError(new FailureResult(e.getMessage(), 500));
        }
    }

    /**
     * Takes no contract, so the caller learns of neither success nor failure. The session token is
     * read once per file while the calls are built.
     */
    public static void UploadPDFQueue(File attachmentsPdfDir, String idSelected, String idWorkOrder) {
        List<Observable<ResponseBody>> allFileObservable = new ArrayList<>();
        File[] filesToUpload = attachmentsPdfDir.listFiles();
        for (File pdfFile : filesToUpload) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("application/pdf"), pdfFile);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", pdfFile.getName(), requestFile);
            MultipartBody.Part fType = MultipartBody.Part.createFormData("f_type", "file");
            MultipartBody.Part fMirror = MultipartBody.Part.createFormData("f_mirror", idSelected);
            MultipartBody.Part fItem = MultipartBody.Part.createFormData("f_item", idWorkOrder);
            // Building the Observable sends nothing yet; each request runs only when concat
            // subscribes to it.
            Observable<ResponseBody> call = Api.getApis().uploadFile(
                    Session.getAccessToken(),
                    "2.0.0",
                    body,
                    fType,
                    fMirror,
                    fItem,
                    null);
            allFileObservable.add(call);
        }

        // A directory with no files sends nothing. Skipping this case also keeps last() from
        // signalling an error on an empty sequence.
        if (!allFileObservable.isEmpty()) {
            // concat subscribes to the next upload only after the previous one completes, so files
            // go up one at a time in the order listFiles returned them. If one upload fails, the
            // remaining files are not sent, the empty error handler runs, and no file is deleted.
            // last() emits only the final upload's response, so the deletion runs once.
            Observable
                    .concat(allFileObservable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .last()
                    .subscribe(
                            response -> {
                                // Once every upload process is completed, we can delete all the pdfs locally
                                File[] files = filesToUpload;
                                // Only the files that were uploaded are deleted, so files added
                                // during the uploads are kept. The directory itself is removed only
                                // once it is empty.
                                for (File f : files)
                                    f.delete();
                                attachmentsPdfDir.delete();
                            },
                            error -> {
                            }
                    );
        }
    }
}
