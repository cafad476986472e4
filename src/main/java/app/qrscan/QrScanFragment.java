/*
 * Shows a full-screen camera scanner that decodes QR and Code 39 codes continuously, or decodes a
 * picture chosen from the gallery, and hands the first non-empty text to the parent fragment
 * manager under the key "qrcode" before going back. onCreateView builds every view in code;
 * onViewCreated wires the listeners and decoder, lays out the framing square and buttons, and then
 * starts the camera, shows a retry text or asks for the camera permission. The camera is started
 * and stopped only through resumeScanning and pauseScanning, which record the state in pauseFlags
 * and skip a call the flags show is already done. onPause and onResume use the same flags so that
 * a return to the screen undoes only a pause the lifecycle made. Gallery pictures are decoded on
 * an io thread and the text comes back on the main thread.
 */
package app.qrscan;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import toolkit.ui.lib.builder.ViewBuilder;
import lib.ui.common.contract.GalleryContract;
import lib.ui.common.util.ContextUtils;
import lib.common.android.util.MessageUtils;
import lib.ui.kit.util.ViewUtils;
import lib.ui.kit.widget.OptionBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.camera.CenterCropStrategy;
import lib.ui.scanner.QrDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CancellationException;

import app.core.common.rx.LifecycleTransformers;
import app.ui.theme.TextTheme;
import app.core.common.util.ActivityUtils;
import app.core.common.util.PermissionUtils;
import app.core.common.util.ScanSettings;
import app.core.common.util.ToolbarUtils;
import app.core.common.util.WindowUtils;
import app.main.graphics.DrawableUtils;
import mark.via.R;
import timber.log.Timber;

public class QrScanFragment extends Fragment {

	public ImageView torchButton;
	public ImageView galleryButton;
	/**
	 * Last decoded text; barcodeResult compares against it so the same code seen in later frames
	 * is not delivered again.
	 */
	public String result;
	/**
	 * Set only once the camera permission is known to be held; onPause and onResume do nothing
	 * while it is false.
	 */
	public boolean permissionGranted = false;
	public boolean torchOn = false;
	public TextView statusText;
	public DecoratedBarcodeView barcodeView;
	/**
	 * Both launchers are registered in field initializers, so registration happens while the
	 * fragment is constructed, which the Activity Result API requires before the fragment is
	 * created.
	 */
	public final ActivityResultLauncher<Void> galleryLauncher = registerForActivityResult(new GalleryContract(), this::scanImageUri);
	public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onCameraPermissionResult);
	/**
	 * Read from ScanSettings in onViewCreated; while false, pauseScanning and resumeScanning leave
	 * the camera untouched.
	 */
	public boolean cameraAvailable = true;
	public boolean flashAvailable = true;
	public FrameLayout container;
	/**
	 * Ratio last applied by updateFramingLayout; the starting 0 matches neither 0.6 nor 0.75, so
	 * the first call always lays out.
	 */
	public double framingRatio = 0;
	/**
	 * The bit values are 1 for paused, 2 for running and 4 for a lifecycle pause, so the three can
	 * be combined in one int.
	 */
	private static final int SCANNER_PAUSED = 1 << 0;
	private static final int PAUSED_BY_LIFECYCLE = 1 << 2;
	private static final int SCANNER_RUNNING = 1 << 1;
	/**
	 * Pause state as bits. SCANNER_PAUSED is set while the scanner is paused and SCANNER_RUNNING
	 * while it runs; each pause or resume sets one and clears the other. PAUSED_BY_LIFECYCLE marks
	 * a pause that onPause made.
	 */
	public int pauseFlags = 0;

	/**
	 * decodeContinuous hands every decoded frame to barcodeResult, so the check below keeps a code
	 * held in view from being returned more than once.
	 */
	public final BarcodeCallback scanCallback = new BarcodeCallback() {
		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {
		}

		@Override
		public void barcodeResult(BarcodeResult result) {
			// Null text and text equal to the last result are ignored.
			if (result.getText() != null && !result.getText().equals(QrScanFragment.this.result)) {
				QrScanFragment.this.result = result.getText();
				barcodeView.setStatusText(result.getText());
				returnResult();
			}
		}
	};

	/**
	 * Reads the picture on an io thread, decodes it with QrDecoder, recycles the bitmap and
	 * delivers the text on the main thread; the lifecycle binding ends the work when the screen
	 * goes away.
	 */
	private void scanImageUri(Uri uri) {
		if (uri == null) {
			return;
		}
		Single.fromCallable(() -> decodeImage(uri)).map(bmp -> {
			String decoded = QrDecoder.decode(bmp);
			// The pixels are freed as soon as decoding is done, since the bitmap is not used
			// afterwards.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			return decoded;
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(LifecycleTransformers.bind(this)).subscribe(this::handleDecodedImage, error -> {
			Timber.e(error);
			// A file that is no picture gives no bitmap, which ends here too; leaving the screen
			// cancels the decoding, which needs no message.
			if (!(error instanceof CancellationException)) {
				handleDecodedImage(null);
			}
		});
	}

	/**
	 * Also called directly with true by requestCameraOnClick when the permission is already held.
	 * On grant it hides the retry text and starts the camera, and it shows the torch only if flash
	 * is enabled in the settings.
	 */
	private void onCameraPermissionResult(Boolean granted) {
		if (!granted) {
			ActivityUtils.onPermissionDenied(requireActivity());
			return;
		}
		statusText.setVisibility(View.GONE);
		this.permissionGranted = true;
		Timber.d("resume bar after granting permission");
		resumeScanning();
		ViewUtils.setVisible(torchButton, flashAvailable);
	}

	/**
	 * try-with-resources closes the stream even when decoding fails; a stream that cannot be
	 * opened throws, and the error handler in scanImageUri then shows the failure message.
	 */
	private Bitmap decodeImage(Uri uri) throws IOException {
		try (InputStream input = requireContext().getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(input);
		}
	}

	/**
	 * Null or empty text, as from a picture with no code or a failed decode, shows a toast and
	 * leaves the screen open.
	 */
	private void handleDecodedImage(String text) {
		if (text == null || text.isEmpty()) {
			MessageUtils.toast(requireContext(), R.string.this_could_not_be_decoded);
		} else {
			result = text;
			returnResult();
		}
	}

	/**
	 * The text starts hidden; onViewCreated shows it as a tappable retry prompt, or disabled with
	 * a no-permission message when the camera is turned off.
	 */
	private void styleStatusText(TextView view) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextTheme.getTextSize(requireContext()));
		view.setTextColor(requireContext().getColor(R.color.red_error));
		view.setGravity(Gravity.CENTER);
		view.setVisibility(View.GONE);
		view.setText(R.string.qr_status_text);
	}

	private void styleTorchButton(ImageView view) {
		ViewUtils.tint(Color.WHITE, view);
		view.setImageDrawable(DrawableUtils.getIcon(requireContext(), R.drawable.ic_round_flash_on_24, R.string.icon_torch));
	}

	private void styleGalleryButton(ImageView view) {
		ViewUtils.tint(Color.WHITE, view);
		view.setImageDrawable(DrawableUtils.getIcon(requireContext(), R.drawable.ic_round_image_24, R.string.icon_gallery));
	}

	private void applySystemBarColors() {
		WindowUtils.setStatusBarColor(requireContext(), Color.BLACK);
		WindowUtils.setNavigationBarColor(requireContext(), Color.BLACK);
	}

	/**
	 * A tap on the retry text skips the system dialog when the permission was granted in the
	 * meantime.
	 */
	private void requestCameraOnClick(View root, View clickedView) {
		if (ContextUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
			onCameraPermissionResult(true);
			return;
		}
		permissionLauncher.launch(Manifest.permission.CAMERA);
	}

	private void onTorchClicked(View v) {
		toggleTorch();
	}

	/**
	 * With no app able to pick a picture, the error is only logged.
	 */
	private void onGalleryClicked(View v) {
		try {
			galleryLauncher.launch(null);
		} catch (ActivityNotFoundException e) {
			Timber.e(e);
		}
	}

	/**
	 * Only key-down events go to the scanner view, and its return value tells whether the key was
	 * consumed; every other action is left unhandled.
	 */
	private boolean onScanKey(View view, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return barcodeView.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * pause is called only when the paused bit is clear, and the running bit is then cleared in
	 * any case so the next resumeScanning calls resume.
	 */
	public final void pauseScanning() {
		if (cameraAvailable && barcodeView != null) {
			if ((pauseFlags & SCANNER_PAUSED) == 0) {
				barcodeView.pause();
				pauseFlags |= SCANNER_PAUSED;
				Timber.d("pause barcode");
			}
			pauseFlags &= ~SCANNER_RUNNING;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The barcode view is added first and the overlay container second, so the option bar,
		// status text and buttons are drawn above the camera preview.
		FrameLayout content = new ViewBuilder<>(new FrameLayout(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)).build();
		this.container = new ViewBuilder<>(new FrameLayout(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)).build();
		barcodeView = new ViewBuilder<>(new DecoratedBarcodeView(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
			.apply(scannerView -> {
				BarcodeView bv = scannerView.getBarcodeView();
				// Styling is skipped when the decorated view has no inner barcode view.
				if (bv == null) return;
				bv.setPreviewScalingStrategy(new CenterCropStrategy());
				bv.setUseTextureView(false);
			}).build();
		OptionBar optionBar = new ViewBuilder<>(new OptionBar(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
			.apply(view -> {
				ToolbarUtils.setupBack(view, R.string.back);
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setContentColor(Color.WHITE);
				view.setDividerColor(Color.TRANSPARENT);
			}).build();
		this.statusText = new ViewBuilder<>(new TextView(requireContext()), new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
			.padding(TypedValue.COMPLEX_UNIT_DIP, 16)
			.paddingHorizontal(requireContext().getResources().getDimensionPixelSize(R.dimen.qr_text_horizontal_padding))
			.apply(view -> styleStatusText(view)).build();
		torchButton = new ViewBuilder<>(new ImageView(requireContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
			.width(TypedValue.COMPLEX_UNIT_DIP, 48).height(TypedValue.COMPLEX_UNIT_DIP, 48)
			.contentDescription(R.string.torch).elevation(TypedValue.COMPLEX_UNIT_DIP, 10).background(R.drawable.popup_background)
			.apply(view -> styleTorchButton(view)).build();
		galleryButton = new ViewBuilder<>(new ImageView(requireContext()), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
			.width(TypedValue.COMPLEX_UNIT_DIP, 48).height(TypedValue.COMPLEX_UNIT_DIP, 48)
			.contentDescription(R.string.gallery).elevation(TypedValue.COMPLEX_UNIT_DIP, 10).background(R.drawable.popup_background)
			.apply(view -> styleGalleryButton(view)).build();
		this.container.addView(optionBar);
		this.container.addView(statusText);
		this.container.addView(torchButton);
		this.container.addView(galleryButton);
		content.addView(barcodeView);
		content.addView(this.container);
		return ViewUtils.setupFragmentView(this, content, true, false);
	}

	/**
	 * resume is called only when the running bit is clear; the paused bit is then cleared.
	 */
	public final void resumeScanning() {
		if (cameraAvailable && barcodeView != null) {
			if ((pauseFlags & SCANNER_RUNNING) == 0) {
				barcodeView.resume();
				pauseFlags |= SCANNER_RUNNING;
				Timber.d("resume barcode");
			}
			pauseFlags &= ~SCANNER_PAUSED;
		}
	}

	/**
	 * Flips the torch and tints the button with the accent color while it is on and white while it
	 * is off.
	 */
	public final void toggleTorch() {
		this.torchOn = !torchOn;
		if (torchOn) {
			barcodeView.setTorchOn();
		} else {
			barcodeView.setTorchOff();
		}
		torchButton.setSelected(torchOn);
		ViewUtils.setSelectedTint(torchOn ? TextTheme.getAccentColor(requireContext()) : requireContext().getColor(android.R.color.white), torchButton);
	}

	/**
	 * Example: running gives flags 2; the lifecycle bit makes 6, pauseScanning pauses and sets 1
	 * to make 7, then clears 2 to leave 5.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// A scanner that is not running is left alone, so no lifecycle bit is set for it and
		// onResume will not start it.
		if (permissionGranted && (pauseFlags & SCANNER_RUNNING) != 0) {
			pauseFlags |= PAUSED_BY_LIFECYCLE;
			Timber.d("pause barcode from lifecycle");
			pauseScanning();
		}
	}

	/**
	 * Continuing the example, flags 5 hold both the lifecycle and paused bits; clearing 4 leaves
	 * 1, and resumeScanning resumes the camera and leaves 2.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (permissionGranted && (pauseFlags & PAUSED_BY_LIFECYCLE) != 0 && (pauseFlags & SCANNER_PAUSED) != 0) {
			pauseFlags &= ~PAUSED_BY_LIFECYCLE;
			Timber.d("resume barcode from lifecycle");
			resumeScanning();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Posted, so the bar colors are set after this method returns.
		view.post(this::applySystemBarColors);
		// The settings are read before the branch below, which depends on them.
		cameraAvailable = ScanSettings.isCameraEnabled(requireContext());
		flashAvailable = ScanSettings.isFlashEnabled(requireContext());
		statusText.setVisibility(View.GONE);
		statusText.setOnClickListener(v -> requestCameraOnClick(view, v));
		// The decoder is set before decodeContinuous starts, so only Code 39 and QR codes are
		// reported.
		barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(EnumSet.of(BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE)));
		barcodeView.decodeContinuous(scanCallback);
		torchButton.setOnClickListener(this::onTorchClicked);
		galleryButton.setOnClickListener(this::onGalleryClicked);
		ViewUtils.tint(Color.WHITE, galleryButton);
		// The first layout uses the system configuration; later layouts come from
		// onConfigurationChanged.
		updateFramingLayout(Resources.getSystem().getConfiguration());
		WindowUtils.applySystemBarPadding(container);
		view.requestFocus();
		view.setOnKeyListener(this::onScanKey);
		// With the camera turned off, nothing is started and no permission is requested.
		if (!cameraAvailable) {
			ViewUtils.setVisible(torchButton, false);
			statusText.setVisibility(View.VISIBLE);
			statusText.setEnabled(false);
			statusText.setText(R.string.no_permission);
		} else if (ContextUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
			permissionGranted = true;
			ViewUtils.setVisible(torchButton, flashAvailable);
			Timber.d("resume barcode with permission");
			resumeScanning();
		} else {
			ViewUtils.setVisible(torchButton, false);
			// When a retry is due, the user must tap the status text to request again; otherwise
			// the system dialog opens at once.
			if (PermissionUtils.shouldShowRetry()) {
				// camera not allowed, retry button
				statusText.setVisibility(View.VISIBLE);
			} else {
				permissionLauncher.launch(Manifest.permission.CAMERA);
			}
		}
	}

	/**
	 * Shared by camera and gallery results; empty text does nothing. The tap vibration ignores the
	 * global haptic setting, and the back press closes the screen after the result is set.
	 */
	public final void returnResult() {
		if (result != null && !result.isEmpty()) {
			barcodeView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			Bundle bundle = new Bundle();
			bundle.putString("qrcode", this.result);
			getParentFragmentManager().setFragmentResult("qrcode", bundle);
			requireActivity().onBackPressed();
		}
	}

	/**
	 * Example in portrait with 400 by 800 dp at density 2: min(800, 1600) × 0.75 = 600 px, under
	 * the 640 px cap, so the frame is 600 square. The button offset is 300 − 48 = 252, and a
	 * margin of 252 against a centered 96 px button puts the torch's left edge on the frame's left
	 * edge and the gallery's right edge on the frame's right edge.
	 */
	public final void updateFramingLayout(Configuration configuration) {
		int screenWidth = ViewUtils.dpToPx(requireContext(), configuration.screenWidthDp);
		int screenHeight = ViewUtils.dpToPx(requireContext(), configuration.screenHeightDp);
		boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
		double ratio = landscape ? 0.6d : 0.75d;
		// Returns when the orientation gives the same ratio as last time, so the frame and buttons
		// are not reset.
		if (framingRatio == ratio) {
			return;
		}
		framingRatio = ratio;
		int actualHeight = (int) (Math.min(screenHeight, screenWidth) * ratio);
		int framingWidth = Math.min(actualHeight, ViewUtils.dpToPx(requireContext(), 320.0F));
		int framingHeight = framingWidth;
		barcodeView.getBarcodeView().setFramingRectSize(new Size(framingWidth, framingHeight));
		FrameLayout.LayoutParams lpTorchButton = (FrameLayout.LayoutParams) torchButton.getLayoutParams();
		FrameLayout.LayoutParams lpGalleryButton = (FrameLayout.LayoutParams) galleryButton.getLayoutParams();
		if (landscape) {
			int margin = ViewUtils.dpToPx(requireContext(), 32.0F); // distance of the buttons from the right edge
			int buttonSize = ViewUtils.dpToPx(requireContext(), 48.0F); // buttons w/h
			int offset = framingHeight / 2 - buttonSize / 2; // above and below the frame center
			int inset = 0;
			// From API 30, when the container has no system-bar padding, the right inset pushes
			// the buttons clear of a side bar, and half the top and bottom inset difference is
			// used below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !WindowUtils.hasSystemBarPadding(container)) {
				Insets navBarInsets = container.getRootWindowInsets().getInsets(WindowInsets.Type.systemBars());
				margin += navBarInsets.right;
				inset = Math.abs(navBarInsets.top - navBarInsets.bottom) >> 1;
			}
			lpTorchButton.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
			lpGalleryButton.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
			// The torch moves up by offset plus inset and the gallery down by offset minus inset,
			// so the pair sits around the frame center shifted up by inset.
			int galleryOffset = offset - inset;
			offset += inset;
			lpTorchButton.setMargins(0, 0, margin, offset);
			lpGalleryButton.setMargins(0, galleryOffset, margin, 0);
		} else {
			int margin = ViewUtils.dpToPx(requireContext(), 32.0F); // distance of the buttons from the bottom edge
			int buttonSize = ViewUtils.dpToPx(requireContext(), 48.0F); // buttons w/h
			int offset = framingHeight / 2 - buttonSize / 2; // adjacent to frame L and R
			lpTorchButton.setMargins(0, 0, offset, margin);
			lpTorchButton.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			lpGalleryButton.setMargins(offset, 0, 0, margin);
			lpGalleryButton.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		}
		torchButton.setLayoutParams(lpTorchButton);
		galleryButton.setLayoutParams(lpGalleryButton);
	}

	/**
	 * Passes the new configuration to updateFramingLayout, which returns early unless the
	 * orientation changed the ratio.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateFramingLayout(newConfig);
	}
}
