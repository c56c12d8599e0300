package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.joanzapata.pdfview.b.a;
import com.joanzapata.pdfview.b.b;
import com.joanzapata.pdfview.b.c;
import com.joanzapata.pdfview.b.d;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for android-pdfview's PDFView (a native PDF renderer bundled with the app, served by no registry): it opens
 * the file and reads its page count from the PDF's own page objects, and keeps the current page; it draws nothing.
 * Listeners as in the library: b.d page changed (1-based page, count), b.c load complete (count), b.b error.
 */
public class PDFView extends View {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");

    private int pageCount;
    private int currentPage; // 0-based
    private d onPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows a page, 1-based; numbers out of range go to the first or last page. */
    public void jumpTo(int page) {
        currentPage = Math.max(0, Math.min(page - 1, pageCount - 1));
        if (onPageChangeListener != null) {
            onPageChangeListener.a(currentPage + 1, pageCount);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    static int countPages(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
        }
        String text = new String(bytes, "ISO-8859-1");
        if (!text.startsWith("%PDF-")) {
            return 0;
        }
        int count = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            count++;
        }
        return count;
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private c onLoadCompleteListener;
        private b onErrorOccurredListener;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(d listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator onDraw(a listener) {
            return this;
        }

        public Configurator onLoad(c listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onErrorOccured(b listener) {
            onErrorOccurredListener = listener;
            return this;
        }

        public void load() {
            int count;
            try {
                count = countPages(file);
            } catch (IOException e) {
                count = 0;
            }
            if (count == 0) {
                if (onErrorOccurredListener != null) {
                    onErrorOccurredListener.c_();
                }
                return;
            }
            pageCount = count;
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.a(count);
            }
            jumpTo(defaultPage);
        }
    }
}
