/*
 * Opens the PDF named by the intent's path once in onCreate, keeps the descriptor and renderer
 * open for the activity's life, and closes both in onDestroy. The list's adapter takes its page
 * count from the renderer and renders a page into a fresh bitmap whenever a row is bound. When the
 * file cannot be opened or has no pages, the list is hidden, the no-data text is shown and no
 * adapter is attached.
 */
package com.velmenia.mobile.views.activities.wizard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmenia.mobile.R;
import com.velmenia.mobile.utils.Utils;

import java.io.File;

/**
 * Shows the pages of the local PDF file whose absolute path is in the "filepath" extra (a wizard
 * attachment saved under the cache's temps folder), one below the other, rendered with
 * PdfRenderer.
 */
public class WizardPdfActivity extends AppCompatActivity {

    /**
     * Kept open while pages render, since the renderer reads from it; if the renderer fails after
     * this opens, it stays set and onDestroy still closes it.
     */
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_pdf);

        String filePath = getIntent().getStringExtra("filepath");
        // A missing extra becomes an empty path, because new File(null) would throw a
        // NullPointerException before the try below.
        File file = new File(filePath == null ? "" : filePath);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(file.getName());

        RecyclerView pages = findViewById(R.id.pdfPages);
        TextView noData = findViewById(R.id.pdfNoData);

        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
        } catch (Exception | LinkageError e) {
            // Missing or unreadable file: the screen says so instead of showing pages.
            Utils.logException(e instanceof Exception ? (Exception) e : new RuntimeException(e));
            pdfRenderer = null;
        }

        // The adapter is attached only past this check, so its getItemCount can use the renderer
        // without a null test.
        if (pdfRenderer == null || pdfRenderer.getPageCount() == 0) {
            noData.setVisibility(View.VISIBLE);
            pages.setVisibility(View.GONE);
            return;
        }

        pages.setLayoutManager(new LinearLayoutManager(this));
        pages.setAdapter(new PageAdapter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The renderer is closed before the descriptor it reads from.
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders a page as a bitmap as wide as the screen, keeping the page's proportions.
     */
    private Bitmap renderPage(int index) {
        // PdfRenderer allows one open page at a time, so the finally block closes it even when
        // rendering throws, and the next bind can open another.
        PdfRenderer.Page page = pdfRenderer.openPage(index);
        try {
            int width = getResources().getDisplayMetrics().widthPixels;
            // Height keeps the page's proportions: a 612×792 page on a 1080-pixel-wide screen
            // gives 1080*792/612 = 1397.6, cut to 1397; both max(1, …) calls guard against a zero
            // width or height.
            int height = Math.max(1, (int) ((float) width * page.getHeight() / Math.max(1, page.getWidth())));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The new ARGB bitmap starts transparent, so page areas without their own background
            // would show through without this fill.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {

        class PageHolder extends RecyclerView.ViewHolder {
            final ImageView image;

            PageHolder(View view) {
                super(view);
                // The root of the inflated page layout must be an ImageView, or this cast throws.
                image = (ImageView) view;
            }
        }

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wizard_pdf_page, parent, false));
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            // Each bind renders the page again on the calling thread; no bitmap is kept between
            // binds.
            holder.image.setImageBitmap(renderPage(position));
        }

        @Override
        public int getItemCount() {
            return pdfRenderer.getPageCount();
        }
    }
}
