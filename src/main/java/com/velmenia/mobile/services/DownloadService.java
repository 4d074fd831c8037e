/*
 * Fetches a stored file on the IntentService worker thread, writes it to the temp folder for its
 * id and opens it in a viewer app. onHandleIntent sets the order: request the file, choose its
 * name, write it while posting percent events, guess the type again if it is still generic, then
 * open it. Toasts, bus events and the viewer launch are all posted through mainHandler so they run
 * on the main thread. A 401 goes to the unauthorized path, and every other failure, from HTTP or
 * from local code, ends in the translated error toast.
 */
package com.velmenia.mobile.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.models.Download;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.network.Api;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Downloads the stored file whose id is the "f_code" extra (GET mobile/storage/get/{id}) into
 * <cache>/temps/<id>/, posts its progress as Download events on the Otto bus (on the main thread,
 * since the cards redraw from them) and opens the file with ACTION_VIEW through the FileProvider.
 */
public class DownloadService extends IntentService {

    /**
     * Handler on the main looper. Every UI-facing step of this worker thread is posted through it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a file id the intent is ignored and nothing is requested.
        if (intent == null || intent.getStringExtra("f_code") == null) return;
        String fCode = intent.getStringExtra("f_code");
        try {
            // execute() blocks this worker thread until the reply arrives, and any I/O error falls
            // through to the catch below.
            Response<ResponseBody> response = Api.getApis().downloadFile(Session.getAccessToken(), "2.0.0", fCode).execute();
            if (!response.isSuccessful() || response.body() == null) {
                // A 401 takes the server's error text to the unauthorized handler. Any other
                // failure, including a success with no body, shows the generic toast.
                if (response.code() == 401) {
                    Utils.sendUnauthorizedMessage(Api.getErrorMessage(response.errorBody(), response.code()));
                } else {
                    showToast(Language.getInstance().translate("toaster.An error occured"));
                }
                return;
            }
            ResponseBody body = response.body();
            // A header such as "application/pdf; charset=x" gives "application/pdf". With no
            // header the type is null, which getFileName and the fallback below both handle.
            String mimeType = body.contentType() != null ? body.contentType().type() + "/" + body.contentType().subtype() : null;
            // The file goes into the folder DeviceUtils gives for this id, under the name
            // getFileName picks.
            File file = new File(DeviceUtils.getFileUploadTempFilePath(fCode), getFileName(response.headers().get("Content-Disposition"), fCode, mimeType));
            writeFile(body, file);
            // A missing or generic type is worked out again from the written file's path, so the
            // viewer gets a usable type.
            if (mimeType == null || mimeType.equals("application/octet-stream")) {
                mimeType = Utils.getMimeType(file.getAbsolutePath());
            }
            openFile(file, mimeType);
        } catch (Exception e) {
            Utils.logException(e);
            showToast(Language.getInstance().translate("toaster.An error occured"));
        }
    }

    /**
     * The name the server gives in Content-Disposition, otherwise the id with the extension of
     * the content type.
     */
    private String getFileName(String contentDisposition, String fCode, String mimeType) {
        // Takes the text after "filename=" up to the next ";" and drops quotes and spaces. For
        // example, 'attachment; filename="a b.pdf"; x=1' gives "a b.pdf".
        if (contentDisposition != null && contentDisposition.contains("filename=")) {
            String name = contentDisposition.substring(contentDisposition.indexOf("filename=") + 9).split(";")[0].replace("\"", "").trim();
            // getName keeps only the last path segment, so "dir/x.pdf" is written as "x.pdf"
            // inside the temp folder.
            if (!name.isEmpty()) return new File(name).getName();
        }
        // An unknown or null type yields no extension, and then the bare id is the name, for
        // example "123" instead of "123.pdf".
        String extension = mimeType != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) : null;
        return extension != null ? fCode + "." + extension : fCode;
    }

    private void writeFile(ResponseBody body, File file) throws Exception {
        // contentLength is -1 when the server sends no length. Percent events are then skipped
        // until the final one.
        long fileSize = body.contentLength();
        byte[] data = new byte[8192];
        long total = 0;
        int lastProgress = -1;
        try (InputStream input = new BufferedInputStream(body.byteStream(), 8192 * 4);
             OutputStream output = new FileOutputStream(file)) {
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                if (fileSize > 0) {
                    // Integer percent computed in long arithmetic. For example, 3 MB read of 12 MB
                    // gives 3*100/12 = 25.
                    int progress = (int) (total * 100 / fileSize);
                    // The last event is the one with progress 100, posted after the file is closed.
                    if (progress != lastProgress && progress < 100) {
                        // An event goes out only when the percent changes, so there are at most
                        // 100 events (0 to 99) during the copy.
                        lastProgress = progress;
                        postProgress(progress, total, fileSize);
                    }
                }
            }
        }
        // With an unknown length, the bytes read are sent as the size, so the card still gets a
        // total.
        postProgress(100, total, fileSize > 0 ? fileSize : total);
    }

    private void postProgress(int progress, long current, long totalSize) {
        // Sizes are sent in whole MiB by integer division, so a file under 1 MiB reports 0 of 0.
        final Download download = new Download(progress, (int) (current / (1024 * 1024)), (int) (totalSize / (1024 * 1024)));
        mainHandler.post(() -> ApplicationController.getBus().post(download));
    }

    private void openFile(File file, String mimeType) {
        mainHandler.post(() -> {
            try {
                // The authority is the package name plus ".fileprovider" and must match a
                // FileProvider whose paths cover the temp folder. Otherwise getUriForFile throws
                // and the catch below shows the toast.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                Intent view = new Intent(Intent.ACTION_VIEW);
                view.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
                // NEW_TASK is required to start an activity from a Service context, and the read
                // grant lets the viewer open the content URI.
                view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(view);
            } catch (Exception e) {
                Utils.logException(e);
                Toast.makeText(ApplicationController.getAppContext(), "No Intent available to handle action", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showToast(String message) {
        mainHandler.post(() -> Toast.makeText(ApplicationController.getAppContext(), message, Toast.LENGTH_LONG).show());
    }
}
