package lib.common.android.selection;

public class SelectionController {
}
