package app.core.common.items;

public class HeaderDecoration {
}
