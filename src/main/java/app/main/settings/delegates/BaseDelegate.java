package app.main.settings.delegates;

public class BaseDelegate<T> {
}
