package com.velmenia.mobile.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmenia.mobile.models.realm.LockedWorkorder;
import com.velmenia.mobile.views.activities.form.PdfActivity;
import com.velmenia.mobile.views.activities.form.SignatureViewActivity;
import com.velmenia.mobile.workorders.ListTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.FileStore;

/**
 * The PDF of a workorder: the record's cached template in the PDF screen's WebView,
 * mustache.js and the record's values handed to the page, signatures added into it (a signer's name
 * required), and the lock
 * given back on closing when the export took it, and the PDF printed (shared) and uploaded.
 * Robolectric's WebView runs no JavaScript: the host's print adapter (PhoneWebView) writes the
 * page's text and the values handed to it.
 */
public class PdfExportTest extends ListTest {

    private File cachedTemplate() {
        return new File(phone.app().getCacheDir(), "html_template_WORKORDERS16.html");
    }

    /** The arguments of the page's last Mustache.velmenia(item, pdf, lang, endpoint, config) call. */
    private JsonArray fillCall(WebView page) {
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertNotNull("nothing was handed to the page", js);
        String prefix = "javascript:Mustache.velmenia(";
        assertTrue(js.substring(0, Math.min(60, js.length())), js.startsWith(prefix) && js.endsWith(");"));
        return JsonParser.parseString("[" + js.substring(prefix.length(), js.length() - 2) + "]").getAsJsonArray();
    }

    @Test
    public void exportOfALockedWorkorderWithASignatureIsPrintedAndUploaded() throws Exception {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-04 clogged");
        phone.swipeAction("Pump P-04 clogged", "lock_unlock");
        assertTrue(phone.screen(), phone.waitFor(() -> LockedWorkorder.get(131) != null && cachedTemplate().exists(), 10000));
        String template = new String(Files.readAllBytes(cachedTemplate().toPath()), StandardCharsets.UTF_8);
        assertEquals(server.store().template("WORKORDERS", 16).trim(), template.trim());

        phone.swipeAction("Pump P-04 clogged", "export_pdf");
        phone.waitForActivity(PdfActivity.class, 5000);
        WebView page = (WebView) phone.find("webview");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        assertTrue(loaded.baseUrl, loaded.baseUrl.startsWith(server.url()));
        assertTrue(loaded.data.contains("<body class=\"mobile android\">") && loaded.data.contains("{{item.f_title}}"));

        // mustache.js goes into the page's head, then the record's values are handed to it
        Matcher script = Pattern.compile("atob\\('([^']*)'\\)").matcher(shadowOf(page).getLastLoadedUrl());
        assertTrue(script.find());
        assertTrue(new String(Base64.getMimeDecoder().decode(script.group(1)), StandardCharsets.UTF_8).contains("Mustache"));
        JsonArray call = fillCall(page);
        assertEquals("Pump P-04 clogged", call.get(0).getAsJsonObject().get("f_title").getAsString());
        assertEquals("Work order report", call.get(1).getAsJsonObject().get("f_report_title").getAsString());
        assertEquals("", call.get(2).getAsJsonObject().get("name_1").getAsString());
        assertTrue(call.get(3).getAsString().startsWith(server.url()));

        // the first signature, with its signer's name
        phone.menu("Signature");
        phone.tap("Add signature 1");
        devices.permissions(true);
        phone.waitForActivity(SignatureViewActivity.class, 5000);
        phone.draw("signaturePad");
        phone.menu("Signing completed");
        assertTrue(phone.screen(), phone.waitFor(() -> phone.has("Ok"), 5000));
        // Ok with the name empty keeps the dialog, its field marked
        phone.tap("Ok");
        assertTrue(phone.screen(), phone.has("Ok") && phone.top() instanceof SignatureViewActivity);
        assertEquals("Mandatory field", String.valueOf(((EditText) phone.find("Name")).getError()));
        phone.type("Name", "Ada Lovelace");
        phone.tap("Ok");
        phone.waitForActivity(PdfActivity.class, 5000);
        JsonObject lang = fillCall(page).get(2).getAsJsonObject();
        assertEquals("Ada Lovelace", lang.get("name_1").getAsString());
        assertTrue(lang.get("signature_1").getAsString().startsWith("data:image/png;base64,"));
        assertEquals("", lang.get("name_2").getAsString());
        assertTrue(lang.get("open_sans_regular").getAsString().startsWith("AAEAAA"));

        // Print: the PDF leaves the app in a share intent
        phone.menu("Print");
        Intent share = phone.external.get(phone.external.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        String printed;
        try (InputStream in = phone.app().getContentResolver().openInputStream(uri)) {
            printed = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        assertTrue(printed.startsWith("%PDF-") && printed.contains("Pump P-04 clogged") && printed.contains("Ada Lovelace"));

        // Upload: the PDF reaches the server as the record's file, and the screen closes
        phone.menu("Upload");
        assertTrue(phone.screen(), phone.waitFor(() -> !server.store().files().forItem(131).isEmpty()
                && !(phone.top() instanceof PdfActivity), 10000));
        FileStore.StoredFile uploaded = server.store().files().forItem(131).get(0);
        assertEquals("file", uploaded.fType);
        String sent = new String(uploaded.bytes, StandardCharsets.ISO_8859_1);
        assertTrue(sent.startsWith("%PDF-") && sent.contains("Pump P-04 clogged") && sent.contains("Ada Lovelace"));
    }

    @Test
    public void exportOfAnUnlockedWorkorderLocksItAndClosingGivesItBack() {
        signIn("alice", "alice123");
        waitForList("rvAll", 10, "Pump P-04 clogged");
        phone.swipeAction("Pump P-04 clogged", "export_pdf");
        phone.waitForActivity(PdfActivity.class, 10000);
        assertEquals(server.store().accountByName("alice").code, server.store().workorders().lockOf(131).user);
        assertNotNull(LockedWorkorder.get(131));

        phone.back();
        assertTrue(phone.screen(), phone.waitFor(() -> server.store().workorders().lockOf(131) == null
                && LockedWorkorder.get(131) == null && phone.has("LOCKED (0)"), 10000));
    }
}
