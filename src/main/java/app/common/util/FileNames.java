package app.common.util;

public class FileNames {
}
