package app.main.common.util;

public class SnackbarUtils {
}
