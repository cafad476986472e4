package lib.core.ui.holder;

public class RowHolder {
}
