/*
 * Reads the bitmap's ARGB pixels into ZXing's luminance source, binarizes them with the hybrid
 * binarizer, and runs the QR reader with the try-harder hint. Not-found, checksum and format
 * failures all return the same empty string, so callers cannot tell them apart.
 */
package lib.ui.scanner;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

/**
 * Reads the QR code in a picture.
 */
public final class QrDecoder {

    private QrDecoder() {
    }

    /** The code's text, or "" when the picture holds no readable code. */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // The stride equals the width, so rows are packed back to back in the layout the luminance
        // source reads.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return "";
        }
    }
}
