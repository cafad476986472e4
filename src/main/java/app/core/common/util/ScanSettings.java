package app.core.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the QR scanner may use.
 */
public final class ScanSettings {

    private ScanSettings() {
    }

    /** The camera, when the device has one. */
    public static boolean isCameraEnabled(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** The torch, when the device has a flash. */
    public static boolean isFlashEnabled(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
