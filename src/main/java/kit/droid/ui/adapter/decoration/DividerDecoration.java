package kit.droid.ui.adapter.decoration;

public class DividerDecoration {
}
