package app.common.ui;

public class BaseListFragment {
}
