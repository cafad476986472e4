package lib.common.android.util;

public class MessageUtils {
}
