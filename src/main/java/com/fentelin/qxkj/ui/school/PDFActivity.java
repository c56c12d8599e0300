/*
 * Opens a PDF whose path comes in the intent. An http or https URL is downloaded once into the
 * app's "doc" folder under the MD5 of the URL and read from there afterwards; any other value is
 * treated as a local file path. A null or empty path, a missing file or a viewer error shows a
 * toast and closes the screen. The a(int, int) method writes the name and page count into the
 * title, and a(int) makes the title open a page-jump dialog.
 */
package com.fentelin.qxkj.ui.school;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.b.c;
import com.joanzapata.pdfview.b.d;
import com.fentelin.qxkj.BaseCompatActivity;
import com.fentelin.qxkj.R;
import com.fentelin.qxkj.base.okhttp.GsonManager;
import com.fentelin.qxkj.base.okhttp.callback.FileCallback;
import com.fentelin.qxkj.base.util.FileUtil;
import com.fentelin.qxkj.widget.dialog.PDFJumpDialog;

import java.io.File;

import org.vudroid.core.utils.MD5StringUtil;

import okhttp3.Call;

/**
 * @ PDF预览
 */
public class PDFActivity extends BaseCompatActivity implements com.joanzapata.pdfview.b.a,
        com.joanzapata.pdfview.b.b, c, d {

    /**
     * Intent keys written by start and read in onCreate.
     */
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_NAME = "name";

    private PDFView pdfView;
    private File pdfFile;
    private String pdfName;

    /**
     * path may be a remote URL or a local file path; name is used in the page title.
     */
    public static void start(Context context, String path, String name) {
        Intent intent = new Intent(context, PDFActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        // Created before loadPdf, which may show it while downloading.
        progressDialog3 = new ProgressDialog(this);
        pdfView = (PDFView) findViewById(R.id.pdf_view);
        String pdfPath = getIntent().getStringExtra(EXTRA_PATH);
        pdfName = getIntent().getStringExtra(EXTRA_NAME);
        // Any string starting with "http", https included, is downloaded; a null path goes to
        // openFile, which reports failure.
        if (pdfPath != null && pdfPath.startsWith("http")) {
            loadPdf(pdfPath);
        } else {
            openFile(pdfPath);
        }
    }

    private void loadPdf(String pdfPath) {
        File folder = FileUtil.getExternalPath(this, "doc");
        // The cache file name is the MD5 of the whole URL, so the same URL always maps to the same
        // file, and URLs that differ only in their query get separate files.
        File file = new File(folder, MD5StringUtil.md5StringFor(pdfPath));
        // A cached file opens at once with no download and no dialog.
        if (!file.exists()) {
            progressDialog3.setMessage("下载中");
            progressDialog3.show();
            // FileCallback gets the same folder and MD5 name, so the downloaded file lands where
            // the exists check above looks for it.
            GsonManager.getInstance().download(pdfPath, new FileCallback(folder.getAbsolutePath(), MD5StringUtil.md5StringFor(pdfPath)) {
                @Override
                public void onResponse(Object response, int id) {
                    onDownloaded((File) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed download only closes the dialog; the screen stays open with nothing
                    // loaded.
                    progressDialog3.dismiss();
                }

                public void onDownloaded(File file, int id) {
                    progressDialog3.dismiss();
                    openFile(file.getAbsolutePath());
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    // progress is a fraction, so 0.457 shows as 45% after the int cast.
                    progressDialog3.setMessage("已下载" + ((int) (100 * progress)) + "%");
                }
            }, null);
        } else {
            openFile(file.getAbsolutePath());
        }
    }

    private void openFile(String path) {
        // Covers both null and "" before a File is built.
        if (TextUtils.isEmpty(path)) {
            showOpenFailed();
            return;
        }
        pdfFile = new File(path);
        if (!pdfFile.exists()) {
            showOpenFailed();
        } else {
            displayPdf(pdfFile);
        }
    }

    private void displayPdf(File pdfFile) {
        // The activity itself is passed for the page, draw, load and error callbacks.
        pdfView.fromFile(pdfFile)
                .defaultPage(1)
                .onPageChange(this)
                .showMinimap(false)
                .enableSwipe(true)
                .onDraw(this)
                .onLoad(this)
                .onErrorOccured(this)
                .load();
    }

    private ProgressDialog progressDialog3;

    /**
     * Shows the failure toast, then closes the screen so no empty viewer is left behind.
     */
    private void showOpenFailed() {
        showShortToast("PDF打开失败");
        finish();
    }

    /**
     * Sets the title to name, current and total, for example "Guide 3 / 12"; without a name extra
     * the title is left unchanged.
     */
    @Override
    public void a(int current, int total) {
        if (null != pdfName) {
            setTitleText(String.format("%s %s / %s", pdfName, current, total));
        }
    }

    /**
     * pageNumber is not used; the method only makes the title open the jump dialog when tapped.
     */
    @Override
    public void a(int pageNumber) {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its confirm listener are built on the first tap and reused; each
                // tap refreshes only the range hint.
                if (jumpDialog == null) {
                    jumpDialog = new PDFJumpDialog();
                    jumpDialog.setOnClickConfirmListener(new PDFJumpDialog.OnClickConfirmListener() {

                        @Override
                        public void onClick(View view, String content) {
                            try {
                                // Integer.valueOf throws NumberFormatException on text that is not
                                // a number, which ends in the catch and its toast.
                                int pageNumber = Integer.valueOf(content);
                                // Inputs above getPageCount() fall back to the current page,
                                // and inputs of 0 or less become 1. With 10 pages, 12 stays on the
                                // current page and -2 goes to 1. Non-numeric text lands in the
                                // catch.
                                if (pageNumber > pdfView.getPageCount()) {
                                    pageNumber = pdfView.getCurrentPage() + 1;
                                }
                                if (pageNumber <= 0) {
                                    pageNumber = 1;
                                }
                                pdfView.jumpTo(pageNumber);
                            } catch (Exception e) {
                                showShortToast("无法解析页数");
                            }
                        }
                    });
                }
                // The 0-based current page is shown 1-based in the range hint, for example (1-10).
                int curPageNumber = pdfView.getCurrentPage() + 1;
                jumpDialog.setTipsPage(String.format("(%s-%s)", curPageNumber, pdfView.getPageCount()));
                // Uses the platform fragment manager under the tag "pdf".
                jumpDialog.show(getFragmentManager(), "pdf");
            }
        });
    }

    private PDFJumpDialog jumpDialog;

    /**
     * Draws nothing extra on the pages.
     */
    @Override
    public void a(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

    }

    /**
     * Only calls super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reports failure with a toast and closes the screen.
     */
    @Override
    public void c_() {
        showOpenFailed();
    }
}
