package app.common.picker;

public class DocumentPicker {
}
