package app.main.settings.delegates;

public class ItemClickListener<T> {
}
