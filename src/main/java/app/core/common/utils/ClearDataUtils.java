package app.core.common.utils;

public class ClearDataUtils {
}
