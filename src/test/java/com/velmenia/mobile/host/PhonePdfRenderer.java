/*
 * Renders a PDF for tests by treating the file as text. The constructor reads the whole descriptor
 * once and fixes the page count and the size of every page. openPage then builds a real
 * PdfRenderer.Page that is backed by the nested Page shadow, and that shadow reads the size back
 * from this renderer's shadow.
 */
package com.velmenia.mobile.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Android's PDF renderer (android.graphics.pdf.PdfRenderer, native under a phone,
 * absent under Robolectric): it reads the PDF file it is given, counts its pages (its /Type /Page
 * objects), takes the page size from the first /MediaBox, and renders each page as a plain white
 * page. Registered in robolectric.properties, with {@link Page} for PdfRenderer.Page.
 */
@Implements(PdfRenderer.class)
public class PhonePdfRenderer {

    /**
     * The lookahead keeps "/Type /Pages", the page-tree node, from being counted as a page,
     * because a letter follows "/Page" there.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    /**
     * The four numbers are the lower-left x and y, then the upper-right x and y.
     */
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer renderer;
    private int pageCount;
    /**
     * These defaults (595 by 842) stand when the file has no /MediaBox.
     */
    private int width = 595;
    private int height = 842;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so binary stream content never fails to
        // decode and the patterns can scan the raw file.
        String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("not a PDF file");
        }
        for (Matcher page = PAGE.matcher(pdf); page.find(); ) {
            pageCount++;
        }
        Matcher box = MEDIA_BOX.matcher(pdf);
        if (box.find()) {
            // The size is the upper corner minus the lower one: [0 0 612 792] gives 612 by 792,
            // rounded. Only the first box is read, so every page shares that size.
            width = Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
            height = Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // A file with no page match has a count of zero, so every index is refused.
        if (index < 0 || index >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        // The real Page constructor is called reflectively, which runs the Page shadow's
        // constructor with this renderer.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void finalize() {
    }

    /** A page of the file: its size, and a render that paints the bitmap white. */
    @Implements(PdfRenderer.Page.class)
    public static class Page {
        private PhonePdfRenderer document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // Shadow.extract yields this renderer's shadow, whose parsed width and height the page
            // then reports.
            this.document = Shadow.extract(renderer);
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return document.width;
        }

        @Implementation
        protected int getHeight() {
            return document.height;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // The clip, transform and mode are ignored, and the whole bitmap turns white.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
