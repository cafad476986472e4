package ui.kit.view.widget;

public class IconSelector {
}
