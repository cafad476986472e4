/*
 * Builds a vertical strip of page images inside a scroll view, rendering every PDF page into a
 * bitmap as wide as the display. The renderer opened in onCreateView stays in the field until
 * onDestroyView closes it.
 */
package app.core.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;

/**
 * Shows the pages of the PDF file at the argument "pdfPath", one below the other, as wide as
 * the screen.
 */
public class PdfViewer extends Fragment {

    private PdfRenderer renderer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setBackgroundColor(Color.LTGRAY);
        scroll.setClickable(true);
        LinearLayout pages = new LinearLayout(requireContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        int width = getResources().getDisplayMetrics().widthPixels;
        try {
            // The file path comes from the fragment arguments, so the fragment must be created
            // with "pdfPath" set.
            renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(requireArguments().getString("pdfPath")),
                    ParcelFileDescriptor.MODE_READ_ONLY));
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // The page is closed by try-with-resources before the next one opens, because a
                // PdfRenderer allows one open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Height keeps the page's aspect ratio: on a 1080-pixel display a 612 x 792
                    // page gives 1080 * 792 / 612 = 1397 pixels; Math.max keeps it at least 1.
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()),
                            Bitmap.Config.ARGB_8888);
                    // A new ARGB bitmap is transparent, so it is filled white first; otherwise the
                    // gray background would show through blank page areas.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(requireContext());
                    image.setImageBitmap(bitmap);
                    image.setAdjustViewBounds(true);
                    pages.addView(image);
                }
            }
        } catch (IOException | RuntimeException e) {
            // On a failure the error is only logged, and the view shows the pages rendered before
            // it.
            Timber.e(e);
        }
        return scroll;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }
}
