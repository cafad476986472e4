package app.ui;

public class BaseDialogFragment {
}
