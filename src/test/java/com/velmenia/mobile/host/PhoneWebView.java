package com.velmenia.mobile.host;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the WebView's print renderer (Robolectric's WebView runs no JavaScript and gives
 * no print adapter): createPrintDocumentAdapter answers an adapter that lays the page out and
 * writes it as a plain PDF (Helvetica text on pages of the asked media size). A page's content is
 * the text of the page the app loaded, then the values of the arguments of the app's last
 * {@code Mustache.velmenia(item, pdf, lang, endpoint, config)} call: the record, the PDF data, the
 * dictionary with the signer names, the endpoint. Encoded data (data: URLs, base64 fonts) is not
 * text, and config holds the request headers (the session token), not content: they are left out.
 * Registered in robolectric.properties.
 */
@Implements(WebView.class)
public class PhoneWebView extends ShadowWebView {

    private static final int LINES_PER_PAGE = 50;
    private static final int CHARS_PER_LINE = 90;

    @Implementation
    protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
        return new PrintDocumentAdapter() {
            private List<String> lines;
            private float width;
            private float height;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback, Bundle extras) {
                PrintAttributes.MediaSize size = newAttributes.getMediaSize();
                width = size == null ? 595 : Math.round(size.getWidthMils() * 72f / 1000);
                height = size == null ? 842 : Math.round(size.getHeightMils() * 72f / 1000);
                lines = content();
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pageCount(lines)).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {
                try {
                    FileOutputStream out = new FileOutputStream(destination.getFileDescriptor());
                    out.write(pdf(lines, width, height));
                    out.flush();
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.getMessage());
                }
            }
        };
    }

    /** The page's text, then the values handed to the page, as lines no wider than a page. */
    private List<String> content() {
        List<String> text = new ArrayList<>();
        LoadDataWithBaseURL page = getLastLoadDataWithBaseURL();
        String html = page != null ? page.data : getLastLoadData() != null ? getLastLoadData().data : "";
        html = html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", " ")
                .replaceAll("(?i)<(br|/p|/h\\d|/tr|/div|/li|/table)\\b[^>]*>", "\n")
                .replaceAll("<[^>]*>", " ")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&nbsp;", " ").replace("&amp;", "&");
        for (String line : html.split("\n")) {
            add(text, line);
        }
        String js = getLastEvaluatedJavascript();
        int call = js == null ? -1 : js.indexOf("Mustache.velmenia(");
        if (call >= 0) {
            String args = js.substring(call + "Mustache.velmenia(".length(), js.lastIndexOf(')'));
            try {
                JSONArray values = new JSONArray("[" + args + "]");
                for (int i = 0; i < Math.min(4, values.length()); i++) {
                    values(text, "", values.get(i));
                }
            } catch (Exception notJson) {
                // arguments that are no JSON values show nothing
            }
        }
        return text;
    }

    private static void values(List<String> text, String name, Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values(text, name.isEmpty() ? key : name + "." + key, object.get(key));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                values(text, name.isEmpty() ? "" : name + "." + i, ((JSONArray) value).get(i));
            }
        } else if (value != null && value != JSONObject.NULL) {
            String s = value.toString();
            boolean encoded = s.startsWith("data:") || (s.length() > 200 && s.matches("[A-Za-z0-9+/=\\s]+"));
            if (!encoded) {
                add(text, name.isEmpty() ? s : name + ": " + s);
            }
        }
    }

    /** Adds a line, broken into pieces that fit the page's width. */
    private static void add(List<String> text, String line) {
        line = line.replaceAll("\\s+", " ").trim();
        for (int i = 0; i < line.length(); i += CHARS_PER_LINE) {
            text.add(line.substring(i, Math.min(line.length(), i + CHARS_PER_LINE)));
        }
    }

    /** The pages the lines fill, LINES_PER_PAGE to a page; at least one. */
    private static int pageCount(List<String> lines) {
        return Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
    }

    /** A PDF 1.4 file: the lines in Helvetica, LINES_PER_PAGE to a page. */
    static byte[] pdf(List<String> lines, float width, float height) {
        int pages = pageCount(lines);
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder stream = new StringBuilder("BT /F1 11 Tf 14 TL 40 " + (int) (height - 50) + " Td\n");
            for (String line : lines.subList(p * LINES_PER_PAGE, Math.min(lines.size(), (p + 1) * LINES_PER_PAGE))) {
                stream.append('(').append(escape(line)).append(") Tj T*\n");
            }
            stream.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + (int) width + " " + (int) height + "] "
                    + "/Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A PDF string literal's text: one byte a character, others as "?". */
    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                b.append('\\');
            }
            b.append(c < 32 || c > 255 ? '?' : c);
        }
        return b.toString();
    }
}
