package app.main.common.fragment;

public class ToolbarFragment {
}
