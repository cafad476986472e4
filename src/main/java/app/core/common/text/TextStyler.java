package app.core.common.text;

public class TextStyler {
}
