package app.provider.ui.util;

public class KeyUtils {
}
