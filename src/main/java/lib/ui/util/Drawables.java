package lib.ui.util;

public class Drawables {
}
