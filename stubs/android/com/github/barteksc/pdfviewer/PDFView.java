/*
 * Stand-in for the AndroidPdfViewer library's PDFView, which can't be had here: a view that draws
 * nothing. fromStream(...)...load() reads all the bytes; if they start with "%PDF-" it counts the
 * pages as the "/Type /Page" objects (not "/Pages"), keeps the count for getPageCount() and calls
 * onLoad's loadComplete(pages) on the main looper. A null or unreadable stream, or bytes that are
 * not a PDF, give no callback (the library would report an error to onError, which the app never
 * sets). The display setters are only kept.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private int pageCount;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {

        private final InputStream stream;
        private OnLoadCompleteListener onLoad;
        private boolean enableSwipe, swipeHorizontal, enableDoubletap;
        private int defaultPage, spacing;
        private FitPolicy pageFitPolicy;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            this.pageFitPolicy = pageFitPolicy;
            return this;
        }

        public void load() {
            if (stream == null) {
                Log.e("PDFView", "No document stream");
                return;
            }
            String text;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                stream.close();
                text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                Log.e("PDFView", "Cannot read the document", e);
                return;
            }
            if (!text.startsWith("%PDF-")) {
                Log.e("PDFView", "Not a PDF document");
                return;
            }
            int pages = 0;
            for (Matcher m = PAGE.matcher(text); m.find(); ) {
                pages++;
            }
            pageCount = pages;
            final int loaded = pages;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onLoad != null) {
                        onLoad.loadComplete(loaded);
                    }
                }
            });
        }
    }
}
