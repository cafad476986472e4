package app.common.util;

public class PathUtils {
}
