/*
 * Draws each page of the PDF at the intent's path into its own screen-wide bitmap and stacks them
 * as images in a vertical container. onCreate hands the path to showPdf and shows the error view
 * when it returns false. showPdf returns false for a null path, an old system, a path that is not
 * a file, a PDF with no pages, or any exception. Every bitmap drawn is also kept in a list that
 * onDestroy recycles, and the back view closes the screen.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braveto.hekaplus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the ECG PDF whose absolute path comes as the "path" extra (one made by ECGPDFHelper or
 * downloaded), one image per page at the screen's width. Pages are drawn with PdfRenderer, which
 * needs Android 5.0; older systems and unreadable files get a message instead.
 */
public class EcgPdfVwAct2 extends Activity implements View.OnClickListener {
    private static final String TAG = "EcgPdfVwAct2";

    /**
     * Holds each bitmap drawn, so onDestroy can recycle them all; the ImageViews show the same
     * bitmaps until then.
     */
    private final List<Bitmap> pages = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ecg_pdf_own);
        findViewById(R.id.tv_ecg_pdf_back).setOnClickListener(this);

        String path = getIntent().getStringExtra("path");
        // If drawing fails partway through, the pages already added stay on screen above the error
        // view.
        if (!showPdf(path)) {
            findViewById(R.id.tv_ecg_pdf_error).setVisibility(View.VISIBLE);
        }
    }

    private boolean showPdf(String path) {
        if (path == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_ecg_pdf_pages);
        int width = getResources().getDisplayMetrics().widthPixels;
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Keeps the page's aspect ratio at the screen width, e.g. width 1080 and a 595 x
                // 842 page give 1080 * 842 / 595 = 1528 by integer division; both max(1, ...)
                // calls keep a zero-sized page from dividing by zero or making an empty bitmap.
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // PDF pages have no background of their own.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page must be closed
                // before the next openPage.
                page.close();
                pages.add(bitmap);

                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                container.addView(image, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // A file with no pages counts as a failure, so the error view is shown rather than an
            // empty list.
            return renderer.getPageCount() > 0;
        } catch (IOException | RuntimeException e) {
            // Not a PDF, or a damaged one.
            Log.e(TAG, "cannot show " + path, e);
            return false;
        } finally {
            if (renderer != null) {
                renderer.close();
            }
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ecg_pdf_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called once the screen is going away, so the recycled bitmaps are no longer drawn.
        for (Bitmap bitmap : pages) {
            bitmap.recycle();
        }
        pages.clear();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
