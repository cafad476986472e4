package kit.droid.ui.util;

public class LocaleUtils {
}
