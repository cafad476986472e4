package toolkit.ui.lib.list;

public class TypedAdapter {
}
