package app.ui.theme;

public class TextTheme {
}
