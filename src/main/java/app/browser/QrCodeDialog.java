/*
 * Shows a QR code for a URL passed in through newInstance and lets the user save it as a PNG in
 * Downloads. onViewCreated encodes the URL on the io scheduler, and showQrCode keeps the bitmap in
 * qrBitmap and displays it; saving does nothing until that bitmap exists. saveQrCode checks the
 * storage permission on older Android versions, asking through permissionRequester when needed,
 * and otherwise writes the file on io. onSaveResult toasts the outcome and dismisses the dialog on
 * success. getQrSize sets both the image height and the dialog width.
 */
package app.browser;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.files.SavedFiles;
import app.ui.BaseDialogFragment;
import app.core.common.rx.LifecycleTransformers;
import app.core.common.text.TextStyler;
import app.ui.theme.TextTheme;
import app.common.util.FileUtils;
import app.ui.util.PermissionLauncher;
import lib.qr.QrCodes;
import lib.ui.common.util.ContextUtils;
import lib.core.ui.util.IoUtils;
import lib.common.android.util.MessageUtils;
import lib.ui.kit.util.ViewUtils;
import toolkit.ui.lib.builder.ViewBuilder;
import mark.via.R;

import timber.log.Timber;

public class QrCodeDialog extends BaseDialogFragment {
    private static final String ARG_URL = "url";

    /**
     * Registered as a field initializer so registration happens while the fragment is created, as
     * the activity result API requires. When the launcher reports back, saveQrCode runs again and
     * rechecks the permission before writing.
     */
    public final ActivityResultLauncher<String> permissionRequester = PermissionLauncher.register(this, this::saveQrCode);

    public ImageView qrImageView;
    /**
     * Null until encoding finishes; saveQrCode returns early while it is null.
     */
    public Bitmap qrBitmap;

    /**
     * The framework needs a public no-argument constructor to recreate the dialog; the URL comes
     * only from the arguments.
     */
    public QrCodeDialog() {

    }

    private final View.OnClickListener onSaveClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveQrCode();
        }
    };

    /**
     * Applied to the save label through ViewBuilder.apply in onCreateView; it also wires the click
     * to saveQrCode.
     */
    private void styleSaveButton(TextView view) {
        view.setText(R.string.dialog_save_file);
        view.setTextColor(TextTheme.textColor(requireContext()));
        view.setGravity(Gravity.CENTER);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextTheme.getTextSize(requireContext()));
        view.setOnClickListener(onSaveClicked);
        TextStyler.style(view);
    }

    private void showQrCode(Bitmap qrImage) {
        qrBitmap = qrImage;
        qrImageView.setImageBitmap(qrBitmap);
    }

    /**
     * Returns 72 percent of the screen width, capped at 420dp. On a 1080px-wide screen 1080 * 0.72
     * = 777.6, so the result is 777 whenever 420dp converts to more than that.
     */
    public final int getQrSize() {
        float screenPercent = 0.72f;
        int maxQrSize = ViewUtils.dpToPx(requireContext(), 420.0f);
        return (int) Math.min(ViewUtils.getScreenWidth(requireContext()) * screenPercent, maxQrSize);
    }

    /**
     * Returns false when the file or its stream cannot be created or compress fails or throws, and
     * true only after a successful write.
     */
    private Boolean saveImageToDownloads() {
        // The file name carries the local time to the second, for example
        // qrcode-20240101-093000.png.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
        String timestamp = dateFormat.format(System.currentTimeMillis());
        String name = "qrcode-" + timestamp + ".png";

        Uri uri = FileUtils.createFile(requireContext(), Environment.DIRECTORY_DOWNLOADS, name, "image/png");
        if (uri == null) {
            return false;
        }

        OutputStream out = FileUtils.openOutputStream(requireContext(), uri);
        if (out == null) {
            return false;
        }

        boolean result = false;
        try {
            // PNG is lossless, so the quality value 100 has no effect. Only a true return from
            // compress counts as saved and triggers the saved-file notice.
            if (qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                SavedFiles.notifySaved(requireContext(), uri);
                result = true;
            }
        } catch (Exception e) {
            Timber.w(e);
        } finally {
            // Once the stream is open, it is closed on every path, including after an exception.
            IoUtils.closeQuietly(out);
        }

        return result;
    }

    private void onSaveResult(Boolean saved) {
        // The dialog closes only after a successful save; on failure it stays open so the user can
        // try again.
        if (saved) {
            MessageUtils.toast(requireContext(), R.string.alert_file_saved_title);
            dismiss();
        } else {
            MessageUtils.toast(requireContext(), R.string.alert_saving_error);
        }
    }

    /**
     * The URL travels in the arguments bundle under ARG_URL and is read back in onViewCreated.
     */
    public static QrCodeDialog newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);

        QrCodeDialog dialog = new QrCodeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The image height and the window width set in onResume both use getQrSize, so the area given to
        // the code is square apart from the 6dp padding.
        FrameLayout.LayoutParams qrImageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getQrSize());

        qrImageView = new ViewBuilder<ImageView>(new ImageView(requireContext()), qrImageParams)
                .paddingTop(ViewUtils.dpToPx(requireContext(), 6)).paddingBottom(ViewUtils.dpToPx(requireContext(), 6)).build();

        TextView saveLabel = new ViewBuilder<TextView>(new TextView(requireContext()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                .padding(ViewUtils.dpToPx(requireContext(), 14))
                .background(requireContext().getDrawable(R.drawable.ic_download_white_24dp))
                .apply(this::styleSaveButton).build();

        LinearLayout layout = new ViewBuilder<LinearLayout>(new LinearLayout(requireContext()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                .apply(l -> l.setOrientation(LinearLayout.VERTICAL)).build();

        layout.addView(qrImageView);
        layout.addView(saveLabel);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The width matches the image height from onCreateView. The height wraps the image and the save
            // label.
            dialog.getWindow().setLayout(getQrSize(), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the URL is missing or empty, the dialog is dismissed and nothing is encoded.
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        if (url == null || url.isEmpty()) {
            dismiss();
            return;
        }

        Maybe.fromCallable(() -> {
            // The requested size starts at 512 and doubles until it is at least the URL length: a
            // 1500-character URL goes 512, 1024, 2048, while any URL of 512 characters or fewer
            // keeps 512.
            int size = 512;
            int length = url.length();
            while (size < length) {
                size *= 2;
            }
            // If encode returns null, the Maybe completes empty and showQrCode is never called.
            return QrCodes.encode(url, size);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(LifecycleTransformers.bind(getViewLifecycleOwner())).subscribe(this::showQrCode, Timber::w);
    }

    public final void saveQrCode() {
        if (qrBitmap == null) {
            return;
        }
        int sdk = Build.VERSION.SDK_INT;
        // Below Android Q, devices on M or later without WRITE_EXTERNAL_STORAGE ask for it and
        // stop here. Q and later, and anything below M, go straight to writing.
        if (sdk < Build.VERSION_CODES.Q) {
            if (sdk >= Build.VERSION_CODES.M && !ContextUtils.hasPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                try {
                    permissionRequester.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } catch (Exception e) {
                    Timber.w(e);
                }
                return;
            }
        }
        // The file is written on io, and the Boolean result reaches onSaveResult on the main
        // thread; errors are logged at error level.
        Single.fromCallable(this::saveImageToDownloads).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(LifecycleTransformers.bind(getViewLifecycleOwner())).subscribe(this::onSaveResult, Timber::e);
    }
}
