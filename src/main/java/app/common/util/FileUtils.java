package app.common.util;

public class FileUtils {
}
