package lib.core.ui.dialog;

public class DialogBuilder {
}
