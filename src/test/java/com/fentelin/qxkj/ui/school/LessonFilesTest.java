/*
 * Robolectric tests open the PDF and video lesson screens directly, passing the same path and name
 * extras the course screens use, against a local test backend. The PDF test covers several
 * behaviours. The file is downloaded and cached under a name made from the MD5 of its URL. The
 * title shows the lesson name with the current page and total. The page-jump dialog accepts only
 * pages the file has. A reopen with the server stopped reads from the cache, and a missing path
 * toasts and closes the screen. The video test checks that a served file plays until the screen
 * finishes and that a missing file toasts an error.
 */
package com.fentelin.qxkj.ui.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.qxkj.R;
import com.fentelin.qxkj.TestBackend;
import com.fentelin.qxkj.base.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.vudroid.core.utils.MD5StringUtil;

import java.io.File;

import backend.BackendServer;

/** A lesson's PDF and video, opened the way the course screens open them. */
@RunWith(RobolectricTestRunner.class)
public class LessonFilesTest {

    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * The name extra is the prefix of the title, which the tests read as "name page / total".
     */
    private static PDFActivity openPdf(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class)
                .putExtra("path", path).putExtra("name", "律动讲义");
        return Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
    }

    private static String title(PDFActivity pdf) {
        return ((TextView) pdf.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    /** Taps the title and jumps to the page typed in the dialog. */
    private static void jump(PDFActivity pdf, String page) {
        // Tapping the title opens the page dialog, which is a platform DialogFragment tagged
        // "pdf", so it is looked up in the platform FragmentManager rather than the support one.
        pdf.findViewById(R.id.tv_toolbar_title).performClick();
        pdf.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) pdf.getFragmentManager().findFragmentByTag("pdf");
        ((EditText) dialog.getView().findViewById(R.id.et_input)).setText(page);
        dialog.getView().findViewById(R.id.tv_confirm).performClick();
        // Pending transactions are applied again after confirming, so whatever the confirm changed
        // has taken effect before the caller reads the title.
        pdf.getFragmentManager().executePendingTransactions();
    }

    @Test
    public void pdfIsDownloadedOnceAndJumpsOnlyToPagesItHas() {
        String url = backend.hostUrl() + "files/lesson.pdf";
        PDFActivity pdf = openPdf(url);
        // The document has 3 pages and opens on page 1 once the download completes.
        TestBackend.waitFor(() -> title(pdf).equals("律动讲义 1 / 3"));
        // The cached copy sits in the "doc" external directory under the MD5 of the full URL, so
        // the same URL maps to the same file.
        assertTrue(new File(FileUtil.getExternalPath(pdf, "doc"), MD5StringUtil.md5StringFor(url)).exists());

        jump(pdf, "2");
        assertEquals("律动讲义 2 / 3", title(pdf));
        // Text that is not a number only toasts, and the page stays at 2.
        jump(pdf, "二");
        assertEquals("无法解析页数", ShadowToast.getTextOfLatestToast());
        assertEquals("律动讲义 2 / 3", title(pdf));
        // Typing 0 shows page 1, while 9, past the last of 3 pages, leaves page 1 as it was.
        jump(pdf, "0");
        assertEquals("律动讲义 1 / 3", title(pdf));
        jump(pdf, "9");
        assertEquals("律动讲义 1 / 3", title(pdf));
        jump(pdf, "3");
        assertEquals("律动讲义 3 / 3", title(pdf));

        // Opened again without the server: read from the cache.
        TestBackend.stop();
        // The title is checked right after setup with no wait, so the cached file opens without
        // any network round trip.
        assertEquals("律动讲义 1 / 3", title(openPdf(url)));
        // A path that is neither a cached URL nor an existing file must toast the failure and
        // finish the screen.
        PDFActivity missing = openPdf("/no/such.pdf");
        assertEquals("PDF打开失败", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void videoPlaysToTheEndOrToastsAnError() {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                        .putExtra("path", backend.hostUrl() + "files/lesson.mp4")).setup().get();
        // The served video plays to its end, and the screen then finishes itself.
        TestBackend.waitFor(player::isFinishing);

        // A second player gets a file the backend does not serve; the first player is used only to
        // look up the error string.
        Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("path", backend.hostUrl() + "files/missing.mp4")).setup();
        TestBackend.waitFor(() -> player.getString(R.string.player_text_error_tips).equals(ShadowToast.getTextOfLatestToast()));
    }
}
