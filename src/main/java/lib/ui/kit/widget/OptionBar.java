package lib.ui.kit.widget;

public class OptionBar {
}
