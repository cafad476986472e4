package lib.core.ui.data;

public class Result<T> {
}
