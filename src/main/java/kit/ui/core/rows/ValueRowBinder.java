package kit.ui.core.rows;

public class ValueRowBinder {
}
