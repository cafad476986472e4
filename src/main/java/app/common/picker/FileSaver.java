package app.common.picker;

public class FileSaver {
}
