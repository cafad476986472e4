/*
 * Robolectric tests, run with native graphics so bitmaps really compress and decode, give the QR
 * scanner a picture through its gallery button. A decoded URL is loaded in the tab, other text is
 * searched, and a blank picture shows a toast while the scanner stays open. pick() answers the
 * ACTION_GET_CONTENT request with a content URI registered on the shadow content resolver, which
 * serves the PNG bytes.
 */
package app.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static mark.via.PanelTests.tapMenuEntry;
import static mark.via.PanelTests.shown;
import static mark.via.PanelTests.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lib.qr.QrCodes;
import mark.via.R;
import mark.via.Shell;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanFragmentTest {

    private Shell shell;

    @Before
    public void start() {
        shell = Robolectric.buildActivity(Shell.class).setup().get();
    }

    /** Opens the scanner from the menu and picks a picture of the bitmap with its gallery button. */
    private void pick(Bitmap picture) throws Exception {
        tapMenuEntry(shell, "Scan QR code");
        shadowOf(Looper.getMainLooper()).idle();
        QrScanFragment scanner = (QrScanFragment) shown(shell);
        scanner.galleryButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // nanoTime makes each URI distinct, so a registered stream is never reused.
        Uri uri = Uri.parse("content://pictures/" + System.nanoTime() + ".png");
        shadowOf(shell.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(shell).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void aPickedCodeWithAUrlIsLoadedAndTheScannerCloses() throws Exception {
        // Decoding finishes after the result is delivered, so the test waits for the tab to load
        // the URL. The scanner has closed by then.
        pick(QrCodes.encode("https://b.example/qr", 512));
        waitUntil(() -> "https://b.example/qr".equals(shadowOf(shell.tab.webView).getLastLoadedUrl()));
        assertNull(shown(shell));
    }

    @Test
    public void aPickedCodeWithOtherTextIsSearched() throws Exception {
        pick(QrCodes.encode("two words", 512));
        waitUntil(() -> shown(shell) == null);
        // Text that is not a URL is searched, and the space appears percent-encoded as %20 in the
        // loaded URL.
        assertTrue(shadowOf(shell.tab.webView).getLastLoadedUrl().contains("two%20words"));
    }

    @Test
    public void aPictureWithoutACodeCannotBeDecoded() throws Exception {
        // An all-white picture holds no code, so decoding fails and the scanner stays shown.
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pick(blank);
        waitUntil(() -> shell.getString(R.string.this_could_not_be_decoded).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(shell) instanceof QrScanFragment);
    }
}
