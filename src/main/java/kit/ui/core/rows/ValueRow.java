package kit.ui.core.rows;

public class ValueRow {
}
