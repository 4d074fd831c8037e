/*
 * Shows one work order or ware as an HTML page in a WebView, fills it with the record's data and
 * any captured signatures, and lets the user share it as a PDF or upload it. onCreate takes the
 * record from the intent and resolves its cached template, and generateTemplateWithMustache loads
 * that template. When the page finishes loading, mustache.js is injected and Mustache.velmenia is
 * called with the record JSON, PDF JSON, a localisation map, the endpoint and a config object.
 * Signatures returned by SignatureViewActivity go into signaturesMap, and each change rebuilds the
 * page and the menu. On destroy, temporary files are deleted and, when asked, the record is
 * unlocked on the server and other screens are told through EventBus.
 */
package com.velmenia.mobile.views.activities.form;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.greysonparrelli.permiso.Permiso;
import com.velmenia.mobile.R;
import com.velmenia.mobile.contract.UnlockContract;
import com.velmenia.mobile.contract.UploadContract;
import com.velmenia.mobile.controller.ApplicationController;
import com.velmenia.mobile.databinding.ActivityPdfBinding;
import com.velmenia.mobile.models.Language;
import com.velmenia.mobile.models.MessageEvent;
import com.velmenia.mobile.models.Ware;
import com.velmenia.mobile.models.Workorder;
import com.velmenia.mobile.models.enums.MessageEventType;
import com.velmenia.mobile.models.realm.LockedWare;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.network.calls.ApiForm;
import com.velmenia.mobile.network.calls.ApiWare;
import com.velmenia.mobile.network.calls.ApiWorkorder;
import com.velmenia.mobile.network.responses.FailureResult;
import com.velmenia.mobile.utils.DeviceUtils;
import com.velmenia.mobile.utils.Logger;
import com.velmenia.mobile.utils.Session;
import com.velmenia.mobile.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PdfActivity extends AppCompatActivity {


    /**
     * These four codes are all handled the same way in onActivityResult, because the signature
     * slot is read from the returned "signature" extra, not from the request code.
     */
    private final static int SIGNATURE_1_REQ = 101;
    private final static int SIGNATURE_2_REQ = 102;
    private final static int SIGNATURE_3_REQ = 103;
    private final static int SIGNATURE_4_REQ = 104;
    private ActivityPdfBinding binding;
    /**
     * Built in onCreate from the cache directory, the record's type and its type id. For example,
     * type "wo" and id 7 give "<cacheDir>/html_template_wo7.html".
     */
    private String templateFilePath;
    /**
     * Only one of workorder and ware drives the screen; when the intent carries a workorder, the
     * ware extra is not read.
     */
    private Workorder workorder;
    private Ware ware;
    private MenuItem signature1, signature2, signature3, signature4;

    /**
     * Maps a slot number (1 to 4) to a one-entry map of signer name to PNG data URI.
     * onActivityResult replaces a slot's whole map, so a slot never holds more than one entry.
     */
    private HashMap<Integer, HashMap<String, String>> signaturesMap = new HashMap<>();

    /**
     * Signature image files returned by SignatureViewActivity; they are deleted in onDestroy.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Created lazily by onLoadResource and dismissed once the JavaScript call returns or page
     * filling fails.
     */
    private ProgressDialog progressDialog;
    /**
     * Last PDF written by doPrintJob, kept only so onDestroy can delete it.
     */
    private File exported;
    /**
     * Read from the intent; when true, onDestroy asks the server to unlock the record.
     */
    private boolean shouldUnlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pdf);

        // Workorder and ware arrive as Serializable extras under fixed keys set by the launching
        // screen.
        workorder = (Workorder) getIntent().getSerializableExtra("workorder");
        // The Boolean extra is unboxed into the primitive field, so the launching intent has to
        // supply "shouldUnlock".
        shouldUnlock = (Boolean) getIntent().getSerializableExtra("shouldUnlock");
        if (workorder != null) {
            // The passed record is swapped for what LockedWorkorder returns for it, so the title,
            // template path and upload code use that copy.
            workorder = LockedWorkorder.getMaybeUpdatedWorkorder(workorder);
            // This path must point to the same file that generateTemplateWithMustache reads with
            // readFileFromPath.
            templateFilePath = ApplicationController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/html_template_" + workorder.getFType() + "" + workorder.getFTypeId() + ".html";
        } else {
            ware = (Ware) getIntent().getSerializableExtra("ware");
            if (ware != null) {
                ware = LockedWare.getMaybeUpdatedWare(ware);
                templateFilePath = ApplicationController.getInstance().getApplicationContext().getCacheDir().getAbsolutePath() + "/html_template_" + ware.getFType() + "" + ware.getFTypeId() + ".html";
            }
        }

        // The toolbar title needs the record fields set above, so it runs after they are read.
        initToolbar();
        generateTemplateWithMustache();
        // Permiso needs the current activity before any permission request from the signature menu
        // or the print action.
        Permiso.getInstance().setActivity(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset after returning from SignatureViewActivity or the share sheet, so later permission
        // requests are tied to this activity.
        Permiso.getInstance().setActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing results to Permiso is what fires the pending callbacks in showSignatureMenu and
        // doPrintJob.
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);

    }


    /**
     * The title becomes the translated "Print PDF" plus " #" and the record code. For example,
     * code 1234 gives "<translated> #1234", and with no record it ends in a bare "#".
     */
    private void initToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        String title = "#";
        if (workorder != null) {
            title += workorder.getFCode();
        } else if (ware != null) {
            title += ware.getFCode();
        }
        getSupportActionBar().setTitle(Language.getInstance().translate("Print PDF") + " " + title);
    }

    /**
     * Runs from onCreate and again after every signature add, change or removal. It reinstalls the
     * WebView clients and reloads the template, so onPageFinished runs again with the current
     * signaturesMap.
     */
    private void generateTemplateWithMustache() {
        try {

            // JavaScript must be on for the injected mustache.js and the Mustache.velmenia call to
            // run.
            binding.webview.getSettings().setJavaScriptEnabled(true);
            binding.webview.getSettings().setUseWideViewPort(true);
            binding.webview.getSettings().setLoadWithOverviewMode(true);
            binding.webview.getSettings().setBuiltInZoomControls(true);
            // The cache is cleared before each load, so every regeneration fetches the page's
            // resources again.
            binding.webview.clearCache(true);

            // Remote WebView debugging is turned on only for debuggable builds on Lollipop and
            // later.
            if (DeviceUtils.isLollipop() && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            binding.webview.setWebChromeClient(new WebChromeClient() {
            });


            binding.webview.setWebViewClient(new WebViewClient() {
                // Parses the API endpoint on each call and compares scheme and host without case.
                // When no outside app can open the URI, the exception is swallowed, but the
                // WebView still does not navigate because true is returned.
                private boolean handleUri(final Uri uri) {
                    Logger.debug("velmenia", "Uri =" + uri);
                    final String host = uri.getHost();
                    final String scheme = uri.getScheme();
                    final Uri base = Uri.parse(Session.getApiEndpoint());

                    // Returning false lets the WebView load navigations on the endpoint host itself;
                    // any other page is handed to an outside app.
                    if (scheme != null && scheme.equalsIgnoreCase(base.getScheme()) && host != null && host.equalsIgnoreCase(base.getHost())) {
                        return false;
                    }
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (Exception ignored) {
                    }
                    return true;
                }


                // Both overloads send the URL to handleUri, so older and newer API levels apply
                // the same rule.
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return handleUri(request.getUrl());
                }

                // API < 24
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handleUri(Uri.parse(url));

                }

                // Fires for every resource the page requests. The null check means only one dialog
                // is ever created in this activity.
                @Override
                public void onLoadResource(WebView view, String url) {
                    // The field is not cleared after dismissal, so later page reloads do not show
                    // a new dialog.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(view.getContext());
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                    }
                }

                // Injects mustache.js, collects the record and PDF JSON, builds the localisation
                // and config objects, and then calls Mustache.velmenia through callJavaScript.
                @Override
                public void onPageFinished(final WebView view, String url) {
                    try {

                        // The script source is Base64 encoded and decoded with atob in the page so
                        // quotes and line breaks in mustache.js cannot break the javascript:
                        // string. This must run before Mustache.velmenia is called below.
                        view.loadUrl("javascript:(function() {var parent = document.getElementsByTagName('head').item(0);var script = document.createElement('script');script.type = 'text/javascript';script.innerHTML = window.atob('" + Base64.encodeToString(Utils.readFileFromAssets(PdfActivity.this, "test/mustache.js").getBytes(), Base64.DEFAULT) + "');parent.appendChild(script)})()");


                        // Either value can stay null, and a null is then written into the
                        // JavaScript call as the literal null.
                        String workorderJSON = null;
                        String PDFJSON = null;


                        if (workorder != null) {
                            // Both JSON strings come from the locally stored lock entry for this
                            // code, not from the intent's object.
                            LockedWorkorder lw = LockedWorkorder.get(workorder.getFCode());
                            // An empty updated JSON means there are no local edits, so the
                            // "workorder" object inside the stored JSON is used instead.
                            if (!lw.getUpdatedJSON().equals("")) {
                                workorderJSON = lw.getUpdatedJSON();//updated workorder
                            } else if (lw.getObjJSON() != null && !lw.getObjJSON().equals("")) {
                                workorderJSON = new JSONObject(lw.getObjJSON()).getJSONObject("workorder").toString(); //normal workorder
                            }
                            // The print layout data is taken from the "workorder_pdf" key of the
                            // same stored JSON.
                            PDFJSON = new JSONObject(LockedWorkorder.get(workorder.getFCode()).getObjJSON()).getJSONObject("workorder_pdf").toString();//fetch pdf json

                        } else if (ware != null) {
                            // For a ware, the "ware" object is read directly whenever there is no
                            // updated JSON, and the layout data comes from "ware_pdf".
                            LockedWare lware = LockedWare.get(ware.getFCode());
                            if (!lware.getUpdatedJSON().equals("")) {
                                workorderJSON = lware.getUpdatedJSON();//updated ware
                            } else {
                                workorderJSON = new JSONObject(lware.getObjJSON()).getJSONObject("ware").toString();
                            }
                            PDFJSON = new JSONObject(LockedWare.get(ware.getFCode()).getObjJSON()).getJSONObject("ware_pdf").toString();//fetch pdf json
                        }


                        // Argument order for Mustache.velmenia: object JSON, PDF JSON,
                        // localisation, endpoint, config. Each entry is appended as raw JavaScript
                        // text, so strings must already be valid literals.
                        ArrayList<Object> params = new ArrayList<>();
                        // Both strings are JSON objects, so they can be pasted into the call text
                        // as object literals.
                        params.add(workorderJSON);
                        params.add(PDFJSON);

                        // The template reads its labels, fonts, signatures and names from this one
                        // object, passed as the third argument.
                        JSONObject localisation = Language.getInstance().getDefaultLanguage();
                        // The font files are read from assets as text and handed to the page under
                        // these keys.
                        localisation.put("open_sans_light", Utils.readFileFromAssets(PdfActivity.this, "fonts/open_sans_light.txt"));
                        localisation.put("open_sans_regular", Utils.readFileFromAssets(PdfActivity.this, "fonts/open_sans_regular.txt"));
                        localisation.put("open_sans_regular", Utils.readFileFromAssets(PdfActivity.this, "fonts/open_sans_regular.txt"));


                        //put empty signatures first
                        for (int index = 1; index < 5; index++) {
                            // Every slot first gets a fixed placeholder image data URI and an
                            // empty name, so the template finds a value for all four slots.
                            localisation.put("signature_" + index, "data:image/gif;base64,R0lGODlhAQABAAD/ACwAAAAAAQABAAACADs=");
                            localisation.put("name_" + index, "");

                        }
                        // Captured signatures then overwrite their slot's placeholder. For
                        // example, with only slot 2 filled, signature_2 and name_2 take the stored
                        // values and slots 1, 3 and 4 keep the placeholders.
                        for (Integer signatureNumber : signaturesMap.keySet()) {
                            for (String name : signaturesMap.get(signatureNumber).keySet()) {
                                localisation.put("signature_" + signatureNumber, signaturesMap.get(signatureNumber).get(name));
                                localisation.put("name_" + signatureNumber, name);

                            }
                        }

                        // Appending a JSONObject writes its toString form, which is a valid object
                        // literal.
                        params.add(localisation);
                        // The endpoint is wrapped in double quotes here so it becomes a JavaScript
                        // string literal.
                        params.add("\"" + Session.getApiEndpoint() + "\"");

                        // Device id, access token and version values reach the page script as the
                        // fifth argument.
                        JSONObject config = new JSONObject();
                        config.put("Device-id", DeviceUtils.getUniqueDeviceId(PdfActivity.this));
                        config.put("VELMENIA-VERSION", "2.0.0");
                        config.put("VELMENIA-TOKEN", Session.getAccessToken());
                        config.put("android-app-version", Session.getVelmeniaVersion());
                        params.add(config);

                        // Produces a call like
                        // Mustache.velmenia({...},{...},{...},"<endpoint>",{...});
                        callJavaScript(binding.webview, "Mustache.velmenia", params);
                        // The base method is called only after the script call has been sent, and
                        // an exception before this point skips it.
                        super.onPageFinished(view, url);
                    } catch (Exception e) {
                        // When filling fails, the dialog is dismissed here because the
                        // evaluateJavascript callback that normally does it never runs.
                        e.printStackTrace();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }
            });
            // The template stays empty when there is no record, and an empty page is loaded.
            String template = "";
            if (workorder != null) {
                template = Utils.readFileFromPath(this, templateFilePath);
            } else if (ware != null) {
                template = Utils.readFileFromPath(this, templateFilePath);
            }
            // Using the endpoint as base URL lets relative links resolve against it, and handleUri
            // then keeps same-host navigations inside the WebView. Every "<body" becomes, for
            // example, "<body class="mobile android">".
            binding.webview.loadDataWithBaseURL(Session.getApiEndpoint(), template.replace("<body", "<body class=" +
                    "\"mobile android\"")// lets the template's scripts detect the platform
                    , "text/html", "UTF-8", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins the parameters with commas into "javascript:name(a,b,...);". For example, params {}
     * and "x" with name M give javascript:M({},"x");.
     */
    private void callJavaScript(WebView webView, String methodName, ArrayList<Object> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:" + methodName);
        builder.append("(");
        // The separator stays empty for the first argument and becomes a comma after it, so the
        // list has no leading comma.
        String separator = "";
        for (Object p : params) {
            builder.append(separator);
            builder.append(p);
            separator = ",";
        }
        builder.append(");");
        String js = builder.toString();
        // the call carries the access token, so only the method name is logged
        Logger.debug("VELMENIA", "callJavaScript: call=" + methodName);

        // The callback gets the script's result, logs it, and closes the loading dialog once the
        // page has been filled.
        webView.evaluateJavascript(js, value -> {
            Logger.debug("VELMENIA", value);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Inflates the menu that holds the print item and adds the signature and upload actions.
     * invalidateOptionsMenu calls after signature changes rebuild it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pdf_activity_menu, menu);

        // Returning true consumes the click, so onOptionsItemSelected is not called for this item.
        MenuItem signatures = menu.add(Language.getInstance().translate("signature"))
                .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_edit_white_24dp))
                .setOnMenuItemClickListener(item -> {
                    showSignatureMenu();
                    return true;
                });

        signatures.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        MenuItem upload = menu.add(Language.getInstance().translate("upload"))
                .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_cloud_upload_white_24dp))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        uploadPDF();
                        // Returning false lets the click reach onOptionsItemSelected, which
                        // matches neither case there and only calls the base method.
                        return false;
                    }
                });
        upload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    /**
     * Lists slots 1 to 4 with item ids equal to their slot number, labelled "Add" or "Edit"
     * depending on whether signaturesMap holds that slot.
     */
    private void showSignatureMenu() {
        BottomSheetBuilder builder = new BottomSheetBuilder(this);
        builder.setMode(BottomSheetBuilder.MODE_LIST); // Optional - Builder
        builder.addTitleItem(Language.getInstance().translate(getResources().getString(R.string.select)));
        builder.addItem(1, signaturesMap.containsKey(1) ? Language.getInstance().translate("Edit signature") + " 1" : Language.getInstance().translate("Add signature") + " 1", R.drawable.ic_edit_black_24dp);
        builder.addItem(2, signaturesMap.containsKey(2) ? Language.getInstance().translate("Edit signature") + " 2" : Language.getInstance().translate("Add signature") + " 2", R.drawable.ic_edit_black_24dp);
        builder.addItem(3, signaturesMap.containsKey(3) ? Language.getInstance().translate("Edit signature") + " 3" : Language.getInstance().translate("Add signature") + " 3", R.drawable.ic_edit_black_24dp);
        builder.addItem(4, signaturesMap.containsKey(4) ? Language.getInstance().translate("Edit signature") + " 4" : Language.getInstance().translate("Add signature") + " 4", R.drawable.ic_edit_black_24dp);

        builder.setItemClickListener(item -> {
            // The choice between new capture and the edit popup is made by matching the translated
            // "Add signature" text in the item title.
            if (item.getTitle().toString().contains(Language.getInstance().translate("Add signature"))) {
                Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
                    @Override
                    public void onPermissionResult(Permiso.ResultSet resultSet) {
                        // Capture opens only when storage permission is granted; when it is
                        // denied, nothing happens.
                        if (resultSet.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Intent intent = new Intent(PdfActivity.this, SignatureViewActivity.class);
                            intent.putExtra("request_name_surname", true);
                            intent.putExtra("signature", item.getItemId());
                            // The item id is passed as the "signature" extra, and
                            // SignatureViewActivity is expected to return it so onActivityResult
                            // can find the slot.
                            startActivityForResult(intent, SIGNATURE_1_REQ);
                        }
                    }

                    @Override
                    public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String... permissions) {
                        // The rationale step goes on at once without showing any explanation to
                        // the user.
                        callback.onRationaleProvided();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                // A filled slot goes to the change or remove popup with its slot number.
                showSecondPopup(item.getItemId());
            }
        });
        builder.setMode(BottomSheetBuilder.MODE_LIST).createDialog().show();
    }

    /**
     * Offers to change or remove one filled slot. The click is told apart by matching the
     * translated "Change" text in the title, not by the item id.
     */
    private void showSecondPopup(int signatureNumber) {
        BottomSheetBuilder builder = new BottomSheetBuilder(this);
        builder.setMode(BottomSheetBuilder.MODE_LIST); // Optional - Builder
        builder.addTitleItem(Language.getInstance().translate("Edit") + " " + Language.getInstance().translate("signature") + " " + signatureNumber);
        builder.addItem(signatureNumber, Language.getInstance().translate("Change") + " " + Language.getInstance().translate("signature") + " " + signatureNumber, R.drawable.ic_edit_black_24dp);
        // The Remove item gets id 1 whatever the slot, so only its title separates it from Change.
        builder.addItem(1, Language.getInstance().translate("Remove") + " " + Language.getInstance().translate("signature") + " " + signatureNumber, R.drawable.ic_delete_black_24dp);


        builder.setItemClickListener(item -> {
            // Change reopens capture for the item's id, which is the slot number, with request
            // code 101, the same value as SIGNATURE_1_REQ.
            if (item.getTitle().toString().contains(Language.getInstance().translate("Change"))) {
                Intent intent = new Intent(PdfActivity.this, SignatureViewActivity.class);
                intent.putExtra("request_name_surname", true);
                intent.putExtra("signature", item.getItemId());
                startActivityForResult(intent, 101);
            } else {
                // Removing a slot rebuilds the page, so that slot falls back to the placeholder,
                // and rebuilds the menu, so its label goes back to "Add".
                signaturesMap.remove(signatureNumber);
                generateTemplateWithMustache();
                invalidateOptionsMenu();
            }

        });
        builder.setMode(BottomSheetBuilder.MODE_LIST).createDialog().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen and print starts the PDF export. The base method still runs after
        // either case.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.print:
                doPrintJob();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for storage permission and goes on when it is granted or on Android 11 and later
     * regardless. Otherwise the activity is closed.
     */
    private void doPrintJob() {

        Permiso.getInstance().requestPermissions(new Permiso.IOnPermissionResult() {
            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {
                // On API level R and later the result of the storage check is ignored, so export
                // still works without that permission.
                if (resultSet.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                    String jobName = getString(R.string.app_name) + " Document";

                    // The PDF is laid out on A4 at 600 dpi with no minimum margins, the same
                    // settings uploadPDF uses.
                    PrintAttributes attributes = new PrintAttributes.Builder()
                            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                            .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                            .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

                    // Output goes into the "pdf" folder of the cache directory under the name
                    // "output_<millis>.pdf".
                    File file = new File(getCacheDir() + "/pdf/");

                    PdfPrint pdfPrint = new PdfPrint(attributes);
                    // PdfPrint renders the WebView's current page through a print adapter and
                    // hands the written file to this callback.
                    pdfPrint.print(file1 -> {
                        exported = file1;
                        // getUriForFile throws if no FileProvider with this authority is declared
                        // for the app. The URI lets the receiving app read the file without direct
                        // storage access.
                        Uri uri = FileProvider.getUriForFile(ApplicationController.getInstance().getApplicationContext(), "com.velmenia.app.fileprovider", file1);
                        final Intent emailIntent = ShareCompat.IntentBuilder.from(PdfActivity.this)
                                .setType("application/pdf")
                                .setStream(uri)
                                .getIntent();

                        try {
                            startActivity(emailIntent);
                        } catch (Exception ignored) {
                        }

                    },
                            DeviceUtils.isLollipop() ? binding.webview.createPrintDocumentAdapter(jobName)
                                    :binding.webview.createPrintDocumentAdapter(),
                            file,
                            "output_" + System.currentTimeMillis() + ".pdf"
                    );

                } else {
                    // Denied permission below Android 11 closes the screen instead of exporting.
                    finish();
                }

            }

            @Override
            public void onRationaleRequested(Permiso.IOnRationaleProvided callback, String... permissions) {
                callback.onRationaleProvided();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Renders the page to a PDF without asking for permission, uploads it as an attachment for the
     * record's code, and closes the screen on every outcome.
     */
    private void uploadPDF() {


        File file = null;
        Integer code = null;
        if (workorder != null) {
            // The output folder is the record code under the app's files directory. The file name
            // is "<type>_<millis>.pdf", built in the print call below.
            file = new File(getFilesDir(), workorder.getFCode().toString());
            code = workorder.getFCode();
        } else {
            file = new File(getFilesDir(), ware.getFCode().toString());
            code = ware.getFCode();
        }

        String jobName = getString(R.string.app_name) + " Document";

        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();


        PdfPrint pdfPrint = new PdfPrint(attributes);
        // A final copy of the code is needed because the lambda cannot capture the reassigned
        // local.
        final Integer codee = code;
        pdfPrint.print(file1 -> {
            // With no connection, the screen closes and the rendered file stays on disk.
            if (Utils.isDeviceConnected()) {


                // The PDF is sent as a multipart part named "file", with the rendered file's own
                // name.
                RequestBody requestFile = RequestBody.create(MediaType.parse("application/pdf"), file1);
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file1.getName(), requestFile);
                // The record code is sent as a string, and the other arguments are fixed for this
                // attachment upload.
                ApiForm.uploadAttach("file", null, "", codee.toString(), filePart, new UploadContract() {
                    @Override
                    public void onUploadSuccess(JSONObject response) {
                        // Only a successful upload deletes the local file before closing.
                        file1.delete();
                        PdfActivity.this.finish();
                    }

                    @Override
                    public void onUploadError(FailureResult result) {
                        // Upload failures and transport errors both close the screen without a
                        // message, and the file is kept.
                        PdfActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        PdfActivity.this.finish();
                    }
                });
            } else {
                finish();
            }
        }, DeviceUtils.isLollipop() ? binding.webview.createPrintDocumentAdapter(jobName): binding.webview.createPrintDocumentAdapter(), file, workorder != null ? workorder.getFType() + "_" + System.currentTimeMillis() + ".pdf" : ware.getFType() + "_" + System.currentTimeMillis() + ".pdf");

    }

    /**
     * Deletes temporary files first and then, if requested, unlocks the record on the server. The
     * unlock callbacks run after this method returns.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The shared PDF is deleted once the screen closes, so any app still reading it may
            // lose access.
            if (exported != null) {
                exported.delete();
            }

            Logger.debug("velmenia", "pdf temp export deleted");
            // Each stored signature path is checked for existence before it is deleted.
            for (String path : paths) {
                if (new File(path).exists()) {
                    new File(path).delete();
                }
            }
            // Unlocking runs whenever the activity is destroyed, so a screen that closes after
            // upload or print also releases the lock.
            if (shouldUnlock) {
                if (workorder != null) {

                    // Only the work order success callback acts; failures and errors leave the
                    // local lock entry as it is.
                    ApiWorkorder.unlockWorkorder(new UnlockContract() {
                        @Override
                        public void onSuccessUnlockWorkorder(Integer code) {
                            // the loading dialog exists only if the page loaded a resource
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // The local lock entry is cleared only after the server confirms the
                            // unlock.
                            LockedWorkorder.unlock(workorder.getFCode());
                            finish();

                            //inform previous activity
                            MessageEvent messageEvent = new MessageEvent(MessageEventType.AFTER_SAVE_WORKORDER);
                            // The first event goes to the screen that opened this one, and the
                            // second makes locked-record lists reload.
                            EventBus.getDefault().post(messageEvent);

                            //inform rv locked fragments!
                            MessageEvent messageEvent2 = new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST);
                            EventBus.getDefault().post(messageEvent2);
                        }

                        @Override
                        public void onFailureUnlockWorkorder(FailureResult failureResult) {

                        }

                        @Override
                        public void onSuccessUnlockWare(Integer code) {

                        }

                        @Override
                        public void onFailureUnlockWare(FailureResult failureResult) {

                        }

                        @Override
                        public void onError(Throwable t) {

                        }
                    }, workorder.getFCode());
                } else if (ware != null) {
                    // The ware path mirrors the work order path and uses the ware events and the
                    // ware unlock callback.
                    ApiWare.unlockWare(new UnlockContract() {
                        @Override
                        public void onSuccessUnlockWorkorder(Integer code) {

                        }

                        @Override
                        public void onFailureUnlockWorkorder(FailureResult failureResult) {

                        }

                        @Override
                        public void onSuccessUnlockWare(Integer code) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // As with work orders, the local ware lock is cleared and the two
                            // events are posted only on server success.
                            LockedWare.unlock(ware.getFCode());
                            finish();

                            //inform previous activity
                            MessageEvent messageEvent = new MessageEvent(MessageEventType.AFTER_SAVE_WARE);
                            EventBus.getDefault().post(messageEvent);

                            //inform rv locked fragments!
                            MessageEvent messageEvent2 = new MessageEvent(MessageEventType.RELOAD_LOCKED_LIST);
                            EventBus.getDefault().post(messageEvent2);
                        }

                        @Override
                        public void onFailureUnlockWare(FailureResult failureResult) {

                        }

                        @Override
                        public void onError(Throwable t) {

                        }
                    }, ware.getFCode());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Only RESULT_OK results are handled; a cancelled capture leaves signaturesMap unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SIGNATURE_1_REQ:
                case SIGNATURE_2_REQ:
                case SIGNATURE_3_REQ:
                case SIGNATURE_4_REQ:
                    // The returned image path is recorded for cleanup even when it is empty, but
                    // only a non-empty path is turned into a signature.
                    String path = data.getStringExtra("bitmap");
                    if (path != null) {
                        paths.add(path);
                    }
                    if (path != null && !path.equals("")) {
                        String signature = getPngToBase64(path).trim();
                        String name = data.getStringExtra("name");
                        HashMap<String, String> map = new HashMap<>();
                        map.put(name, signature);
                        // The slot comes from the returned "signature" extra and defaults to 1. A
                        // new capture replaces any earlier signature and name in that slot.
                        signaturesMap.put(data.getIntExtra("signature", 1), map);


                        // Rebuilding the page puts the new signature in place, and invalidating
                        // the menu switches that slot's label to "Edit".
                        generateTemplateWithMustache();
                        invalidateOptionsMenu();
                    }
                    break;
            }
        }
    }

    /**
     * Decodes the image file and re-encodes it as PNG into a data URI of the form
     * "data:image/png;base64,<encoded bytes>".
     */
    private String getPngToBase64(String path) {
        File file = new File(path);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // Base64.DEFAULT inserts line breaks, and the caller trims only the leading and trailing
        // whitespace.
        return "data:image/png;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
}
