package lib.common.android.util;

public class FragmentUtils {
}
