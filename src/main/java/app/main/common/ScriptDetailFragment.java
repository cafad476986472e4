/*
 * Reads a file as UTF-8 into the arguments of an EditTextFragment, then removes the key listener
 * so the shown text cannot be typed into.
 */
package app.main.common;

import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.settings.EditTextFragment;

/**
 * Shows the text of a file that a script needs, read-only.
 */
public class ScriptDetailFragment extends EditTextFragment {

    public static Bundle argsFor(String path) {
        File file = new File(path);
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // If reading fails, null text is passed on, still with the file's name.
            text = null;
        }
        return createArguments(file.getName(), text, null, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super so the base view is already built.
        editText.setKeyListener(null);
    }
}
