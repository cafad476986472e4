/*
 * Robolectric test that opens the QR code dialog for the current page and saves the code to
 * Downloads. It then checks the saved file's MediaStore values and decodes the PNG back to the
 * page address.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static mark.via.PanelTests.tapMenuEntry;
import static mark.via.PanelTests.waitUntil;

import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

import lib.ui.scanner.QrDecoder;
import mark.via.R;
import mark.via.Shell;

/**
 * NATIVE graphics mode draws real pixels into bitmaps, which QrDecoder needs to read the saved
 * image back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeDialogTest {

    @Test
    public void theCurrentPagesCodeIsSavedAsAPngInDownloads() throws Exception {
        Shell shell = Robolectric.buildActivity(Shell.class).setup().get();
        String url = "https://a.example/page?id=7";
        shell.tab.loadUrl(url);
        tapMenuEntry(shell, "QR code");
        shadowOf(Looper.getMainLooper()).idle();
        QrCodeDialog dialog = (QrCodeDialog) shell.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QrCodeDialog).findFirst().get();
        // The dialog builds its bitmap without blocking the test thread, so the test waits for
        // qrBitmap before pressing save.
        waitUntil(() -> dialog.qrBitmap != null);

        ShadowContentResolver resolver = shadowOf(shell.getContentResolver());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The shadow resolver gives inserted Downloads rows ids, and the first insert becomes
        // ".../1". The stream registered for that URI therefore collects the bytes the dialog
        // writes.
        resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), png);
        ((android.view.ViewGroup) dialog.requireView()).getChildAt(1).performClick();
        waitUntil(() -> shell.getString(R.string.alert_file_saved_title).equals(ShadowToast.getTextOfLatestToast()));

        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        // The last insert is the saved file. Its values place it in the Downloads relative path
        // with the image/png type.
        ContentValues file = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(Environment.DIRECTORY_DOWNLOADS, file.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", file.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        byte[] bytes = png.toByteArray();
        assertEquals(url, QrDecoder.decode(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
    }
}
