package app.core.common.rx;

public class TextChangeObservable {
}
