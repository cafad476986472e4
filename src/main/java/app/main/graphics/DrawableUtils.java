package app.main.graphics;

public class DrawableUtils {
}
