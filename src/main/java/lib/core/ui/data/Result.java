/*
 * Wraps a possibly null value; of(null) gives a Result whose isPresent is false and whose get
 * returns null.
 */
package lib.core.ui.data;

/**
 * A value that may be absent (null).
 */
public class Result<T> {

    private final T value;

    private Result(T value) {
        this.value = value;
    }

    public static <T> Result<T> of(T value) {
        return new Result<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        return value;
    }
}
