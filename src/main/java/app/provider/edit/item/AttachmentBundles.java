package app.provider.edit.item;

import android.os.Bundle;

/**
 * Puts an {@link Attachment} in a Bundle and reads it back.
 */
public final class AttachmentBundles {

    private AttachmentBundles() {
    }

    /** Null for a null attachment. */
    public static Bundle toBundle(Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("text", attachment.getText());
        return bundle;
    }

    /** Null when the bundle holds no text. */
    public static Attachment fromBundle(Bundle bundle) {
        String text = bundle.getString("text");
        return text == null ? null : new Attachment(text);
    }
}
