package lib.qr;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lib.ui.scanner.QrDecoder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodesTest {

    @Test
    public void encodedTextDecodesBackAtTheSizeTheDialogPicks() throws Exception {
        String url = "https://a.example/path?q=" + "x".repeat(600) + "&ü=1";
        Bitmap code = QrCodes.encode(url, 1024);
        assertEquals(1024, code.getWidth());
        assertEquals(url, QrDecoder.decode(code));
    }

    @Test
    public void aPictureWithoutACodeDecodesToEmptyText() {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertEquals("", QrDecoder.decode(blank));
    }
}
